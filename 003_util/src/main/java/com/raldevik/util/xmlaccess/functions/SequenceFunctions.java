/*
 * Registers five XPath extension functions. join concatenates the string values of a sequence with
 * a separator. add, subtract, multiply and divide combine two operands element by element into a
 * new sequence. loadFunctions installs each function object once through FunctionManager. The
 * numeric functions share BaseNumericFunction: its execute stores the operands in instance fields,
 * checks that two sequences have equal length, repeats a scalar operand with ConstantIterator to
 * match the other operand's length, and applies doFunction pair by pair.
 */
package com.raldevik.util.xmlaccess.functions;

import com.raldevik.util.text.TextManager;
import com.raldevik.util.xmlaccess.intrinsics.DocumentFinder;
import com.raldevik.util.xmlaccess.intrinsics.FunctionDescriptor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionExecutor;
import com.raldevik.util.xmlaccess.intrinsics.FunctionManager;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;
import com.raldevik.util.xmlaccess.intrinsics.XPathObjectFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.transform.TransformerException;

/**
 * Custom extensions to the XPath function library to support use
 * of sequence values, as implemented by this package.
 */
public final class SequenceFunctions {

    /** private constructor */
    private SequenceFunctions() { }

    /**
     * Install the sequence functions via the FunctionManager, once.
     */
    public static synchronized void loadFunctions() {
        // The flag is read and set inside this synchronized method, so repeated or concurrent
        // calls do not install the functions a second time.
        if (!functionsLoaded) {
            install(new Join());
            install(new Add());
            install(new Subtract());
            install(new Multiply());
            install(new Divide());
            // The flag is set only after all five installs return, so an exception part way
            // through leaves it false and a later call starts again from join.
            functionsLoaded = true;
        }
    }

    /** Install an extension function via the FunctionManager */
    private static void install(BaseSequenceFunction f) {
        // The same object is passed twice because BaseSequenceFunction implements both
        // FunctionExecutor and FunctionDescriptor.
        FunctionManager.installFunction(f, f);
    }

/* -----------------------------------------------------------------
 *    CONCRETE FUNCTION DEFINITIONS
 * -----------------------------------------------------------------
 */

    /**
     * join(seq, separator)
     */
    static class Join extends BaseSequenceFunction {

        Join() {
            super("join", "join strings from sequence");
        }

        /**
         * Exactly two arguments are accepted: the sequence and the separator.
         */
        public int getMinArgs() {
            return 2;
        }

        public int getMaxArgs() {
            return 2;
        }

        public int getReturnType() {
            return 3;
        }

        public XPathObject execute(XPathObject[] a, DocumentFinder df)
            throws TransformerException {
            List seq = a[0].asSequence();
            String sep = a[1].asString();
            StringBuffer buf = new StringBuffer();
            Iterator i = seq.iterator();
            // The separator is appended only when another element follows. So "a", "b", "c" with
            // "," gives "a,b,c", a single element gives just its string, and an empty sequence
            // gives an empty string.
            while (i.hasNext()) {
                XPathObject o = (XPathObject)i.next();
                buf.append(o.asString());
                if (i.hasNext()) {
                    buf.append(sep);
                }
            }
            return XPathObjectFactory.create(buf.toString());
        }
    }

    /**
     * add(seq1,seq2)
     */
    static class Add extends BaseNumericFunction {

        Add() {
            super("add", "add function");
        }

        protected double doFunction(double n1, double n2) {
            return n1 + n2;
        }
    }

    /**
     * subtract(seq1,seq2)
     */
    static class Subtract extends BaseNumericFunction {

        Subtract() {
            super("subtract", "subtract function");
        }

        /**
         * The element from the first argument is n1, so subtracting the number 1 from the sequence
         * 5, 7 gives 4, 6.
         */
        protected double doFunction(double n1, double n2) {
            return n1 - n2;
        }
    }

    /**
     * multiply(seq1,seq2)
     */
    static class Multiply extends BaseNumericFunction {

        Multiply() {
            super("multiply", "multiply function");
        }

        protected double doFunction(double n1, double n2) {
            return n1 * n2;
        }
    }

    /**
     * divide(seq1,seq2)
     */
    static class Divide extends BaseNumericFunction {

        Divide() {
            super("divide", "divide function");
        }

        /**
         * This is plain double division, so dividing by zero gives Infinity, or NaN for 0/0,
         * rather than an exception.
         */
        protected double doFunction(double n1, double n2) {
            return n1 / n2;
        }
    }

    /**
     * Base class for numeric functions. Takes two sequences and
     * loops through the contents producing a resulting sequence.
     * Will also operate against a number and a sequence.
     */
    abstract static class BaseNumericFunction extends BaseSequenceFunction {

        /**
         * Initializes the function's name and desc.
         */
        BaseNumericFunction(String name, String description) {
            super(name, description);
        }

        /**
         * Both operands are required, and either may be a single value or a sequence.
         */
        public int getMinArgs() {
            return 2;
        }

        public int getMaxArgs() {
            return 2;
        }

        public int getReturnType() {
            return 11;
        }

        /**
         * Sorts each argument into a scalar field or a sequence field by its type code. Codes up
         * to 9 are kept as single values, and higher codes are converted with asSequence.
         */
        protected void processArgs(XPathObject[] a) throws TransformerException {
            // Reset the sequence operands. We need this here because
            // we will re-use the same 'instance' across evaluations of
            // an expression.
            m_sequence1 = null;
            m_sequence2 = null;

            // Set the sequences
            if (a[0].getTypeCode() <= 9) {
                m_scalar1 = a[0];
            } else {
                m_sequence1 = a[0].asSequence();
            }
            if (a[1].getTypeCode() <= 9) {
                m_scalar2 = a[1];
            } else {
                m_sequence2 = a[1].asSequence();
            }

            // We need to check for mismatched operands here.
            if (m_sequence1 != null && m_sequence2 != null) {
                // Only two sequences need a length check, because a scalar is later repeated to
                // fit the other operand. For example, sequences of 2 and 3 items raise a
                // TransformerException whose message carries both sizes.
                int s1 = m_sequence1.size();
                int s2 = m_sequence2.size();
                if (s1 != s2) {
                    throw new TransformerException(errors.getText("Sequence-Transformer-Exception", new Object[]{
                        new Integer(s1), new Integer(s2)}));
                }
            }
        }

        /**
         * The operands live in the instance fields of one shared installed instance. Without the
         * lock, two concurrent evaluations could overwrite each other's operands between
         * processArgs and the iteration.
         */
        public synchronized XPathObject execute(XPathObject[] a, DocumentFinder df)
            throws TransformerException {
            Iterator it1, it2;

            processArgs(a);

            // Chooses iterators so both sides yield the same count. Two scalars give one pair, and
            // a scalar against a sequence is repeated once per element, so add of 10 and the
            // sequence 1, 2, 3 gives 11, 12, 13. A scalar against an empty sequence gives an empty
            // result.
            if (m_sequence1 == null) {
                if (m_sequence2 == null) {
                    it1 = new ConstantIterator(m_scalar1,1);
                    it2 = new ConstantIterator(m_scalar2,1);
                } else {
                    it1 = new ConstantIterator(m_scalar1,m_sequence2.size());
                    it2 = m_sequence2.iterator();
                }
            } else {
                it1 = m_sequence1.iterator();
                if (m_sequence2 == null) {
                    it2 = new ConstantIterator(m_scalar2,m_sequence1.size());
                } else {
                    it2 = m_sequence2.iterator();
                }
            }
            return doExecute(it1,it2);
        }

        /**
         * Loops while the first iterator has elements and takes one element from the second each
         * time, relying on execute to have matched their lengths. Each pair is converted with
         * asNumber, and the results are collected into a new sequence, even when both inputs were
         * scalars.
         */
        public XPathObject doExecute(Iterator it1, Iterator it2) {
            List response = new ArrayList();
            while (it1.hasNext()) {
                double n1 = ((XPathObject)it1.next()).asNumber();
                double n2 = ((XPathObject)it2.next()).asNumber();
                response.add(XPathObjectFactory.create(doFunction(n1, n2)));
            }
            return XPathObjectFactory.create(response);
        }

        /**
         * Subclasses supply only the arithmetic for one pair of numbers.
         */
        protected abstract double doFunction(double n1, double n2);

        /** Operands */
        private List m_sequence1;
        private List m_sequence2;
        /**
         * The scalar fields are set only when the matching argument is a single value, and execute
         * reads a scalar only when the matching sequence field is null.
         */
        private XPathObject m_scalar1;
        private XPathObject m_scalar2;
    }

    /**
     * Base class for sequence extension functions. Provides a
     * common implementation for the various functions.
     */
    abstract static class BaseSequenceFunction
        implements FunctionExecutor, FunctionDescriptor {

        /**
         * Initializes the function's name and desc.
         */
        BaseSequenceFunction(String name, String description) {
            m_name  = name;
            m_description = description;
        }

        public String getName() {
            return m_name;
        }

        /**
         * All functions share one fixed namespace URI, so each is identified by that namespace
         * plus its name.
         */
        public String getURI() {
            return "http://namespace.raldevik.com/amf";
        }

        public String getDescription() {
            return m_description;
        }

        public boolean currentNodeIsDefaultArg() {
            return false;
        }

        public abstract int getMinArgs();

        public abstract int getMaxArgs();

        public abstract int getReturnType();

        public abstract XPathObject execute(
            XPathObject[] args, DocumentFinder df
        ) throws TransformerException;

        /** extension function name and description */
        private String m_name;
        private String m_description;
    }

    /* -----------------------------------------------------------------
     *    SUPPORTING CLASSES
     * -----------------------------------------------------------------
     */

    /**
     * Simple implementation of an iterator that repeats an
     * object a specified number of times. Used by functions
     * such as Add, Subtract, Multiply and Divide.
     */
    static class ConstantIterator implements Iterator {

        private Object m_obj;
        private int m_size;
        private int m_current;

        /**
         * Yields o exactly size times, and with size 0 hasNext is false from the start.
         */
        ConstantIterator(Object o, int size) {
            m_obj = o;
            m_size = size;
            m_current = 0;
        }

        public boolean hasNext() {
            return m_current < m_size;
        }

        /**
         * The counter is incremented even on the failing call, so every call after the last
         * element keeps throwing NoSuchElementException.
         */
        public Object next() {
            if (m_current++ < m_size) {
                return m_obj;
            }
            throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /* -----------------------------------------------------------------
     *    PRIVATE STATIC METHODS & VARIABLES
     * -----------------------------------------------------------------
     */

    private static TextManager errors = Package.errors;

    /** Have we been installed yet? */
    private static boolean functionsLoaded = false;
}
