/*
 * Holds one operand of a parsed expression. At construction it computes the operand's string,
 * long, double, boolean and object views, so the getters only return fields. Every constructor
 * first calls the two-argument form, which sets defaults ("0", zeros, false, null). It then
 * overwrites those fields according to the operand type and the Java type of the value passed in.
 * The String constructor parses numbers only after possibleNumeric accepts the text. The String
 * and numeric constructors throw IllegalStateException for types they do not handle.
 */
package com.raldevik.util.expression;

import com.raldevik.util.text.TextManager;

public class OperandToken extends Token {

	/**
	 * One of the type constants below; it picks how the constructors fill the value fields and
	 * what getOperandTypeAsString and toString return.
	 */
	private int operandType;
	/**
	 * No constructor sets this, so it stays 0 until setNumParameters is called.
	 */
	private int numParameters;
	private String valueAsString;
	private long valueAsLong;
	private double valueAsDouble;
	private boolean valueAsBoolean;
	private Object valueAsObject;
	
    
  	/**
  	 * Gives the message text for the IllegalStateException thrown when a constructor meets an
  	 * operand type it cannot handle.
  	 */
  	private static TextManager errors = Package.errors;


	/**
	 *  Types of operands.
	 */
	public static final int STR = 1;
	public static final int FLOAT = 2;
	public static final int VAR = 3;
	public static final int FUNC = 4;
	public static final int UNDEFINED = 5;
	public static final int NOVALUE = 6;
	public static final int BOOL = 7;
	/**
	 * The String, double, long and int constructors all throw for OBJ and ANY. Only the
	 * two-argument, boolean and Object constructors accept them.
	 */
	public static final int OBJ = 8;
	public static final int FIXED = 9;
	public static final int ANY = 10;

    /**
      * This default constructor version allows certain special cases that reset the
      * value properties.
      */
     public OperandToken(int _column, int _operandType)
    {
		this.column      = _column;
		operandType      = _operandType;
		
		// These defaults hold for the Object constructor and for any field a later switch case
		// leaves alone. The null-value path replaces "0" with "".
		valueAsString  = "0";
		valueAsDouble  = 0;
		valueAsBoolean = false;
		valueAsObject  = null;
		valueAsLong    = 0;
    }


	/**
	 *  Initialize the 'value As' properties based on the operand type.
	 */
    public OperandToken(int _column, int _operandType, String value)
	{
		this(_column, _operandType, value, true);
	}

	/**
	 *  Initialize the 'value As' properties based on the operand type.
	 *  
	 *  @param _column the column number to which this token refers in a parse string.
	 *  @param _operandType the type of operand.
	 *  @param value the value of the operand.
	 *  @param allowConversion if true then allow conversion of type methods of this
	 *   object (which may not be class consistent if accessors were not used) to 
	 *   populate the class.
	 */
	public OperandToken(int _column, int _operandType, String value, boolean allowConversion)
	{
		this(_column,  _operandType);

		// A null value resets every field and returns before the type switch. So even OBJ, ANY or
		// an unknown type passes here without an exception.
		if (value == null) {
			valueAsBoolean = false;
			valueAsString  = "";		
			valueAsObject  = null;
			valueAsDouble  = 0;
			valueAsLong    = 0;	
			return;
		}	
    
    	switch(operandType){
		 case STR:
		 case VAR:
		 case FUNC:
    	 case UNDEFINED:
		 case NOVALUE:
			// Text-like types keep the raw text as both the string and the object view.
			valueAsString = value;	
			valueAsObject = value;	
			// Only the exact, case-sensitive text "true" gives true; "TRUE" or " true" give false.
			if(value.compareTo("true") == 0)
				valueAsBoolean = true;
			else
				valueAsBoolean = false;
			// possibleNumeric only filters characters, so text like "1-2" passes and then parses
			// to 0. For "1.5" the double is 1.5 but Long.parseLong fails, so the long is 0, not
			// rounded. When allowConversion is false both stay 0.
			if(allowConversion && possibleNumeric(value)){
				try{valueAsDouble = Double.parseDouble(value);}
				catch(NumberFormatException nfe){valueAsDouble = 0;}

				try{valueAsLong = Long.parseLong(value);}
				catch(NumberFormatException nfe){valueAsLong = 0;}
			}
			else{
				valueAsDouble = 0;	
				valueAsLong = 0;	
			}
		 break;
		 
		 case FLOAT:
			// Text that does not parse gives 0.0. For "2.5": double 2.5, long Math.round = 3,
			// string "2.5". The string view is rebuilt, so "2" becomes "2.0".
			try{valueAsObject = Double.valueOf(value);}
			catch(NumberFormatException nfe){valueAsObject = new Double(0.0);}
			valueAsDouble = ((Double)valueAsObject).doubleValue();
			valueAsLong   = Math.round(valueAsDouble);
			valueAsString = String.valueOf(valueAsDouble);
			
			// When the value is 0.0 the boolean keeps its false default. NaN is not equal to 0.0,
			// so "NaN" gives true.
			if (valueAsDouble != 0.0)
				valueAsBoolean = true;
	
		 break;
		 
		 case BOOL: 
			//only "true" is true, anything else is false
			if(value.compareTo("true") == 0){
				valueAsBoolean = true;
				valueAsString = "true";
				valueAsObject = Boolean.TRUE;
				valueAsDouble = 1.0;
				valueAsLong    = 1;
			}
			else{ 
				valueAsBoolean = false;
				valueAsString = "false";
				valueAsObject = Boolean.FALSE;
				valueAsDouble = 0.0;	
				valueAsLong = 0;	
			}	
		 break;
	
		 case FIXED:
			// Decimal text such as "2.5" is not a valid long and becomes 0. The string is rebuilt
			// from the parsed long, so "+7" becomes "7".
			try{valueAsObject = Long.valueOf(value);}
			catch(NumberFormatException nfe){valueAsObject = new Long(0);}
			valueAsLong = ((Long)valueAsObject).longValue();
			valueAsDouble = valueAsLong;
			valueAsString = String.valueOf(valueAsLong);
			
			if (valueAsLong != 0)
				valueAsBoolean = true;
		 break;
		 
		default:
		 // OBJ, ANY and any value outside the constants end up here.
		 throw new IllegalStateException(errors.getText("Illegal-operand-type",new Object[]{Integer.valueOf(operandType)}));
    	}
	}

	/**
	 *  Initialize the 'value As' properties based on the operand type.
	 */
	public OperandToken(int _column, int _operandType, double value)
	{
		this(_column, _operandType);
		// STR stores the number with text from String.valueOf, so 3 gives "3.0" and long 3, and
		// the object view is that text.
		switch(operandType){
			case STR:
				valueAsDouble   = value;
				// Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2.
				valueAsLong     = Math.round(valueAsDouble);
				valueAsString   = String.valueOf(valueAsDouble);
				valueAsObject   = valueAsString;
				if (valueAsDouble != 0.0)
					valueAsBoolean = true;
		    break;
			case FLOAT:
				valueAsDouble = value;
				valueAsLong     = Math.round(valueAsDouble);
				valueAsString = String.valueOf(valueAsDouble);
				valueAsObject = new Double(valueAsDouble); 
				if (valueAsDouble != 0.0)
					valueAsBoolean = true;
			break;
			// -0.0 equals 0 and so gives false. NaN is not equal to 0 and so gives true.
			case BOOL:  //nonzero=true:0=false
				if(value == 0){
					valueAsBoolean = false;
					valueAsString = "false";
					valueAsObject = Boolean.FALSE;
					valueAsDouble = 0.0;
					valueAsLong = 0;
				}
				else{
					valueAsBoolean = true;
					valueAsString = "true";
					valueAsObject = Boolean.TRUE;
					valueAsDouble = 1.0;
					valueAsLong = 1;
				}
			break;
			case FIXED:
				// FIXED rounds first and then derives the double from the rounded long, so 2.7
				// gives long 3 and double 3.0.
				valueAsLong     = Math.round(value);
				valueAsDouble   = valueAsLong;
				valueAsObject   = new Long(valueAsLong);
				valueAsString   = String.valueOf(valueAsLong);
				if (valueAsLong != 0)
					valueAsBoolean = true;
			break;
			// UNDEFINED, NOVALUE and OBJ also fall to the default case and throw.
			case ANY:
			case VAR:
			case FUNC: 
			default:
				throw new IllegalStateException(errors.getText("Illegal-operand-type",new Object[]{Integer.valueOf(operandType)}));
		}
	}

	/**
	 * Same layout as the double constructor, without rounding. FLOAT text gets a ".0" (5 gives
	 * "5.0") while STR and FIXED give "5". Longs beyond 2^53 lose precision in the double view.
	 */
	public OperandToken(int _column, int _operandType, long value)
	{
		this(_column, _operandType);
		switch(operandType){
			case STR:
				valueAsLong     = value;
				valueAsDouble   = valueAsLong;
				valueAsString   = String.valueOf(valueAsLong);
				valueAsObject   = valueAsString;
				if (valueAsLong != 0)
					valueAsBoolean = true;
		    break;
			case FLOAT:
				valueAsLong     = value;
				valueAsDouble   = valueAsLong;
				valueAsString = String.valueOf(valueAsDouble);
				valueAsObject = new Double(valueAsDouble); 
				if (valueAsDouble != 0.0)
					valueAsBoolean = true;
			break;
			case BOOL:  //nonzero=true:0=false
				if(value == 0){
					valueAsBoolean = false;
					valueAsString = "false";
					valueAsObject = Boolean.FALSE;
					valueAsDouble = 0.0;
					valueAsLong = 0;
				}
				else{
					valueAsBoolean = true;
					valueAsString = "true";
					valueAsObject = Boolean.TRUE;
					valueAsDouble = 1.0;
					valueAsLong = 1;
				}
			break;
			case FIXED:
				valueAsLong     = value;
				valueAsDouble   = valueAsLong;
				valueAsObject   = new Long(valueAsLong);
				valueAsString   = String.valueOf(valueAsLong);
				if (valueAsLong != 0)
					valueAsBoolean = true;
			break;
			case ANY:
			case VAR:
			case FUNC: 
			default:
				throw new IllegalStateException(errors.getText("Illegal-operand-type",new Object[]{Integer.valueOf(operandType)}));
		}
	}

	/**
	 * Identical to the long constructor; the int is widened to long before anything else.
	 */
	public OperandToken(int _column, int _operandType, int value)
	{
		this(_column, _operandType);
		switch(operandType){
			case STR:
				valueAsLong     = value;
				valueAsDouble   = valueAsLong;
				valueAsString   = String.valueOf(valueAsLong);
				valueAsObject   = valueAsString;
				if (valueAsLong != 0)
					valueAsBoolean = true;
		    break;
			case FLOAT:
				valueAsLong     = value;
				valueAsDouble   = valueAsLong;
				valueAsString = String.valueOf(valueAsDouble);
				valueAsObject = new Double(valueAsDouble); 
				if (valueAsDouble != 0.0)
					valueAsBoolean = true;
			break;
			case BOOL:  //nonzero=true:0=false
				if(value == 0){
					valueAsBoolean = false;
					valueAsString = "false";
					valueAsObject = Boolean.FALSE;
					valueAsDouble = 0.0;
					valueAsLong = 0;
				}
				else{
					valueAsBoolean = true;
					valueAsString = "true";
					valueAsObject = Boolean.TRUE;
					valueAsDouble = 1.0;
					valueAsLong = 1;
				}
			break;
			case FIXED:
				valueAsLong     = value;
				valueAsDouble   = valueAsLong;
				valueAsObject   = new Long(valueAsLong);
				valueAsString   = String.valueOf(valueAsLong);
				if (valueAsLong != 0)
					valueAsBoolean = true;
			break;
			case ANY:
			case VAR:
			case FUNC: 
			default:
				throw new IllegalStateException(errors.getText("Illegal-operand-type",new Object[]{Integer.valueOf(operandType)}));
		}
	}


	/**
	 *  Initialize the 'value As' properties based on the operand type.
	 */
	public OperandToken(int _column, int _operandType, boolean value)
	{
		// There is no type switch, so any operand type is accepted. All views describe the
		// boolean, whatever operandType says.
		this(_column, _operandType);
		valueAsBoolean = value;  //trivial if the type is BOOL
		if (valueAsBoolean == true){
			valueAsString = "true";
			valueAsDouble = 1.0;
			valueAsLong = 1;
			valueAsObject = Boolean.TRUE;
		}
		else{
			valueAsString = "false";
			valueAsDouble = 0.0;
			valueAsLong = 0;
			valueAsObject = Boolean.FALSE;
		}
	}
	
	/**
	 *  Initialize the 'value As' properties based on the operand type.
	 *  Users of this constructor are responsible for the consistency of
	 *  the various 'asXxxx' methods and what is ultimately returned using
	 *  them.
	 */
	public OperandToken(int _column, int _operandType, Object value)
	{
		// Only the object and string views are set. The double, long and boolean views keep their
		// 0/false defaults, so a Double value still reports 0 from getAsDouble. A null value gives
		// "".
		this(_column, _operandType);
		valueAsObject = value;
		if(value != null){
			valueAsString = value.toString();
		}
		else{
			valueAsString = "";
		}
	}

	public int getTokenType()        {return OPERAND;}
	public int getOperandType()      {return operandType;}
	
	public void setNumParameters(int _nParameters) {numParameters = _nParameters;}
	public int getNumParameters()    {return numParameters;}
	
	public String getAsString()      {return valueAsString;}
	public double getAsDouble()      {return valueAsDouble;}
	public long getAsLong()          {return valueAsLong;}
	/**
	 * The cast keeps only the low 32 bits, so longs outside the int range wrap.
	 */
	public int getAsInteger()        {return (int)valueAsLong;}
	public boolean getAsBoolean()    {return valueAsBoolean;}
	public Object getAsObject()      {return valueAsObject;}
	
	/**
	 * ANY has no case of its own and reports "Unknown(10)".
	 */
	public String getOperandTypeAsString()  {
		String result;
		switch(operandType){
			case STR:
				result = "String";
			break;
			case FLOAT:
				result = "FloatingPoint";
			break;
			case VAR:
				result = "Variable";
			break;
			case FUNC:
				result = "Function";
			break;
			case UNDEFINED:
				result = "Undefined";
			break;
			case NOVALUE:
				result = "NoValue";
			break;
			case BOOL:
				result = "Boolean";
			break;
			case OBJ: 
				result = "Object";
			break;
			case FIXED:
				result = "FixedPoint";
			break;
			default:
				result = "Unknown(" +  operandType + ")";
			break;
		}
		return result;
	}
	
	/**
	 * Only STR is quoted; any quotes inside the value are copied unchanged.
	 */
	public String toString(){
		switch(operandType){
			case STR:
				return "\"" + getAsString() + "\"";
			default:
				return getAsString();
		} 
	}

	/**
	 * Scans the trimmed text from the end and returns false at the first character that is not a
	 * digit, '.', '+', '-', 'e' or 'E'. Empty or all-whitespace text gives false. Text like "--"
	 * or "e" still passes, which is why the callers catch parse failures. Passing null throws
	 * NullPointerException at trim.
	 */
	public static boolean possibleNumeric(String s){
		   boolean result = true;
		   s = s.trim();
		   int length = s.length();
		   if(length > 0){
	           for(int i = length-1; i>-1; i--){
	               switch(s.charAt(i)){
		           case '0':
		           case '1':
		           case '2':
		           case '3':
		           case '4':
		           case '5':
		           case '6':
		           case '7':
		           case '8':
		           case '9':
		           case '.':
		           case '-':
		           case '+':
		           case 'E':
		           case 'e':
		           break;
		           default:
		           	  result = false;
		           	  return result;
		       		}
		        }
          }
          else{
           result = false;
          }
          return result;
       }
}
