/*
 * Lets an implementation compute the result of an operator applied to one, two or three operand
 * tokens. It returns the result as a new OperandToken or reports failure through ExEval, ExSyntax
 * or ExNoValue.
 */
package com.raldevik.util.expression;

/**
 * CallBack for rendering expressions that overload operator.
 */

public interface OperatorOverloadingCallBack {
	
	public OperandToken unaryOpValue(
										OperatorToken op, 
										OperandToken lhsOperand
									) 
		throws ExEval, ExSyntax, ExNoValue;

	public OperandToken binaryOpValue(
										OperatorToken op,
										OperandToken lhsOperand,  
										OperandToken rhsOperand
	) throws ExEval, ExSyntax, ExNoValue;


	public OperandToken trinaryOpValue(
										OperatorToken op,
										OperandToken lhsOperand0, 
										OperandToken lhsOperand1,
										OperandToken rhsOperand
	) throws ExEval, ExSyntax, ExNoValue;

}
