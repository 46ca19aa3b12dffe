package make.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/******************************************************************************
 * A set of utilities for parsing and formatting strings of data.
 */
public abstract class Strings {
/******************************************************************************
 * The formats which directly utilize date or time values for storage, indexed
 * by {@link #DATETIME}, {@link #DATE} and {@link #TIME}. These formats do not
 * handle timezones.
 * <p>
 * The formats are <code>yyyy/MM/dd HH:mm</code>, <code>yyyy/MM/dd</code> and
 * <code>HH:mm</code>, using a 24-hour clock.
 * </p>
 */
  public static final int DATETIME       =  0;
  public static final int DATE           =  1;
  public static final int TIME           =  2;
  /**
   * The DATETIME, DATE and TIME constants index both format arrays, so entries must stay in that
   * order.
   */
  public static final DateFormat[] storeDateFormats = {
    new SimpleDateFormat("yyyy/MM/dd HH:mm"),
    new SimpleDateFormat("yyyy/MM/dd"),
    new SimpleDateFormat("HH:mm")
  };

/******************************************************************************
 * The formats which are human-readable, in the default locale's short style.
 */
  public static DateFormat[] displayDateFormats = {
    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT),
    DateFormat.getDateInstance(DateFormat.SHORT),
    DateFormat.getTimeInstance(DateFormat.SHORT),
  };

  /**
   * Locale.US with grouping off keeps stored numbers independent of the user's locale, e.g.
   * "1234567" rather than "1.234.567".
   */
  public static NumberFormat storeIntegerFormat = NumberFormat.getNumberInstance(Locale.US);
  public static NumberFormat displayIntegerFormat = NumberFormat.getNumberInstance();
  static {
    // Parsing stops at the decimal separator, so "12.7" parses as 12.
    Strings.storeIntegerFormat.setParseIntegerOnly(true);
    Strings.storeIntegerFormat.setGroupingUsed(false);
    // The display format keeps the default locale's grouping separators.
    Strings.displayIntegerFormat.setParseIntegerOnly(true);
  }

/******************************************************************************
 * Time units in milliseconds, used by {@link #parseTimeSpan(String)}.
 */
  public final static long MILLI      =          1l;
  public final static long SECOND     =       1000l;
  public final static long MINUTE     =      60000l;
  public final static long HOUR       =    3600000l;
  public final static long DAY        =   86400000l;
  /**
   * 7 × DAY = 7 × 86400000.
   */
  public final static long WEEK       =  604800000l;
  /**
   * A year of 365.25 days: 365.25 × 86400000 = 31557600000.
   */
  public final static long YEAR       = 31557600000l;
  /**
   * YEAR / 12 = 2629800000, i.e. 30.4375 days.
   */
  public final static long MONTH      = 2629800000l;

/******************************************************************************
 * Returns the string which results when applying <code>{@link String#trim()}
 * </code>, or <code>null</code> if nothing remains.
 *
 * @param s The string to return.
 *
 * @return Returns <code>null</code> if the specified string is
 * <code>null</code>, or contains only whitespaces. Returns the string which
 * results when applying <code>{@link String#trim()}</code>.
 */
  public static String trim(String s) {
    if (s == null)
      return null;

    // String.trim strips every char up to U+0020, control characters included, which differs from
    // Character.isWhitespace used in normalize.
    String t = s.trim();
    return t.length() == 0 ? null : t;
  }

/******************************************************************************
 * Normalizes a string by removing all redundancies of continuous whitespaces
 * with a single space, and removing all leading or trailing whitespaces,
 * according to the options specified.
 *
 * @param s The string to normalize.
 * @param keepLeading If <code>true</code>, then when leading whitespace exists
 *   in the original string, a space will prepend the returned string.
 * @param keepTrailing If <code>true</code>, then when trailing whitespace
 *   exists in the original string, a space will postpend the returned string.
 *
 * @return The normalized version of the input string.
 */
  public static String normalize(String s, boolean keepLeading, boolean keepTrailing) {
    // For example, "  a \t b  " with keepLeading true and keepTrailing false gives " a b".
    if (s == null)
      throw new NullPointerException("s==null");

    if ("".equals(s))
      return "";

    StringBuffer out = new StringBuffer();
    char[] chars = s.toCharArray();
    int i = 0;

    if (!keepLeading) {
      // With keepLeading, leading whitespace is left to the main loop, which writes it as one
      // space before the first non-whitespace char.
      for (;  i < chars.length  &&  Character.isWhitespace(chars[i]);  i++)
        ;
    }

    // A whitespace run is not written when seen, only as one space before the next non-whitespace
    // char, so tabs and newlines also become ' '.
    boolean lastCharWasSpace = false;
    for (;  i < chars.length;  i++) {
      if (Character.isWhitespace(chars[i])) {
        lastCharWasSpace = true;
        continue;
      }

      if (lastCharWasSpace) {
        out.append(' ');
        lastCharWasSpace = false;
      }
      out.append(chars[i]);
    }

    // Whitespace-only input gives " " only when both flags are true, else "".
    if (lastCharWasSpace && keepTrailing)
      out.append(' ');

    return out.toString();
  }

/******************************************************************************
 * Normalizes a string by removing all redundancies of continuous whitespaces
 * with a single space, and removing all leading or trailing whitespaces.
 *
 * @param s The string to normalize.
 *
 * @return The normalized version of the input string.
 */
  public static String normalize(String s) { return normalize(s, false, false); }

/******************************************************************************
 * Is just a secure equals() method, that means that the called method will not
 * break if a null-String is given.
 *
 * @param str1 The first String.
 * @param str2 The second String.
 *
 * @return <code>true</code> when both strings are equal or both are
 * <code>null</code>, <code>false</code> otherwise.
 */
  public static boolean equals(String str1, String str2) {
    return (str1 == null) ? (str2 == null) : str1.equals(str2);
  }

/******************************************************************************
 * Returns the tokens of a given <code>String</code> as elements of a
 * <code>String[]</code>. The sequences will be separated by the default
 * separators of <code>java.util.StringTokenizer</code>. An empty input-String
 * returns a <code>String[]</code> of length zero.
 *
 * @param  input  Source <code>String</code> containing the tokens separated
 *                by whitespace.
 * @return Returns the split up words of the source-string as a String array,
 *         the order of the tokens is maintained.
 */
  public static String[] tokenize(String input) {
    Vector v = new Vector();
    // The default delimiters are space, tab, newline, carriage return and form feed.
    StringTokenizer t = new StringTokenizer(input);
    while (t.hasMoreTokens())
      v.addElement(t.nextToken());
    String[] res = new String[v.size()];
    for (int i=0; i<res.length; ++i)
      res[i] = (String) v.elementAt(i);
    return res;
  }

/******************************************************************************
 * Searches for an object in an object array.
 *
 * @param options  Object[] which has to be searched
 * @param search   Object which will be searched
 * @return Returns -1, if item was not found else position within the array
 */
  public static int lookup(Object[] options, Object search) {
    for (int i=0; i<options.length; i++) {
      // A null search throws NullPointerException; null elements in options are fine.
      if (search.equals(options[i])) {
        return i;
      }
    }
    return -1;
  }

/******************************************************************************
 * Searches in a String[] for a match with a given String. All hits need to be
 * complete. This means if 'A' is searched for, 'AB' will not be found.
 *
 * @param options  String options which shall be searched within
 * @param value actual String which will be searched (trimmed; if null or
 *              spaces only no lookup will be made)
 * @return Returns -1, if item was not found, else position within the String[].
 */
  public static int lookup(String[] options, String value) {
    // Only the value is trimmed, not the options, so " a " finds "a" but an option " a" is never
    // matched.
    value = Strings.trim(value);
    if (value == null)
      return -1;
    for (int i=0; i<options.length; i++) {
      if (value.equals(options[i])) {
        return i;
      }
    }
    return -1;
  }

/******************************************************************************
 * Searches for a value in a byte array.
 *
 * @param options  byte[] which has to be searched
 * @param search   byte which will be searched
 * @return Returns -1, if item was not found else position within the array
 */
  public static int lookup(byte[] options, byte search) {
    for (int i = 0; i < options.length; i++)
      if (search == options[i])
        return i;
    return -1;
  }

/******************************************************************************
 * For a given Object a result Object will be searched within two synchronised
 * Object-Arrays. For the searchFor-param 'Java' and the parameters
 * keys={"MS"; "Java"; "C"} and values={"Windows"; "Linux"; "UNIX"} the
 * method will return "Linux".
 *
 * @param keys        Source-Arr, if one hit exists the matching values item will be returned
 * @param values      Destination-Arr
 * @param searchFor   value which will be searched
 * @return Returns <code>null</code> if no hit was found else destination item from values
 * @throws IllegalArgumentException  If keys and values are not the same length.
 */
  public static Object translate(Object[] keys, Object[] values, Object searchFor) {
    // A missing key and a key mapped to a null value both give null.
    if (keys.length != values.length)
      throw new IllegalArgumentException();

    int pos = lookup(keys, searchFor);
    if (pos == -1)
      return null;
    return values[pos];
  }

/******************************************************************************
 * For a given String a result String will be searched within two synchronised
 * String-Arrays. For the searchFor-param 'Java' and the parameters
 * keys={"MS"; "Java"; "C"} and values={"Windows"; "Linux"; "UNIX"} the
 * method will return "Linux".
 *
 * @param keys        Source-Arr, if one hit exists the matching values item will be returned
 * @param values      Destination-Arr
 * @param searchFor   String which will be searched
 * @return Returns <code>null</code> if no hit was found else destination item from values
 * @throws IllegalArgumentException  If keys and values are not the same length.
 */
  public static String translate(String[] keys, String[] values, String searchFor) {
    if (keys.length != values.length)
      throw new IllegalArgumentException();

    // searchFor is trimmed by lookup, so a null or blank searchFor always gives null.
    int pos = lookup(keys, searchFor);
    if (pos == -1)
      return null;
    return values[pos];
  }

/******************************************************************************
 * For a given String a result byte will be searched for two synchronized
 * byte/String arrays. For the searchFor param 'Java' and the parameters
 * keys={"MS"; "Java"; "C"} and values={0; 1; 2} the method will
 * return 1.
 *
 * @param keys     Source-Arr, if one hit exists the result byte will be returned
 * @param values   Destination-Arr
 * @param searchFor   String which will be searched
 * @param def         result byte if nothing was found
 * @return Returns def if nothing was found else destination item from values at the position
 *         where searchFor-String was found
 * @see #lookup(String[], String)
 */
  public static byte translate(String[] keys, byte[] values, String searchFor, byte def) {
    // There is no length check here; values must be at least as long as keys, or a late match
    // throws ArrayIndexOutOfBoundsException.
    int pos = lookup(keys, searchFor);
    if (pos == -1)
      return def;
    return values[pos];
  }

  /**
   * This attempts to translate <paramref name="searchFor"/> in two synchronized
   * arrays <paramref name="keys"/> and <paramref name="values"/>.
   *
   * @param keys the key array to match
   * @param values the value array to return a match
   * @param searchFor the key to search for
   * @param def the value to return if no match
   * @return any match in <paramref name="values"/> for <paramref name="searchFor"/>, or <paramref name="def"/>
   */
  public static String translate(byte[] keys, String[] values, byte searchFor, String def) {
    // As above, values must be at least as long as keys.
    int pos = lookup(keys, searchFor);
    if (pos == -1)
      return def;
    return values[pos];
  }

/******************************************************************************
 * This replaces all occurrences of <code>false_source</code> in a copy of the
 * given source-String with <code>false_target</code>. The
 * <code>source</code>-String itself is not changed, and the length of the
 * result equals the length of the source.
 *
 * @param source  <code>String</code> containing the characters to be replaced.
 * @param false_source  char which shall be replaced by the given <code>false_target</code>
 * @param false_target  <code>char</code> which will be put into the copy
 *                       instead of <code>false_source</code>.
 * @return Returns the changed copy of the <code>source</code>.
 */
  public static String translate(String source, char false_source, char false_target) {
    StringBuffer returnBUFF = new StringBuffer(source.length());
    for (int i=0; i<source.length(); ++i) {
      char cur = source.charAt(i);
      if (cur == false_source) {
        cur = false_target;
      }
      returnBUFF.append(cur);
    }

    return returnBUFF.toString();
  }

/******************************************************************************
 * Encodes a string (e.g. an HTTP request parameter string) similar to the
 * <code>application/x-www-urlencoded MIME</code> content type. Characters
 * above <code>0xFF</code> are replaced by <code>'+'</code>.
 */
  public static String escapeURLParameter(String source) {
    // Only ASCII letters and digits pass through; '.', '-', '_' and '*' are escaped too. For
    // example, "a b/é" gives "a+b%2F%E9".
    int len = source.length();
    StringBuffer result = new StringBuffer(len + 8);
    for (int i = 0; i < len; ++i) {
      char c = source.charAt(i);
      if ((c >= 'a' && c <= 'z') ||
          (c >= 'A' && c <= 'Z') ||
          (c >= '0' && c <= '9')) {
        result.append(c);
      }
      else if (c == ' ') {
        result.append('+');
      }
      else if (c > 0xFF) {
        // Chars above 0xFF become '+', the same as a space, so decoding gives a space and the
        // original char is lost.
        result.append('+');
      }
      else {
        result.append('%');
        // Upper-case hex digits: for 0xE9, high 14 gives 'E' and low 9 gives '9'.
        int high = (c >> 4) & 0xF;
        if (high >= 10)
          result.append((char) ('A' + high - 10));
        else
          result.append((char) ('0' + high));

        int low = c & 0xF;
        if (low >= 10)
          result.append((char) ('A' + low - 10));
        else
          result.append((char) ('0' + low));
      }
    }
    return result.toString();
  }

/******************************************************************************
 * Decodes a <code>application/x-www-urlencoded</code> string. Invalid
 * escape sequences are replaced by a space.
 */
  public static String unescapeURLParameter(String encodedSource) {
    int sourceLen = encodedSource.length();
    StringBuffer result = new StringBuffer(sourceLen);
    for (int i = 0; i < sourceLen; ++i) {
      char c = encodedSource.charAt(i);
      if (c == '+') {
        result.append(' ');
      }
      else if (c == '%' && i < sourceLen - 2) {
        // Both chars are consumed even when invalid, so "%zz" becomes a single space.
        int high = Character.digit(encodedSource.charAt(++i), 16);
        int low = Character.digit(encodedSource.charAt(++i), 16);
        // Each %XX yields one char from 0 to 255, so "%C3%A9" gives two chars, not one decoded
        // UTF-8 char.
        if (high >= 0 && low >= 0)
          result.append((char)((high * 16) + low));
        else
          result.append(' ');
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }

/******************************************************************************
 * Escapes the characters <code>&lt;</code>, <code>&gt;</code>,
 * <code>&quot;</code> and <code>&amp;</code> for use in XML text. Each
 * whitespace character is replaced by a space, unless whitespace is to be kept.
 *
 * @param source          String to be escaped.
 * @param keepWhitespace  Do whitespaces need to be kept or do they have to be replaced by ' '.
 * @return Returns escaped version of source, or "" if source is null.
 */
  public static String escapeXMLText(String source, boolean keepWhitespace) {
    if (source == null)
      return "";
    int srcLen = source.length();
    // Capacity is only an estimate of 25% growth; the buffer grows if it needs to.
    StringBuffer result = new StringBuffer(srcLen*5/4);
    for (int i = 0; i < srcLen; ++i) {
      char c = source.charAt(i);
      // The single quote is not escaped, so the output fits text and double-quoted attributes.
      if (!keepWhitespace && Character.isWhitespace(c))
        result.append(' ');
      else {
        switch (c) {
        case '<':
          // Inside the switch, continue moves to the next loop pass, the same as break would here.
          result.append("&lt;"); continue;
        case '>':
          result.append("&gt;"); continue;
        case '"':
          result.append("&quot;"); continue;
        case '&':
          result.append("&amp;"); continue;
        default:
          result.append(c); continue;
        }
      }
    }
    return result.toString();
  }

  /**
   * @see Strings#escapeXMLText(String, boolean) with <paramref name="keepWhitespace"/> false
   */
  public static String escapeXMLText(String source) {
    return escapeXMLText(source, false);
  }

/******************************************************************************
 * Escapes a source string for WDDX text. Letters, digits and a few punctuation
 * characters are kept; every other character is written as
 * <code>&amp;amp;#</code><i>code</i><code>;</code>. Each whitespace
 * character is replaced by a space, unless whitespace is to be kept.
 *
 * @param source          String to be escaped.
 * @param keepWhitespace Do whitespaces need to be kept or do they have to be replaced by ' '.
 * @return Returns escaped version of source, or "" if source is null.
 */
  public static String escapeWDDXText(String source, boolean keepWhitespace) {
    if (source == null)
      return "";

    int srcLen = source.length();
    StringBuffer result = new StringBuffer(srcLen*3/2);

    for (int i = 0; i < srcLen; ++i) {
      char c = source.charAt(i);
      // For example, "a<b" gives "a&amp;#60;b", which reads as "&#60;" after one round of XML
      // unescaping.
      if (!keepWhitespace && Character.isWhitespace(c)) {
        result.append(' ');
      }
      else if (Character.isDigit(c) ||
               (c >= 'a' && c <= 'z') ||
               (c >= 'A' && c <= 'Z') ||
               c == '/' || c == ':' || c == '-' || c == '.' || c == ',' || c == '_' || c == ';' || c == '+' ||
               c == '=' || c == '-' || c == '\\' || c == '(' || c == ')')
        result.append(c);
      else {
        // Character.isDigit lets non-ASCII digits through unescaped, while non-ASCII letters are
        // escaped.
        result.append("&amp;#");
        // Writes the decimal code of the UTF-16 unit, so a char outside the BMP becomes two
        // entries, one per surrogate.
        result.append((int)c);
        result.append(';');
      }
    }

    return result.toString();
  }

/******************************************************************************
 * (See {@link #escapeWDDXText(String, boolean)}).
 */
  public static String escapeWDDXText(String source) {
    return escapeWDDXText(source,false);
  }

/******************************************************************************
 * Parses a string consisting of concatenated parts of the form
 * <i>digits</i><i>unit</i>, optionally preceded by <code>+</code> or
 * <code>-</code>, as a combined length of time. The possible units are:
 * <code>y</code> (year), <code>M</code> (month), <code>d</code> (day),
 * <code>h</code> (hour), <code>m</code> (minute), <code>s</code> (second).
 *
 * @param s  The string to parse.
 *
 * @return The length of time, in milliseconds, corresponding to the parsed
 * string.
 *
 * @throws ParseException if an error occurs parsing the string.
 */
  public static long parseTimeSpan(String s) throws ParseException {
    char[] chars = s.toCharArray();
    long totalMilli = 0;
    // A sign applies to every later part until another sign appears: "1d-2h3m" subtracts both the
    // hours and the minutes.
    long posneg = +1;

    // For example, "1d-2h" gives 86400000 − 7200000 = 79200000. An empty string or a lone sign
    // gives 0.
    for (int i = 0;  i < chars.length;) {
      if (chars[i] == '+') {
        posneg = +1;
        i++;
        continue;
      }

      if (chars[i] == '-') {
        posneg = -1;
        i++;
        continue;
      }

      int j = i;
      for (;  j < chars.length;  j++) {
        if (Character.isDigit(chars[j]))
          continue;

        // Any other char, e.g. the space in "1d 2h", is rejected at its index.
        if (!Character.isLetter(chars[j]))
          throw new ParseException("", j);
        // A unit letter with no digits before it, e.g. "d", is rejected.
        if (j == i)
          throw new ParseException("", j);

        int count;
        try {
          // Counts above Integer.MAX_VALUE throw ParseException.
          count = Integer.parseInt(s.substring(i, j));
        } catch (NumberFormatException e) {
          throw new ParseException(e.getLocalizedMessage(), i);
        }

        switch (chars[j]) {
        // posneg is long, so the product is computed in long; it still wraps for year counts above
        // about 292 million. 'M' (month) and 'm' (minute) differ only by case.
        case 'M' : totalMilli += posneg * count * MONTH;  break;
        case 'd' : totalMilli += posneg * count * DAY;    break;
        case 'h' : totalMilli += posneg * count * HOUR;   break;
        case 'm' : totalMilli += posneg * count * MINUTE; break;
        case 's' : totalMilli += posneg * count * SECOND; break;
        case 'y' : totalMilli += posneg * count * YEAR;   break;
        default : throw new ParseException("Unknown unit: "+chars[j], j);
        }
        // Leaves the digit scan after one complete part.
        break;
      }

      // Digits with no unit at the end, as in "5" or "1d5", are rejected.
      if (j >= chars.length)
        throw new ParseException("", j);

      i = j + 1;
    }

    return totalMilli;
  }

/******************************************************************************
 * This tries to parse the given string with each of the
 * {@link Strings#displayDateFormats} in turn.
 *
 * @param input  The date you want to have parsed.
 *
 * @return Parsed data or <code>null</code> if <b>input</b> referenced null or
 * contained only white spaces.
 *
 * @throws ParseException  When all parsing attempts have failed, this
 *                 <code>ParseException</code> will be thrown with the message
 *                 of the latest failure encountered.
 */
  public static Date parseDateInput(String input) throws ParseException {
    input = trim(input);
    if (input == null)
      return null;

    ParseException pe = null;
    // DateFormat.parse(String) may ignore trailing text, so the longest format must come first;
    // otherwise a date-time would parse as a date and lose its time.
    for (int fmt = 0;  fmt < Strings.displayDateFormats.length;  fmt++) {
      try {
        return Strings.displayDateFormats[fmt].parse(input);
      } catch (ParseException e) {
        pe = e;
      }
    }
    // pe is non-null only because the array holds at least one format.
    throw pe;
  }

/******************************************************************************
 * The canonical format of a boolean value in all internally generated text.
 *
 * @param value  The value to format.
 *
 * @return "yes" for true, "no" for false.
 */
  public static String format( boolean value )
  {
    return(
      value ?
      "yes"
      :
      "no"
    );
  }

/******************************************************************************
 * The canonical parsing method of a boolean value in all internally generated
 * text.
 *
 * @param value  The text value to parse.
 *
 * @return true for "yes" or "true", false for "no" or "false".
 *
 * @throws ParseException  If the value cannot be parsed.
 * @throws NullPointerException  If value is null.
 */
  public static boolean parseBoolean( String value )
    throws ParseException
  {
    // Matching is case-sensitive, so "Yes" is rejected. "true" and "false" are accepted although
    // format writes only "yes" and "no".
    if ( value == null )
      throw new NullPointerException();
    else if (
      value.equals("yes")
      ||
      value.equals("true")
    )
      return true;
    else if (
      value.equals("no")
      ||
      value.equals("false")
    )
      return false;
    else
      throw new ParseException( value, 0 );
  }
}
