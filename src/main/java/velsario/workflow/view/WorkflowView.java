package velsario.workflow.view;

import velsario.workflow.data.Step;
import velsario.workflow.data.Workflow;
import velsario.workflow.plugin.Connector;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A component that shows a workflow on a grid of cells.
 * Coordinates are pixels of that component.
 */
public interface WorkflowView
{
    /**
     * Get the number of grid columns.
     * @return Column count.
     */
    int getColumnCount();

    /**
     * Get the number of grid rows.
     * @return Row count.
     */
    int getRowCount();

    /**
     * Get the displayed workflow.
     * @return The workflow or null.
     */
    Workflow getWorkflow();

    /**
     * Get the area covered by a step.
     * @param step The step.
     * @return Its bounds.
     */
    Rectangle2D getStepBounds(Step step);

    /**
     * Get the step covering a point.
     * @param point The point.
     * @return The step or null.
     */
    Step getStepAt(Point2D point);

    /**
     * Get the point where a connection meets a connector.
     * @param step The step of the connector.
     * @param connector The connector.
     * @return The point.
     */
    Point2D getConnectorPosition(Step step, Connector connector);

    /**
     * Get the side a connector is shown on.
     * @param step The step of the connector.
     * @param connector The connector.
     * @return 0 north, 1 south, 2 west or 3 east.
     */
    byte getConnectorDirection(Step step, Connector connector);

    /**
     * Get the connector of a step at a point.
     * @param step The step.
     * @param point The point.
     * @return The connector or null.
     */
    Connector getConnectorAt(Step step, Point2D point);

    /**
     * Get the layout of the drawn connections.
     * @return The connection layout.
     */
    ConnectionLayout getConnectionLayout();
}
