package com.raldevik.util.stdio;

import com.raldevik.util.text.TextManager;

/** PrintBuf is the common base class for the printf style formatters.
 *
 *  <P>
 * PrintBuf formats text data into a StringBuffer, following a format
 * pattern modelled on the C language printf format specifiers.
 *
 * <P>
 * PrintBuf methods do not accept data in an arglist.  Instead, the
 * arguments are sent one-by-one using the arg methods.  Literal text of the
 * format is copied to the buffer up to the next conversion, and each arg
 * call performs one conversion.
 *
 * <P>
 * Supported flags are '#', '0', '-', ' ' and '+', followed by an optional
 * field width and an optional precision.  Floating point conversions
 * (e, E, f, F, g, G) are not supported.
 *
 * @see com.raldevik.util.stdio.SPrintf
 * @see com.raldevik.util.stdio.Printf
 * @see java.lang.StringBuffer
 */

public class PrintBuf
{
	/** Max allowed field width.                                      */

	private static final int MAX_FIELD_WIDTH = 1024;

	/** char array used to pad blank spaces (ASCII 32).               */

	private static final char[] SPACES = new char[MAX_FIELD_WIDTH];

	/** char array used to pad zeros (ASCII 48).                      */

	private static final char[] ZEROS = new char[MAX_FIELD_WIDTH];

	/** static initializer for SPACES and ZEROS.                      */

	static
	{
		// Width and precision are capped at MAX_FIELD_WIDTH, so any padding run can be copied from
		// these arrays without running past their end.
		for ( int i = 0; i < MAX_FIELD_WIDTH; i++ )
		{
			SPACES[i] = ' ';
			ZEROS[i] = '0';
		}
	}

	/** Localized error messages.                                     */

	private static TextManager errors = Package.errors;

	/******************************************************************************/

	/** Internal memory buffer ... contains the formatted output.      */

	private StringBuffer m_buf;

	/** Index of where to start putting a new fromatted
	 * conversion pattern in the StringBuffer.                        */

	private int m_bufStart;

	/** Count of characters output. */

	private int m_put;

	/** Current format string.  */

	private String m_fmt;

	/** Current format length. */

	private int m_fmtLen;

	/** Position in format string.  */

	private int m_fmtPos;

	/** Current argument.  */

	private int m_arg;

	/** Alternate - used by the # char.  */

	private boolean m_alternate;

	/** Zero pad - use zeros to pad the field.  */

	private boolean m_zeroPad;

	/** Left justify - pad to the right.  */

	private boolean m_leftJustify;

	/** Set to ' ' when leading space flag set, '+' if the plus flag set,
		otherwise == -1.  */

	private int m_plusChar;

	/** Width of field.                            */

	private int m_fieldWidth;

	/** Precision of the the converted value.  */

	private int m_precision;

	/******************************************************************************/

	/** Constructor.
		@param buf The StringBuffer to append formatted data.                */

	public PrintBuf( StringBuffer buf )
	{
		// No pattern is set here; format must be called before the first arg, or setup reports an
		// invalid format.
		m_buf = buf;
	}

	/******************************************************************************/

	/** Constructor.
		@param buf The StringBuffer to append formatted data.
		@param format The format pattern.                */

	public PrintBuf( StringBuffer buf, String format )
	{
		m_buf = buf;

		// Literal text up to the first conversion is written during construction.
		format( format );
	}

	/******************************************************************************/

	/** Start a new format and copy its literal text up to the first
		conversion.
		@param pattern The format pattern.                */

	public PrintBuf format( String pattern )
	{
		// Recording the start keeps earlier buffer text intact; count and padding positions are
		// measured from here.
		m_bufStart = m_buf.length();

		m_put = 0;

		m_fmt = pattern;
		m_fmtLen = pattern.length();
		m_fmtPos = 0;
		// m_arg numbers conversions from 1 for error messages; setup increments it before parsing.
		m_arg = 0;

		// A pattern with no conversions is copied in full here and end runs at once.
		copyFromFormat();

		return this;
	}

	/******************************************************************************/

	/** Terminate argument processing.                                  */

	public PrintBuf end()
	{
		// Hook run when the pattern is used up; it does nothing here, and subclasses may override
		// it.
		return this;
	}

	/** Clear the buffer.                                          */

	public final void clear()
	{
		// Removes everything, including text that was in the buffer before the last format call.
		m_buf.delete( 0, m_buf.length() );
	}

	/******************************************************************************/

	/** Return the count of characters output for the current format.  */

	public final int count()
	{
		return m_put;
	}

	/******************************************************************************/

	/** Return the formatted text.                                   */

	public final String toString()
	{
		// Returns the whole buffer, not only the output of the current format.
		return m_buf.toString();
	}

	/******************************************************************************/

	/** Compose a boolean into formatted output                  */

	public final PrintBuf arg( boolean b )
	{
		// Each arg consumes exactly one conversion; setup stores the flags and returns the
		// conversion character.
		int conv = setup();

		switch ( conv )
		{
		case 'c':
		case 'C':
		case 'b':
		case 'B':
			doBoolean( conv, b );
			break;
		case 'o':
			// In numeric conversions false prints as 0 and true as 1.
			doOctalInteger( conv, b ? 1 : 0 );
			break;
		case 'd':
		case 'i':
		case 'u':
			doDecimal( conv, b ? 1 : 0 );
			break;
		case 'x':
		case 'X':
			doHexInteger( conv, b ? 1 : 0 );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			// Floating point conversions are rejected for every argument type.
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			// Any other character, including -1 when the pattern has no conversion left, is
			// reported with the pattern and the conversion number.
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a native byte type into formatted output                  */

	public final PrintBuf arg( byte b )
	{
		int conv = setup();

		switch ( conv )
		{
		case 'c':
		case 'C':
			doChar( (char)b );
			break;
		case 'o':
			// Widening to short keeps octal and hex of negative bytes at 16-bit width, e.g.
			// (byte)-1 prints ffff with x.
			doOctalShort( conv, (short)b );
			break;
		case 'd':
		case 'i':
		case 'u':
			// 'u' is handled like 'd', so negative values keep their '-'.
			doDecimal( conv, b );
			break;
		case 'x':
		case 'X':
			doHexShort( conv, (short)b );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a native char type into formatted output                  */

	public final PrintBuf arg( char c )
	{
		int conv = setup();

		switch ( conv )
		{
		case 'c':
		case 'C':
			doChar( c );
			break;
		case 'o':
			// char is unsigned, so numeric conversions print its code unit, e.g. 'A' prints 65
			// with d.
			doOctalInteger( conv, c );
			break;
		case 'd':
		case 'i':
		case 'u':
			doDecimal( conv, c );
			break;
		case 'x':
		case 'X':
			doHexInteger( conv, c );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a double into formatted output                  */

	public final PrintBuf arg( double d )
	{
		int conv = setup();

		switch ( conv )
		{
		// Casts truncate toward zero, e.g. 3.9 and -3.9 print 3 and -3, and NaN prints 0; 'c' is
		// not accepted for doubles.
		case 'o':
			doOctalLong( conv, (long)d );
			break;
		case 'd':
		case 'i':
		case 'u':
			doDecimal( conv, (long)d );
			break;
		case 'x':
		case 'X':
			doHexLong( conv, (long)d );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a float into formatted output                  */

	public final PrintBuf arg( float f )
	{
		int conv = setup();

		switch ( conv )
		{
		case 'o':
			// Octal and hex use int width while decimal uses long width.
			doOctalInteger( conv, (int)f );
			break;
		case 'd':
		case 'i':
		case 'u':
			doDecimal( conv, (long)f );
			break;
		case 'x':
		case 'X':
			doHexInteger( conv, (int)f );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose an int into formatted output                  */

	public final PrintBuf arg( int i )
	{
		int conv = setup();

		switch ( conv )
		{
		case 'c':
		case 'C':
			// Only the low 16 bits of the int reach the char conversion.
			doChar( (char)i );
			break;
		case 'o':
			doOctalInteger( conv, i );
			break;
		case 'd':
		case 'i':
		case 'u':
			doDecimal( conv, i );
			break;
		case 'x':
		case 'X':
			doHexInteger( conv, i );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a long into formatted output                  */

	public final PrintBuf arg( long l )
	{
		int conv = setup();

		switch ( conv )
		{
		case 'c':
		case 'C':
			doChar( (char)l );
			break;
		case 'o':
			doOctalLong( conv, l );
			break;
		case 'd':
		case 'i':
		case 'u':
			doDecimal( conv, l );
			break;
		case 'x':
		case 'X':
			doHexLong( conv, l );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a short into formatted output                  */

	public final PrintBuf arg( short s )
	{
		int conv = setup();

		switch ( conv )
		{
		case 'c':
		case 'C':
			doChar( (char)s );
			break;
		case 'o':
			doOctalShort( conv, s );
			break;
		case 'd':
		case 'i':
		case 'u':
			doDecimal( conv, s );
			break;
		case 'x':
		case 'X':
			doHexShort( conv, s );
			break;
		case 'e':
		case 'E':
		case 'f':
		case 'F':
		case 'g':
		case 'G':
			throw new RuntimeException( errors.getText( "not-mapped-to" ) );
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a Boolean into formatted output                  */

	public final PrintBuf arg( Boolean obj )
	{
		// A null wrapper throws NullPointerException here, before any output; the same holds for
		// the other wrapper overloads.
		return arg( obj.booleanValue() );
	}

	/******************************************************************************/

	/** Compose a Byte into formatted output                  */

	public final PrintBuf arg( Byte obj )
	{
		return arg( obj.byteValue() );
	}

	/******************************************************************************/

	/** Compose a Character into formatted output                  */

	public final PrintBuf arg( Character obj )
	{
		return arg( obj.charValue() );
	}

	/******************************************************************************/

	/** Compose a Double into formatted output                  */

	public final PrintBuf arg( Double obj )
	{
		return arg( obj.doubleValue() );
	}

	/******************************************************************************/

	/** Compose a Float into formatted output                  */

	public final PrintBuf arg( Float obj )
	{
		return arg( obj.floatValue() );
	}

	/******************************************************************************/

	/** Compose a Integer into formatted output                  */

	public final PrintBuf arg( Integer obj )
	{
		return arg( obj.intValue() );
	}

	/******************************************************************************/

	/** Compose a Long into formatted output                  */

	public final PrintBuf arg( Long obj )
	{
		return arg( obj.longValue() );
	}

	/******************************************************************************/

	/** Compose a Short into formatted output                  */

	public final PrintBuf arg( Short obj )
	{
		return arg( obj.shortValue() );
	}

	/******************************************************************************/

	/** Compose a String into formatted output                  */

	public final PrintBuf arg( String str )
	{
		int conv = setup();

		switch ( conv )
		{
		case 's':
			// str must not be null for 's', since its length is read first.
			doString( str );
			break;
		case 'P':
		case 'p':
			// The pointer form prints the identity hash of the String object, not its text.
			doPointer( conv, str );
			break;
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/******************************************************************************/

	/** Compose a Object into formatted output                  */

	public final PrintBuf arg( Object obj )
	{
		int conv = setup();

		switch ( conv )
		{
		case 's':
			// A String with static type Object comes here; 's' prints the same as arg(String),
			// since toString returns the text itself.
			doString( obj.toString() );
			break;
		case 'P':
		case 'p':
			doPointer( conv, obj );
			break;
		default:
			throw new IllegalArgumentException( errors.getText( "Invalid-format", new Object[] { m_fmt, new Integer( m_arg ) } ) );
		}

		return this;
	}

	/*****************************************************************************
	*
	* internal implementation
	*
	*****************************************************************************/

	/** Write a formatted Boolean to the supplied output buffer.                  */

	private final void doBoolean( int conv, boolean self )
	{
		switch ( conv )
		{
		case 'c':
			m_buf.append( self ? "t" : "f" );
			break;
		case 'C':
			m_buf.append( self ? "T" : "F" );
			break;
		case 'b':
			m_buf.append( self ? "true" : "false" );
			break;
		case 'B':
			m_buf.append( self ? "TRUE" : "FALSE" );
			break;
		default:
			// Callers only pass c, C, b and B.
			break;
		}

		// Not numeric, so the '0' flag never applies and any padding is spaces.
		padAndCompleteConversion( false, 0 );
	}

	/******************************************************************************/

	/** Write a formatted character to the supplied output buffer.                  */

	private final void doChar( char self )
	{
		char c = self;

		// Without '#' the char is written unchanged, even when it is a control character.
		if ( !m_alternate )
			m_buf.append( self );

		else
		{
			int type = Character.getType( c );

			// Controls below space and the 127-159 range get a name or a hex form; two hex digits
			// always suffice because c is below 160.
			if ( c < ' ' || c >= 127 && c < 160 )
			{
				switch ( c )
				{
				case 0:
					m_buf.append( "<NUL>" );
					break;
				case 7:
					m_buf.append( "<BEL>" );
					break;
				case 8:
					m_buf.append( "<BS>" );
					break;
				case 9:
					m_buf.append( "<HT>" );
					break;
				case 10:
					m_buf.append( "<LF>" );
					break;
				case 11:
					m_buf.append( "<VT>" );
					break;
				case 12:
					m_buf.append( "<FF>" );
					break;
				case 13:
					m_buf.append( "<CR>" );
					break;
				case 28:
					m_buf.append( "<FS>" );
					break;
				case 29:
					m_buf.append( "<GS>" );
					break;
				case 30:
					m_buf.append( "<RS>" );
					break;
				case 31:
					m_buf.append( "<US>" );
					break;
				default:
					// Example: c = 27 gives 27/16 = 1 and 27%16 = 11, written as <0x1b>.
					m_buf.append( "<0x" );

					int num = c / 16;
					m_buf.append( (char)(num >= 10 ? 'a' + num - 10 : '0' + num) );
					num = c % 16;
					m_buf.append( (char)(num >= 10 ? 'a' + num - 10 : '0' + num) );

					m_buf.append( ">" );
					break;
				}
			} else
			{
				// characters without a visible form are shown as unicode escapes
				switch ( type )
				{
				case Character.UNASSIGNED:
				case Character.NON_SPACING_MARK:
				case Character.LINE_SEPARATOR:
				case Character.PARAGRAPH_SEPARATOR:
				case Character.FORMAT:
				case Character.PRIVATE_USE:
					m_buf.append( "<\\u" );
					m_buf.append( Integer.toHexString( c ) );
					m_buf.append( ">" );
					break;
				default:
					m_buf.append( c );
					break;
				}
			}
		}

		// The rendered length, e.g. 5 for <NUL>, is what counts toward the field width.
		padAndCompleteConversion( false, 0 );
	}

	/******************************************************************************/

	/** Write a formatted long in decimal.                 */

	private final void doDecimal( int conv, long self )
	{
		// The sign goes first and its length becomes padIgnore, so zeros are inserted after it:
		// %+05d with 42 gives +0042.
		int padIgnore = putSign( self );
		// Only digits here; precision then left-fills with zeros, e.g. %.4d with 7 gives 0007.
		String rep = Long.toString( Math.abs( self ) );
		int len = rep.length();

		// forced zero padding would have been handled elsewhere

		if ( len < m_precision )
			m_buf.append( ZEROS, 0, m_precision - len );

		m_buf.append( rep );

		padAndCompleteConversion( true, padIgnore );
	}

	/******************************************************************************/

	/** Write a formatted short in hexadecimal.  */

	private final void doHexShort( int conv, short self )
	{
		int padIgnore = 0;

		// Zero prints a bare 0 with no prefix and no precision zeros, e.g. %#.3x gives 0.
		if ( self == 0 )
			m_buf.append( '0' );

		else
		{
			boolean uppercase = false;
			if ( conv == 'X' )
				uppercase = true;

			if ( m_alternate )
			{
				m_buf.append( "0x" );
				padIgnore += 2;
			}

			String str = Integer.toHexString( self );
			int len = str.length();

			// Integer.toHexString sign-extends a negative short to 8 digits and the last 4 are
			// kept, e.g. -128 gives ffffff80, then ff80.
			if ( len > 4 )
			{
				str = str.substring( 4 );
				len = str.length();
			}

			if ( len < m_precision )
				m_buf.append( ZEROS, 0, m_precision - len );

			if ( uppercase ) m_buf.append( str.toUpperCase() );
			else
				m_buf.append( str );
		}

		padAndCompleteConversion( true, padIgnore );
	}

	/******************************************************************************/

	/** Write a formatted int in hexadecimal.  */

	private final void doHexInteger( int conv, int self )
	{
		int padIgnore = 0;

		if ( self == 0 )
			m_buf.append( '0' );

		else
		{
			boolean uppercase = false;
			if ( conv == 'X' )
				uppercase = true;

			if ( m_alternate )
			{
				m_buf.append( "0x" );
				// padIgnore puts zero padding after the prefix: %#06x with 255 gives 0x00ff.
				padIgnore += 2;
			}

			// Negative ints print as 8-digit two's complement, e.g. -1 gives ffffffff; the space
			// and plus flags have no effect in hex.
			String str = Integer.toHexString( self );
			int len = str.length();

			if ( len < m_precision )
				m_buf.append( ZEROS, 0, m_precision - len );

			if ( uppercase ) m_buf.append( str.toUpperCase() );
			else
				m_buf.append( str );
		}

		padAndCompleteConversion( true, padIgnore );
	}

	/******************************************************************************/

	/** Write a formatted long in hexadecimal.  */

	private final void doHexLong( int conv, long self )
	{
		int padIgnore = 0;

		if ( self == 0 )
			m_buf.append( '0' );

		else
		{
			boolean uppercase = false;
			if ( conv == 'X' )
				uppercase = true;

			if ( m_alternate )
			{
				// Here the prefix follows the case of the conversion, e.g. %#X with 255 gives
				// 0XFF.
				if ( uppercase ) m_buf.append( "0X" );
				else
					m_buf.append( "0x" );
				padIgnore += 2;
			}

			String str = Long.toHexString( self );
			int len = str.length();

			if ( len < m_precision )
				m_buf.append( ZEROS, 0, m_precision - len );

			if ( uppercase ) m_buf.append( str.toUpperCase() );
			else
				m_buf.append( str );
		}

		padAndCompleteConversion( true, padIgnore );
	}

	/******************************************************************************/

	/** Write a formatted short in octal.       */

	private final void doOctalShort( int conv, short self )
	{
		int padIgnore = 0;

		if ( self == 0 )
			m_buf.append( '0' );

		else
		{
			if ( m_alternate )
			{
				// '#' marks octal with one leading 0, counted in padIgnore so zero padding goes
				// after it.
				m_buf.append( '0' );
				padIgnore++;
			}

			// A negative short is sign-extended to 32 bits, e.g. -1 gives 37777777777.
			String str = Integer.toOctalString( self );

			int len = str.length();

			if ( len < m_precision )
				m_buf.append( ZEROS, 0, m_precision - len );

			m_buf.append( str );
		}

		padAndCompleteConversion( true, padIgnore );
	}

	/******************************************************************************/

	/** Write a formatted int in octal.  */

	private final void doOctalInteger( int conv, int self )
	{
		int padIgnore = 0;

		if ( self == 0 )
			m_buf.append( '0' );

		else
		{
			if ( m_alternate )
			{
				m_buf.append( '0' );
				padIgnore++;
			}

			String str = Integer.toOctalString( self );

			int len = str.length();

			if ( len < m_precision )
				m_buf.append( ZEROS, 0, m_precision - len );

			m_buf.append( str );
		}

		padAndCompleteConversion( true, padIgnore );
	}

	/******************************************************************************/

	/** Write a formatted long in octal.  */

	private final void doOctalLong( int conv, long self )
	{
		int padIgnore = 0;

		if ( self == 0 )
			m_buf.append( '0' );

		else
		{
			if ( m_alternate )
			{
				m_buf.append( '0' );
				padIgnore++;
			}

			String str = Long.toOctalString( self );

			int len = str.length();

			if ( len < m_precision )
				m_buf.append( ZEROS, 0, m_precision - len );

			m_buf.append( str );
		}

		padAndCompleteConversion( true, padIgnore );
	}

	/******************************************************************************/

	/** Write the pointer arg type.
		The identity hash code is written like the %#.8x form except
		there is an @ prepended to the typical output.      */

	private final void doPointer( int conv, Object self )
	{
		// pointers only allow p/P

		m_alternate = true;
		// '#', zero padding, no sign and 8 digits are forced whatever the pattern said; only width
		// and '-' come from it.
		m_zeroPad = true; // only used for numeric
		m_plusChar = -1;
		m_precision = 8;

		// The '@' is written ahead of the value and still counts toward the field width: %p of
		// hash 0x3f gives @0x0000003f.
		m_buf.append( '@' );
		m_put++;
		m_fieldWidth--;
		// The case of p or P is passed on as x or X.
		doHexLong( ( conv == 'p' ) ? 'x' : 'X', System.identityHashCode( self ) );
	}

	/******************************************************************************/

	/** Write the string type.  */

	private final void doString( String self )
	{
		int len = self.length();

		// Precision cuts the string, e.g. %.3s of abcdef gives abc; -1 means no limit.
		if ( m_precision >= 0 && m_precision < len )
		{
			self = self.substring( 0, m_precision );
			len = m_precision;
		}

		// Padding is always spaces, e.g. %-6s of abc gives abc and three spaces; the '0' flag is
		// ignored.
		padLeft( len );
		m_buf.append( self );
		padRight( len );
		// The padded string counts toward the output, as padAndCompleteConversion counts the
		// other conversions.
		m_put += Math.max( m_fieldWidth, len );
		copyFromFormat();
	}

	/******************************************************************************/

	/** Scan and set up for next conversion.         */

	private final int setup()
	{
		// Every flag is reset per conversion so none carries over; -1 marks width and precision as
		// not given.
		m_alternate = false;
		m_zeroPad = false;
		m_leftJustify = false;
		m_plusChar = -1;
		m_fieldWidth = -1;
		m_precision = -1;
		m_arg++;

		// scan possible format specifiers

		int c = 0;
		boolean fmtSpecState = true;
		while ( fmtSpecState )
		{
			c = getFormatChar();
			switch ( c )
			{
			// Flags may repeat in any order; between ' ' and '+', the last one seen wins.
			case '#':
				m_alternate = true;
				m_fmtPos++;
				break;
			// A leading 0 is read as this flag, so %05d means zero padding with width 5, while the
			// 0 in %10d belongs to the width.
			case '0':
				m_zeroPad = true;
				m_fmtPos++;
				break;
			case '-':
				m_leftJustify = true;
				m_fmtPos++;
				break;
			case ' ':
				m_plusChar = ' ';
				m_fmtPos++;
				break;
			case '+':
				m_plusChar = '+';
				m_fmtPos++;
				break;
			default:
				fmtSpecState = false;
				break;
			}
		}

		// scan optional field width

		while ( true )
		{
			c = getFormatChar();
			if ( c < '0' || c > '9' )
				break;

			if ( m_fieldWidth < 0 )
				m_fieldWidth = c - '0';

			else
				m_fieldWidth = m_fieldWidth * 10 + (c - '0');

			m_fmtPos++;
		}

		// The cap keeps every padding run within the SPACES and ZEROS arrays.
		if ( m_fieldWidth > MAX_FIELD_WIDTH )
			throw new IllegalArgumentException( errors.getText( "Invalid-format3", new Object[] { m_fmt, new Integer( m_fieldWidth ), new Integer( MAX_FIELD_WIDTH ) } ) );

		// scan optional precision

		if ( c == '.' )
		{
			// A '.' with no digits leaves precision at -1, that is, unset.
			m_fmtPos++;
			c = getFormatChar();
			while ( true )
			{
				c = getFormatChar();
				if ( c < '0' || c > '9' )
					break;

				if ( m_precision < 0 )
					m_precision = c - '0';

				else
					m_precision = m_precision * 10 + (c - '0');

				m_fmtPos++;
			}

			// Precision zeros are also copied from ZEROS, hence the same cap.
			if ( m_precision > MAX_FIELD_WIDTH )
				throw new IllegalArgumentException( errors.getText( "Invalid-format4", new Object[] { m_fmt, new Integer( m_precision ), new Integer( MAX_FIELD_WIDTH ) } ) );
		}

		// return control char

		m_fmtPos++;

		// m_fmtPos is now past the conversion character; at the end of the pattern c is -1 and the
		// position is one past the end, which getFormatChar rejects on the next read.
		return c;
	}

	/******************************************************************************/

	/** Simple copy of format to stream until next control char.
		This method will process an end when at end of format.  */

	private final void copyFromFormat()
	{
		// Stops with m_fmtPos just after the '%' of the next conversion, so setup starts at its
		// flags.
		if ( m_fmtPos < m_fmtLen )
		{
			while ( true )
			{
				int c = getFormatChar();
				if ( c == -1 )
					break;

				else if ( c == '%' )
				{
					m_fmtPos++;
					c = getFormatChar();

					if ( c == -1 )

						// toss an incomplete format

						throw new IllegalArgumentException( errors.getText( "Invalid-format2", new Object[] { m_fmt } ) );

					// "%%" writes a single '%'; anything else starts a conversion

					if ( c != '%' )
						break;
				}

				m_buf.append( (char)c );

				m_fmtPos++;
				// Literal characters count too, since value positions are measured from
				// m_bufStart.
				m_put++;
			}
		}

		// end runs once the pattern is used up, whether after literal text or after the last
		// conversion.
		if ( m_fmtPos >= m_fmtLen )
			end();
	}

	/******************************************************************************/

	/** padAndCompleteConversion should be called after a value has
		been written into the buffer.  Note that the padding process is
		similar regardless to the datatype of the calling conversion method.

		@param numeric - true if the value accepts zero padding
		@param padIgnore - number of characters preceding the number to
		skip when zero padding (sign, 0x, leading zero)            */

	private final void padAndCompleteConversion( boolean numeric, int padIgnore )
	{
		// length of the value just written

		int pos = m_bufStart + m_put;
		// Every conversion appends at the buffer end, so the value spans from pos to the end.
		int end = m_buf.length();
		int len = end - pos;

		// An unset width of -1 gives a negative padLen, so nothing is padded.
		int padLen = m_fieldWidth - len;
		if ( padLen > 0 )
		{
			char[] source = SPACES;

			if ( m_leftJustify )
				pos = end;

			else if ( numeric && m_zeroPad )
			{
				// Zeros go after the sign or prefix; spaces go before the whole value unless
				// left-justified.
				pos += padIgnore;
				source = ZEROS;
			}

			m_buf.insert( pos, source, 0, padLen );
			len += padLen;
		}

		m_put += len;
		// Between format and the end of the pattern the buffer must change only through this
		// class; any other change breaks the position math and is reported here.
		if ( ( m_bufStart + m_put ) != m_buf.length() )
			throw new IllegalStateException( errors.getText( "dont-agree" ) );

		// Literal text up to the next conversion is copied before returning to the caller.
		copyFromFormat();
	}

	/******************************************************************************/

	/** left pad */

	private final void padLeft( int len )
	{
		// Spaces go before the value here, or after it in padRight when '-' is set; exactly one of
		// the two pads.
		int field = m_fieldWidth - len;
		if ( field > 0 )
		{
			if ( !m_leftJustify )
				m_buf.append( SPACES, 0, field );
		}
	}

	/******************************************************************************/

	/** right pad */

	private final void padRight( int len )
	{
		int field = m_fieldWidth - len;
		if ( field > 0 )
		{
			if ( m_leftJustify )
				m_buf.append( SPACES, 0, field );
		}
	}

	/******************************************************************************/

	/** Write the sign of a signed numeric value: '-' for negative values,
		otherwise the character of the space or plus flag, if set.
		Returns the number of characters written.  */

	private final int putSign( long self )
	{
		int len = 0;
		// Negative values always get '-'; the space or plus flag only applies to zero and positive
		// values.
		if ( self < 0 )
		{
			m_buf.append( '-' );
			len++;
		}

		else if ( m_plusChar >= 0 )
		{
			m_buf.append( (char)m_plusChar );
			len++;
		}

		return len;
	}

	/******************************************************************************/

	/** Return the format character at the current position, or -1 at the
		end of the format.  */

	private final int getFormatChar()
	{
		if ( m_fmtPos == m_fmtLen )
			return -1;

		// A position past the end arises only after setup steps over a missing conversion
		// character.
		if ( m_fmtPos > m_fmtLen )
			throw new IllegalArgumentException( errors.getText( "Invalid-format2", new Object[] { m_fmt } ) );

		// note that a previous test assures the remainder of the string
		// contains at least one character not at the fmtLen

		return m_fmt.charAt( m_fmtPos );
	}

}

// end of PrintBuf class

/******************************************************************************/
