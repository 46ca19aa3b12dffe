package make.util;

import java.util.Enumeration;

/******************************************************************************
 * This an {@link Enumeration} which is always empty, similar in function to
 * {@link java.util.Collections#EMPTY_SET}.
 */
public class EmptyEnumeration implements Enumeration {
/******************************************************************************
 * From {@link Enumeration#hasMoreElements()}
 *
 * @return  Always <code>false</code>.
 *
 * @implements  {@link Enumeration}
 */
  public boolean hasMoreElements() {
    // Since this is always false, callers that check before each call never reach nextElement.
    return false;
  }

/******************************************************************************
 * From {@link Enumeration#nextElement()}
 *
 * @return  Never returns.
 *
 * @throws InternalError Always.
 *
 * @implements  {@link Enumeration}
 */
  public Object nextElement() {
    // This is an Error, not the usual NoSuchElementException, so catch blocks for Exception will
    // not stop it.
    throw new InternalError("uh-oh, we aren't supposed to be here");
  }
}
