package velsario.workflow;

import velsario.workflow.data.Step;
import velsario.workflow.data.Workflow;
import velsario.workflow.plugin.ConnectorPosition;
import velsario.workflow.plugin.Plugin;
import velsario.workflow.plugin.PluginManager;
import velsario.workflow.view.StepComponent;

import java.awt.Point;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Where StepComponent shows and finds the connectors of wide and rotated steps. */
public class ViewTest extends AppletFixture {

    StepComponent component(Plugin plugin, byte rotation) {
        Step step = new Step(plugin, 0, 0);
        new Workflow("view", "workflow", "velsario", "sys").addStep(step);
        step.setRotation(rotation);
        StepComponent component = new StepComponent(step, Locale.ENGLISH);
        component.setSize(plugin.getWidth()*70 - 1, plugin.getHeight()*70 - 1);
        return component;
    }

    @Test
    public void connectorsOfAWideStepSitOnTheOuterSidesOfTheirCells() throws Exception {
        Plugin approve = plugins().getPlugin("approve");
        StepComponent c = component(approve, Step.ROTATION_NONE);
        assertSame(approve.getConnector("rejected"), c.findConnector(1, 0, ConnectorPosition.SOUTH));
        assertNull(c.findConnector(0, 0, ConnectorPosition.SOUTH));
        assertNull(c.findConnector(0, 0, ConnectorPosition.EAST));
        assertSame(approve.getConnector("approved"), c.findConnector(1, 0, ConnectorPosition.EAST));
        assertEquals(new Point(70 + 34, 68), c.getConnectorPosition(approve.getConnector("rejected")));
        assertEquals(new Point(138, 34), c.getConnectorPosition(approve.getConnector("approved")));
    }

    @Test
    public void aRotatedStepShowsAndFindsEachConnectorOnItsRotatedSide() throws Exception {
        PluginManager plugins = plugins();
        Plugin mail = plugins.getPlugin("mail");
        StepComponent c = component(mail, Step.ROTATION_90);
        // west -> north, east -> south, south -> west
        assertEquals(ConnectorPosition.NORTH, c.getConnectorDirection(mail.getConnector("in")));
        assertSame(mail.getConnector("in"), c.findConnector(0, 0, ConnectorPosition.NORTH));
        assertSame(mail.getConnector("sent"), c.findConnector(0, 0, ConnectorPosition.SOUTH));
        assertSame(mail.getConnector("failed"), c.findConnector(0, 0, ConnectorPosition.WEST));
        assertNull(c.findConnector(0, 0, ConnectorPosition.EAST));
        assertEquals(new Point(34, 0), c.getConnectorPosition(mail.getConnector("in")));
        c = component(mail, Step.ROTATION_270);
        assertEquals(ConnectorPosition.SOUTH, c.getConnectorDirection(mail.getConnector("in")));
        assertSame(mail.getConnector("failed"), c.findConnector(0, 0, ConnectorPosition.EAST));
    }
}
