package velsario.workflow.view;

import velsario.workflow.data.Step;
import velsario.workflow.plugin.Connector;
import velsario.workflow.plugin.ConnectorPosition;
import velsario.workflow.plugin.Plugin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

import make.util.LocalizedString;

/**
 * Shows one step: the icon and label of its plugin and a mark for
 * each connector, on the side it has after the step's rotation.
 * Without a step it is the plain marker of a grid cell.
 * Everything shown is read from the step when painting.
 */
public class StepComponent extends JComponent
{
    /** Size of a grid cell including its grid line. */
    protected static final int CELL = 70;

    /** Offset of a connector mark along its side of a cell. */
    protected static final int MARK_OFFSET = 24;

    /** Length of a connector mark along its side. */
    protected static final int MARK_LENGTH = 21;

    /** Depth of a connector mark from the border. */
    protected static final int MARK_DEPTH = 8;

    /** My step or null. */
    protected Step step;

    /** Locale for the labels. */
    protected Locale locale;

    /** Is this step selected? */
    protected boolean selected = false;

    /** Has the editor the input focus? */
    protected boolean focused = false;

    /** Is this step being dragged? */
    protected boolean dragging = false;

    /** The connector under the mouse or null. */
    protected Connector highlightedConnector;

    /**
     * Constructor.
     * @param step The step to show, or null for a cell marker.
     * @param locale Locale for the labels.
     */
    public StepComponent(Step step, Locale locale)
    {
	this.step = step;
	this.locale = locale;
    }

    /**
     * Set selected.
     * @param selected New value for selected.
     */
    public void setSelected(boolean selected) {
	this.selected = selected;
	repaint();
    }

    /**
     * Set focused; a focused step shows a focus frame.
     * @param focused New value for focused.
     */
    public void setFocused(boolean focused) {
	this.focused = focused;
	repaint();
    }

    /**
     * Set dragging.
     * @param dragging New value for dragging.
     */
    public void setDragging(boolean dragging) {
	this.dragging = dragging;
	repaint();
    }

    /**
     * Set the highlighted connector.
     * @param connector The connector or null for none.
     */
    public void setHighlightedConnector(Connector connector) {
	this.highlightedConnector = connector;
	repaint();
    }

    /**
     * Show the step's current label, rotation and connections.
     */
    public void updateContent() {
	repaint();
    }

    /**
     * Get the cell at an index along a side of an area.
     * @param side Side as in ConnectorPosition.
     * @param index Cell index along the side.
     * @param columns Width of the area in cells.
     * @param rows Height of the area in cells.
     * @return Column and row of the cell.
     */
    protected static Point cellAt(byte side, int index, int columns, int rows) {
	switch (side) {
	case ConnectorPosition.NORTH: return new Point(index, 0);
	case ConnectorPosition.SOUTH: return new Point(index, rows-1);
	case ConnectorPosition.WEST: return new Point(0, index);
	default: return new Point(columns-1, index);
	}
    }

    /**
     * Find the connector shown at a side of a cell.
     * @param column Column of the cell within the step.
     * @param row Row of the cell within the step.
     * @param side Side as shown on screen.
     * @return The connector or null.
     */
    public Connector findConnector(int column, int row, byte side) {
	if (step == null || step.getPlugin() == null) return null;
	Plugin plugin = step.getPlugin();
	int index = side < ConnectorPosition.WEST ? column : row;
	if (!cellAt(side, index, plugin.getWidth(), plugin.getHeight()).equals(new Point(column, row))) {
	    return null;
	}
	byte[] rotated = (byte[])Step.rotatedDirections[step.getRotation()];
	byte pluginSide = 0;
	while (rotated[pluginSide] != side) pluginSide++;
	Point cell = cellAt(pluginSide, index, plugin.getWidth(), plugin.getHeight());
	return step.findConnector(cell.x, cell.y, pluginSide);
    }

    /**
     * Get the side a connector is shown on.
     * @param connector A connector of my step.
     * @return The side after rotation.
     */
    public byte getConnectorDirection(Connector connector) {
	byte[] rotated = (byte[])Step.rotatedDirections[step.getRotation()];
	return rotated[connector.getPosition().getDirection()];
    }

    /**
     * Get the area of a connector mark.
     * @param side Side as shown.
     * @param index Cell index along the side.
     * @return The mark's bounds.
     */
    protected Rectangle getMarkBounds(byte side, int index) {
	int along = index*CELL + MARK_OFFSET;
	switch (side) {
	case ConnectorPosition.NORTH:
	    return new Rectangle(along, 0, MARK_LENGTH, MARK_DEPTH);
	case ConnectorPosition.SOUTH:
	    return new Rectangle(along, getHeight()-MARK_DEPTH, MARK_LENGTH, MARK_DEPTH);
	case ConnectorPosition.WEST:
	    return new Rectangle(0, along, MARK_DEPTH, MARK_LENGTH);
	default:
	    return new Rectangle(getWidth()-MARK_DEPTH, along, MARK_DEPTH, MARK_LENGTH);
	}
    }

    /**
     * Get the point where a connection meets a connector:
     * the middle of the outer edge of its mark.
     * @param connector A connector of my step.
     * @return The point in my coordinates.
     */
    public Point2D getConnectorPosition(Connector connector) {
	byte side = getConnectorDirection(connector);
	Rectangle mark = getMarkBounds(side, connector.getPosition().getIndex());
	switch (side) {
	case ConnectorPosition.NORTH:
	    return new Point(mark.x + MARK_LENGTH/2, 0);
	case ConnectorPosition.SOUTH:
	    return new Point(mark.x + MARK_LENGTH/2, getHeight()-1);
	case ConnectorPosition.WEST:
	    return new Point(0, mark.y + MARK_LENGTH/2);
	default:
	    return new Point(getWidth()-1, mark.y + MARK_LENGTH/2);
	}
    }

    /**
     * Get the shape of a connector mark: a box for an input,
     * a triangle pointing outward for an output.
     */
    protected Shape getMarkShape(Connector connector) {
	byte side = getConnectorDirection(connector);
	Rectangle r = getMarkBounds(side, connector.getPosition().getIndex());
	if (connector.getType() == Connector.INPUT) return r;
	Polygon p = new Polygon();
	switch (side) {
	case ConnectorPosition.NORTH:
	    p.addPoint(r.x, r.y+r.height); p.addPoint(r.x+r.width, r.y+r.height); p.addPoint(r.x+r.width/2, r.y);
	    break;
	case ConnectorPosition.SOUTH:
	    p.addPoint(r.x, r.y); p.addPoint(r.x+r.width, r.y); p.addPoint(r.x+r.width/2, r.y+r.height);
	    break;
	case ConnectorPosition.WEST:
	    p.addPoint(r.x+r.width, r.y); p.addPoint(r.x+r.width, r.y+r.height); p.addPoint(r.x, r.y+r.height/2);
	    break;
	default:
	    p.addPoint(r.x, r.y); p.addPoint(r.x, r.y+r.height); p.addPoint(r.x+r.width, r.y+r.height/2);
	}
	return p;
    }

    /**
     * Paint background, icon, label, connectors and focus frame.
     * @param graphics Graphics context.
     */
    protected void paintComponent(Graphics graphics) {
	Graphics2D g = (Graphics2D)graphics.create();
	int width = getWidth();
	int height = getHeight();
	Color background = isOpaque() ? getBackground() : null;
	Color foreground = UIManager.getColor("Workflow.foreground");
	if (dragging) {
	    background = UIManager.getColor("Workflow.highlightBackground");
	    foreground = UIManager.getColor("Workflow.highlightForeground");
	}
	else if (selected) {
	    background = UIManager.getColor("Workflow.selectionBackground");
	    foreground = UIManager.getColor("Workflow.selectionForeground");
	}
	if (background != null) {
	    g.setColor(background);
	    g.fillRect(0, 0, width, height);
	}
	Plugin plugin = step == null ? null : step.getPlugin();
	if (step != null) {
	    // the step's own label wins, the plugin's is the fallback
	    LocalizedString text = step.getLabel();
	    if (text == null && plugin != null) text = plugin.getLabel();
	    String label = text == null ? null : text.get(locale);
	    FontMetrics metrics = g.getFontMetrics(getFont() == null ? g.getFont() : getFont());
	    int baseline = height - MARK_DEPTH - 3 - metrics.getDescent();
	    Icon icon = plugin == null ? null : plugin.getIcon();
	    if (icon != null && icon.getIconWidth() > 0) {
		int top = baseline - metrics.getAscent();
		icon.paintIcon(this, g, (width - icon.getIconWidth())/2,
			       Math.max(MARK_DEPTH, (top + MARK_DEPTH - icon.getIconHeight())/2));
	    }
	    if (label != null) {
		Graphics2D tg = (Graphics2D)g.create();
		tg.setFont(metrics.getFont());
		tg.setColor(foreground);
		tg.clipRect(MARK_DEPTH, 0, width - 2*MARK_DEPTH, height);
		tg.drawString(label, Math.max(MARK_DEPTH, (width - metrics.stringWidth(label))/2), baseline);
		tg.dispose();
	    }
	}
	if (plugin != null) {
	    for (Iterator i = plugin.getConnectors().iterator(); i.hasNext();) {
		Connector connector = (Connector)i.next();
		if (connector.getPosition() == null) continue;
		Shape mark = getMarkShape(connector);
		String color = connector == highlightedConnector
		    ? "Workflow.connectorHighlightBackground"
		    : (step.getConnections(connector).isEmpty()
		       ? "Workflow.connectorBackground" : "Workflow.usedConnectorBackground");
		g.setColor(UIManager.getColor(color));
		g.fill(mark);
		g.setColor(UIManager.getColor("Workflow.connectorForeground"));
		g.draw(mark);
	    }
	}
	if (focused) {
	    g.setColor(foreground);
	    g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
					1, new float[] {2, 2}, 0));
	    g.drawRect(2, 2, width-5, height-5);
	}
	g.dispose();
    }
}
