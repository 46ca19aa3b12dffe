package make.util;

public abstract class ErrorUtil {
  /*******************************************************************************
   * Formats a user-readable string which briefly but clearly explains an
   * exception.
   */
  public static final String format(Throwable e) {
    // A null or blank message becomes null here, so the class is shown instead, e.g. "{class
    // java.io.IOException}".
    String message = Strings.trim(e.getLocalizedMessage());
    if (message == null) {
      message = "{"+e.getClass().toString()+"}";
    }

    // always display the exception and its stack trace for debugging
    Debug.report(e, message);

    return message;
  }
}
