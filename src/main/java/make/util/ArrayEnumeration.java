package make.util;

import java.util.Enumeration;

/******************************************************************************
 * Wraps access to an array as an Enumeration.
 */
public class ArrayEnumeration implements Enumeration {
  /**
   * The array is held by reference, not copied, so later changes to its elements show through this
   * enumeration.
   */
  protected Object[] array;
  /**
   * Index of the next element to return, from 0 up to array.length.
   */
  protected int pos = 0;

/******************************************************************************
 * Creates a new object wrapper.
 *
 * @param _array  The object array to wrap.
 */
  public ArrayEnumeration(Object[] _array) {
    array = _array;
  }

/******************************************************************************
 * From {@link Enumeration#hasMoreElements()}
 *
 * @return  <code>true</code> if there are more elements, <code>false</code>
 * otherwise.
 *
 * @implements  {@link Enumeration}
 */
  public boolean hasMoreElements() {
    return pos < array.length;
  }

/******************************************************************************
 * From {@link Enumeration#nextElement()}
 *
 * @return  The next element.
 *
 * @implements  {@link Enumeration}
 */
  public Object nextElement() {
    // Returns the element, then advances; past the end this throws ArrayIndexOutOfBoundsException.
    return array[pos++];
  }
}
