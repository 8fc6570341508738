package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Utilities for working with files and manipulating the filesystem.
 *
 *
 */
public final class FileUtil {

    private FileUtil() {}

    private static TextManager errors = Package.errors;
    
    /**
     * Get the relative path of a file, given a starting directory. For
     * example, if c:/a/b/c/bar.txt was the file and c:/a/b was the starting
     * directory, then c/bar.txt is returned (with forward slashes for
     * directory separators regardless of operating system). The start path
     * is assumed to be a prefix of the file path. If the file path is not
     * longer than the start path, then null is returned.
     */
    public static String getRelativePath(File parent, File child) {
        // The child's path is assumed to start with the parent's path and is not checked. E.g.
        // parent "c:/a/b" and child "c:/a/b/c/bar.txt" give "c/bar.txt".
        int parentLen = parent.getPath().length();
        String path = child.getPath();
        int begin = parentLen;
        if (path.length() > parentLen) {
            int c = path.charAt(parentLen);
            // Skips one separator at the join. If the parent path already ended with a separator,
            // the character here is not one and nothing is skipped.
            if (c == '/' || c == '\\') {
                begin++;
            }
            path = path.substring(begin).replace('\\', '/');
        } else {
            path = null;
        }
        return path;
    }

    /** 
     * Ensure that a given file exists by creating it and any necessary 
     * enclosing directories if necessary
     *
     * @param file  the file to create, must not be a directory
     *
     * @return true if file did not exist but was created, false if 
     *         file already existed
     *
     * @exception IOException if a problem occurred creating the file
     */
    public static boolean ensureFileExists(File file) 
        throws IOException {

        if (file == null) {
            throw new IllegalArgumentException(
                errors.getText("File-null", 
                new Object[] {} ));
        }

        if (file.isDirectory()) {
            throw new IOException(errors.getText("File-is-a-directory", 
                                                 new Object[] {file.getPath()}));
        }

        // An existing regular file is left untouched.
        if (file.isFile())
            return false;

        // A bare name such as "a.txt" has no parent; it is then created relative to the current
        // directory.
        if (file.getParentFile() != null)
            ensureDirectoryExists(file.getParentFile());

        // False here means the file appeared between the check above and this call.
        return file.createNewFile();
    }

    /**
     * Create a directory and its parents if the directory does not already
     * exist. Works just like File.mkdirs but reports an IOException if the
     * directory does not exist after calling mkdirs.
     */
    public static void ensureDirectoryExists(File dir) throws IOException {
        if (! dir.exists()) {
            if (! dir.mkdirs()) {
                throw new IOException(errors.getText("Could-not-create",
                                                     new Object[] {dir.getPath()}));
            }
        }
        // Also rejects an existing path that is a regular file, since mkdirs is skipped when the
        // path exists.
        if (! dir.isDirectory()) {
            throw new IOException(errors.getText("File-is-not-a-directory", new Object[] {dir.getPath()}));
        }
    }

    /**
     * Do a recursive copy of all files from one directory to another.
     */
    public static void recursiveCopy(File inDir, File outDir) throws IOException {
        recursiveCopy(inDir, outDir, null);
    }

    /**
     * Do a recursive copy of all files from one directory to another
     * while applying a filter to limit the files that are copied.
     */
    public static void recursiveCopy(File inDir, File outDir,
        DirectoryIterator.Filter filter) throws IOException {

        if (! inDir.isDirectory()) {
            throw new IOException("Could not copy from directory " +
                inDir.getPath() + ": directory does not exist or is " +
                "not a directory");
        }
        DirectoryIterator dirIter = new DirectoryIterator(inDir, filter);

        // While there are still files to copy
        while (dirIter.hasNext()) {
            File srcFile = dirIter.nextFile();
            // The output directory is the parent of the file
            String relPath = getRelativePath(inDir, srcFile.getParentFile());
            // Files directly in inDir give a null relative path and land in outDir itself. E.g.
            // inDir /src and file /src/a/b.txt give outDir/a/b.txt.
            File targetDir = (relPath == null) ? outDir : new File(outDir, relPath);

            // The output file is the output directory plus the
            // name of the source file
            File targetFile = new File(targetDir, srcFile.getName());
            // Created before the copy because opening the FileOutputStream needs the directory to
            // exist.
            ensureDirectoryExists(targetDir);
            copy(srcFile, targetFile);
        }
    }

    /**
     * Recursively remove all files in a directory.
     *
     * @param f the directory to remove
     */
    public static void recursiveRemove(File f) {

        // A null or nonexistent path is a no-op.
        if (f == null)
            return;
        if (!f.exists())
            return;

        if (f.isDirectory()) {
            String[] filelist = f.list();
            // list returns null on an I/O error, which is treated as an empty directory.
            for (int i = 0; filelist != null && i < filelist.length; i++) {
                File tmpFile = new File(f.getAbsolutePath(), filelist[i]);
                if (tmpFile.isDirectory()) {
                    recursiveRemove(tmpFile);
                } else if (tmpFile.isFile()) {
                    tmpFile.delete();
                }
            }
        }
        // The results of delete are not reported; a directory that still has entries is not
        // removed.
        f.delete();
    }

    /**
     * Read as many bytes as possible from a stream into a buffer.
     *
     * @return the number of bytes read, which is 0 if EOF occurs before any
     *         bytes are read, and less than the buffer length only if EOF
     *         occurs before the buffer is filled.
     */
    public static int readFully(InputStream is, byte[] buf)
        throws IOException {
        int total = 0;

        // First read
        int r = is.read(buf);
        // EOF before any byte returns 0. A zero-length buffer also gives 0 and skips the loop.
        if (r < 0) {
            return total;
        }
        total += r;

        // Keep reading until the buffer is full or EOF
        while (total < buf.length) {
            // A read may return fewer bytes than requested. E.g. with a 100-byte buffer and 40
            // bytes first, the next read asks for 60 at offset 40.
            r = is.read(buf, total, buf.length - total);
            if (r < 0) {
                break;
            }
            total += r;
        }

        return total;
    }

    /**
     * Copy the contents of a URL to a file.
     *
     * @param inURL the URL whose contents to copy
     * @param outFile the file to copy to, or an existing directory in
     * which case the URL path determines the name of the copy.
     */
    public static void copy(URL inURL, File outFile) throws IOException {
        if (outFile.exists() && outFile.isDirectory()) {
            String path = inURL.getPath();
            File pathFile = new File(path);
            path = pathFile.getName();
            outFile = new File(outFile, path);
        }
        // The URL is opened first, so the output file is not created if opening fails.
        InputStream inStream = inURL.openStream();
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(outFile);
        } catch (IOException e) {
            closeStreamSilently(inStream);
            throw e;
        }
        copy(inStream, outStream, true);
    }

    /**
     * Copy a file to an output stream.
     *
     * @param inFile the file to read
     * @param outStream the stream to write to
     * @param closeOutput specifies whether the  output stream should be closed
     */
    public static void copy(File inFile, OutputStream outStream,
                                boolean closeOutput) throws IOException {
        FileInputStream inStream = new FileInputStream(inFile);
        copy(inStream, outStream, closeOutput);
    }

    /**
     * Copy a file to a file.
     *
     * @param inFile the file to read
     * @param outFile the file to copy to, or an existing directory in
     * which case the input file name is used for the copy.
     */
    public static void copy(File inFile, File outFile) throws IOException {
        // Copying into an existing directory keeps the source file name.
        if (outFile.exists() && outFile.isDirectory()) {
            outFile = new File(outFile, inFile.getName());
        }
        FileInputStream inStream = new FileInputStream(inFile);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(outFile);
        } catch (IOException e) {
            closeStreamSilently(inStream);
            throw e;
        }
        copy(inStream, outStream, true);
    }

    /**
     * Copy an input stream to a file. The input stream is closed.
     *
     * @param inStream the stream to read
     * @param outFile the file to copy to
     * @param closeOutput specifies whether the  output stream should be closed
     */
    public static void copy(InputStream inStream, File outFile,
                            boolean closeOutput) throws IOException {
        copy(inStream, true, outFile, closeOutput);
    }

    /**
     * Copy an input stream to a file.
     *
     * @param inStream the stream to read
     * @param closeInput specifies whether the input stream should be closed
     * @param outFile the file to copy to
     * @param closeOutput specifies whether the output stream should be closed
     */
    public static void copy(InputStream inStream,
                            boolean closeInput,
                            File outFile,
                            boolean closeOutput) throws IOException {
        FileOutputStream outStream = new FileOutputStream(outFile);
        copy(inStream, closeInput, outStream, closeOutput);
    }

    /**
     * Copy a stream to another stream. The input stream is closed.
     *
     * @param inStream the stream to read
     * @param outStream the stream to write to
     * @param closeOutput specifies whether the  output stream should be closed
     */
    public static void copy(InputStream inStream, OutputStream outStream,
                            boolean closeOutput) throws IOException {
        copy(inStream, true, outStream, closeOutput);
    }

    /**
     * Copy a stream to another stream.
     *
     * @param inStream the stream to read
     * @param closeInput specifies whether the input stream should be closed
     * @param outStream the stream to write to
     * @param closeOutput specifies whether the  output stream should be closed
     */
    public static void copy(InputStream inStream, boolean closeInput, 
                            OutputStream outStream,
                            boolean closeOutput) throws IOException {
        int len;
        byte[] buf = new byte[8192];

        // Copy the file stream
        try {
            len = inStream.read(buf);
            // Reading into a non-empty buffer blocks until at least one byte arrives or returns -1, so
            // the loop ends only at EOF.
            while (len > 0) {
                outStream.write( buf, 0, len );
                len = inStream.read(buf);
            }
        } catch (IOException e) {
            if (closeInput) {
                closeStreamSilently(inStream);
            }
            if (closeOutput) {
                try {
                    outStream.close();
                } catch (IOException ignored) {
                    // Ignore exception
                }
            }
            throw e;
        }

        // Close the streams
        if (closeInput) {
            inStream.close();
        }
        if (closeOutput) {
            outStream.close();
        } else {
            // Flushed when left open, so buffered data reaches the caller's stream.
            outStream.flush();
        }
    }
    
    /**
     * Copy a character stream to another character stream. The input
     * stream is closed.
     *
     * @param inStream the stream to read
     * @param outStream the stream to write to
     * @param closeOutput specifies whether the  output stream should be closed
     */
    public static void copy(Reader inStream, Writer outStream,
                            boolean closeOutput) throws IOException {
        int len;
        char[] buf = new char[8192];

        // Copy the file stream
        len = inStream.read(buf);
        while (len > 0) {
            outStream.write( buf, 0, len );
            len = inStream.read(buf);
        }

        // Close the streams
        inStream.close();
        // The reader is always closed above; only the writer depends on the flag.
        if (closeOutput) {
            outStream.close();
        } else {
            outStream.flush();
        }
    }    


    /**
     * Copy an input stream to a byte array.
     *
     * @param inStream the stream to read
     * @return a byte array containing the copied input stream
     */
    public static byte[] copyToBytes(InputStream inStream)
               throws IOException {
        return copyToBytes(inStream, false);            
    }

    /**
     * Copy an input stream to a byte array.
     *
     * @param inStream the stream to read
     * @param closeStream passed on to copy as its closeOutput flag
     * @return a byte array containing the copied input stream
     */
    public static byte[] copyToBytes(InputStream inStream, boolean closeStream)
                throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // copy always closes the input here. The flag reaches only the ByteArrayOutputStream,
        // where close and flush change nothing.
        copy(inStream, baos, closeStream);
        return baos.toByteArray();
    }


    /**
     * Copy a file to a byte array.
     *
     * @param inFile the file to read
     * @return a byte array containing the copied file
     */
    public static byte[] copyToBytes(File inFile) throws IOException {
        FileInputStream fis = new FileInputStream(inFile);
        return copyToBytes(fis, true);
    }


    /**
     * Copy the contents of a character stream to a string.
     *
     * @param inStream  input stream to read from
     * @return          the string read from the input stream.
     */
    public static String copyToString(Reader inStream) throws IOException {
        return copyToString(inStream, false);
    }

    /**
     * Copy the contents of a character stream to a string.
     *
     * @param inStream     input stream to read from
     * @param closeStream  passed on to copy as its closeOutput flag
     * @return             the string read from the input stream.
     */
    public static String copyToString(Reader inStream, boolean closeStream)
                throws IOException {
        StringWriter sw = new StringWriter();
        // The reader is closed by copy whatever the flag says; closing a StringWriter has no
        // effect.
        copy(inStream, sw, closeStream);
        return sw.toString();
    }

    /**
     * Copy the contents of a byte stream to a string.
     *
     * @param inStream  the byte stream whose contents to copy
     * @param encoding  the name of the character encoding to use to decode
     *                  the byte stream
     */
    public static String copyToString(InputStream inStream, String encoding)
                throws IOException {
        return copyToString(inStream, encoding, false);
    }
    
    /**
     * Copy the contents of a byte stream to a string.
     *
     * @param inStream     the byte stream whose contents to copy
     * @param encoding     the encoding to use to decode stream
     * @param closeStream  passed on to copy as its closeOutput flag
     */
    public static String copyToString(InputStream inStream, String encoding, 
                                      boolean closeStream) throws IOException {
        // An unknown encoding name throws UnsupportedEncodingException before anything is read.
        InputStreamReader isr = new InputStreamReader(inStream, encoding);
        return copyToString(isr, closeStream);
    }


    /**
     * Copy the contents of a file to a string, decoded with the given
     * encoding.
     */
    public static String copyToString(File file, String encoding)
               throws IOException {
        return copyToString(new FileInputStream(file), encoding, true);            
    }


    /***********************************************************************
     ** Creating Temp Dirs **********************************************
     ***********************************************************************/    

    /**
     * Creates an empty directory in the specified directory, using the
     * given prefix and suffix to generate its name.
     * The random part of the name is generated by a <code>Random</code>
     * seeded with the current time.
     *
     * @param   prefix the prefix to use in generating the directory's name.
     * @param   suffix the suffix to use in generating the directory's name.
     * @param   parent the directory in which to generate the directory. If
     *          null, the java.io.tmpdir directory is used.
     *
     * @throws  IllegalArgumentException if the parent directory does not
     *          exists.
     * @throws  IOException if unable to create the tmp dir even after 1000 tries.
     * @throws  NullPointerException is the prefix if null.
     *
     * @return  the newly created temp dir.
     */
    public static File makeTempDir( String prefix, String suffix, File parent )
       throws IOException
    {
        final int ATTEMPTS = 1000;      // num of times to create random temp dir name

        if (prefix == null) {
            throw new NullPointerException(
                errors.getText("prefix-is-null"));
        }

        // suffix is optional
        if (suffix == null) {
            // A null suffix becomes ".tmp", and "txt" becomes ".txt".
            suffix = ".tmp";
        }
        else if( ! suffix.startsWith(".") ) {
            suffix = "." + suffix;
        }

        // Use OS temp dir if needed
        if(parent == null) {
           parent = new File( System.getProperty("java.io.tmpdir") );
        }
        else if( ! parent.exists() ) {
            // Only existence is checked. If the parent is a regular file, every mkdir fails and
            // the IOException below follows.
            throw new IllegalArgumentException(
              errors.getText("Parent-directory-doesnt-exit",
                             new Object[] { parent.getPath() }));
        }

        // Create the file object
        Random rand = new Random( System.currentTimeMillis() );
        // One Random serves all attempts, so each retry tries a new name.
        for( int i = 0; i < ATTEMPTS; i++ ) {
            String tmp = makeTempFileNameImpl(rand, prefix, suffix);
            // mkdir fails when the name already exists, so an existing directory is never
            // returned.
            File dir = new File(parent, tmp);

            // Retry with a new name until a directory can be created
            if( dir.mkdir() )
                return dir;
        }

        // failed to make dir in allotted attempts
        String msg = Package.errors.getText("temp-dir-create-failed", 
                                            new Object[]{parent.getPath(), 
                                                         String.valueOf(ATTEMPTS)});
        throw new IOException(msg);
    }

    /**
     * Creates a random temp file name using the given prefix and suffix.
     *
     * @param   prefix the prefix to use in generating the name.
     * @param   suffix the suffix to use in generating the name.
     *
     * @throws  NullPointerException is the prefix is null.
     *
     * @return  the random file name.
     */
    public static String makeTempFileName( String prefix, String suffix )
       throws IOException
    {
        if (prefix == null) {
            throw new NullPointerException(
                errors.getText("prefix-is-null"));
        }

        // suffix is optional
        if (suffix == null) {
            suffix = ".tmp";
        }
        else if (! suffix.startsWith(".")) {
            suffix = "." + suffix;
        }

        // Create the name
        Random rand = new Random( System.currentTimeMillis() );
        // Each call seeds a new Random with the current time, so two calls in the same millisecond
        // with equal arguments return the same name.
        return makeTempFileNameImpl(rand, prefix, suffix);
    }

    /**
     * Create a temp file name using the given prefix and suffix and
     * the given Random number generator.
     */
    private static String makeTempFileNameImpl(Random rand, String prefix, String suffix)
    {
        final int RANDOM_CHARS = 5;     // number of random character to append

        // The capacity is exact: "job" and ".tmp" give a 12-character name such as "jobA7K2Q.tmp".
        int estimate = prefix.length() + suffix.length() + RANDOM_CHARS;
        StringBuffer buf = new StringBuffer(estimate);

        // Add the prefix
        buf.append(prefix);

        // Append random characters from 0-9 and A-Z
        for( int i = 0; i < RANDOM_CHARS; i++ ) {
            // Values 0-9 become digits and 10-35 become 'A'-'Z'; e.g. 12 gives 'C'.
            int val = rand.nextInt(36);
            char c;
            if( val < 10 ) {
                c = (char)('0' + val);
            }
            else {
                c = (char)('A' + (val - 10));
            }
            buf.append(c);
        }

        // Add the suffix and return
        buf.append( suffix );
        return buf.toString();
    }

    /**
     * Concatenate two filenames. If exactly one of the names has a / or \
     * at the join then they are simply appended; if both have one, one of
     * them is removed; if neither has one, the platform separator is
     * inserted.
     *
     * @param first first string to concat
     * @param second second string to concat
     *
     * @return  the merged file string making sure delimiters are correct.
     */
    public static String concatFilenames(String first, String second) {
        // E.g. "a/" + "/b" gives "a/b", and "a" + "b" gives "a" + File.separator + "b". Only one
        // leading separator is stripped, so "a/" + "//b" gives "a//b".
        if( first.endsWith("/") || first.endsWith("\\") ) {
            if( second.startsWith("/") || second.startsWith("\\") ) {
                // Strip one slash in incoming second string
                return first + second.substring(1);
            }
            else {
                // First ends with a slash so nothing needed
                return first + second;
            }
        }
        else {
            if( second.startsWith("/") || second.startsWith("\\") ) {
                // Second starts with slash so no need to put slash between
                return first + second;
            }
            else {
                // Add the proper platform separator char
                return first + File.separator + second;
            }
        }
    }

    /**
     * Close an input stream and ignore any resulting exception.
     */
    public static void closeStreamSilently(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } 
        catch (Exception e) {
            // Ignore exception
        }
    }

    /**
     * Close a character stream and ignore any resulting exception.
     */
    public static void closeStreamSilently(Reader stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } 
        catch (Exception e) {
            // Ignore exception
        }
    }

    /**
     * Load a properties file from the specified stream and close the stream.
     * If the stream is null then return an empty set of properties.
     */
    public static Properties loadProperties(InputStream stream)
                                throws IOException {
        // Never returns null; a null stream yields empty properties.
        if (stream == null) {
            return new Properties();
        }
        Properties props = new Properties();
        try {
            props.load(stream);
        } finally {
            closeStreamSilently(stream);
        }
        
        return props;        
    }

    /**
     * Load a properties file from the specified stream and close the stream.
     * If the stream is null then return an empty set of properties. This 
     * method returns empty properties on an IOException and will not
     * return null.
     */
    public static Properties loadPropertiesSilently(InputStream stream) {
        try {
            return loadProperties(stream);
        } 
        catch (IOException e) {
            // Ignore. Return empty properties.
        }
        return new Properties();
    }

    /**
     * Write a string to the specified file and close the file.
     */
    public static void writeToFile(File file, String data)
                            throws IOException {
        FileWriter wrt = null;
        try {                        
            // Any existing content is replaced. The null check in finally covers a constructor
            // failure, when nothing was opened.
            wrt = new FileWriter(file);
            wrt.write(data);
        } 
        finally {
            if(wrt != null) {
                wrt.close();
            }
        }
    }
    
    public static String modFile(String inputFile,Object[] replacementValues) 
	throws IOException {

	String input = fileToString(inputFile);
	// The file text is a MessageFormat pattern: {0}, {1}... take the array entries. Single quotes
	// escape, so literal apostrophes must be doubled.
	String result = MessageFormat.format(input,replacementValues);
	return result;
    }

    public static File modFile(
	String inputFile,String outputFile,Object[] replacementValues) 
	throws IOException {

	String result = modFile(inputFile,replacementValues);
	File rval = new File(outputFile);
	// The result of delete is ignored, so a missing output file is fine.
	rval.delete();
	FileOutputStream fileOut = new FileOutputStream(rval);
	OutputStreamWriter writer = new OutputStreamWriter(fileOut);
	
	try {
	    writer.write(result);
	} finally {
	    writer.close();
	}
	return rval;
    }
    

    // modFile taking a file name and input and output directories
    public static File modFile(String fileName,
			       String inputDirectory,String outputDirectory,
			       Object[] replacementValues) throws IOException {

	//append seperators if needed
	if (inputDirectory.charAt(inputDirectory.length() -1) != '/') {
	    // Only '/' is checked; a trailing '\' still gets '/' appended. An empty directory string
	    // throws StringIndexOutOfBoundsException.
	    inputDirectory = inputDirectory + "/";
	}

	if (outputDirectory.charAt(outputDirectory.length() - 1) != '/') {
	    outputDirectory = outputDirectory + "/";
	}

	return modFile(inputDirectory + fileName,outputDirectory + fileName,
		       replacementValues);
    }

    /**
     * Runs the replaceParams method in StringUtil on the file with the specified
     * name, and returns the result as a String.
     *
     * @see com.raldevik.util.StringUtil#replaceParams(String, Map)
     *
     * @param fileName the name of the file to replace params in
     * @param params a Map containing keys and values to use
     * @throws IllegalStateException if StringUtil.replaceParams throws one;
     * the file name is added to the message.
     */
    public static String replaceParams(String fileName, Map params)
			throws IllegalStateException, IOException {
	String source = fileToString(fileName);
	try {
	    return StringUtil.replaceParams(source, params);
        } catch (IllegalStateException e) {
	    // The original exception is kept as the cause, and the file name is added to the message.
	    throw new IllegalStateException("Error running replaceParams on file " +
					    fileName + " : " 
					    + ObjectUtil.getMessageWithCause(e), e);
	}
    }

    public static String fileToString(String fileName) throws IOException {
	FileInputStream fileIn = new FileInputStream(fileName);
	String rval;
	try {
	    rval = fileToString(fileIn);
	} finally {
	    fileIn.close();
	}
	return rval;
    }

    public static String fileToString(InputStream strm) throws IOException {
	StringBuffer strBuf = new StringBuffer();
	// No charset is given, so the platform default is used. The caller's stream is not closed
	// here.
	InputStreamReader rdr = new InputStreamReader(strm);
	int BUF_LEN = 2048;
	char[] charBuf = new char[BUF_LEN];
	int len;

	while ((len = rdr.read(charBuf, 0, BUF_LEN)) != -1) {
	    strBuf.append(charBuf, 0, len);
	}
	return strBuf.toString();
    }

    public static void stringToFile(String value,String fileName) 
	throws IOException  {

	// Any existing file is replaced.
	FileWriter writer = new FileWriter(fileName);

	try {
	    writer.write(value);
	} finally {
	    writer.close();
	}
    }

    public static String getFullPath(String relativePath) {
	// Resolved against the current directory. "." and ".." segments are kept as written.
	return new File(relativePath).getAbsolutePath();
    }

    /**
     * Creates a message explaining why File.mkdirs returned
     * <CODE>false</CODE> for the directory in question.
     * Typically returned to the client.
     * @param dir The directory whose creation was attempted.
     */
    public static String analyzeMkdirsFail(File dir) {
        String message = null;
        // The target path itself is an existing regular file.
        if (dir.exists() && !dir.isDirectory()) {
            message =
                Package.errors.getFormatted(
                    "mkdir-file-exists",
                    dir.getAbsolutePath());
        }
        else {
            boolean haveProblem = false;
            // Walks upward and reports the nearest existing ancestor that is a file or not
            // writable; missing ancestors are skipped. For a relative path the walk stops at its
            // first element.
            for (File parent = dir.getParentFile();
                 parent != null;
                 parent = parent.getParentFile()) {
                if (parent.exists()) {
                    if (!parent.isDirectory()) {
                        message =
                            Package.errors.getFormatted(
                                "mkdir-parent-file",
                                 new Object[] {
                                    parent.getAbsolutePath(),
                                       dir.getAbsolutePath()});
                        haveProblem = true;
                        break;
                    }
                    if (!parent.canWrite()) {
                        message =
                            Package.errors.getFormatted(
                                "mkdir-parent-readonly",
                                 new Object[] {
                                    parent.getAbsolutePath(),
                                    dir.getAbsolutePath() });
                        haveProblem = true;
                        break;
                    }
                }
            }
            // No ancestor explains the failure, so a generic message is used.
            if (!haveProblem) {
                message =
                    Package.errors.getFormatted(
                      "mkdirs-failed",
                      new Object[] { dir.getAbsolutePath() });
            }
        }
        return message;
    }
}
