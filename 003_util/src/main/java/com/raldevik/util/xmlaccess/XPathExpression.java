package com.raldevik.util.xmlaccess;

import com.raldevik.util.xpath.ExpressionNode;

import javax.xml.transform.TransformerException;

/**
 * Provides a representation of an XPath expression that has been prepared
 * for execution.  The state in the expression is used to maintain a
 * correspondence between XPath prefixes and the namespaces to which they refer.
 * <p/>
 * Once parsed, the expression can be evaluated using a context's
 * <code>evaluate</code> method.  The invocation of <code>evaluate</code>
 * <i>does not</i> reparse the expression text; rather, the object holds an
 * internal executable image corresponding to the evaluation operations to be
 * performed on the context.
 *
 */


public interface XPathExpression
{
    /**
     * The namespace resolver used to install a parsed expression.  It can be
     * used to construct functions that have scope over an XPath expression.
     */
    NamespaceResolver getNamespaceResolver();

    /**
     * @return true - if this expression is valid (e.g. successfully parsed
     *         and validated), false - otherwise.
     */
    public boolean isValid();

    /**
     * Provides a tree form (also called the abstract syntax tree) for the
     * expression.  Each subtree corresponds to an expression that is
     * represented by an operator node and operand subnodes.  The returned
     * structure is read-only in the sense that it cannot modify an expression,
     * but it is <i>not</i> the recommended means to execute expressions
     * independently of an XMLContext.
     *
     * @return the root of a tree, where each node corresponds to an expression
     *         as decomposed by an operator node holding arguments in
     *         subnodes.
     */
    ExpressionNode getExpressionTree() throws TransformerException;

    /**
     * This operation provides the accessor to the actual expression object
     * within this class instance.
     */
    public XPathExpression getExpressionImplementation();

} // interface XPathExpression
