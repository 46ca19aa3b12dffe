package make.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/******************************************************************************
 * Provides debugging-related features lacking in the standard Java or Java2
 * API's.
 */
public abstract class Debug {
  public static final boolean DEBUG        = true;
  public static final boolean LEAK_DEBUG   = false;
  public static final DateFormat logDateFormat
    = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

/******************************************************************************
 * Redirects <code>{@link System#err}</code> to the given file.
 *
 * @param logFile  The file to redirect standard error to.
 */
  public static final void logErr(File logFile) throws IOException {
    // The file is opened, truncating any existing content, before System.err is swapped, so a
    // failure to open leaves System.err unchanged.
    FileOutputStream logFileOut = new FileOutputStream(logFile);
    System.setErr(new PrintStream(logFileOut));

    Date now = new Date();
    // The header is written after the swap, so it lands at the top of the new log file.
    synchronized (logDateFormat) {
      System.err.println(logDateFormat.format(now)+" - started log into file");
    }
    System.err.println("\tHardware Architecture: '"+System.getProperty("os.arch")+"'");
    System.err.println("\tOperating System (OS): '"+System.getProperty("os.name")
      +"' version '"+System.getProperty("os.version")+"'");
    System.err.println("\tJava Virtual Machine (JVM): '"+System.getProperty("java.vendor")
      +"' version '"+System.getProperty("java.version")+"'");
  }

/******************************************************************************
 * This finds the exception which an exception wraps, in case the exception is
 * a wrapper. The wrapped exception is looked up reflectively through a
 * no-argument method called '<code>getCause()</code>' or, failing that,
 * '<code>getException()</code>'.
 *
 * @see #getInnerException(Throwable)
 *
 * @param e The exception to access.
 *
 * @return The contained exception from the specified wrapper, or
 * <code>null</code> if the specified exception does not wrap another exception.
 */
  public static final Throwable getSubException(Throwable e) {
    // Order matters: getCause is tried first, and getException is reached only when the first
    // lookup or call throws.
    String[] getMethodNames = { "getCause", "getException" };

    Class eClass = e.getClass();
    Class[] paramTypes = new Class[0];
    Object[] params = new Object[0];

    for (int i = 0;  i < getMethodNames.length;  i++) {
      try {
        // getMethod finds only public methods, inherited ones included.
        Method m = eClass.getMethod(getMethodNames[i], paramTypes);

        // A null result is returned as is, without trying the next name; a non-Throwable result
        // fails the cast and falls through to the next name.
        return (Throwable) m.invoke(e, params);
      } catch (Exception _e) {
        // accessor missing or failing: try the next one
      }
    }

    return null;
  }

/******************************************************************************
 * This keeps getting the sub-exceptions of an exception until it reaches an
 * exception which does not wrap another exception.
 *
 * @see #getSubException(Throwable)
 *
 * @param e The exception to access.
 */
  public static final Throwable getInnerException(Throwable e) {
    // Stops at the first exception whose accessor yields null, so an exception wrapping nothing is
    // returned itself.
    do {
      Throwable inner = e;
      e = getSubException(e);
      if (e == null)
        return inner;
    } while (true);
  }

/******************************************************************************
 * Provides a standard method for reporting exceptions that have not been
 * handled.
 *
 * @param e The exception to report.
 * @param headLine The line to print before the stack trace, or
 * <code>null</code> to use the exception's string form.
 */
  public static final void report(Throwable e, String headLine) {
    Date now = new Date();

    // toString gives the class name followed by the message, if there is one.
    if (headLine == null) {
      headLine = e.toString();
    }
    // SimpleDateFormat is not thread-safe, so concurrent reports take turns.
    synchronized (logDateFormat) {
      System.err.println(logDateFormat.format(now)+" - "+headLine);
    }

    e.printStackTrace(System.err);
    // Walks the whole chain one level per pass, printing each wrapped exception with a SUB prefix
    // and its own trace.
    while ((e = getSubException(e)) != null) {
      System.err.println("\tSUB "+e);
      e.printStackTrace(System.err);
    }
  }

/******************************************************************************
 * Provides a standard method for reporting exceptions that have not been
 * handled.
 *
 * @param e The exception to report.
 */
  public static final void report(Throwable e) {
    report(e, null);
  }
}
