package make.xml;

import org.w3c.dom.Element;

/**
 * An interface defining how a DOM structure is written to a stream.
 * <p>
 * It lets the DOMWriter decide per element whether spaces are trimmed
 * or not, without altering the DOM nodes.
 */
public interface DOMWriterFormat {

  //
  // DOM WRITER FORMAT INTERFACE
  //

  /**
   * Returns true if the specified element should be treated as
   * preformatted (i.e. handled like <code>pre</code>).
   */
  public boolean isPreformatted(Element element);

  /**
   * Returns true if the specified element should be treated as
   * flowing text (i.e. paragraph or document).
   */
  public boolean isFlowing(Element element);

  /**
   * Get preserve space around an element (applies to the
   * contents of the element).
   */
  public boolean getPreserveInnerSpace(Element element);

  /**
   * Get preserve space around the outside an element (applies
   * to sibling elements).
   */
  public boolean getPreserveOuterSpace(Element element);

} // interface DOMWriterFormat
