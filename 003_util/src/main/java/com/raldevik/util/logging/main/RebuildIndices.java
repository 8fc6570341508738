/*
 * Command-line tool that rebuilds the indices of each bundle named in its arguments, one
 * IndexRebuilder per bundle. Only the first argument may be an option.
 */
package com.raldevik.util.logging.main;

import com.raldevik.util.logging.IndexRebuilder;

/**
 *
 * Top-level utility for rebuilding internal bundle indices.
 *
 */
public final class RebuildIndices {
    
    private RebuildIndices() {
        super();
    }

    /**
     * The main method.
     * 
     * @param args    the command line arguments
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            usage();
            return;
        }
        boolean recalcSizes = false;
        int status = 0;
        int startIdx = 0;
        // Any leading dash argument other than -recalcSizes prints usage and returns without
        // rebuilding.
        if (args[0].startsWith("-")) {
            if (!args[0].equals("-recalcSizes")) {
                usage();
                return;
            } else {
                recalcSizes = true;
                startIdx = 1;
            }
        }
        for (int i = startIdx; i < args.length; i++) {
            IndexRebuilder builder = new IndexRebuilder(args[i], recalcSizes, null);
            // Each failed rebuild lowers the status by one, so two failures exit with -2. Later
            // bundles are still processed after a failure.
            if (!builder.rebuild()) status--;
        }
        System.exit(status);
    }

    private static void usage() {
        System.err.println("usage: RebuildIndices [-recalcSizes] bundle1 bundle2 ...");
    }
}
