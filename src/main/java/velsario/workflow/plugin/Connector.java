package velsario.workflow.plugin;

import java.text.ParseException;

import make.util.Debug;
import make.util.Strings;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

/**
 * A Connector is an input or output of a plugin.
 */
public class Connector {

    /*
     * The constants for the connector type.
     */
    /**
     * An input connector.
     */
    public static final byte INPUT = 1;

    /**
     * An output connector.
     */
    public static final byte OUTPUT = 2;


    /**
     * The parent plug-in.
     */
     protected Plugin plugin;

    /**
     * The type of this connector. Possible values are
     * <code>INPUT</code> or <code>OUTPUT</code>.
     */
    protected byte type;

    /**
     * The position of the connector.
     */
    protected ConnectorPosition position;

    /**
     * The name of this connector.
     */
    protected String name;

    /**
     * The referential name of this connector which is
     * exactly the original name attribute.
     */
    protected String refName;

    /**
     * The label for this connector.
     * By default, this is the same as the name.
     */
    protected String label;

    /**
     * The description for this connector.
     */
    protected String description;

    /**
     * Creates a new connector from the specified XML description.
     *
     * @param plugin the parent plug-in.
     * @param element the element corresponding to this connector.
     *                The tag name of this element must be either
     *                "input" (for input connectors) or "output" (for
     *                output connectors).
     */
    protected Connector(Plugin plugin, Element element) {
        this.plugin = plugin;

        String elementName = element.getTagName();

        // The tag name alone decides the type. An InternalError is an Error, not an Exception, so
        // it passes through handlers that catch Exception.
        if (elementName.equals("input")) {
            type = INPUT;
        } else if (elementName.equals("output")) {
            type = OUTPUT;
        } else {
	    throw new InternalError("unknown connector type: " + elementName);
	}

	// The position stays null when the attribute is missing or cannot be parsed. getColumn and
	// getRow require a non-null position.
	String posString = Strings.trim(element.getAttribute("position"));

	try {
	    if (posString != null) {
		position = new ConnectorPosition(posString);
	    }
	} catch (ParseException e) {
	    Debug.report(e);
        }

        name = Strings.trim(element.getAttribute("name"));
        // refName keeps the attribute as written, possibly null, before the defaulting and
        // renaming below.
        refName = name;

        if (name == null) {
            name = (type == INPUT ? "input" : "output");
        }

        // Only connectors already added to the plugin are seen here. Underscores are appended
        // until the name is free: with "out" and "out_" taken, the name becomes "out__".
        if (this.plugin.getConnector(name) != null) {
            System.err.println("WARNING: duplicate definition of connector '"
                          + name + "' in plugin '" + this.plugin.getName() + "'");
            System.err.println("Activating workaround...");
            System.err.println("Please inform the plugin author about this bug!");
            System.err.println();

            while (this.plugin.getConnector(name) != null) {
                name = name + "_";
            }
        }


	// The label defaults to the final name, after any renaming.
	label = DOMUtil.getElementString(element, "label");
	if (label == null) {
	    label = name;
	}

	description = DOMUtil.getElementString(element, "description");
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[Connector plugin=")
              .append(plugin)
              .append(" type=")
              .append(type)
              .append(" name=")
              .append(name)
              .append(" position=")
              .append(position)
              .append("]");

        return buffer.toString();
    }

    /**
     * Returns the type of this connector. The value returned may be
     * <code>INPUT</code> or <code>OUTPUT</code>.
     *
     * @return INPUT or OUTPUT.
     */
    public byte getType() {
        return type;
    }

    /**
     * Returns the direction and index where this connector shall
     * be located.
     *
     * @return a connector position object describing the location of this
     *         connector relative to the icon.
     */
    public ConnectorPosition getPosition() {
        return position;
    }

    /**
     * Returns the column where this connector is attached to the
     * icon.
     *
     * @return the column number.
     */
    public int getColumn() {
        // West maps to column 0 and east to the last column. North and south use the index as the
        // column. For example, with width 3, east gives column 2.
        byte dir = position.getDirection();
	int index = position.getIndex();

	if (dir == ConnectorPosition.WEST) {
	    return 0;
	}

	if (dir == ConnectorPosition.EAST) {
	    return plugin.getWidth() - 1;
	}

	return index;
    }

    /**
     * Returns the row where this connector is attached to the
     * icon.
     *
     * @return the row number.
     */
    public int getRow() {
	// North maps to row 0 and south to the last row. West and east use the index as the row. For
	// example, with height 4, south gives row 3.
	byte dir = position.getDirection();
	int index = position.getIndex();

	if (dir == ConnectorPosition.NORTH) {
	    return 0;
	}

	if (dir == ConnectorPosition.SOUTH) {
	    return plugin.getHeight() - 1;
	}

	return index;
    }

    /**
     * Returns the name of this connector. The name uniquely identifies
     * a connector of a plugin.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the referential name of this connector.
     *
     * @return the name.
     */
    public String getRefName() {
        return refName;
    }

    /**
     * Returns this connector's label. The label is an alternative
     * descriptive name.
     *
     * @return the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns this connector's description.
     *
     * @return the description, or <code>null</code> if none given.
     */
    public String getDescription() {
        return description;
    }

}
