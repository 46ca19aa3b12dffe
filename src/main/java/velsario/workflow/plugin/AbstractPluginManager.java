package velsario.workflow.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;

import make.util.ValueSortedMap;
import make.xml.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This is the core implementation of the plugin manager. To load the list
 * of available plug-ins, an implementation is required that either loads
 * one plugin at a time, or all plugins in one go.
 */
public abstract class AbstractPluginManager implements PluginManager, Comparator {

    /**
     * The base URL against which the server requests are resolved.
     */
    protected URL base;

    /**
     * The owner.
     */
    protected String owner;

    /**
     * The vendor.
     */
    protected String vendor;

    /**
     * The realm.
     */
    protected String realm;

    /**
     * The document base.
     */
    protected URL docbase;

    /**
     * The cache of known plug-ins.
     */
    protected Map plugins = new HashMap();

    /**
     * Creates a new plug-in manager. A <em>plug-in manager</em> reads and
     * manages one or more plug-ins at a time.
     *
     * @param base the base URL against which the server requests are
     *             resolved.
     * @param docbase the base URL used to load images; if <code>null</code>,
     *                the root of the server of <code>base</code> is used.
     * @param realm default realm for this manager.
     * @param vendor default vendor for this manager.
     * @param owner default owner for this manager.
     * @throws MalformedURLException if the document base cannot be built.
     */
    public AbstractPluginManager(URL base, URL docbase, String realm,
                                 String vendor, String owner)
            throws MalformedURLException {
        this.base = base;

        if (docbase == null) {
            String protocol = base.getProtocol();
            String host = base.getHost();
            int port = base.getPort();

            this.docbase = new URL(protocol, host, port, "/");
        } else {
            this.docbase = docbase;
        }

        this.realm = realm;
        this.vendor = vendor;
        this.owner = owner;
    }

    /**
     * Returns the name of the owner of these plug-ins.
     *
     * @return the owner name.
     */
    public String getOwner() {
        return owner;
    }


    /**
     * Returns the vendor of these plug-ins.
     *
     * @return the vendor name.
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Returns the realm of this workflow.
     *
     * @return the realm name.
     */
    public String getRealm() {
        return realm;
    }

    /**
     * Loads a plug-in in XML format from the specified reader.
     *
     * @param reader the reader.
     * @param icon the icon for the plug-in.
     * @return the plug-in, or <code>null</code> if the document is empty.
     * @throws IOException if a read error occurred.
     * @throws SAXException if the XML file contains no valid XML code.
     */
    protected Plugin readPlugin(Reader reader, Icon icon)
            throws IOException, SAXException {
        // A null document, or one without a root element, yields null. The reload loops treat null
        // as "remove this plug-in from the cache".
        Document document = DOMUtil.parse(reader);
        if (document == null) {
            return null;
        }

        Element element = document.getDocumentElement();
        return element == null ? null : new Plugin(this, element, icon);
    }

    /**
     * @inheritDoc
     */
    public abstract void reload() throws IOException;

    /**
     * @inheritDoc
     */
    public Plugin getPlugin(String name) {
        return (Plugin) plugins.get(name);
    }

    /**
     * @inheritDoc
     */
    public Collection getPlugins() {
        return plugins.values();
    }

    /**
     * @inheritDoc
     */
    public Object getList(String plugin, String name, Locale locale) throws IOException {
        // The request carries this manager's owner, vendor and realm, so lists are fetched for the
        // same scope as the plug-ins.
        URL url = new URL(base, "workflow_modinfo.pl?page=sublist&name="
                + plugin + "&list=" + name + "&owner=" + owner
                + "&vendor=" + vendor + "&realm=" + realm);

        URLConnection conn = url.openConnection();

        InputStream inputStream = conn.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        try {
            // Only a match after the first character counts. For example, "text/map" is read as a map;
            // any other type is read as a plain list.
            boolean isMap = conn.getContentType().indexOf("map") > 0;
            String line;

            /*
             * Load a map; each line holds a key and a value separated by a tab.
             * Entries are sorted by this manager's comparator.
             */
            if (isMap) {
                // This manager is passed as comparator, so compare() receives the String values put
                // below.
                final Map map = new ValueSortedMap(this);
                while ((line = reader.readLine()) != null) {
                    // Only the first tab splits. "a\tb\tc" gives key "a" and value "b\tc". Lines
                    // without a tab are reported and skipped, so the map may be empty.
                    int pos = line.indexOf('\t');
                    if (pos == -1) {
                        System.err.println("ERROR while parsing map: no tab found\n");
                        continue;
                    }

                    String key = line.substring(0, pos);
                    String value = line.substring(pos + 1);
                    map.put(key, value);
                }

                return map;
            }

            /*
             * Load a list; trailing and preceding whitespace characters are
             * stripped. Empty lines are skipped.
             */
            final List list = new LinkedList();
            while ((line = reader.readLine()) != null) {
                String value = line.trim();
                if (value.length() > 0) {
                    list.add(value);
                }
            }

            return list;
        } finally {
            reader.close();
        }
    }

    /**
     * Compares two strings character by character. Both parameters must be
     * strings.
     *
     * @param o1 the first string.
     * @param o2 the second string.
     * @return a negative, zero or positive integer.
     */
    public int compare(Object o1, Object o2) {
        // Both arguments must be non-null Strings. Anything else throws ClassCastException or
        // NullPointerException.
        String s1 = (String) o1;
        String s2 = (String) o2;
        int l1 = s1.length();
        int l2 = s2.length();

        // Compares raw UTF-16 char values with no locale rules, and returns only -1, 0 or 1. When
        // one string is a prefix of the other, the longer sorts after, so "ab" > "a".
        for (int i=0; i < l1; i++) {
            if (i >= l2) {
                return 1;
            }

            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);

            if (c1 < c2) {
                return -1;
            }

            if (c1 > c2) {
                return 1;
            }
        }

        if (l1 < l2) {
            return -1;
        }

        return 0;
    }
}
