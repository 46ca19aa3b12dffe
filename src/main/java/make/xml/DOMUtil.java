/*
 * Static helpers read, write, create, clone, parse and serialize W3C DOM trees. Child lookups scan
 * only an element's direct children, filtering by node type, qualified tag name, or namespace URI
 * plus local name. The unique-tag finders return the first match, and the string getters build on
 * them by joining the leading run of Text children, normalized unless raw is set. Localized
 * lookups prefer the child whose xml:lang matches a locale's language, and the LocalizedString
 * pair maps xml:lang values to Locale keys and back. Parsing uses two shared namespace-aware
 * factories configured once at class load, and serialization hands a Document to DOMWriter and
 * collects its bytes.
 */
package make.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import make.util.Debug;
import make.util.LocalizedString;
import make.util.Strings;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class DOMUtil
{
    /**
     * Captured once at class load, so later changes to the JVM default locale are not seen here;
     * language holds its language code, for example "en" for en_US.
     */
    public static final Locale locale = Locale.getDefault();
    public static final String language = locale.getLanguage();


    // resolves every entity to empty content
    public static final EntityResolver emptyEntityResolver = new EntityResolver()
    {

        // One shared zero-length buffer; each call wraps it in a fresh stream, so concurrent
        // parses never share read position.
        private byte[] emptyArray = new byte[0];


        // Both identifiers are ignored, so every external entity or DTD the parser asks for reads
        // as empty input.
        public InputSource resolveEntity(String publicId, String systemId)
        {
            return new InputSource(new ByteArrayInputStream(emptyArray));
        }
    };


    /**
     * Shared by every DOM parse and createDocument; each call asks it for a new DocumentBuilder
     * rather than reusing one.
     */
    protected static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    protected static SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

    /**
     * Namespace awareness is what makes getNamespaceURI and getLocalName return real values, which
     * all the NS lookups below compare against.
     */
    static
    {
        documentBuilderFactory.setNamespaceAware(true);
        saxParserFactory.setNamespaceAware(true);
        // keep external entities from being expanded into parsed documents
        try
            {
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
        catch (Exception e)
            {
                // feature not supported by this parser
            }
        // A separate try block, so a feature the DOM factory rejects does not stop the SAX factory
        // from being configured.
        try
            {
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
        catch (Exception e)
            {
                // feature not supported by this parser
            }
    }


    /**
     * Copies in vector order, casting each entry, so the vector must hold only Node objects or a
     * ClassCastException is thrown.
     */
    protected static Node[] toNodeArray(Vector v)
    {
        Node[] ret = new Node[v.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = (Node)v.elementAt(i);
        return ret;
    }


    /**
     * Same as toNodeArray but for elements; callers fill the vector only after an instanceof
     * Element check.
     */
    protected static Element[] toElementArray(Vector v)
    {
        Element[] ret = new Element[v.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = (Element)v.elementAt(i);
        return ret;
    }


    /**
     * Only direct children in document order are returned, never deeper descendants; text and
     * comments are skipped. A null element gives null, while an element without element children
     * gives an empty array.
     */
    public static Element[] getChildElements(Element e)
    {
        if (e == null)
            return null;
        NodeList nl = e.getChildNodes();
        int size = nl.getLength();
        Vector vec = new Vector(size);
        for (int i = 0; i < size; i++)
            {
                Node n = nl.item(i);
                if (n instanceof Element)
                    vec.addElement(n);
            }
        return toElementArray(vec);
    }


    /**
     * The uri must be non-null since it is the receiver of equals; children in no namespace report
     * a null URI and never match.
     */
    public static Element[] getChildElementsNS(Element e, String uri)
    {
        if (e == null)
            return null;
        NodeList nl = e.getChildNodes();
        int size = nl.getLength();
        Vector vec = new Vector(size);
        for (int i = 0; i < size; i++)
            {
                Node n = nl.item(i);
                if (n instanceof Element && uri.equals(n.getNamespaceURI()))
                    vec.addElement(n);
            }
        return toElementArray(vec);
    }


    /**
     * Matches on getNodeName, the qualified name, so a prefixed child such as "x:item" does not
     * match "item".
     */
    public static Element[] getChildElements(Element e, String name)
    {
        if (e == null)
            return null;
        NodeList nl = e.getChildNodes();
        int size = nl.getLength();
        Vector vec = new Vector(size);
        for (int i = 0; i < size; i++)
            {
                Node n = nl.item(i);
                if (n instanceof Element && name.equals(n.getNodeName()))
                    vec.addElement(n);
            }
        return toElementArray(vec);
    }


    /**
     * Both namespace URI and local name must match, so the prefix used in the source document does
     * not matter.
     */
    public static Element[] getChildElementsNS(Element e, String uri, String local)
    {
        if (e == null)
            return null;
        NodeList nl = e.getChildNodes();
        int size = nl.getLength();
        Vector vec = new Vector(size);
        for (int i = 0; i < size; i++)
            {
                Node n = nl.item(i);
                if (n instanceof Element && uri.equals(n.getNamespaceURI()) && local.equals(n.getLocalName()))
                    vec.addElement(n);
            }
        return toElementArray(vec);
    }


    /**
     * DOM getAttribute returns an empty string for a missing attribute, so an attrValue of "" also
     * matches children that lack the attribute. Null when nothing matches.
     */
    public static Element getChildElementByAttribute(Element e, String name, String attrName, String attrValue)
    {
        Element[] ea = getChildElements(e, name);
        for (int i = 0; i < ea.length; i++)
            if (ea[i].getAttribute(attrName).equals(attrValue))
                return ea[i];

        return null;
    }


    /**
     * False for a null element as well as for one without any child of that name.
     */
    public static boolean childTagExists(Element e, String name)
    {
        return e != null && getChildElements(e, name).length > 0;
    }


    /**
     * Returns the first matching direct child and stops scanning, so later same-named siblings are
     * ignored; null when none exists.
     */
    public static Element getUniqueTag(Element e, String name)
    {
        if (e == null)
            return null;
        NodeList nl = e.getChildNodes();
        int size = nl.getLength();
        for (int i = 0; i < size; i++)
            {
                Node n = nl.item(i);
                if (n instanceof Element && name.equals(n.getNodeName()))
                    return (Element)n;
            }
        return null;
    }


    /**
     * Namespace form of getUniqueTag with the same first-match rule.
     */
    public static Element getUniqueTagNS(Element e, String uri, String local)
    {
        if (e == null)
            return null;
        NodeList nl = e.getChildNodes();
        int size = nl.getLength();
        for (int i = 0; i < size; i++)
            {
                Node n = nl.item(i);
                if (n instanceof Element && uri.equals(n.getNamespaceURI()) && local.equals(n.getLocalName()))
                    return (Element)n;
            }
        return null;
    }


    /**
     * Get-or-create: an existing first match is reused, otherwise a new element without a
     * namespace is created in the owner document and appended as the last child.
     */
    public static Element createUniqueTag(Element e, String name)
    {
        if (e == null)
            return null;
        Element ret = getUniqueTag(e, name);
        if (ret != null)
            return ret;
        ret = e.getOwnerDocument().createElement(name);
        e.appendChild(ret);
        return ret;
    }


    /**
     * Walks slash-separated segments, creating each missing level with createUniqueTag. Example:
     * path "a/./b" on an empty root yields root/a/b, since "." stays on the current element.
     * Segments for which Strings.trim yields null are skipped, and a null path returns e itself.
     */
    public static Element createDeepUniqueTag(Element e, String path)
    {
        if (e == null)
            return null;
        if (path == null)
            return e;
        StringTokenizer st = new StringTokenizer(path, "/");
        while (e != null && st.hasMoreTokens())
            {
                String name = Strings.trim(st.nextToken());
                if (name == null)
                    continue;
                if (name.equals("."))
                    continue;
                e = createUniqueTag(e, name);
            }
        return e;
    }


    /**
     * Joins only the Text nodes at the start of the child list. For <x>ab<b/>cd</x> the result is
     * "ab". CDATA sections count because they extend Text. An element with no children, or whose
     * first child is not text, gives null rather than an empty string. Unless raw is set, the
     * result goes through Strings.normalize.
     */
    public static String getElementString(Element e, boolean raw)
    {
        if (e == null)
            return null;
        Node n = e.getFirstChild();
        if (n != null && n instanceof Text)
            {
                String ret = ((Text)n).getData();
                n = n.getNextSibling();
                while (n instanceof Text)
                    {
                        ret += ((Text)n).getData();
                        n = n.getNextSibling();
                    }
                if (!raw)
                    ret = Strings.normalize(ret);
                return ret;
            }
        return null;
    }


    /**
     * Null when there is no such child or when that child has no leading text.
     */
    public static String getElementString(Element e, String name, boolean raw)
    {
        return getElementString(getUniqueTag(e, name), raw);
    }


    public static String getElementStringNS(Element e, String uri, String local, boolean raw)
    {
        return getElementString(getUniqueTagNS(e, uri, local), raw);
    }


    /**
     * Child element text wins over a same-named attribute: for <e x="1"><x>2</x></e> the result is
     * "2". The attribute is read only when the child is missing or empty, so e must be non-null.
     */
    public static String getElementParameter(Element e, String name, boolean raw)
    {
        String ret = getElementString(e, name, raw);
        if (ret != null)
            return ret;
        return Strings.trim(e.getAttribute(name));
    }


    /**
     * Namespace form of getElementParameter with the same child-first, attribute-second order.
     */
    public static String getElementParameterNS(Element e, String uri, String local, boolean raw)
    {
        String ret = getElementStringNS(e, uri, local, raw);
        if (ret != null)
            return ret;
        return Strings.trim(e.getAttributeNS(uri, local));
    }


    /**
     * Convenience forms below always pass raw as false, so results are normalized.
     */
    public static String getElementString(Element e)
    {
        return getElementString(e, false);
    }


    public static String getElementString(Element e, String name)
    {
        return getElementString(e, name, false);
    }


    public static String getElementStringNS(Element e, String uri, String name)
    {
        return getElementStringNS(e, uri, name, false);
    }


    /**
     * Matches on language only, so a child tagged "de" is chosen for locale de_CH. When no child
     * matches, the first same-named child is the fallback, and null comes back only if there is no
     * such child at all.
     */
    public static Element getLocalizedUniqueTag(Element e, String name, Locale locale)
    {
        Element[] elems = getChildElements(e, name);
        if (elems == null || elems.length == 0)
            return null;
        String lang = locale.getLanguage();
        for (int i = 0; i < elems.length; i++)
            if (lang.equals(elems[i].getAttribute("xml:lang")))
                return elems[i];
        return elems[0];
    }


    /**
     * Same selection rule as getLocalizedUniqueTag but over namespace-matched children; xml:lang
     * is still read by its qualified name.
     */
    public static Element getLocalizedUniqueTagNS(Element e, String uri, String local, Locale locale)
    {
        Element[] elems = getChildElementsNS(e, uri, local);
        if (elems == null || elems.length == 0)
            return null;
        String lang = locale.getLanguage();
        for (int i = 0; i < elems.length; i++)
            if (lang.equals(elems[i].getAttribute("xml:lang")))
                return elems[i];
        return elems[0];
    }


    public static String getLocalizedElementString(Element e, String name, Locale locale, boolean raw)
    {
        return getElementString(getLocalizedUniqueTag(e, name, locale), raw);
    }


    public static String getLocalizedElementStringNS(Element e, String uri, String local, Locale locale, boolean raw)
    {
        return getElementString(getLocalizedUniqueTagNS(e, uri, local, locale), raw);
    }


    /**
     * Falls back to the trimmed namespaced attribute only when no localized child element yields
     * text.
     */
    public static String getLocalizedElementParameterNS(Element e, String uri, String local, Locale locale, boolean raw)
    {
        String ret = getLocalizedElementStringNS(e, uri, local, locale, raw);
        if (ret != null)
            return ret;
        return Strings.trim(e.getAttributeNS(uri, local));
    }


    /**
     * Builds a Locale-keyed map from every same-named child that has leading text. An xml:lang of
     * "de_CH_POSIX" becomes language de, country CH, variant POSIX, and "en" becomes language en
     * alone. Untagged children are keyed under null, which setLocalizedElementString writes back
     * without xml:lang.
     */
    public static LocalizedString getLocalizedElementString(Element e, String name, boolean raw)
    {
        Element[] elems = getChildElements(e, name);
        Map map = new HashMap(elems.length);
        for (int i = 0; i < elems.length; i++)
            {
                String s = getElementString(elems[i], raw);
                if (s == null)
                    continue;
                String lang = Strings.trim(elems[i].getAttribute("xml:lang"));
                Locale loc;
                if (lang != null)
                    {
                        String language;
                        String country = "";
                        String variant = "";
                        // Splits on at most two underscores; everything after the second one,
                        // underscores included, becomes the variant.
                        int j = lang.indexOf('_');
                        if (j < 0)
                            {
                                language = lang;
                            }
                        else
                            {
                                language = lang.substring(0, j);
                                int k = lang.indexOf('_', j + 1);
                                if (k >= 0)
                                    {
                                        country = lang.substring(j + 1, k);
                                        variant = lang.substring(k + 1);
                                    }
                                else
                                    {
                                        country = lang.substring(j + 1);
                                    }
                            }
                        loc = new Locale(language, country, variant);
                    }
                else
                    {
                        loc = null;
                    }
                // A later child with the same locale replaces the earlier one, because the map
                // keeps one value per key.
                map.put(loc, s);
            }
        return LocalizedString.load(map);
    }


    /**
     * All existing same-named children are removed first, so a null LocalizedString simply clears
     * them. Remaining entries are then appended in the order loc.locales() returns them.
     */
    public static void setLocalizedElementString(Element e, String name, LocalizedString loc)
    {
        Element[] elems = getChildElements(e, name);
        for (int i = 0; i < elems.length; i++)
            e.removeChild(elems[i]);
        if (loc == null)
            return;
        Document doc = e.getOwnerDocument();
        // The null-locale entry, if any, is written first and without xml:lang. The reader keys
        // untagged elements under null, so this entry round-trips.
        String str = loc.locales().contains(null) ? loc.get(null) : null;
        if (str != null)
            {
                Element elem = doc.createElement(name);
                elem.appendChild(doc.createTextNode(str));
                e.appendChild(elem);
            }
        Iterator i = loc.locales().iterator();
        while (i.hasNext())
            {
                Locale locale = (Locale)i.next();
                if (locale == null)
                    continue;
                str = loc.get(locale);
                Element elem = doc.createElement(name);
                // Locale.toString produces forms such as "de_CH", which the reader above splits
                // back on underscores into the same Locale.
                elem.setAttribute("xml:lang", locale.toString());
                elem.appendChild(doc.createTextNode(str));
                e.appendChild(elem);
            }
    }


    /**
     * Depth-first concatenation of all descendant text. A null node or a non-text leaf, such as an
     * empty element or a comment, contributes a single space. For <a>x<b/>y</a> the result is "x
     * y".
     */
    public static String getNodeText(Node node)
    {
        if (node == null)
            return " ";
        if (node instanceof Text)
            return node.getNodeValue();
        if (node.hasChildNodes())
            {
                StringBuffer sb = new StringBuffer();
                NodeList list = node.getChildNodes();
                for (int i = 0; i < list.getLength(); i++)
                    sb.append(getNodeText(list.item(i)));
                return sb.toString();
            }
        return " ";
    }


    public static String getDeepString(Element e, String path)
    {
        if (e == null || path == null)
            return null;
        StringTokenizer st = new StringTokenizer(path, "/");
        while (e != null && st.hasMoreTokens())
            {
                String name = Strings.trim(st.nextToken());
                if (name == null)
                    continue;
                if (name.equals("."))
                    continue;
                if (name.startsWith("@"))
                    return Strings.trim(e.getAttribute(name.substring(1)));
                e = getUniqueTag(e, name);
            }
        return getElementString(e);
    }


    /**
     * Value is trimmed once before walking, so attribute and text targets get the same treatment.
     * Missing elements are created and appended along the way. An "@" segment sets or removes that
     * attribute and returns immediately. Otherwise the final element's content is replaced, and a
     * null value leaves it empty. Each node on the path must be an Element because of the casts.
     */
    public static void setDeepString(Node n, String path, String value)
    {
        value = Strings.trim(value);
        StringTokenizer st = new StringTokenizer(path, "/");
        while (st.hasMoreTokens())
            {
                String name = Strings.trim(st.nextToken());
                if (name == null ||name.equals("."))
                    continue;
                if (name.startsWith("@"))
                    {
                        name = name.substring(1);
                        if (value == null)
                            ((Element)n).removeAttribute(name);
                        else
                            ((Element)n).setAttribute(name, value);
                        return;
                    }
                Node child = getUniqueTag((Element)n, name);
                if (child == null)
                    {
                        child = n.getOwnerDocument().createElement(name);
                        n.appendChild(child);
                    }
                n = child;
            }
        setElementString((Element)n, value);
    }


    /**
     * Removes every child, last first, then adds at most one text node; a null value leaves the
     * element empty.
     */
    public static void setElementString(Element e, String value)
    {
        while (e.hasChildNodes())
            e.removeChild(e.getLastChild());
        if (value != null)
            e.appendChild(e.getOwnerDocument().createTextNode(value));
    }


    public static void removeElements(Element e, String name)
    {
        Element[] elems = getChildElements(e, name);
        for (int i = 0; i < elems.length; i++)
            e.removeChild(elems[i]);
    }


    /**
     * A null value removes every same-named child; otherwise only the first one is reused or
     * created and its content replaced.
     */
    public static void setElementString(Element e, String name, String value)
    {
        if (value == null)
            removeElements(e, name);
        else
            setElementString(createUniqueTag(e, name), value);
    }


    /**
     * True only for text that equals "yes" after normalization; a missing element or any other
     * text gives false. createBooleanElement writes the matching "yes" or "no".
     */
    public static boolean getElementBoolean(Element e)
    {
        return "yes".equals(getElementString(e));
    }


    public static boolean getElementBoolean(Element e, String name)
    {
        return getElementBoolean(getUniqueTag(e, name));
    }


    /**
     * Drains the iterator to its end, so a later nextNode on it returns null.
     */
    public static Node[] iteratorToArray(NodeIterator iterator)
    {
        Vector v = new Vector();
        Node n;
        while ((n = iterator.nextNode()) != null)
            v.addElement(n);
        return (Node[])v.toArray(new Node[0]);
    }


    public static void appendIterator(Vector v, NodeIterator iterator)
    {
        Node n;
        while ((n = iterator.nextNode()) != null)
            v.addElement(n);
    }


    /**
     * A configuration failure is reported and rethrown as InternalError, so callers need no
     * checked exception here.
     */
    public static Document createDocument()
    {
        try
            {
                return documentBuilderFactory.newDocumentBuilder().newDocument();
            }
        catch (ParserConfigurationException e)
            {
                Debug.report(e);
                throw new InternalError(e.toString());
            }
    }


    /**
     * The new element, in no namespace, becomes the document element; it is the only child, so
     * call this once per document.
     */
    public static Element createDocument(String tag)
    {
        Document doc = createDocument();
        Element ret = doc.createElement(tag);
        doc.appendChild(ret);
        return ret;
    }


    /**
     * Rebuilds a node inside doc by creating a fresh node of the same kind, so the copy belongs to
     * doc and can be appended there. Only attribute, comment, document, element, entity reference
     * and text nodes are handled; any other type, CDATA included, raises IllegalArgumentException.
     * For a document node, doc must be null and a new document is created and used for the
     * children.
     */
    public static Node cloneNode(Document doc, Node n, boolean deep)
    {
        Node ret;
        switch (n.getNodeType())
            {
            case Node.ATTRIBUTE_NODE:
                // Created empty; its value arrives as child text when children are cloned with
                // deep set.
                ret = doc.createAttribute(n.getNodeName());
                break;
            case Node.COMMENT_NODE:
                ret = doc.createComment(n.getNodeValue());
                break;
            case Node.DOCUMENT_NODE:
                if (doc != null)
                    throw new InternalError("doc must be null for Document");
                ret = doc = createDocument();
                break;
            case Node.ELEMENT_NODE:
                {
                    Element e = (Element)n;
                    ret = doc.createElement(e.getTagName());
                    NamedNodeMap list = e.getAttributes();
                    int l = list.getLength();
                    for (int i = 0; i < l; i++)
                        // an attribute's value is its child text, copied even when deep is false
                        ((Element)ret).setAttributeNode((Attr)cloneNode(doc, list.item(i), true));
                }
                break;
            case Node.ENTITY_REFERENCE_NODE:
                ret = doc.createEntityReference(n.getNodeName());
                break;
            case Node.TEXT_NODE:
                ret = doc.createTextNode(n.getNodeValue());
                break;
            default:
                throw new IllegalArgumentException("unknown node: " + n);
            }
        // Children are always cloned with deep set, so deep only decides whether the top level is
        // descended at all.
        if (deep)
            {
                NodeList l = n.getChildNodes();
                int s = l.getLength();
                for (int i = 0; i < s; i++)
                    ret.appendChild(cloneNode(doc, l.item(i), true));
            }
        return ret;
    }


    /**
     * A null value yields an empty element with no text child.
     */
    public static Element createStringElement(Document doc, String name, String value)
    {
        Element e = doc.createElement(name);
        if (value != null)
            e.appendChild(doc.createTextNode(value));
        return e;
    }


    public static Element createBooleanElement(Document doc, String name, boolean value)
    {
        return createStringElement(doc, name, value ? "yes" : "no");
    }


    /**
     * Each call takes a new DocumentBuilder from the shared factory. A configuration failure is
     * reported and wrapped in SAXException, so callers handle only IOException and SAXException.
     */
    public static Document parse(InputSource source) throws IOException, SAXException
    {
        try
            {
                return documentBuilderFactory.newDocumentBuilder().parse(source);
            }
        catch (ParserConfigurationException e)
            {
                Debug.report(e);
                throw new SAXException(e);
            }
    }


    public static Document parse(Reader r) throws IOException, SAXException
    {
        return parse(new InputSource(r));
    }


    /**
     * Decoding is done by InputStreamReader using the named charset, so the encoding in the XML
     * declaration is not used to decode. An unknown name fails with UnsupportedEncodingException,
     * an IOException.
     */
    public static Document parse(InputStream in, String encoding) throws IOException, SAXException
    {
        return parse(new InputStreamReader(in, encoding));
    }


    /**
     * With a bare byte stream the parser works out the encoding itself from the content.
     */
    public static Document parse(InputStream in) throws IOException, SAXException
    {
        return parse(new InputSource(in));
    }


    public static Document parse(byte[] data, String encoding) throws IOException, SAXException
    {
        return parse(new ByteArrayInputStream(data), encoding);
    }


    /**
     * try-with-resources closes the file stream whether parsing succeeds or throws.
     */
    public static Document parse(File file, String encoding) throws IOException, SAXException
    {
        try (FileInputStream in = new FileInputStream(file))
            {
                return parse(in, encoding);
            }
    }


    /**
     * Streams SAX events to handler instead of building a tree. A new XMLReader is created from
     * the shared SAX factory on each call.
     */
    public static void parse(InputSource source, ContentHandler handler) throws IOException, SAXException
    {
        try
            {
                XMLReader parser = saxParserFactory.newSAXParser().getXMLReader();
                parser.setContentHandler(handler);
                parser.parse(source);
            }
        catch (ParserConfigurationException e)
            {
                Debug.report(e);
                throw new SAXException(e);
            }
    }


    public static void parse(Reader r, ContentHandler handler) throws IOException, SAXException
    {
        parse(new InputSource(r), handler);
    }


    public static void parse(InputStream in, String encoding, ContentHandler handler) throws IOException, SAXException
    {
        parse(new InputStreamReader(in, encoding), handler);
    }


    public static void parse(InputStream in, ContentHandler handler) throws IOException, SAXException
    {
        parse(new InputSource(in), handler);
    }


    /**
     * The resolver is optional. If the builder refuses it, the error is swallowed and parsing goes
     * on with default entity resolution. Passing emptyEntityResolver makes every external entity
     * read as empty.
     */
    public static Document parse(InputSource source, EntityResolver entityResolver) throws IOException, SAXException
    {
        try
            {
                DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
                if (entityResolver != null)
                    try
                        {
                            builder.setEntityResolver(entityResolver);
                        }
                    catch (Throwable t)
                        {
                        }
                return builder.parse(source);
            }
        catch (ParserConfigurationException e)
            {
                Debug.report(e);
                throw new SAXException(e);
            }
    }


    public static Document parse(Reader r, EntityResolver entityResolver) throws IOException, SAXException
    {
        return parse(new InputSource(r), entityResolver);
    }


    public static Document parse(InputStream in, String encoding, EntityResolver entityResolver) throws IOException, SAXException
    {
        return parse(new InputStreamReader(in, encoding), entityResolver);
    }


    public static Document parse(InputStream in, EntityResolver entityResolver) throws IOException, SAXException
    {
        return parse(new InputSource(in), entityResolver);
    }


    public static Document parse(byte[] data, String encoding, EntityResolver entityResolver) throws IOException, SAXException
    {
        return parse(new ByteArrayInputStream(data), encoding, entityResolver);
    }


    /**
     * Serialization happens in memory; an IOException from DOMWriter is reported and turned into a
     * null result instead of being thrown.
     */
    public static byte[] toByteArray(Document document, String xmlEncoding)
    {
        try
            {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                new DOMWriter(bo, xmlEncoding).print(document);
                return bo.toByteArray();
            }
        catch (IOException e)
            {
                Debug.report(e);
                return null;
            }
    }


    /**
     * The workaround flag is set on the writer before print, so it affects the entire output.
     */
    public static byte[] toByteArray(Document document, String xmlEncoding, boolean wddxWorkaround)
    {
        try
            {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DOMWriter writer = new DOMWriter(bo, xmlEncoding);
                writer.setWDDXWorkaround(wddxWorkaround);
                writer.print(document);
                return bo.toByteArray();
            }
        catch (IOException e)
            {
                Debug.report(e);
                return null;
            }
    }


    /**
     * The format is applied before printing; the overload below takes the same arguments in a
     * different order and does the same steps.
     */
    public static byte[] toByteArray(Document document, String xmlEncoding, DOMWriterFormat format)
    {
        try
            {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DOMWriter writer = new DOMWriter(bo, xmlEncoding);
                writer.setFormat(format);
                writer.print(document);
                return bo.toByteArray();
            }
        catch (IOException e)
            {
                Debug.report(e);
                return null;
            }
    }


    public static byte[] toByteArray(Document document, DOMWriterFormat format, String xmlEncoding)
    {
        try
            {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DOMWriter writer = new DOMWriter(bo, xmlEncoding);
                writer.setFormat(format);
                writer.print(document);
                return bo.toByteArray();
            }
        catch (IOException e)
            {
                Debug.report(e);
                return null;
            }
    }
}
