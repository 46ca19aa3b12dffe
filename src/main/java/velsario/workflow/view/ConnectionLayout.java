package velsario.workflow.view;

import velsario.workflow.data.Connection;
import velsario.workflow.data.Step;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The drawn connections of a workflow view.
 */
public class ConnectionLayout
{
    /** My connection views. */
    protected List views = new LinkedList();

    /**
     * Constructor.
     * Lays out every outgoing connection of the view's steps.
     * @param view The workflow view.
     */
    public ConnectionLayout(WorkflowView view)
    {
	if (view.getWorkflow() == null) return;
	for (Iterator i = view.getWorkflow().getSteps().iterator(); i.hasNext();) {
	    Step step = (Step)i.next();
	    for (Iterator j = step.getOutgoingConnections().iterator(); j.hasNext();) {
		views.add(new ConnectionView(view, (Connection)j.next()));
	    }
	}
    }

    /**
     * Draw all connections.
     * @param g Graphics context.
     */
    public void paint(Graphics2D g) {
	for (Iterator i = views.iterator(); i.hasNext();) {
	    ((ConnectionView)i.next()).paint(g);
	}
    }

    /**
     * Find the connection passing a point.
     * @param point The point.
     * @return Its view or null.
     */
    public ConnectionView locate(Point2D point) {
	for (Iterator i = views.iterator(); i.hasNext();) {
	    ConnectionView view = (ConnectionView)i.next();
	    if (view.isNear(point)) return view;
	}
	return null;
    }
}
