package com.raldevik.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;

/**
 * class Sayer.
 * <p>
 *	This is a class intended for interactive users to get feedback on a program's
 *  activity or to direct output of some command.
 *  <p>
 *  say() sends indented lines to the out stream, yell() sends a line to the
 *  err stream.  sayTabMore() and sayTabLess() change the indentation of say() output.
 *
 */
public class Sayer
{
    /**
     * the new line string.
     */
    public static final String NL						 = System.getProperty("line.separator");

	/**
	 * say stream - the print stream to send output to.
	 */
    private PrintStream _out;

	/**
	 * say error stream - the PrintStream to send error output to
	 */
	private PrintStream _err;

	/**
	 * say tab - the string used to indent say() output.
	 */
    private StringBuffer _sayTab = new StringBuffer();

	/**
	 * say tab width - the length of the sayTab string for
	 *  indentation of say() out.
	 */
    private int    _sayTabWidth = 4;


	/**
	 * constructor Sayer.
	 * <p>
	 * takes a system.out and system.err and uses them for the
	 *  out and err streams.
	 */
    public Sayer()
    {
        _out = System.out;
		_err = System.err;

    } // ctor Sayer


	/**
	 * constructor Sayer.
	 * <p>
	 *  takes a PrintStream as an argument to assign to the
	 *  out stream.
	 * <p>
	 *  assigns System.err to the err stream.
	 * <p>
	 * @param out - the PrintStream to use for the say output
	 */
    public Sayer(PrintStream out)
    {
        _out = out;
		_err = System.err;

    } // ctor Sayer(PrintStream)


	/**
	 * constructor Sayer.
	 * <p>
	 *  takes a PrintStream as an argument to assign to the
	 *  out stream and err stream.
	 * <p>
	 * @param out - the PrintStream to use for the say output
	 * @param err - the PrintStream to use for the yell output
	 */
    public Sayer(PrintStream out, PrintStream err)
    {
        _out = out;
		_err = err;

    } // ctor Sayer(PrintStream, PrintStream)


	/**
	 * setOut.
	 * <p>
	 *  sets the output stream to be the passed in output stream.
	 * <p>
	 *  if the argument is null, assigns System.out
	 * <p>
	 * @param out - the PrintStream to use for the out stream
	 */
	public void setOut ( PrintStream out )
	{
		// A null argument restores System.out rather than leaving say() without a stream.
		_out = ( out == null ) ? System.out : out;

	} // setOut


	/**
	 * setErr.
	 * <p>
	 * sets the error stream to be the passed in error stream.
	 * <p>
	 *  if the argument is null, assigns System.err
	 * <p>
	 * @param err - the PrintStream to use for the err stream.
	 */
	public void setErr ( PrintStream err )
	{
		_err = ( err == null ) ? System.err : err;

	} // setErr


    /**
	 * setTabWidth.
	 * <p>
     * will set the tab width for this; the same width as used by setSayTabWidth(),
     *  but without the check for negative widths.
     * <p>
     * @param w - the width of the tab.
     * <p>
     */
    public void setTabWidth(int w)
    {
        // Negative widths are accepted here, unlike in setSayTabWidth.
        _sayTabWidth = w;

    } // seTabWidth


    /**
     * get current tab width, the same as getSayTabWidth().
     *<p>
     *@return w - the width of the tab.
     */
    public int getTabWidth()
    {
        return _sayTabWidth;

    } // getTabWidth


    /**
     * say - output a blank line.
     * <p>
     *  Prints the tab string and a single space to the out stream.
     */
    public void say()
    {
        // Prints the tab string and one space, because an empty string would give sayString no
        // lines and print nothing.
        say(" ");

    } // say()


    /**
     * say - output object as string.
	 * <p>
     * say(Object)
	 *  Prints sb.toString() to the out stream, each line
	 *  preceded by the tab string and terminated with a newline.
     *
     * <p>
     */
    public void say(Object sb)
    {
		// get the String conversion of the passed in object
		String s = sb.toString();

        // A null argument throws NullPointerException from toString().
        sayString(s);

    } // say(Object)


    /**
     * yell - output a single space.
     */
    public void yell()
    {
        yell(" ");

    } // yell()


	/**
	 * yell (Object).
	 * <p>
	 *  yell!  Sends the String value of the passed in object
	 *   to the err stream followed by a newline.
	 */
    public void yell(Object s)
    {
        // Not indented: the tab string applies only to say(). A null argument throws
        // NullPointerException.
        _err.println(s.toString());

    } // yell(Object)


	/**
	 * setSayTabWidth().
	 * <p>
	 *  set the width of the say tab string to be width.
	 * <p>
	 *  the tab gets prepended onto say output to indent it.
	 * <p>
	 * @param w - the width of the say tab.
	 */
	public void setSayTabWidth ( int w )
	{
		// ensure that we are not incrementing into "reverse" tabs.
		_sayTabWidth = ( w > 0 ) ? w : 0;

	} // setSayTabWidth()


	/**
	 * getSayTabWidth.
	 * <p>
	 *  returns the with of the say tabs (how much say
	 *   output is indented by).
	 * <p>
	 * @return the say tab width.
	 */
	public int getSayTabWidth()
	{
		return _sayTabWidth;

	} // getSayTabWidth()


    /**
     * increment the say tab string sayTab, by the width set in setSayTabWidth().
     * <p>
     */
    public void sayTabMore()
    {
        // Each call adds the current width, so changing the width between sayTabMore and
        // sayTabLess leaves uneven indentation. Example: at width 4, More gives 4 spaces; then at
        // width 2, Less leaves 2.
        for ( int i = 0 ; i < _sayTabWidth ; i++ )
        {
            _sayTab.append ( ' ' );
        }

    } // sayTabMore()


    /**
     * subtract a tab from sayTab and not go below 0.
     * <p>
     */
    public void sayTabLess()
    {
        // check for negative tab lengths before setting
        int newLen = _sayTab.length() - _sayTabWidth;

        // Keeps the length at 0 or more, since setLength throws on a negative value.
        if ( newLen < 0 )
        {
            newLen = 0;
        }

        _sayTab.setLength ( newLen );

    } // sayTabLess()


    /**
     * Sends the String to the "out" PrintStream line by line, with the tab string
     * prepended to each line.
     * <p>
     * @param s - the String to output
     * <p>
     */
    private void sayString(String s)
    {
        // readLine splits on \n, \r or \r\n. An empty string gives no lines, and a trailing line
        // break adds no extra blank line.
        BufferedReader rdr = new BufferedReader(new StringReader(s));
        String         line = null;

        while(true)
        {
			line = null;
			try
			{
				line = rdr.readLine();
			}
			catch (IOException ioex)
			{
			}

			if (line == null)
				break;

            _out.print(_sayTab);
            _out.println(line);
        }

    } // sayString

} // class Sayer
