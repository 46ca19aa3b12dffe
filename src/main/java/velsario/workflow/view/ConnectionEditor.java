package velsario.workflow.view;

import velsario.workflow.data.Step;
import velsario.workflow.plugin.Connector;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;

/**
 * Keeps the connection layout of a workflow view and makes new
 * connections by dragging from one connector to another.
 */
public class ConnectionEditor
{
    /** My view. */
    protected WorkflowView view;

    /** Current layout. */
    protected ConnectionLayout layout;

    /** Step of the connector a drag started at, null if no drag runs. */
    protected Step dragStep;

    /** Connector a drag started at. */
    protected Connector dragConnector;

    /** Current end of the loose line. */
    protected Point dragPoint;

    /**
     * Constructor.
     * @param view The view whose connections are edited.
     */
    public ConnectionEditor(WorkflowView view)
    {
	this.view = view;
	reload();
    }

    /**
     * Get the current layout.
     * @return The connection layout.
     */
    public ConnectionLayout getLayout() {
	return layout;
    }

    /**
     * Lay out the workflow's connections again.
     */
    public void reload() {
	layout = new ConnectionLayout(view);
    }

    /**
     * Draw the connections and the loose line of a running drag.
     * @param g Graphics context.
     */
    public void paint(Graphics2D g) {
	layout.paint(g);
	if (dragStep != null) {
	    g.draw(new Line2D.Double(view.getConnectorPosition(dragStep, dragConnector), dragPoint));
	}
    }

    /**
     * Begin dragging a new connection.
     * @param point Pointer position.
     * @param step Step of the connector.
     * @param connector Connector to start at.
     * @return true if a drag started.
     */
    public boolean beginDrag(Point point, Step step, Connector connector) {
	if (step == null || connector == null) return false;
	dragStep = step;
	dragConnector = connector;
	dragPoint = point;
	return true;
    }

    /**
     * Would a drop complete a valid connection: another step,
     * and one output and one input?
     */
    protected boolean isValid(Step step, Connector connector) {
	return dragStep != null && step != null && connector != null
	    && step != dragStep && connector.getType() != dragConnector.getType();
    }

    /**
     * Move the loose end.
     * @param point Pointer position.
     * @param step Step under the pointer or null.
     * @param connector Connector under the pointer or null.
     * @return true if dropping here makes a connection.
     */
    public boolean drag(Point point, Step step, Connector connector) {
	dragPoint = point;
	return isValid(step, connector);
    }

    /**
     * End the drag, connecting from the output to the input if valid.
     * @param step Step under the pointer or null.
     * @param connector Connector under the pointer or null.
     */
    public void endDrag(Step step, Connector connector) {
	if (isValid(step, connector)) {
	    if (dragConnector.getType() == Connector.OUTPUT) {
		dragStep.connect(dragConnector, step, connector);
	    }
	    else {
		step.connect(connector, dragStep, dragConnector);
	    }
	    reload();
	}
	abortDrag();
    }

    /**
     * End the drag without change.
     */
    public void abortDrag() {
	dragStep = null;
	dragConnector = null;
	dragPoint = null;
    }
}
