package com.raldevik.util;

import com.raldevik.util.text.TextManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

public final class StringUtil {
    private StringUtil() {}

    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String ON = "on";
    public static final String OFF = "off";
    public static final String YES = "yes";
    public static final String NO = "no";
    /**
     * Read from line.separator, so it is "\r\n" or "\n" depending on the host; PLATFORM_NEW_LINE
     * below reads the same property.
     */
    public static final String NEWLINE = System.getProperty( "line.separator" );

    private static TextManager errors = Package.errors;


    /*================================================================================
     Boolean Conversion Helpers
     ================================================================================*/


    /**
     Converts a String to a boolean.
     Leading and trailing whitespace is trimmed; the comparison is case sensitive.
     Unlike toBooleanLoosely(), converts String to true if and only if it has a certain value.

     @param s A String with an expected value of "true" or "false" (ignoring whitespace and blanks).

     @return Returns boolean true if and only if the trimmed representation of val equals "true".
     Otherwise, returns false. Passing a <code>null</code> value results in a value of false.
     */

    public static boolean toBoolean( String s ) {
        if ( s == null )
            return false;

        // Trimming comes before the case-sensitive compare, so " true\n" gives true while "True"
        // and "TRUE" give false.
        s = s.trim();
        return s.equals( "true" );
    }


    /**
     Converts a String to a Boolean
     Leading and trailing whitespace is trimmed; the comparison is case sensitive.
     Unlike toBooleanLoosely(), converts String to true if and only if it has a certain value.
     Returns <code>null</code> if String is <code>null</code>

     @param s A String with an expected value of "true" or "false" (ignoring whitespace and blanks).

     @return Returns Boolean true if and only if the trimmed representation of val equals "true".
     Otherwise, returns Boolean false. Passing a <code>null</code> value results in <code>null</code>.
     */
    public static Boolean toBooleanObject( String s ) {
        if ( s == null )
            return null;

        s = s.trim();
        // Returns the shared Boolean constants, so results can be compared with == against
        // Boolean.TRUE.
        return s.equals( "true" ) ? Boolean.TRUE : Boolean.FALSE;
    }



    /**
     Converts a String to a boolean.
     Case insensitive, leading and trailing whitespace, and blanks are trimmed.
     Converts String to true if it is "true", "yes" or "on".

     @param s A String with an expected value of "true" or "false" (ignoring whitespace and blanks).

     @return Returns boolean true if the trimmed string equals "true", "yes" or "on", ignoring case.
     Otherwise, returns false. Passing a <code>null</code> value results in a value of false.
     */

    public static boolean toBooleanLoosely( String s ) {
        if ( s == null )
            return false;

        s = s.trim();
        // An empty string after trimming skips the switch and ends up false. Dispatching on the
        // first character means at most one equalsIgnoreCase call per input.
        if ( s.length() > 0 )
            switch ( s.charAt( 0 ) ) {
                case 'T':
                case 't':
                    if ( s.equalsIgnoreCase( TRUE ) )
                        return true;
                    // A string that only starts with a matching letter, such as "t" or "tru",
                    // breaks out and gives false; prefixes never match.
                    break;

                case 'Y':
                case 'y':
                    if ( s.equalsIgnoreCase( YES ) )
                        return true;
                    break;

                case 'O':
                case 'o':
                    if ( s.equalsIgnoreCase( ON ) )
                        return true;
                    break;
            }
        return false;
    }


    /**
     Converts a String to a Boolean.
     Case insensitive, leading and trailing whitespace, and blanks are trimmed.
     Converts String to Boolean true if it is "true", "yes" or "on".
     Returns <code>null</code> if String is <code>null</code>

     @param s A String with an expected value of "true" or "false" (ignoring whitespace and blanks).

     @return Returns Boolean true if the trimmed string equals "true", "yes" or "on", ignoring case.
     Otherwise, returns Boolean false.
     */
    public static Boolean toBooleanObjectLoosely( String s ) {
        if ( s == null )
            return null;

        s = s.trim();
        // Same rules as toBooleanLoosely, except that null gives null and every other non-matching
        // input gives Boolean.FALSE.
        if ( s.length() > 0 )
            switch ( s.charAt( 0 ) ) {
                case 'T':
                case 't':
                    if ( s.equalsIgnoreCase( TRUE ) )
                        return Boolean.TRUE;
                    break;

                case 'Y':
                case 'y':
                    if ( s.equalsIgnoreCase( YES ) )
                        return Boolean.TRUE;
                    break;

                case 'O':
                case 'o':
                    if ( s.equalsIgnoreCase( ON ) )
                        return Boolean.TRUE;
                    break;
            }
        return Boolean.FALSE;
    }


//  ================================================================================
//  Date Conversion Helpers
//  ================================================================================

    final static DateFormat[] formats = { new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ),
                                          new SimpleDateFormat( "yyyy-MM-dd HH:mm:ssz" ),
                                          new SimpleDateFormat( "yyyy-MM-dd HH:mmz" ),
                                          new SimpleDateFormat( "yyyy-MM-dd HH:mm" ),
                                          new SimpleDateFormat( "yyyy-MM-dd" ),
                                          new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssz" ),
                                          new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" ),
                                          new SimpleDateFormat( "yyyy-MM-dd'T'HH:mmz" ),
                                          new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm" ),
                                          new SimpleDateFormat( "yyyy-MM-dd" ),
                                          new SimpleDateFormat( "MM-dd" ),
                                          new SimpleDateFormat( "HH:mm:ssz" ),
                                          new SimpleDateFormat( "HH:mm:ss" ),
                                          new SimpleDateFormat( "HH:mmz" ),
                                          new SimpleDateFormat( "HH:mm" ) };


    /**
     Converts a string to a java date value. If the string is in an acceptable format, returns a
     java.util.Date object. Otherwise, returns <code>null</code>.

     The formats are tried in the following order:<br>
     yyyy-MM-dd HH:mm:ss<br>
     yyyy-MM-dd HH:mm:ssz<br>
     yyyy-MM-dd HH:mmz<br>
     yyyy-MM-dd HH:mm<br>
     yyyy-MM-dd<br>
     yyyy-MM-dd'T'HH:mm:ssz<br>
     yyyy-MM-dd'T'HH:mm:ss<br>
     yyyy-MM-dd'T'HH:mmz<br>
     yyyy-MM-dd'T'HH:mm<br>
     MM-dd<br>
     HH:mm:ssz<br>
     HH:mm:ss<br>
     HH:mmz<br>
     HH:mm<br>

     @param valueStr A string matching one of the time/date formats described above.

     @return A Java Date that represents the argument string.
     */
    public static Date toDate( String valueStr )

    {

        // This will parse all the date formats listed above versus check line length

        Date date = null;
        int longest = 0;
        // DateFormat instances are not thread safe
        synchronized ( formats ) {
            // do not know which format the user will try.
            for ( int i = 0; i < formats.length; ++i ) {
                DateFormat format = formats[ i ];
                // parse succeeds when a prefix of the text matches, and it ignores what follows.
                // The format that reads the longest prefix wins; on a tie the first in array
                // order wins. Fields absent from a pattern take their epoch defaults: "HH:mm"
                // yields a time on 1 January 1970 and "MM-dd" a day in 1970, all in the default
                // time zone.
                ParsePosition pos = new ParsePosition( 0 );
                Date parsed = format.parse( valueStr, pos );
                // If no format reads the text, date stays null and null is returned.
                if ( parsed != null && pos.getIndex() > longest ) {
                    date = parsed;
                    longest = pos.getIndex();
                }
            }
        }

        return date;
    }


    public static String formatDate( Date date )

    {
        // Uses the first pattern, "yyyy-MM-dd HH:mm:ss", in the default time zone, which toDate
        // tries first when reading it back.
        synchronized ( formats ) {
            return ( formats[ 0 ].format( date ) );
        }
    }


//  ================================================================================
//  XML Escape Helpers
//  ================================================================================


    /**
     Escapes the XML special characters of a string. Returns the original string if it contains
     nothing that needs escaping.

     @param what The string to escape.

     @param quote The quote character that should also be escaped (double or single quote), any other value for none.

     @return The escaped string.
     */

    public static String xmlEscape( String what, int quote ) {
        // what must be non-null; its length is read at once.
        int sLen = what.length();
        boolean specialCharFound = false;
        // This scan only decides whether any escaping is needed, and stops at the first hit; the
        // escaping itself is left to the buffer overload.
        for ( int i = 0; i < sLen && !specialCharFound; i++ ) {
            char c = what.charAt( i );
            switch ( c ) {
                // Tab, newline and carriage return are the only characters below a space that
                // leave the string as is.
                case '\t':
                case '\n':
                case '\r':
                    break;
                // A quote character always sends the string down the buffer path, even when quote
                // selects the table without quotes.
                case '"':
                case '&':
                case '\'':
                case '<':
                case '>':
                case '\u00a0':
                case '\u2013':
                case '\ufffe':
                case '\uffff':
                    specialCharFound = true;
                    // falls through
                default:
                    // Any other control character below U+0020 also sends the string down the
                    // buffer path.
                    if ( c < ' ' ) {
                        specialCharFound = true;
                    }
                    break;
            }
        }
        // Returns the very same instance when nothing needs escaping.
        if ( !specialCharFound ) {
            return what;
        }
        // Twenty chars of extra capacity let the output grow somewhat before the buffer resizes.
        StringBuffer buf = new StringBuffer( sLen + 20 );
        xmlEscape( buf, quote, what );
        return buf.toString();
    }


    /**
     * The three tables differ only in which quote character, if any, they add to '<', '>', '&',
     * U+00A0 and U+2013.
     */
    private static final char[] ESCAPE_SINGLE_QUOTE = { '<', '>', '&', '\'', '\u00a0', '\u2013' };
    private static final char[] ESCAPE_DOUBLE_QUOTE = { '<', '>', '&', '"', '\u00a0', '\u2013' };
    private static final char[] ESCAPE_NO_QUOTE = { '<', '>', '&', '\u00a0', '\u2013' };


    /**
     Appends the XML-escaped form of a string to a buffer.

     @param buf The buffer to append to.

     @param quote The quote character that should also be escaped (double or single quote), any other value for none.

     @param what The string to escape.
     */

    public static void xmlEscape( StringBuffer buf, int quote, String what ) {
        char[] charsToEscape;
        // quote is an int so a char literal can be passed. Only '"' and '\'' select a quote table;
        // any other value, such as 0 or -1, escapes no quotes.
        switch ( quote ) {
            case '"':
                charsToEscape = ESCAPE_DOUBLE_QUOTE;
                break;
            case '\'':
                charsToEscape = ESCAPE_SINGLE_QUOTE;
                break;
            default:
                charsToEscape = ESCAPE_NO_QUOTE;
                break;
        }
        ObjectUtil.xmlEscape( buf, what, charsToEscape );
    }


//  ================================================================================
//  Boolean Conversion Helpers
//  ================================================================================


    /**
     Converts a boolean to a string.

     @param val A boolean value.

     @return Returns the string "true" if and only if the boolean value is true. Otherwise, returns the string "false".
     */

    public static String fromBoolean( boolean val ) {
        return val ? TRUE : FALSE;
    }


//  ====================================================================================================================================
//  Comparison Helpers
//  ====================================================================================================================================


    /**
     Performs a null-safe String comparison.

     @param thisVal One of the operands for the String comparison.

     @param otherVal The other operand for the String comparison.

     @return Returns true if thisVal and otherVal are both null strings, or if they are equal. Otherwise, returns false.
     */

    public static boolean compareStrings( String thisVal, String otherVal ) {
        if ( thisVal == null ) {
            return otherVal == null;
        }
        else {
            return thisVal.equals( otherVal );
        }
    }


    /**
     Builds a map from the non-null elements of an array to their index (as a string).

     @param array The array to convert, or null.

     @return A map of element to index; an empty map if array is null.
     */

    public static HashMap makeMap( String[] array ) {
        if ( array == null ) {
            return new HashMap();
        }
        HashMap ret = new HashMap( array.length );
        for ( int i = 0; i < array.length; i++ ) {
            if ( array[ i ] != null ) {
                // The value is the index as a decimal string. A repeated element keeps its last
                // index: {"a", "b", "a"} maps a to "2" and b to "1". Null elements are skipped.
                ret.put( array[ i ], "" + i );
            }
        }
        return ret;
    }


    public static Set makeSet( String[] array ) {
        return makeSet( array, false );
    }


    public static SortedSet makeSortedSet( String[] array ) {
        // Empty elements are dropped because a TreeSet with natural ordering throws
        // NullPointerException on a null element.
        return ( SortedSet ) makeSet( array, true, true );
    }


    public static Set makeSet( String[] array, boolean eliminateEmptyElements ) {
        return makeSet( array, eliminateEmptyElements, false );
    }


    /**
     Builds a set from the elements of an array.

     @param array The array to convert, or null.

     @param eliminateEmptyElements If set, null and zero length elements are skipped.

     @param sorted If set, a sorted set is returned.

     @return The resulting set; an empty set if array is null.
     */

    public static Set makeSet( String[] array, boolean eliminateEmptyElements, boolean sorted ) {
        if ( array == null ) {
            return sorted ? ( Set ) new TreeSet() : new HashSet();
        }
        Set ret;
        // With sorted set, a null element kept because eliminateEmptyElements is off makes
        // TreeSet.add throw.
        if ( sorted ) {
            ret = new TreeSet();
        }
        else {
            ret = new HashSet( array.length );
        }
        for ( int i = 0; i < array.length; i++ ) {
            String elt = array[ i ];
            // With eliminateEmptyElements off, null and "" go into the set like any other element.
            if ( !eliminateEmptyElements || ( elt != null && elt.length() != 0 ) ) {
                ret.add( elt );
            }
        }
        return ret;
    }


    public static Set makeSet( List list ) {
        return makeSet( list, false );
    }


    /**
     Builds a set from the elements of a list.

     @param list The list to convert, or null.

     @param eliminateEmptyElements If set, null elements and zero length strings are skipped.

     @return The resulting set; an empty set if list is null.
     */

    public static Set makeSet( List list, boolean eliminateEmptyElements ) {
        if ( list == null ) {
            return new HashSet();
        }
        HashSet ret = new HashSet( list.size() );
        for ( int i = 0; i < list.size(); i++ ) {
            Object elt = list.get( i );
            // Only String elements are tested for zero length; other non-null objects are always
            // kept.
            if ( !eliminateEmptyElements
                    || ( elt != null && ( !( elt instanceof String ) || ( ( String ) elt ).length() != 0 ) ) ) {
                ret.add( elt );
            }
        }
        return ret;
    }


    /**
     Performs an order-sensitive comparison of two lists of Strings. Returns true if leftList and rightList are both null, or if all the Strings in rightList match all the Strings in leftList in the same order.

     @param left One list to compare.

     @param right Other list to compare.

     @return Returns true if leftList and rightList are both null, or if all the Strings in rightList match all the Strings in leftList in the same order. (Also see compareArrays method.)
     */

    public static boolean compareLists( List left, List right ) {
        if ( right == null ) {
            return left == null;
        }
        else {
            if ( left == null ) {
                return false;
            }
        }
        // Sizes are compared first so the index loop cannot run past the shorter list.
        if ( right.size() != left.size() ) {
            return false;
        }

        for ( int i = 0; i < left.size(); i++ ) {
            Object leftValue = left.get( i );
            Object rightValue = right.get( i );
            // A null element matches only a null at the same index.
            if ( leftValue == null ) {
                if ( rightValue != null ) {
                    return false;
                }
            }
            else {
                if ( !leftValue.equals( rightValue ) ) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     Performs an order-insensitive comparison of two arrays of Strings. Returns true if leftArray and rightArray are both null, or if all the Strings in rightArray match all the Strings in leftArray in any order.

     @param left One array to compare.

     @param right Other array to compare.

     @return Returns true if leftArray and rightArray are both null, or if all the Strings in rightArray match all the Strings in leftArray in any order.
     */

    public static boolean compareArrays( String[] left, String[] right ) {
        if ( right == null ) {
            return left == null;
        }
        else {
            if ( left == null ) {
                return false;
            }
        }
        if ( right.length != left.length ) {
            return false;
        }

        Set rightSet = makeMap( right ).keySet();
        Set leftSet = makeMap( left ).keySet();
        if ( rightSet.size() != leftSet.size() ) {
            return false;
        }
        for ( Iterator iterator = rightSet.iterator(); iterator.hasNext(); ) {
            String element = ( String ) iterator.next();
            if ( !leftSet.contains( element ) ) {
                return false;
            }
        }
        return true;
    }


    /**
     Performs an order-sensitive comparison of two arrays of ints. Returns true if leftArray and rightArray are both null, or if they have the same elements in the same order.

     @param left One array to compare.

     @param right Other array to compare.

     @return Returns true if leftArray and rightArray are both null, or if both arrays contain the same elements in the same order.
     */

    public static boolean compareArrays( int[] left, int[] right ) {
        return Arrays.equals( left, right );
    }


    /**

     Compares the keys that exist in both hashtables, and compares the values in the hashtables for each key. Returns <code>false</code> if one hashtable is <code>null</code> and not the other</br>
     Returns <code>true</code> if both hashtables are <code>null</code>, or if the keys exist in both and their associated String values are equal.

     @param left One hashtable to compare.

     @param right Other hashtable to compare.

     @return Returns true if leftHash and rightHash are both null, or if all the Strings in rightHash match all the Strings in leftHash in any order.
     */

    public static boolean compareHashtables( Hashtable left, Hashtable right ) {
        if ( left == right ) {
            return true; // if both leftHash and rightHash reference to one object return true
        }
        else {
            if ( left == null || right == null ) {
                return false; // if one of it null and the other is not return false
            }
        }
        // Equal sizes plus every left key being found in right means the key sets are identical,
        // so right needs no second pass.
        if ( left.size() != right.size() ) {
            return false; // size of the leftHash is not equal to the size of the rightHash
        }
        for ( Enumeration enumKeys = left.keys(); enumKeys.hasMoreElements(); ) {
            // retrieves keys from leftHash and compares them to the keys in rightHash
            Object key = enumKeys.nextElement();
            if ( !right.containsKey( key ) ) {
                return false;
            }

            Object leftValue = left.get( key );
            Object rightValue = right.get( key );

            // Both HashTables should have string values otherwise it will return false

            if ( leftValue instanceof String && rightValue instanceof String ) {
                if ( !rightValue.equals( leftValue ) ) {
                    return false;
                }
            }
            else if ( left != right )
                return false;

        }
        return true;
    }


    /**

     Compares the keys that exist in both hashMaps, and compares the values in the hashMaps for each key. Returns <code>false</code> if one Map is <code>null</code> and not the other</br>
     Returns <code>true</code> if both Maps are <code>null</code>, or if the keys exist in both and their associated String values are equal.

     @param left One Map to compare.

     @param right Other Map to compare.

     @return Returns true if leftHash and rightHash are both null, or if all the Strings in rightHash match all the Strings in leftHash in any order.
     */

    public static boolean compareHashMaps ( HashMap left, HashMap right ) {
        if ( left == right )
            return true;	// if both leftHash and rightHash reference to one object return true
        else if ( left == null || right == null)
            return false;		// if one of it null and the other is not return false

        if ( left.size() != right.size() )
            return false;		// size of the leftHash is not equal to the size of the rightHash

        for ( Iterator iterator = left.keySet().iterator(); iterator.hasNext(); ) {
            // retrieves keys from leftHash and compares them to the keys in rightHash

            Object key = iterator.next();

            if ( !right.containsKey( key ) )
                return false;

            Object leftValue = left.get( key );
            Object rightValue = right.get( key );

            // Both HashTables should have string values otherwise it will return false

            if ( leftValue instanceof String && rightValue instanceof String ) {
                if ( !rightValue.equals(leftValue) )
                    return false;
            }
            else if ( left != right )
                return false;

        }
        return true;
    }


//  ====================================================================================================================================
//  String Manipulation Helpers
//  ====================================================================================================================================


    /**
     Replaces all instances of a substring within a string with a specified replacement string. This method is case sensitive. If the original string is null, the toReplace is null, or the zero-length, returns the string. If replacement is null, treats replacement as empty strings ("").

     @param str The original string. Within this string, instances of toReplace will be replaced with replacement.

     @param toReplace A substring of original whose instances will be replaced by replacement.

     @param replacement A substring to replace every instance of toReplace.

     @return A modified string - equivalent to original, except that every instance of toReplace has been replaced with replacement; or the original string, if the original string is null, the toReplace is null, or the toReplace string is zero-length.
     */

    public static String replaceString( String str, String toReplace, String replacement ) {
        return replaceString( str, toReplace, replacement, false );
    }


    /**
     Replaces all instances of a substring within a string with a specified replacement string. The comparison ignores case if ignoreCase is set. If the original string is null, the toReplace is null, or the zero-length, returns the string. If replacement is null, treats replacement as empty strings ("").

     @param str The original string. Within this string, instances of toReplace will be replaced with replacement.

     @param toReplace A substring of original whose instances will be replaced by replacement.

     @param replacement A substring to replace every instance of toReplace.

     @return A modified string - equivalent to original, except that every instance of toReplace has been replaced with replacement; or the original string, if the original string is null, the toReplace is null, or the toReplace string is zero-length.
     */

    public static String replaceString( String str, String toReplace, String replacement,
                                        boolean ignoreCase ) {
        if ( str == null || toReplace == null || toReplace.length() == 0 ) {
            return str; // If no parameters to operate on, return.
        }

        // The search runs on the lowercased copies, but text is copied from str, so the parts
        // between matches keep their case.
        String useStr = str;
        String useToReplace = toReplace;
        if ( ignoreCase ) {
            useStr = useStr.toLowerCase();
            useToReplace = toReplace.toLowerCase();
        }

        // With no match the very same instance is returned.
        int index = useStr.indexOf( useToReplace );
        if ( index == -1 ) {
            return str; // If no parameters to operate on, return.
        }

        int toReplaceLength = toReplace.length();
        StringBuffer ret = new StringBuffer( str.length() + 20 );

        // Matches never overlap, and the replacement text is never searched again:
        // replaceString("aaa", "aa", "a") gives "aa", and replaceString("ab", "b", "bb") gives
        // "abb".
        int left = 0;
        while ( index != -1 ) {
            // copy str from left up to point where we found the mark
            ret.append( str.substring( left, index ) );
            // copy in our next piece
            if ( replacement != null ) {
                ret.append( replacement );
            }
            // set left to be start of next string
            index += toReplaceLength;
            left = index;
            // find the next mark
            index = useStr.indexOf( useToReplace, index );
        }
        // append remaining portion of str
        if ( left <= str.length() ) {
            ret.append( str.substring( left ) );
        }

        return ( ret.toString() );
    }


    /**
     replaces the last occurence of a string with another string
     */

    public static String replaceLastOccurence( String str, String toReplace, String replacement ) {

        // Unlike replaceString, a null replacement leaves str unchanged instead of deleting the
        // match.
        if ( str == null || toReplace == null || toReplace.length() == 0
                || replacement == null ) {
            return str; // If no parameters to operate on, return.
        }

        int end = str.lastIndexOf( toReplace);

        if (end == -1)
            return str;

        String part1 = str.substring(0, end);
        String part2 = str.substring(end + toReplace.length(), str.length());

        // replaceLastOccurence("a/b/a", "a", "x") gives "a/b/x".
        return part1 + replacement + part2;

    }


    /**
     Finds all instances of a substring within a string and inserts a string or strings before and/or after each instance. This method is case sensitive unless ignoreCase is set.

     str - The original string. Within this string, instances of toFind will have insertBefore or appendAfter inserted around it.
     toFind - A substring of str whose instances will have the insertBefore and/or appendAfter inserted around it.
     insertBefore - A substring which will be inserted before every instance of toFind.
     appendAfter - A substring which will be inserted after every instance of toFind.
     ignoreCase - If true, compare str and toFind without regard to case. Otherwise, compare str and toFind with full regard to case.

     returns - A modified string - equivalent to str, except that a string has been inserted at the beginning and/or at the end of every instance of toFind; or the original string, if str is null, toFind is null, or toFind is zero-length. If both insertBefore and appendAfter are empty, does nothing.
     */

    public static String surroundString( String str, String toFind, String insertBefore, String appendAfter,
                                         boolean ignoreCase ) {
        // When insertBefore and appendAfter are both null or empty there is nothing to add, so str
        // is returned.
        if ( str == null || toFind == null || toFind.length() == 0
                || ( ( insertBefore == null || insertBefore.length() == 0 ) && ( appendAfter == null || appendAfter.length() == 0 ) ) ) {
            return str; // If no parameters to operate on, return.
        }

        String useStr = str;
        String useToReplace = toFind;
        if ( ignoreCase ) {
            useStr = useStr.toLowerCase();
            useToReplace = toFind.toLowerCase();
        }

        int index = useStr.indexOf( useToReplace );
        if ( index == -1 ) {
            return str; // If no parameters to operate on, return.
        }

        int toReplaceLength = toFind.length();
        StringBuffer ret = new StringBuffer();

        // surroundString("Foo foo", "foo", "[", "]", true) gives "[Foo] [foo]". Matching ignores
        // case, but each match is copied from str with its own case.
        int left = 0;
        while ( index != -1 ) {
            // copy str from left up to point where we found the mark
            ret.append( str.substring( left, index ) );
            // copy in our next piece
            if ( insertBefore != null ) {
                ret.append( insertBefore );
            }
            // copy in our text, so we don't change case.
            ret.append( str.substring( index, index + toReplaceLength ) );
            // copy in our second piece
            if ( appendAfter != null ) {
                ret.append( appendAfter );
            }
            // set left to be start of next string
            index += toReplaceLength;
            left = index;
            // find the next mark
            index = useStr.indexOf( useToReplace, index );
        }
        // append remaining portion of str
        if ( left <= str.length() ) {
            ret.append( str.substring( left ) );
        }

        return ( ret.toString() );
    }


    /**
     Removes the interior of a string: keeps the text up to the first instance of delimiterString found at or after minLength, and the text from the last instance of delimiterString onwards. If delimiterString is not found, does nothing. If the original string is null or delimiterString is null, returns the string. The search is case sensitive.

     str - The original string.
     delimiterString - The delimiter whose interior instances will be removed.
     minLength - The position from which the first instance of delimiterString is searched. For example, if your desired instance contains protocol and server, but nothing beyond, pass the character position before the first slash after the server name. ("http://server/" would find minLength as 12.)
     insertString - A string which will be placed following the first delimiterString and preceeding the last instance of delimiterString.

     returns - A modified string - equivalent to str, except the modifications described above. Returns the original str if no modifications can be performed.
     */

    public static String shortenString( String str, String delimiterString, int minLength,
                                        String insertString ) {

        if ( str == null || delimiterString == null ) {
            return str; // If no parameters to operate on, return.
        }

        StringBuffer ret = new StringBuffer( "" );

        // A negative minLength searches from 0; a minLength past the end finds nothing and returns
        // str.
        int firstSlash = str.indexOf( delimiterString, minLength );
        if ( firstSlash != -1 ) {
            ret.append( str.substring( 0, firstSlash ) );

            // copy in our first slash
            if ( insertString != null ) {
                ret.append( delimiterString );
            }
            int lastSlash = str.lastIndexOf( delimiterString );
            // Cannot miss here, since firstSlash has already found an instance.
            if ( lastSlash != -1 ) {
                // copy in our insertString
                if ( insertString != null ) {
                    ret.append( insertString );
                }
                // copy in our last slash
                ret.append( str.substring( lastSlash ) );
            }

            if ( ret.length() == 0 ) {
                return str;
            }
            else if ( ret.length() >= str.length() ) {
                return ( str );
            }
            else {
                return ( ret.toString() );
            }
        }

        return ( str );
    }


    /**
     Adds together the strings in a given array to form one long string, giving each element a separator. Does not add null elements to the result. If array is null or empty, returns the empty string ("").

     @param array The strings to add together. Null elements will not be added to the result.

     @param separator Each element (except the first) of the array (if any) will be preceded by separator.

     @return The result string.
     */

    public static String makeString( String[] array, String separator ) {
        if ( array == null ) {
            return "";
        } // If no parameters to operate on, return a
        // string of zero length
        if ( separator == null ) {
            separator = ""; // If no separator, treat it as a zero length
        }
        // string
        StringBuffer ret = new StringBuffer();
        boolean isFirstElement = true;
        for ( int i = 0; i < array.length; i++ ) {
            if ( array[ i ] == null ) {
                continue; // Don't add null strings
            }
            if ( !isFirstElement ) {
                ret.append( separator );
            }
            isFirstElement = false;

            ret.append( array[ i ] );
        }

        return ( ret.toString() );
    }


    /**
     Adds together the strings in a given collection to form one long string, giving each element a separator. Does not add null elements to the result. If collection is null or empty, returns the empty string ("").

     @param array The strings to add together. Null elements will not be added to the result.

     @param separator Each element (except the first) of the collection (if any) will be preceded by separator.

     @return The result string.
     */

    public static String makeString( Collection array, String separator ) {
        return makeString( array, separator, false );
    }


    /**
     Adds together the strings in a given collection to form one long string, giving each element a separator. Does not add null elements to the result. If collection is null or empty, returns the empty string ("").

     @param array The strings to add together. Null elements will not be added to the result.

     @param separator Each element (except the first) of the collection (if any) will be preceded by separator.

     @param trimAndeliminateEmptyStrings If set, will trim each element before processing. If resulting element has no length, does not display it.

     @return The result string.
     */

    public static String makeString( Collection array, String separator,
                                     boolean trimAndeliminateEmptyStrings ) {
        return makeString( array, separator, null, trimAndeliminateEmptyStrings );
    }


    /**
     Adds together the strings in a given collection to form one long string, giving each element a separator. Does not add null elements to the result. If collection is null or empty, returns the empty string ("").

     @param array The strings to add together. Null elements will not be added to the result.

     @param separator Each element (except the first) of the collection (if any) will be preceded by separator.

     @param doNotAddSeparatorForTokensStartingWith - If set, and element is encountered that matches the prefix, will not append the separator.

     @param trimAndeliminateEmptyStrings If set, will trim each element before processing. If resulting element has no length, does not display it. If this flag is set and the doNotAddSeparatorForTokensStartingWith is set, also performs comparison of that prefix against the trimmed token.

     @return The result string.
     */

    public static String makeString( Collection array, String separator,
                                     String[] doNotAddSeparatorForTokensStartingWith, boolean trimAndeliminateEmptyStrings ) {
        if ( array == null ) {
            return "";
        } // If no parameters to operate on, return a
        // string of zero length

        if ( separator == null ) {
            separator = ""; // If no separator, treat it as a zero length
        }
        // string
        StringBuffer ret = new StringBuffer();

        // With separator " " and prefixes {","}, the elements "a", ",b", "c" give "a,b c".
        boolean isFirstElement = true;
        for ( Iterator it = array.iterator(); it.hasNext(); ) {

            Object element = it.next();
            if ( element == null )
                continue;

            // Trimming comes before both the empty test and the prefix test, so "  :x" counts as
            // starting with ":".
            if ( trimAndeliminateEmptyStrings && element instanceof String ) {
                element = ( ( String ) element ).trim();

                if (((String) element).length() == 0)
                    continue;
            }

            // isFirstElement stays true through skipped null and empty elements, so the result
            // never starts with a separator.
            if ( isFirstElement == false ) {
                // is the separator the first character?

                boolean doAppendSeparator = true;
                if ( ( element instanceof String )
                        && doNotAddSeparatorForTokensStartingWith != null ) {
                    for ( int j = 0; j < doNotAddSeparatorForTokensStartingWith.length; j++ ) {
                        String s = doNotAddSeparatorForTokensStartingWith[ j ];
                        // indexOf(s) == 0 is a prefix test. Empty prefixes are skipped because
                        // every string starts with "". A match drops only the separator before the
                        // element; the element is still appended.
                        if (s.length() > 0 && ((String) element).indexOf(s) == 0) {
                            doAppendSeparator = false; // for headers, there is
                            break; // a special case where don't
                        }
                        // want ":" after certain tokens

                        // go through the list and
                        // check token specifically
                        // without any spaces
                    }
                }

                if (doAppendSeparator)
                    ret.append(separator);

            }

            // Non-String elements are appended through their toString().
            ret.append( element );
            isFirstElement = false;
        }

        return ( ret.toString() );
    }


    /**
     Trims the leading and trailing whitespace characters, as defined by java.lang.String.trim(), from string str. If the resulting string has zero length, returns null. If str is null, returns null. Otherwise, returns the resulting string.

     @param str - The string to trim.

     @return - The resulting string
     */

    public static String trim( String str ) {
        if ( str != null ) {
            str = str.trim();
            // A blank string becomes null rather than "", so a non-null argument can still produce
            // null.
            if ( str.length() == 0 ) {
                str = null;
            }
        }
        return ( str );
    }


    /**
     Returns a string with all trailing whitespace truncated. If the string is
     entirely whitespace, then "" is returned.

     @param str A valid string reference.

     @return A string that consists of the input string with all trailing whitespace removed.
     */
    public static String truncate( String str ) {
        int idx;
        // Only trailing characters are removed, judged by Character.isWhitespace, so a trailing
        // U+0000 stays here although String.trim would drop it. "ab \t\n" gives "ab", and an
        // all-whitespace string gives "". str must be non-null.
        for ( idx = str.length() - 1; idx >= 0 && Character.isWhitespace( str.charAt( idx ) ); idx-- )
            ;
        return ( str.substring( 0, idx + 1 ) );
    }


    /**
     Checks to see if the given string is null or zero length, returning
     <code>true</code> in either case (and also if the string consists only of whitespace).

     @param s A string or null.

     @return <code>true</code> is the string is null or zero length.
     <code>false</code> otherwise.
     */
    public static boolean isEmpty( String s ) {
        // A string of only whitespace (chars up to U+0020) counts as empty.
        return s == null || s.trim().length() == 0;
    }


    /**
     Checks to see if the given string is null, returning
     an empty string if the given one was null.

     @param s A string or null.

     @return If the string is not null then the original string is returned.
     Otherwise an empty string is returned.
     */
    public static String nonNull( String s ) {
        return s == null ? "" : s;
    }


    /**
     Breaks apart a string based on a set of delimiters. Trims the strings in the resulting list. Removes any empty strings from the resulting list.

     @param str the string to parse

     @param separator The series of delimiters to use to break apart str, or any of its parts.

     @return The entries from str, separated by any of the characters in separator.
     */

    public static List makeList( String str, String separator ) {
        return makeList( str, separator, false );

    }



    /**
     Breaks apart a string based on a set of delimiters. Trims the strings in the resulting list. Removes any empty strings from the resulting list (and, if desired, also removes duplicate strings).

     @param str the string to parse

     @param separator The series of delimiters to use to break apart str, or any of its parts.

     @param removeDuplicates instructs method to only allow unique strings in the returned list.

     @return The entries from str, separated by any of the characters in separator.
     */

    static public List makeList( String str, String separator, boolean removeDuplicates ) {

        if ( str == null ) {
            return new ArrayList(); // If no parameters to operate on, return
            // an empty list
        }
        // Without a separator the whole string is returned untrimmed, even when it is blank.
        if ( separator == null ) {
            List ret = new ArrayList( 1 ); // No separator? Treat like single
            // element
            ret.add( str );
            return ( ret );
        }

        // Each character of separator is a delimiter on its own, and runs of delimiters produce no
        // empty tokens. makeList(" a, b,,a ", ",", true) gives ["a", "b"]; with removeDuplicates
        // off it gives ["a", "b", "a"].
        StringTokenizer strtok = new StringTokenizer( str, separator );
        ArrayList ret = new ArrayList();
        while ( strtok.hasMoreElements() ) {
            String element = ( String ) strtok.nextToken();
            if ( element == null ) // Don't add null strings. We can't get
            {
                continue; // empty strings from a StringTokenizer.
            }
            element = element.trim();
            if ( element.length() <= 0 ) {
                continue; // Don't add empty strings

            }
            if ( removeDuplicates ) {
                // The duplicate check scans the list for each token and keeps the first
                // occurrence, in order.
                if ( !ret.contains( element ) ) {
                    ret.add( element );
                }
            }
            else {
                ret.add( element );
            }
        }
        return ( ret );
    }


    private static final String[] EMPTY_STRING_ARRAY = {};

    /**
     Breaks apart a string based on a set of delimiters.

     @param str the string to parse

     @param separator The series of delimiters to use to break apart str, or any of its parts.

     @return The entries from str, separated by any of the characters in separator.
     */

    public static String[] makeArray( String str, String separator ) {

        if ( str == null ) {
            return EMPTY_STRING_ARRAY; // If no parameters to operate on, return
            // an empty array
        }
        // Same null-separator rule as makeList: one element, untrimmed.
        if ( separator == null ) {
            String[] ret = { str }; // No separator? Treat like single element
            return ( ret );
        }

        List tmpAry = makeList( str, separator );
        String[] ret = new String[ tmpAry.size() ];
        // The array passed in is exactly sized, so toArray fills and returns it.
        ret = ( String[] ) tmpAry.toArray( ret );
        return ( ret );
    }


    public static String[] makeArray( Hashtable hash ) {
        if ( hash == null || hash.size() == 0 ) {
            return ( EMPTY_STRING_ARRAY );
        }
        String[] ret = new String[ hash.size() ];

        int i = 0;
        for ( Enumeration enumKeys = hash.keys(); enumKeys.hasMoreElements(); ) {
            // Every key must be a String or the cast throws ClassCastException; the order follows
            // the hashtable's enumeration.
            ret[ i++ ] = ( String ) enumKeys.nextElement();
        }

        return ( ret );
    }


    public static String[] makeArray( HashMap hash ) {
        String[] ret = EMPTY_STRING_ARRAY;
        if ( hash == null || hash.size() == 0 ) {
            return ( ret );
        }

        Set keys = hash.keySet();

        // toArray with the shared zero-length array allocates a new, right-sized array, so
        // EMPTY_STRING_ARRAY itself is never written to. A key that is not a String makes toArray
        // throw ArrayStoreException.
        return ( ( String[] ) keys.toArray( ret ) );
    }


    public static String[] makeArray( Collection list ) {
        String[] ret = EMPTY_STRING_ARRAY;
        if ( list == null || list.size() == 0 ) {
            return ( ret );
        }

        // Same as above: a new array is allocated, and every element must be a String.
        return ( ( String[] ) list.toArray( ret ) );
    }


    /**
     Returns a string containing the stack trace represented by the given Throwable.

     @param e A throwable object.

     @return A string containing the stack trace represented by e.
     */

    public static String getStackTrace( Throwable e ) {
        return StackTrace.getStackTrace( e );
    }


    /**
     Creates a URL from a string, returning null if the string is not a valid URL.
     */

    public static URL makeUrl( String str ) {
        // Any failure, including a null or malformed string, gives null.
        try {
            return ( new URL( str ) );
        }
        catch ( Exception ignore ) {
        }
        return null;
    }


    /**
     Encodes only the characters above ASCII 127 of a string, using urlEncode. All other characters are left as they are.

     @param str A string to encode.

     @return The encoded string.
     */

    public static String urlEncodeHigh( String str ) {
        if ( str == null )
            return null;

        StringBuffer buffer = new StringBuffer( str.length() );

        for ( int i = 0; i < str.length(); i++ ) {

            char ch = str.charAt( i );
            // Only characters above 127 go through urlEncode, one char at a time. ASCII, including
            // space and reserved characters, is copied as is.
            if ( ch > 127 )
                buffer.append( urlEncode( String.valueOf( ch ) ) );
            else
                buffer.append( ch );

        }
        return buffer.toString();
    }


    private final static String URL_DELIMS_UNWISE = "<>#\"{}|\\^[]`"; // excluded, unwise


    /**
     Encodes the characters of a string that are excluded or unwise in a URL. In particular, encodes the characters <,>,#,", curly-braces, vertical bar, backslash, carat, left-bracket, right-bracket, back-quote, space, ascii characters 0-32, and characters at or above ascii 127.
     A '%' followed by two hex digits is kept as it is; any other '%' is encoded.

     @param str A string to encode.

     @return The encoded string.
     */

    public static String urlEncodeExcludedAndHigh( String str ) {
        if ( str == null )
            return null;

        StringBuffer buffer = new StringBuffer( str.length() );
        int length = str.length();
        for ( int i = 0; i < length; i++ ) {

            char ch = str.charAt( i );
            // Characters at or below 32 (controls and space), 127 and above, the unwise set and
            // every '%' go through urlEncode; a '%' that begins a valid escape is taken out again
            // just below.
            if (// Characters at or above 127, or at or below 32
                    ( ch >= 127 || ch <= 32 ) ||
                            // If it is a Printable Character but an unwise character handle
                            ( URL_DELIMS_UNWISE.indexOf( ch ) >= 0 ) ||

                            /*
                             * If ch is a '%' handle differently if any i+1 & i+2 are
                             * characters not in hex digits then only % is considered as
                             * special character else if i+1 & i+2 are hex digits then % is not a
                             * special character
                             */
                            ( ( ch == '%' ) )

            ) {
                if ( ch == '%' ) {
                    // i < length - 2 makes sure both following characters exist, so a '%' in the
                    // last two positions is always encoded. In "a%41b%4", "%41" is kept but the
                    // '%' before "4" is encoded.
                    if ( i < ( length - 2 ) ) {
                        char n1 = str.charAt( i + 1 );
                        char n2 = str.charAt( i + 2 );
                        if ( ( HEX_DIGITS.indexOf( n1 ) >= 0 ) && ( HEX_DIGITS.indexOf( n2 ) >= 0 ) ) {
                            buffer.append( ch );
                            buffer.append( n1 );
                            buffer.append( n2 );
                            // Skips the two hex digits just copied so they are not examined again.
                            i = i + 2;
                            continue;
                        }
                    }
                }
                buffer.append( urlEncode( String.valueOf( ch ) ) );
            }
            else
                buffer.append( ch );

        }
        return buffer.toString();
    }


    /**
     * A static final String set from a literal is a compile-time constant, so its use above this
     * declaration already sees the value.
     */
    private final static String HEX_DIGITS = "0123456789abcdefABCDEF"; // digits


    /**
     Encodes a string using URLUtilities.encode.

     @param str A string to encode.

     @return The encoded string.
     */
    public static String urlEncode( String str ) {
        return URLUtilities.encode( str );
    }


    public static String urlDecode( String str ) {
        return URLUtilities.decode( str );
    }


    /**
     Encodes a string for inclusion in a javascript:
     <p>
     The string is URL-encoded, the characters -, . and * are replaced by their escaped codes, and every % is replaced by $.

     @param inputString A string to encode.

     @return The encoded string.
     */
    public static String javascriptEncode( String inputString ) {
        return javascriptEncode( inputString, true );
    }


    private static String javascriptEncode( String inputString, boolean predictable ) {

        /*
         * adding "-", ".", and "*"
         */
        String nameEncoded = inputString;
        if ( nameEncoded == null )
            nameEncoded = "";

        // encode the name:
        nameEncoded = StringUtil.urlEncode( nameEncoded );
        nameEncoded = StringUtil.replaceString( nameEncoded, "-", "$2D" );
        nameEncoded = StringUtil.replaceString( nameEncoded, ".", "$2E" );
        nameEncoded = StringUtil.replaceString( nameEncoded, "*", "$2A" );
        // Turns each "%XX" from urlEncode into "$XX", matching the "$2D", "$2E" and "$2A" forms
        // put in above. Null input is encoded as "".
        nameEncoded = nameEncoded.replace( '%', '$' );

        return nameEncoded;
    }


    private static String additionalCsharpEncode( String nameEncoded ) {
        return nameEncoded;
    }


    private static final String[] CUTSTRING_SEPARATORS = { " ", ":", ";", "[", "{", "(", "]", "}", ")", "/", "=", ".", "," };

    public static String[] getCutStringSeparators() {
        String[] clonedArray = new String[ CUTSTRING_SEPARATORS.length ]; // cloned to prevent change of current array values
        System.arraycopy( CUTSTRING_SEPARATORS, 0, clonedArray, 0, CUTSTRING_SEPARATORS.length );

        return clonedArray;
    }

    /**
     * With these defaults, text up to 70 chars is left alone, and longer text is cut at a
     * separator found between index 50 and 63, or hard at 64.
     */
    public static final int CUTSTRING_ABSOLUTE_MAX_LENGTH = 70;

    public static final int CUTSTRING_PREFERRED_MAX_LENGTH = 64;

    public static final int CUTSTRING_PREFERRED_MIN_LENGTH = 50;

    /**
     * Holds a backslash, the letter 'n' and four spaces, not a line break, so the escaped form is
     * what appears in the output.
     */
    public static final String CUTSTRING_INSERTED_STRING = "\\n    ";

    public static final char RESOURCE_NEW_LINE = '\n';

    public static final char RESOURCE_RETURN = '\r';

    public static String cutString( String str ) {
        return cutString( str,
                CUTSTRING_SEPARATORS,
                CUTSTRING_ABSOLUTE_MAX_LENGTH,
                CUTSTRING_PREFERRED_MAX_LENGTH,
                CUTSTRING_PREFERRED_MIN_LENGTH,
                CUTSTRING_INSERTED_STRING );
    }

    public static String cutString( String str,
                                    String[] cutElements,
                                    int absoluteMaxLength,
                                    int preferredMaxLength,
                                    int preferredMinLength,
                                    String insertedString ) {

        return cutString( str,
                cutElements,
                absoluteMaxLength,
                preferredMaxLength,
                preferredMinLength,
                insertedString,
                false );
    }


    /**
     Modifies a string to break it into lines of no more than the specified length, or contain no more than the specified number of tokens.
     If there isn't one of the breaks found on one of the lines up to the fixed length, breaks would happen arbitrarily (fixed length).
     Inserts the inserted string when it places a break.
     The following algorithm is used to insert the inserted string at the first occurrence of any of the separator elements
     starting at the index of preferredMinLength and ending at index other than preferredMaxLength
     If such element is not found its placed inside the string at a fixed length.
     This process continues till finally a string of length less than absoluteMaxLength is obtained

     @param str The string to fix

     @param cutElements set of strings used as possible insertion string

     @param absoluteMaxLength fixed length till at which this process must continue

     @param preferredMaxLength preferred maximum length of line, to break lines into a set of grammatical units

     @param preferredMinLength starting point where the algorithm searches for occurence of another string element

     @param insertedString string to be inserted

     @param doOnlyOnce if set, returns the text up to and including the first inserted string only
     */
    public static String cutString(
            String str,
            String[] cutElements,
            int absoluteMaxLength,
            int preferredMaxLength,
            int preferredMinLength,
            String insertedString, boolean doOnlyOnce ) {

        if ( ( str == null ) || ( str.length() == 0 ) )
            return ( "" );

        // Text no longer than absoluteMaxLength comes back unchanged; null or empty gives "".
        if ( str.length() > absoluteMaxLength ) {

            StringBuffer alreadyDone = new StringBuffer();

            while ( str.length() > absoluteMaxLength ) {

                boolean cutDone = false;

                // Separators are tried in array order. The first one with an occurrence in
                // [preferredMinLength, preferredMaxLength) wins, even if another separator occurs
                // earlier in the text. The cut goes before the separator, which then starts the
                // next piece.
                for ( int i = 0; i < cutElements.length; i++ ) {
                    // Each pass must remove a non-empty head, so preferredMinLength must be
                    // positive. With 0, a separator at index 0 would leave str as it was and the
                    // loop would not end.
                    int cut = str.indexOf( cutElements[ i ], preferredMinLength );
                    if ( ( cut != -1 ) && ( cut < preferredMaxLength ) ) {
                        alreadyDone.append( str.substring( 0, cut ) );
                        if ( insertedString != null )
                            alreadyDone.append( insertedString );
                        str = str.substring( cut );
                        cutDone = true;

                        // Returns the head and the inserted string only; the rest of the text is
                        // dropped.
                        if (doOnlyOnce) {
                            return alreadyDone.toString();
                        }

                        break;
                    }
                }

                if ( !cutDone ) // if not cut then just take the string till preferredMaxLength
                {
                    // This substring needs str.length() >= preferredMaxLength, which holds while
                    // preferredMaxLength <= absoluteMaxLength. With the defaults, a 100-char text
                    // with no separator between 50 and 63 becomes 64 chars, the inserted string,
                    // then the remaining 36.
                    alreadyDone.append( str.substring( 0, preferredMaxLength ) );

                    if ( insertedString != null )
                        alreadyDone.append( insertedString );

                    str = str.substring( preferredMaxLength );
                }
            }
            alreadyDone.append( str );
            return alreadyDone.toString();
        }
        else
            return ( str );
    }


    /**
     Returns a new string constructred on the base of s string by capitalizing the
     first character.

     @param s A string or null.

     @return The original string is returned if it is null or zero length.
     Otherwise, the first character of the original string is capitalized.
     */
    public static String capitalize( String s ) {
        if ( s==null || s.length()==0 )
            return s;

        char [] chars = s.toCharArray();
        // Only the first UTF-16 unit changes, using Character.toUpperCase(char), which does not
        // depend on the default locale.
        chars[0] = Character.toUpperCase( chars[0] );

        return new String( chars );
    }

    public static String unCapitalize( String s ) {
        if ( s==null || s.length()==0 )
            return s;

        char [] chars = s.toCharArray();
        chars[0] = Character.toLowerCase( chars[0] );

        return new String( chars );
    }

    /**
     <p>Converts <code>String</code> to <code>boolean</code>, default <code>false</code>.
     The only <code>String</code> argument to return true is "true" (case-ignored)</p>

     @param value the <code>String</code> representing the boolean value
     @return <code>true</code> if the <code>String</code> argument is "true" (case is ignored)
     */
    public static boolean makeBoolean( String value )
    {
        if( value != null )
        {
            // Boolean.valueOf ignores case but does not trim: "TRUE" gives true and " true" gives
            // false, the reverse of toBoolean on both counts.
            return Boolean.valueOf( value ).booleanValue();
        }

        return false;
    }

    /**
     Get a property from a map of properties given the property is a number representation.

     @param properties a map of all properties.
     @param name property name
     @param defaultValue a default value if the property is not in the map.

     @return if the property exists in the map it tries to convert it into Integer and then
     convert and return as an int.
     */
    public static int getIntProperty( HashMap properties, String name, int defaultValue ) {
        if ( properties == null ) {
            return defaultValue;
        }
        // A value that is not a String throws ClassCastException, which is not caught.
        String val = ( String ) properties.get( name );
        try {
            // parseInt(null) throws NumberFormatException, so a missing key falls back to the
            // default. Nothing is trimmed, so " 5" also gives the default.
            return Integer.parseInt( val );
        }
        catch ( NumberFormatException e ) {
            /* prop did not exist or is not a valid int */
            return defaultValue;
        }
    }


    /**
     Get a property from a map of properties given the property is a number representation.

     @param properties a map of all properties.
     @param name property name
     @param defaultValue a default value if the property is not in the map.

     @return if the property exists in the map it tries to convert it into Integer and then
     convert and return as an int.
     */
    public static int getIntProperty( Properties properties, String name, int defaultValue ) {
        if ( properties == null ) {
            return defaultValue;
        }
        // Uses get rather than getProperty, so defaults chained into the Properties object are not
        // consulted.
        String val = ( String ) properties.get( name );
        try {
            return Integer.parseInt( val );
        }
        catch ( NumberFormatException e ) {
            /* prop did not exist or is not a valid int */
            return defaultValue;
        }
    }

    public static Method getDynamicPropertyGetMethod(Object beanObject) throws NoSuchMethodException  {
        Class clazz = beanObject.getClass();
        // Needs a public method get(String), declared or inherited, on the runtime class of
        // beanObject.
        return clazz.getMethod("get", String.class);
    }

    /**
     * A Method from getDynamicPropertyGetMethod can be kept and reused for further beans of the
     * same class.
     */
    public static Object getDynamicProperty( Object beanObject, Method getMethod, String propertyName)
            throws IllegalAccessException, InvocationTargetException {
        return getMethod.invoke(beanObject, propertyName);
    }

    public static Object getDynamicProperty( Object beanObject, String propertyName )
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        return getDynamicProperty(beanObject, getDynamicPropertyGetMethod(beanObject), propertyName);
    }

    public static Method getDynamicPropertySetMethod(Object beanObject, Class objectType) throws NoSuchMethodException  {
        Class clazz = beanObject.getClass();
        // objectType must equal the declared parameter type; getMethod does not match supertypes.
        return clazz.getMethod("set", String.class, objectType);
    }

    public static void setDynamicProperty( Object beanObject, Method setMethod, String propertyName, Object value )
            throws IllegalAccessException, InvocationTargetException {
        setMethod.invoke(beanObject, propertyName, value);
    }

    public static void setDynamicProperty( Object beanObject, String propertyName, Object value)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class clazz = beanObject.getClass();
        // Looked up by the value's exact runtime class, so a set(String, Object) method is not
        // found for a String value. A null value throws NullPointerException.
        Method setter = clazz.getMethod("set", String.class, value.getClass());
        setDynamicProperty(beanObject, setter, propertyName, value);
    }

    public static String readUTF8Bytes(byte[] bytes) {
        try {
            // UTF-8 and ISO-8859-1 are charsets every Java platform must support, so this catch
            // does not run in practice.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] getUTF8Bytes(String s){
        try{
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public static String readIso8859Bytes(byte[] bytes) {
        try {
            return new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] getISO8859Bytes(String s){
        try{
            return s.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     Replaces every line break ("\n", "\r", "\n\r" or "\r\n") with the platform line separator.
     */
    public static String fixLineSeparators(String msg) {
        int i = 0;
        int len = 0;
        if (msg != null) {
            len = msg.length();
        }

        while (i < len) {
            char ch = msg.charAt(i);
            // The first break found starts a rebuild of the whole string. With no break, the same
            // instance is returned, and null stays null.
            if (ch == '\n' || ch == '\r') {
                char[] chars = msg.toCharArray();
                // start begins at 0 so the text before the first break is copied too.
                int start = 0;
                int index = i;
                StringBuffer buf = new StringBuffer();
                do {
                    ch = chars[index];
                    if (ch == '\n' || ch == '\r') {
                        buf.append(chars, start, index - start);
                        buf.append(NEWLINE);

                        if (index + 1 < len) {
                            char nextCh = chars[index + 1];
                            // "\r\n" and "\n\r" each count as one break, while "\n\n" is two.
                            // "a\r\nb\n\nc" becomes "a", NEWLINE, "b", NEWLINE, NEWLINE, "c".
                            if ((ch == '\n' && nextCh == '\r')
                                    || (ch == '\r' && nextCh == '\n')) {
                                index++;
                            }
                        }
                        start = ++index;
                    }
                    else {
                        index++;
                    }
                } while (index < len);
                // Copies whatever follows the last break.
                buf.append(chars, start, chars.length-start);
                return buf.toString();
            }
            else {
                i++;
            }
        }

        return msg;
    }

    public static String removeWhitespace( String source ) {
        return PlatformObjectUtil.removeWhitespace( source );
    }

    public static String jsEscape( String source, char[] charsToEscape ) {
        return PlatformObjectUtil.jsEscape( source, charsToEscape );
    }

    /**
     Creates a string from bytes in the given encoding (UTF-8 if null), returning "" on any failure.
     */
    public static String createStringSilently( byte[] bytes, String encoding ) {
        try {
            encoding = encoding == null ? "UTF-8" : encoding;
            // An unknown encoding name or a null array gives "" instead of an exception.
            return new String( bytes, encoding );
        } catch ( Exception e ) {
            return "";
        }
    }

    /**
     Creates a string from bytes in the given encoding (UTF-8 if null), wrapping any failure in a RuntimeException.
     */
    public static String createString( byte[] bytes, String encoding ) throws RuntimeException {
        try {
            encoding = encoding == null ? "UTF-8" : encoding;
            return new String( bytes, encoding );
        } catch ( Exception e ) {
            throw new RuntimeException( e );
        }
    }

    public static boolean arrayContains( Object[] ary, Object obj )
    {
        boolean retValue = false;

        for( int i=0; i<ary.length; i++ ) {

            // equals is called on the array element, so ary and its elements must be non-null; a
            // null obj gives false.
            if (ary[i].equals(obj)) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    public static String changeUrlPath(String retValue, String toReplace, String replacement ) {
        if (retValue == null || toReplace == null || toReplace.length() == 0 || replacement == null) {
            return retValue; // If no parameters to operate on, return.
        }

        try {
            UriBuilder url = new UriBuilder(retValue);
            String path = url.getPath();
            // Only the path component changes, and only its last match. A URISyntaxException
            // leaves retValue as it was given.
            if (path == null || path.length() == 0 || path.indexOf( toReplace ) < 0) {
                return retValue; // If no parameters to operate on, return.
            }

            path = StringUtil.replaceLastOccurence( path, toReplace, replacement );

            url.setPath(path);
            retValue = url.toString();

        } catch (URISyntaxException e) {
            // swallow
        }

        return retValue;
    }

    public static String guessEncoding(byte[] bytes){
        if (bytes.length >= 2) {
            // Java bytes are signed, so masking with 0xFF turns (byte) 0xFE, which is -2, into 254
            // before comparing.
            int b0 = ((int) bytes[0]) & 0xFF;
            int b1 = ((int) bytes[1]) & 0xFF;

            // Checks for byte order marks: FE FF, FF FE, and EF BB BF for UTF-8.
            if (b0 == 0xFE && b1 == 0xFF) { // Big-endian
                return "UTF-16BE";
            }
            else if (b0 == 0xFF && b1 == 0xFE) { // Little-endian
                return "UTF-16LE";
            }
            else if(bytes.length >= 3){
                int b2 = ((int) bytes[2]) & 0xFF;
                if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF){
                    return "UTF-8";
                }
            }
        }
        // Without a byte order mark the answer is "US-ASCII". That includes UTF-8 text lacking one
        // and arrays shorter than 2 bytes; a null array throws.
        return "US-ASCII";
    }

    /**
     * Returns a string of space characters for the given non-negative
     * number of spaces.
     *
     * @param indentLength a non-negative integer specifying the number
     *                     of spaces.
     * @return a string of the specified indent length.
     */
    public static String getIndentInSpaces( int indentLength ) {
        StringBuffer strBuff = new StringBuffer();

        // A zero or negative length gives "".
        for( int i=0; i<indentLength; i++ ) {
            strBuff.append (' ');
        }

        return strBuff.toString();
    } // end getIndentInSpaces method

    public static final String PLATFORM_NEW_LINE = System.getProperty("line.separator");

    private static final char  SPACE             = ' ';
    private static final char  TAB               = '\t';
    private static final int   NO_SPACE_FOUND    = -1;
    private static final int   NO_LINE_BREAK     = -1;

    public static final int WRAP_TYPE_STRICT   = 0;
    public static final int WRAP_TYPE_EXTEND   = 1;
    public static final int WRAP_TYPE_TRUNCATE = 2;

    /**
     * <code>wrapText</code> wraps words that are longer than the specified
     * <code>maxLineLength</code> to the next line. It is meant for paragraphs that
     * contain limited line breaks where the prescribed line length must be
     * adhered to.
     * <p>
     *
     * The side effect of this method is that spaces that cause the "wrapping"
     * are ignored. Any other spaces are preserved exactly.
     *
     * @param helpText         a string of text to be wrapped to make it fit within
     *                         viewing area.
     * @param maxLineLength    a positive integer indicating the maximum line
     *                         length allowed. Smaller the number, slower the algorithm.
     * @param tabLength        the number of spaces that each tab will be
     *                         converted to in the returned string.
     * @param tabs             the number of tabs to indent.
     * @param indentFirstLine  whether to indent the first line to same
     *                         <code>tabLength</code> amount specified.
     * @param wrapType         One of:

     WRAP_TYPE_STRICT</code>     - if unable to wrap as specified, throw a RuntimeException.
     WRAP_TYPE_EXTEND</code>     - Extend allowed length in search of white space
     WRAP_TYPE_TRUNCATE</code>   - Word is truncated to the maximum length and continued on

     *
     * @return the wrapped string. Indented lines end in the current platform's
     * new line specification. Converts "\t" into spaces.
     *
     * @throws <code>RuntimeException</code> if <code>maxLineLength</code>
     *         is bigger the remaining help text size and cannot be
     *         wrapped.
     */
    public static String wrapText( String  helpText,
                                   int     maxLineLength,
                                   int     tabLength,
                                   int     tabs,
                                   boolean indentFirstLine,
                                   int wrapType ) {

        // With tabLength 4 and tabs 2, every wrapped line gets an 8-space indent.
        int indentLength = tabLength * tabs;
        String indentStr    = getIndentInSpaces( indentLength );
        String tabStr       = getIndentInSpaces( tabLength );
        // When the first line is indented, scanning starts after the indent, so its spaces are
        // neither trimmed nor taken as wrap points.
        int    charIndex    = indentFirstLine ? indentLength : 0;
        int    currentLineStartsAt = 0;
        int lastSpaceAt = NO_SPACE_FOUND;
        int insertNewLineAt = NO_LINE_BREAK;
        boolean atEndOfText = false;
        StringBuffer helpTextBuf = null;

        if (indentFirstLine) {
            helpTextBuf = new StringBuffer( indentStr );
        } else {
            helpTextBuf = new StringBuffer( "" );
        }

        helpTextBuf.append( helpText );

        // Only a '\n' forces short text through the loop; a short text holding just a lone '\r' is
        // returned as given.
        if ((helpTextBuf.length() < maxLineLength) && (helpText.indexOf('\n') == -1)) {
            return helpTextBuf.toString(); // nothing will need to be done.
        }

        // If the wrap type is STRICT, then we must make sure that all words can be represented in
        // the length given, this is an up-front calculation and can quickly abort the algorithm.
        if (wrapType == WRAP_TYPE_STRICT)
            throwIfNoWrap( helpText, maxLineLength, charIndex, currentLineStartsAt, helpTextBuf);

        // Trim leading spaces on this first line.
        while ( helpTextBuf.charAt(charIndex) == SPACE) {
            helpTextBuf.deleteCharAt(charIndex);
        }

        // trim trailing spaces to make it look cleaner.
        for (int i = helpTextBuf.length()-1; helpTextBuf.charAt(i) == SPACE; i--)
            helpTextBuf.deleteCharAt(i);

        StringBuffer charPosInBuff = null;
        StringBuffer currentLineStart = null;

        try {
            while (! atEndOfText) {
                char aChar =  helpTextBuf.charAt(charIndex);
                boolean sawCR = false;

                // A tab is expanded to tabLength spaces and skipped over, not re-scanned, so those
                // spaces never become wrap points.
                if (aChar == SPACE) {
                    lastSpaceAt = charIndex;
                } else if (aChar == TAB) {
                    // replace the tab with spaces.
                    helpTextBuf.replace(charIndex, charIndex+1, tabStr);
                    charIndex += tabLength;
                    atEndOfText = (charIndex >= helpTextBuf.length());
                    continue;
                } else if (aChar == '\n') {
                    insertNewLineAt = charIndex;
                } else if (aChar == '\r') {
                    int nextChar = charIndex + 1;
                    if ((nextChar < helpTextBuf.length()) &&
                            helpTextBuf.charAt(nextChar) == '\n') {
                        // For "\r\n" the '\r' is deleted, and the '\n' that moves into its place
                        // is the character later replaced by the line separator. A lone '\r' is
                        // replaced directly.
                        helpTextBuf.deleteCharAt(charIndex);
                        insertNewLineAt = charIndex;
                    } else {
                        insertNewLineAt = charIndex;
                    }
                }

                // Once the line runs past maxLineLength with no break pending, it breaks at the
                // last space seen. With WRAP_TYPE_EXTEND and no space yet, scanning goes on and
                // the line is broken at the next space that turns up.
                if (((charIndex - currentLineStartsAt)  > maxLineLength)
                        && (insertNewLineAt == NO_LINE_BREAK)) {

                    if ( lastSpaceAt != NO_SPACE_FOUND) {
                        insertNewLineAt = lastSpaceAt;
                    } else if (wrapType == WRAP_TYPE_TRUNCATE) {
                        // WRAP_TYPE_TRUNCATE puts a space at charIndex and breaks on it at once,
                        // so the word is split at that point.
                        helpTextBuf.insert(charIndex, " ");
                        insertNewLineAt = charIndex;
                    }
                }

                if (insertNewLineAt != NO_LINE_BREAK) {
                    // Exactly one character (the space, '\n' or '\r') is replaced by the
                    // separator. The separator may be longer than one character, so every position
                    // after it is recomputed from insertNewLineAt.
                    helpTextBuf.replace( insertNewLineAt,
                            insertNewLineAt+1,
                            PLATFORM_NEW_LINE);
                    currentLineStartsAt = charIndex = insertNewLineAt +
                            PLATFORM_NEW_LINE.length();

                    // A break on the very last character gets no indent after it.
                    if (charIndex < helpTextBuf.length()) {
                        // Skip existing spaces, but no more than indentLength of spaces
                        int i;
                        int neededSpaces = indentLength;
                        // Counts up to indentLength spaces already at the start of the new line.
                        // With indentLength 4, two existing spaces leave neededSpaces at 2, so two
                        // more are inserted. Six existing spaces stop the loop at the fifth with
                        // neededSpaces at -1, and the two extra spaces are deleted below.
                        for(i = insertNewLineAt + PLATFORM_NEW_LINE.length();
                            (helpTextBuf.charAt(i) == SPACE) && (neededSpaces-- > 0); i++) {
                            ;
                        }

                        // insert the indentStr.
                        if (neededSpaces == indentLength) {
                            helpTextBuf.insert(i,indentStr);
                        } else if ( neededSpaces > 0 ) {
                            helpTextBuf.insert(i,getIndentInSpaces(neededSpaces));
                        } else { // Delete spaces beyond the indent
                            while( helpTextBuf.charAt(i) == SPACE ) {
                                helpTextBuf.deleteCharAt( i );
                            }
                        }

                        currentLineStartsAt = insertNewLineAt+
                                PLATFORM_NEW_LINE.length();
                        // Scanning resumes after the indent just placed, so the indent is not
                        // examined again.
                        charIndex = currentLineStartsAt + indentLength;

                        if (wrapType ==  WRAP_TYPE_STRICT ) {
                            // If the wrap type is STRICT, then we must make sure that all words can be represented in
                            // the length given, this is an up-front calculation and can quickly abort the algorithm.
                            throwIfNoWrap( helpText, maxLineLength, charIndex, currentLineStartsAt, helpTextBuf);
                        }

                        // Both markers are reset so the next line is measured from its own start.
                        insertNewLineAt = NO_LINE_BREAK;
                        lastSpaceAt = NO_SPACE_FOUND;
                    }
                } else {
                    charIndex++;
                }

                // The buffer grows as tabs are expanded and indents inserted, so the end is
                // re-checked against its current length on every pass.
                atEndOfText = (charIndex >= helpTextBuf.length());
            }
        } catch (RuntimeException e) {
            throw  e;
        }

        return helpTextBuf.toString();
    }

    private static void throwIfNoWrap(String helpText, int maxLineLength, int charIndex, int currentLineStartsAt, StringBuffer helpTextBuf) throws RuntimeException {
        // Nothing to check when the rest of the buffer fits on the current line.
        if (((currentLineStartsAt+maxLineLength) > helpTextBuf.length())) {
            return;
        }

        // Searches [charIndex, currentLineStartsAt + maxLineLength) for a space or '\n'. If
        // neither is there, the next word cannot fit, and the error carries maxLineLength and the
        // original helpText.
        int nextSpaceIndex = indexOf( helpTextBuf, SPACE, charIndex, (currentLineStartsAt+maxLineLength) );
        int nextNewLineIndex = indexOf( helpTextBuf, '\n', charIndex, (currentLineStartsAt+maxLineLength) );

        if ((nextSpaceIndex == NO_SPACE_FOUND) && (nextNewLineIndex == NO_SPACE_FOUND) ) {
            throw new RuntimeException
                (errors.getText("wrap-not-possible", new String[]{maxLineLength+"", helpText}));
        }
    }

    public static int indexOf(StringBuffer stringBuffer,
                              char aChar,
                              int startAt,
                              int endAt /* not inclusive */) {
        int charPosition = 0;
        try {
            // endAt is exclusive and is clamped to the buffer length; startAt must not be
            // negative. The result is -1 (NO_SPACE_FOUND) whatever character was searched for.
            endAt = Math.min(stringBuffer.length(), endAt);

            for( charPosition=startAt; charPosition<endAt; charPosition++) {
                if (stringBuffer.charAt(charPosition) == aChar ) {
                    return charPosition;
                }
            }

            return NO_SPACE_FOUND;
        } catch (RuntimeException e) {
            throw  e;
        }
    }

    public static String replaceParams(String source, Map params) throws IllegalStateException {
        final StringBuffer result = new StringBuffer(source.length() + 100);
        int curLoc = 0;

        for(;;) {
            // Parameters are written "__name__". "Hi __user__!" with user mapped to "Bob" gives
            // "Hi Bob!". Values are inserted as they are and are not scanned again.
            final int start = source.indexOf("__", curLoc);
            if (start == -1) {
                result.append(source.substring(curLoc));
                break;
            }
            final int end = source.indexOf("__", start + 2);
            // An opening "__" with no closing one throws IllegalStateException; the message quotes
            // at most 10 chars from the start of the marker.
            if (end == -1) {
                final int _start = Math.min(start + 10, source.length());
                final String paramStart = source.substring(start, _start);
                throw new IllegalStateException("Unterminated parameter beginning with '" + paramStart + "' in source file starting at location " + start);
            }
            final String paramName = source.substring(start + 2, end);
            // Every value must be a String because of this cast. A name missing from params, or
            // mapped to null, throws, so no partial result ever comes back. "____" looks up the
            // empty name.
            final String paramValue = (String) params.get(paramName);
            if (paramValue == null) {
                throw new IllegalStateException("Unknown parameter " + paramName + " found in string at location " + curLoc);
            }

            result.append(source.substring(curLoc, start));
            result.append(paramValue);
            // Resumes right after the closing marker.
            curLoc = end + 2;
        }

        return result.toString();
    }

    public static String commaSeparate(List objs) {
        final StringBuffer result = new StringBuffer();
        boolean first = true;
        for (Iterator items = objs.iterator(); items.hasNext();) {
            final Object item = items.next();
            if (!first)
                result.append(", ");
            // Null elements appear as "null"; objs itself must not be null.
            result.append(item);
            first = false;
        }
        return result.toString();
    }

    /**
     * Converts "-" and "null" strings to an actual null
     *
     * @param inStr  - string to evaluate to null
     *
     * @return String - actual null or original string
     */
    public static String assignNull(String inStr)
    {
        String retStr = inStr;

        // The match is exact and case sensitive, so "NULL" or " - " come back unchanged.
        if(retStr != null && (retStr.equals("-") || retStr.equals("null")) )
        {
            retStr = null;
        }

        return retStr;
    }
}
