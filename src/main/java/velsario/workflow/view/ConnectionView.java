package velsario.workflow.view;

import velsario.workflow.data.Connection;
import velsario.workflow.plugin.ConnectorPosition;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;

/**
 * One drawn connection: a curve that leaves the origin connector
 * outward in its direction and enters the target connector from its
 * direction.
 */
public class ConnectionView
{
    /** How far the curve runs straight out of a connector. */
    protected static final int REACH = 35;

    /** Stroke whose outline marks the points near the curve. */
    protected static final BasicStroke hitStroke = new BasicStroke(8);

    /** My connection. */
    protected Connection connection;

    /** My path. */
    protected Shape path;

    /** Area of the points near my path. */
    protected Shape hitArea;

    /**
     * Constructor.
     * @param view The view showing the connection's steps.
     * @param connection The connection to draw.
     */
    public ConnectionView(WorkflowView view, Connection connection)
    {
	this.connection = connection;
	Point2D from = view.getConnectorPosition(connection.getOriginStep(),
						 connection.getOriginConnector());
	Point2D to = view.getConnectorPosition(connection.getTargetStep(),
					       connection.getTargetConnector());
	Point2D fromControl = outward(from, view.getConnectorDirection(
			  connection.getOriginStep(), connection.getOriginConnector()));
	Point2D toControl = outward(to, view.getConnectorDirection(
			  connection.getTargetStep(), connection.getTargetConnector()));
	path = new CubicCurve2D.Double(from.getX(), from.getY(),
				       fromControl.getX(), fromControl.getY(),
				       toControl.getX(), toControl.getY(),
				       to.getX(), to.getY());
	hitArea = hitStroke.createStrokedShape(path);
    }

    /**
     * Get the point REACH pixels outward from a connector.
     * @param point The connector's position.
     * @param direction Side of the connector.
     */
    protected static Point2D outward(Point2D point, byte direction) {
	double x = point.getX();
	double y = point.getY();
	switch (direction) {
	case ConnectorPosition.NORTH: y -= REACH; break;
	case ConnectorPosition.SOUTH: y += REACH; break;
	case ConnectorPosition.WEST: x -= REACH; break;
	default: x += REACH;
	}
	return new Point2D.Double(x, y);
    }

    /**
     * Get my connection.
     * @return The connection.
     */
    public Connection getConnection() {
	return connection;
    }

    /**
     * Does my path pass within a few pixels of a point?
     * @param point The point.
     * @return true if it does.
     */
    public boolean isNear(Point2D point) {
	return hitArea.contains(point);
    }

    /**
     * Draw my path with the current stroke and colour.
     * @param g Graphics context.
     */
    public void paint(Graphics2D g) {
	g.draw(path);
    }
}
