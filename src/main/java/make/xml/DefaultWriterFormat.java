package make.xml;

import org.w3c.dom.Element;

/**
 * Default implementation of writer format. This writer tries never
 * to change the DOM structure, but instead treats white space
 * equivalent to a single space character.
 *
 */
public class DefaultWriterFormat implements DOMWriterFormat {

  //
  // PUBLIC METHODS
  //

  /** Returns true if content is preformatted. */
  public boolean isPreformatted(Element element) {
    // False makes the writer collapse whitespace and wrap text inside every element.
    return false;
  } // isPreformatted(Element):boolean

  /** Returns true if content is flowing text. */
  public boolean isFlowing(Element element) {
    // False puts each element below the root on its own indented line.
    return false;
  } // isFlowing(Element):boolean

  /** Preserve space within inline elements. */
  public boolean getPreserveInnerSpace(Element element) {
    return true;
  } // getPreserveInnerSpace(Element):boolean

  /** Preserve space around inline blocks. */
  public boolean getPreserveOuterSpace(Element element) {
    return false;
  } // getPreserveOuterSpace(Element):boolean

} // class DefaultWriterFormat
