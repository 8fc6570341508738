/*
 * Resolves an expression name to its evaluated value; XMLContextImpl both implements this and
 * delegates to one.
 */
package com.raldevik.util.xmlaccess;

import com.raldevik.util.xml.QName;
import com.raldevik.util.xmlaccess.intrinsics.XPathObject;

import javax.xml.transform.TransformerException;

public interface XPathExpressionManager
{
    XPathObject evaluate( QName exprName ) throws TransformerException;
} // interface XPathExpressionManager
