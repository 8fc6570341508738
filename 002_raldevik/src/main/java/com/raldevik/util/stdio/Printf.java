package com.raldevik.util.stdio;

/** Printf is a formatter writing to System.out that works similarly to the
 * C language printf function.
 */
public class Printf extends FPrintf
{
	/** Constructor writing to System.out.     */

	public Printf()
	{
		// Output always goes to System.out; this class gives no way to choose another stream.
		super( System.out );
	}

	/******************************************************************************/

	/** Constructor writing to System.out.
		@param format   The format pattern.     */

	public Printf( String format )
	{
		// The pattern is passed on together with System.out as the target.
		super( System.out, format );
	}

}

// end of Printf class

/******************************************************************************/
