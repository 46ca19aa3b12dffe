package velsario.workflow.plugin;

import java.text.ParseException;

/**
 * This class represents the position of a connector on a plugin icon.
 */
public class ConnectorPosition {

    /*
     * The constants for the direction.
     */
    /**
     * Top border.
     */
    public static final byte NORTH = 0;

    /**
     * Bottom border.
     */
    public static final byte SOUTH = 1;

    /**
     * Left border.
     */
    public static final byte WEST = 2;

    /**
     * Right border.
     */
    public static final byte EAST = 3;

    /**
     * The printable names of the supported directions.
     */
    public static final String DIRECTION_NAMES[] = {
        "north", "south", "west", "east"
    };


    /**
     * The direction: north, south, west or east.
     */
    protected byte direction;

    /**
     * The index within the direction: 0 denotes the topmost
     * or leftmost connector.
     */
    protected int index;


    /**
     * Creates a new connector position in the specified direction at
     * the specified index.
     *
     * @param direction the direction.
     * @param index the index within the specified direction.
     */
    public ConnectorPosition(byte direction, int index) {
        // direction must be 0 to 3, since toString indexes DIRECTION_NAMES with it.
        this.direction = direction;
	this.index = index;
    }

    /**
     * Creates a new connector position by decoding the specified
     * string of the form <code>direction[:index]</code>. For example, a
     * legal value for a west position is "west:1" and a legal value
     * for a south position is simply "south".
     *
     * @param str the string.
     * @throws ParseException on a syntax error.
     */
    public ConnectorPosition(String str) throws ParseException {
        // Only the first colon splits. "west:1" gives WEST with index 1. "south" keeps index 0. A
        // non-numeric index such as "west:x" throws with the offset just after the colon.
        int pos = str.indexOf(':');

	if (pos == -1) {
	    direction = parseDirection(str);
	} else {
	    direction = parseDirection(str.substring(0, pos));
	    try {
		index = Integer.parseInt(str.substring(pos+1));
	    } catch (NumberFormatException e) {
		throw new ParseException(e.toString(), pos + 1);
	    }
	}
    }

    /**
     * The index is always printed, so a position parsed from "south" prints as "south:0".
     */
    public String toString() {
        return DIRECTION_NAMES[direction] + ":" + index;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ConnectorPosition) {
	    ConnectorPosition position = (ConnectorPosition)obj;
	    return (direction == position.direction && index == position.index);
	}

	return false;
    }

    /**
     * Converts the specified direction into a constant.
     *
     * @param dir the direction string.
     * @return the integer denoting the direction.
     * @throws ParseException if the specified direction could not be parsed.
     */
    protected static byte parseDirection(String dir) throws ParseException {
	// The match is exact and case-sensitive. The array position is the constant's value, so
	// DIRECTION_NAMES must stay in NORTH, SOUTH, WEST, EAST order.
	for (int i=0; i < DIRECTION_NAMES.length; i++) {
	    if (DIRECTION_NAMES[i].equals(dir)) {
		return (byte)i;
	    }
	}

	throw new ParseException("cannot parse direction " + dir, 0);
    }

    /**
     * Returns the direction of this connector.
     */
    public byte getDirection() {
        return direction;
    }

    /**
     * Returns the index of this connector within the direction,
     * where zero denotes the first connector.
     */
    public int getIndex() {
        return index;
    }
}
