package velsario.workflow.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;

import make.util.Debug;
import make.util.LocalizedString;
import make.util.Strings;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

/**
 * The Plugin class denotes a single workflow plugin. A plugin has a name,
 * a label, an optional icon and a number of input and output connectors.
 */
public class Plugin {

    /**
     * The parent plugin manager.
     */
    protected PluginManager pluginManager;

    /**
     * The name of the plugin.
     */
    protected String name;

    /**
     * The label.
     */
    protected LocalizedString label;

    /**
     * The description.
     */
    protected LocalizedString description;

    /**
     * The horizontal size of the plugin icon between 1 (minimal) to 8
     * (maximal), with a default of 1.
     */
    protected int width = 1;

    /**
     * The vertical size of the plugin between 1 (minimal) to 8
     * (maximal), with a default of 1.
     */
    protected int height = 1;

    /**
     * The icon.
     */
    protected Icon icon;

    /**
     * All connectors of this plugin.
     */
    protected Map connectors = new HashMap();

    /**
     * The dialog.
     */
    protected Element dialog;

    /**
     * Loaded lists cache.
     */
    protected Map lists;

    /**
     * Creates a new plugin from the specified XML element.
     *
     * @param pluginManager the parent plugin manager.
     * @param element the element.
     * @param icon the icon for this plugin.
     */
    public Plugin(PluginManager pluginManager, Element element, Icon icon) {
        this.pluginManager = pluginManager;
        this.icon = icon;

        name = element.getAttribute("name");

        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("no name specified");
        }

        // The label and description come from the header element. The label falls back to the
        // plug-in name.
        Element child = DOMUtil.getUniqueTag(element, "header");
        label = DOMUtil.getLocalizedElementString(child, "label", false);

        if (label == null) {
            label = new LocalizedString(name);
        }

        description = DOMUtil.getLocalizedElementString(child, "description", true);

        // The size is read only when a view element exists.
        child = DOMUtil.getUniqueTag(element, "view");
        if (child != null) {
            child = DOMUtil.getUniqueTag(child, "size");
            if (child != null) {

                String width = DOMUtil.getElementString(child, "width");
                if (width != null) {
                    // A non-numeric width throws NumberFormatException out of the constructor.
                    // Values are clamped to 1..8, so 12 becomes 8 and 0 becomes 1.
                    this.width = Integer.parseInt(width);
                }
                if (this.width < 1) {
                    this.width = 1;
                }
                if (this.width > 8) {
                    this.width = 8;
                }

                String height = DOMUtil.getElementString(child, "height");
                if (height != null) {
                    // The same rules apply as for width: non-numeric values throw, and the result
                    // is clamped to 1..8.
                    this.height = Integer.parseInt(height);
                }
                if (this.height < 1) {
                    this.height = 1;
                }
                if (this.height > 8) {
                    this.height = 8;
                }
            }
        }

        Element[] children = DOMUtil.getChildElements(
            DOMUtil.getUniqueTag(element, "connectors"));

        // Each connector must be put into the map before the next one is built, because the
        // Connector constructor checks this map to rename duplicates. Keys are the possibly
        // renamed names.
        for (int i=0; i < children.length; i++) {
            Connector connector = new Connector(this, children[i]);
            connectors.put(connector.getName(), connector);
        }

        dialog = DOMUtil.getUniqueTag(element, "dialog");
        Element lists = DOMUtil.getUniqueTag(element, "lists");

        if (lists != null) {
            children = DOMUtil.getChildElements(lists);

            if (children.length > 0) {
                // The lists map is created only when there are list definitions. Otherwise it
                // stays null until getList caches a server result.
                this.lists = new HashMap(children.length);

                for (int i=0; i < children.length; i++) {
                    Object list = loadList(children[i]);

                    if (list != null) {
                        // Lists are keyed by their name attribute. Definitions that loadList
                        // rejects are skipped, so getList will ask the server for them.
                        this.lists.put(children[i].getAttribute("name"), list);
                    }
                }
            }
        }
    }

    /**
     * Builds a map from the content of an XML fragment.
     *
     * @param element the element.
     * @return a map containing the specified items.
     */
    protected Map toMap(Element element) {

        // Two formats are accepted: "key" children, or otherwise "map-item" children. A "source"
        // child element supplies the key, with "dest" as the value. Without it, the key is the
        // trimmed source attribute and the value is the element text.
        Element[] children = DOMUtil.getChildElements(element, "key");
        if (children.length == 0) {
            children = DOMUtil.getChildElements(element, "map-item");
        }

        Map map = new HashMap(children.length);

        for (int i=0; i < children.length; i++) {
            Element child = children[i];
            String key = DOMUtil.getElementString(child, "source");
            String val;

            if (key == null) {
                key = Strings.trim(child.getAttribute("source"));
                val = DOMUtil.getElementString(child);
            } else {
                val = DOMUtil.getElementString(child, "dest");
            }

            // With duplicate keys, the last item wins.
            map.put(key, val);
        }

        return map;
    }

    /**
     * Builds a list from the content of an XML fragment.
     *
     * @param element the element.
     * @return a list containing the specified items.
     */
    protected List toList(Element element) {
        // Every child element counts, whatever its tag, and order is kept.
        Element[] children = DOMUtil.getChildElements(element);
        List list = new ArrayList(children.length);

        for (int i=0; i < children.length; i++) {
            list.add(DOMUtil.getElementString(children[i]));
        }

        return list;
    }

    /**
     * Loads a list from the specified XML fragment.
     *
     * @param element a &quot;map&quot; or &quot;list&quot; element.
     * @return the list as either <code>Map</code> or <code>List</code>.
     *         <code>null</code> on an error.
     */
    protected Object loadList(Element element) {
        String type = element.getTagName();

        if (type.equals("map")) {
            return toMap(element);
        }

        if (type.equals("list")) {
            return toList(element);
        }

        System.err.println("ERROR: unknown list type " + type);
        return null;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("[Plugin name=")
              .append(name)
              .append(" label=")
              .append(label)
              .append(" width=")
              .append(width)
              .append(" height=")
              .append(height)
              .append("]");

        return buffer.toString();
    }

    /**
     * Returns the name of this plugin.
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the label of this plugin.
     *
     */
    public LocalizedString getLabel() {
        return label;
    }

    /**
     * Returns the description of this plugin.
     *
     */
    public LocalizedString getDescription() {
        return description;
    }

    /**
     * Returns the horizontal size of this plugin. The icon size of
     * a plugin depends on the horizontal and vertical size.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the vertical size of this plugin. The icon size of
     * a plugin depends on the horizontal and vertical size.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the icon for this plugin.
     *
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns the first input connector, or <code>null</code> if there
     * is none.
     */
    public Connector getInputConnector() {
        // HashMap iteration order is unspecified, so with several inputs any one of them may be
        // returned.
        for (Iterator iterator = connectors.values().iterator();
                            iterator.hasNext(); ) {
            Connector connector = (Connector)iterator.next();
            if (connector.getType() == Connector.INPUT) {
                return connector;
            }
        }

        return null;
    }

    /**
     * Returns the connector with the specified id.
     *
     * @param id the connector id.
     * @return the <code>Connector</code> with the specified id or
     *                               <code>null</code> if there's no such
     *                               conector.
     */
    public Connector getConnector(String id) {
        return (Connector)connectors.get(id);
    }

    /**
     * Returns all connectors of this plugin.
     *
     * @return a <code>Collection</code> of the <code>Connector</code>s.
     */
    public Collection getConnectors() {
        return connectors.values();
    }

    /**
     * Returns the connector at the specified position.
     *
     * @param position the position.
     * @return the connector or <code>null</code>.
     */
    public Connector findConnector(ConnectorPosition position) {
        for (Iterator iterator = connectors.values().iterator();
                            iterator.hasNext(); ) {
            Connector connector = (Connector)iterator.next();
            // position must not be null. Connectors whose position is null never match.
            if (position.equals(connector.getPosition())) {
                return connector;
            }
        }

        return null;
    }

    /**
     * Returns the root element of the XML dialog.
     *
     * @return the root element of this plugin's dialog.
     */
    public Element getDialog() {
        return dialog;
    }

    /**
     * Returns the list with the specified name. The list is loaded from the
     * server if it is not cached yet.
     *
     * @param name the name of the list.
     * @param lang the language identifier.
     * @return a <code>List</code> or a <code>Map</code> depending
     *         on the format of the underlying data or <code>null</code> if no
     *         such list could be loaded.
     */
    public Object getList(String name, Locale lang) {
        // Lists defined in the plug-in XML or fetched earlier are served from the cache. Server
        // results are cached. A null result or a failure is not cached, so it is retried on the
        // next call. A failure is reported and returns null.
        Object list = (lists == null) ? null : lists.get(name);

        if (list == null) {
            try {
                list = pluginManager.getList(getName(), name, lang);

                if (list != null) {
                    if (lists == null) {
                        lists = new HashMap();
                    }

                    lists.put(name, list);
                }
            } catch (Exception e) {
                Debug.report(e, "could not load list " + name + " for "
                                     + this);
            }
        }

        return list;
    }

}
