/*
 * Renders tokens as strings. There is one method per operand kind, each taking the OperandToken
 * and returning its text, plus methods for functions and for unary, binary and ternary operators.
 * Operator methods take their operands as String values rather than tokens, so an implementation
 * combines text it has already produced. Every method may throw ExEval or ExSyntax.
 */
package com.raldevik.util.expression;

import java.util.List;

/**
 *  Translation Callback class.
 */
public interface TranslationCallBack {
	
	public String varValue(
							OperandToken operand
	) throws ExEval, ExSyntax;
	
	public String strValue(
							OperandToken operand
	) throws ExEval, ExSyntax;

	public String numValue(
							OperandToken operand
	) throws ExEval, ExSyntax;

	public String boolValue(
							OperandToken operand
	) throws ExEval, ExSyntax;

	public String objValue(
							OperandToken operand
	) throws ExEval, ExSyntax;

	public String undefinedValue(
									OperandToken operand
	) throws ExEval, ExSyntax;

	public String noValue(
							OperandToken operand
	) throws ExEval, ExSyntax;

	/**
	 * args is a raw List, so this signature does not fix its element type.
	 */
	public String funcValue(
							OperandToken function, List args
	) throws ExEval, ExSyntax;

	public String unaryOpValue(
									OperatorToken op, 
									String value
	) throws ExEval, ExSyntax;

	public String binaryOpValue(
									OperatorToken op,
									String value0, 
									String value1
	) throws ExEval, ExSyntax;

	public String trinaryOpValue(
									OperatorToken op,
									String value0, 
									String value1,
									String value2
	) throws ExEval, ExSyntax;

}
