package make.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import make.util.Strings;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Prints a DOM tree.
 */
public class DOMWriter {

  //
  // Constants
  //

  public static final int WIDTH = 79;

  /** The default encoding: UTF-8. */
  public static final String DEFAULT_ENCODING = "UTF-8";

  //
  // Data
  //

  /** The print writer. */
  protected PrintWriter out;

  /** The output format. */
  protected DOMWriterFormat format;

  /** Whether a line may be broken before the next printed string. */
  protected boolean spaceAllowed = true;

  /** Is the WDDX workaround enabled? */
  protected boolean wddxWorkaround = false;

  /** Columns remaining on the current line. */
  protected int left = WIDTH;

  /** Current indentation. */
  protected StringBuffer indent = new StringBuffer();

  /** Encoding. */
  protected String encoding = DEFAULT_ENCODING;

  /** Are we preformatted (i.e. no spaces to be trimmed)? */
  protected boolean preformatted = true;

  //
  // Constructors
  //

  /**
   * Constructs a DOM writer with the specified output.
   *
   * @param out The output stream.
   * @param encoding The IANA name of the encoding.
   */
  public DOMWriter(PrintWriter out, String encoding) {
    // The encoding is only written into the XML declaration; this constructor does not apply it to
    // the writer.
    this.out = out;
    this.encoding = encoding;
  } // <init>(PrintWriter,String)

  /**
   * Constructs a DOM writer with the specified output.
   *
   * @param writer The writer.
   * @param encoding The IANA name of the encoding.
   */
  public DOMWriter(Writer writer, String encoding) {
    this(new PrintWriter(writer), encoding);
  } // <init>(Writer,String)

  /**
   * Constructs a DOM writer with the specified output stream.
   *
   * @param stream The output stream.
   * @param encoding The IANA name of the encoding.
   */
  public DOMWriter(OutputStream stream, String encoding)
      throws UnsupportedEncodingException {
    // The same name selects the stream's charset and is written into the declaration, so the two
    // always match.
    this(new OutputStreamWriter(stream, encoding), encoding);
  } // <init>(OutputStream,String)

  //
  // Public methods
  //

  /**
   * Flushes the output.
   */
  public void flush() {
    out.flush();
  } // flush()

  /**
   * Sets the output format.
   */
  public void setFormat(DOMWriterFormat format) {
    this.format = format;
  } // setFormat(DOMWriterFormat)

  /**
   * Sets the WDDX workaround flag. When set, no XML declaration and
   * no line breaks are written, and text is escaped for WDDX.
   */
  public void setWDDXWorkaround(boolean workaround) {
    this.wddxWorkaround = workaround;
  } // setWDDXWorkaround(boolean)

  /**
   * Prints the specified node.
   */
  public void print(Node node) {

    // is there anything to do?
    if (node == null) {
      return;
    }

    // print according to node type
    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE: {
        // Children of a preformatted parent stay inline. The root element is printed while
        // preformatted still holds its initial true, so it never starts on a new line. A null
        // format leaves every element unbroken.
        boolean unbroken =
            (preformatted || format == null || format.isFlowing((Element)node));
        if (!unbroken) {
          println();
        }
        printNoBreak("<");
        printNoBreak(node.getNodeName());

        // gather children
        NodeList children = node.getChildNodes();
        // One spare slot keeps a null after the last child. The loops below stop at that sentinel,
        // and nodes[0] == null means there are no children.
        Node[] nodes = new Node[children.getLength() + 1];
        int count = 0;
        for (int i = 0; i < children.getLength(); i++) {
          Node child = children.item(i);
          nodes[count++] = child;
        }

        // print attributes
        Attr[] attrs = sortAttributes(node.getAttributes());
        for (int j = 0; j < attrs.length; j++) {
          Attr attr = attrs[j];
          String value = Strings.escapeXMLText(attr.getNodeValue());
          print(" " + attr.getNodeName() + "=\"" + value + '"');
        }

        // check for empty element
        if (nodes[0] == null) {
          printNoBreak("/>");
          break;
        }

        // <foo>text</foo> is embedded? The content of a preformatted element always is, since no
        // whitespace may be added inside it.
        boolean keep = (format == null || format.isPreformatted((Element)node));
        boolean embed = keep ||
            (nodes[0].getNodeType() == Node.TEXT_NODE &&
            nodes[1] == null &&
            (left - 4) > nodes[0].getNodeValue().length()+node.getNodeName().length());
        printNoBreak(">");

        // print children
        if (!unbroken) {
          indent.append("  ");
          // A child element breaks its own line, so only other content needs the newline here.
          if (!embed && nodes[0].getNodeType() != Node.ELEMENT_NODE) {
            println();
          }
        }
        // Both flags are restored in finally so a nested element's mode never leaks to its
        // siblings, even when printing throws.
        boolean savePreformatted = preformatted;
        boolean saveSpaceAllowed = spaceAllowed;
        preformatted = keep;
        if (preformatted) {
          spaceAllowed = false;
        }
        try {
          for (int i = 0; nodes[i] != null; i++) {
            print(nodes[i]);
          }
        }
        finally {
          preformatted = savePreformatted;
          spaceAllowed = saveSpaceAllowed;
        }
        if (!unbroken) {
          indent.setLength(indent.length()-2);
          if (!embed) {
            println();
          }
        }

        // print end element, unbroken after preformatted content
        String endTag = "</" + node.getNodeName() + ">";
        if (keep) {
          printNoBreak(endTag);
        }
        else {
          print(endTag);
        }

        break;
      } // case: ELEMENT_NODE

      case Node.ENTITY_REFERENCE_NODE: {
        print("&" + node.getNodeName() + ';');
        break;
      } // case: ENTITY_REFERENCE_NODE

      case Node.CDATA_SECTION_NODE: {
        print("<![CDATA[" + node.getNodeValue() + "]]>");
        break;
      } // case: CDATA_SECTION_NODE

      case Node.TEXT_NODE: {
        StringBuffer chars = new StringBuffer();
        String s = wddxWorkaround ? Strings.escapeWDDXText(node.getNodeValue(), preformatted)
                                  : Strings.escapeXMLText(node.getNodeValue(),  preformatted);
        if (preformatted) {
          print(s);
        }
        else {
          // Whitespace runs collapse to one space, and each word goes out with its trailing space
          // as one string. Line breaks therefore fall only between words: "a  b" prints "a " then
          // "b".
          boolean lastSpace = false;
          spaceAllowed = true;
          char[] cm = s.toCharArray();
          for (int i = 0; i < cm.length; i++) {
            char c = cm[i];
            if (Character.isWhitespace(c)) {
              if (!lastSpace) {
                chars.append(' ');
                print(chars.toString());
                chars.setLength(0);
                lastSpace = true;
              }
            }
            else {
              chars.append(c);
              lastSpace = false;
            }
          } // for
          if (chars.length() > 0) {
            print(chars.toString());
          }
          // The next string may break the line only if this text ended in whitespace.
          spaceAllowed = lastSpace;
        }

        break;
      } // case: TEXT_NODE

      case Node.PROCESSING_INSTRUCTION_NODE: {
        printNoBreak("<?" + node.getNodeName());
        String data = node.getNodeValue();
        if (data != null && data.length() > 0) {
          printNoBreak(" " + data);
        }
        printNoBreak("?>");
        break;
      } // case: PROCESSING_INSTRUCTION_NODE

      case Node.DOCUMENT_NODE: {
        Document document = (Document)node;
        Element root = document.getDocumentElement();
        String rootName = root.getTagName();
        indent.setLength(0);
        if (!wddxWorkaround) {
          out.print("<?xml version=\"1.0\"");
          if (encoding != null) {
            out.print(" encoding=\"" + encoding + "\"");
          }
          // These calls write straight to out and bypass left. println() then adds a blank line
          // and resets left to the full width.
          out.println("?>");
          println();
        }

        NodeList children = document.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
          print(children.item(i));
        }
        println();
        flush();
        // Reset so that a later print starts with wrapping allowed.
        spaceAllowed = true;
        break;
      } // case: DOCUMENT_NODE

      // Comments, document types and other node types are dropped from the output.
      default: {
        break;
      } // case: default

    } // switch

  } // print(Node)

  //
  // PROTECTED METHODS
  //

  /**
   * Prints a string without line wrapping.
   */
  protected void printNoBreak(String s) {
    // left may go negative; the next wrappable print then breaks the line.
    out.print(s);
    left -= s.length();
  } // printNoBreak(String)

  /**
   * Prints a string and handles line wrapping.
   */
  protected void print(String s) {
    // Wrapping happens only before a string, never inside it, so an overlong string still runs
    // past the width.
    if (s.length() > left && spaceAllowed) {
      println();
    }
    printNoBreak(s);
  } // print(String)

  /**
   * Prints a new line and indents for the next line.
   */
  protected void println() {
    // In WDDX mode nothing is written and left is not reset, so no line breaks appear at all.
    if (!wddxWorkaround) {
      out.println();
      out.print(indent.toString());
      left = WIDTH-indent.length();
    }
  } // println()

  /**
   * Sorts the attributes of a node map.
   */
  protected Attr[] sortAttributes(NamedNodeMap attrs) {

    // A null map gives an empty array.
    int len = (attrs != null) ? attrs.getLength() : 0;
    Attr array[] = new Attr[len];
    for (int i = 0; i < len; i++) {
      array[i] = (Attr)attrs.item(i);
    }
    // Selection sort by String.compareTo, which is UTF-16 code unit order, so uppercase names sort
    // before lowercase ones. The output order does not depend on the DOM's attribute order.
    for (int i = 0; i < len-1; i++) {
      String name  = array[i].getNodeName();
      int    index = i;
      for (int j = i+1; j < len; j++) {
        String curName = array[j].getNodeName();
        if (curName.compareTo(name) < 0) {
          name  = curName;
          index = j;
        }
      }
      if (index != i) {
        Attr temp    = array[i];
        array[i]     = array[index];
        array[index] = temp;
      }
    }

    return array;

  } // sortAttributes(NamedNodeMap):Attr[]

} // class DOMWriter
