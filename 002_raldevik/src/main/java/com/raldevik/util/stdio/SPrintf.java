package com.raldevik.util.stdio;

/** SPrintf performs a formatted output to a string buffer.
*
*                                @see com.raldevik.util.stdio.PrintBuf
*                                @see com.raldevik.util.stdio.FPrintf
*                                @see com.raldevik.util.stdio.Printf
*                                @see java.lang.StringBuffer
*/
public class SPrintf extends PrintBuf
{
	/**
	 * Each instance owns a fresh buffer, and arg calls fail until format sets a pattern.
	 */
	public SPrintf()
	{
		super( new StringBuffer() );
	}

	/******************************************************************************/

	/** Constructor.
		@param format The format pattern.                */

	public SPrintf( String format )
	{
		super( new StringBuffer(), format );
	}

	/******************************************************************************/

	/** Constructor.
		@param dest The StringBuffer to append formatted data.
		@param format The format pattern.                */

	public SPrintf( StringBuffer dest, String format )
	{
		// Output is appended after any text already in dest, and counts are measured from its
		// current length.
		super( dest, format );
	}

}

// end of SPrintf class

/******************************************************************************/
