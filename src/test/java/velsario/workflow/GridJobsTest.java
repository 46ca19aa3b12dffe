/*
 * Exercises mouse and key work on the workflow grid: dropping plugins, selecting, moving, copying,
 * duplicating, deleting, rotating and connecting steps, removing connections and tooltips. Points
 * come from at(column, row, dx, dy), offsets inside 70-pixel cells, and are sent as synthetic
 * mouse or key events. Results are read back from the Workflow model, the connection layout's
 * locate() hit test, tooltips or painted pixels. Each test calls start() and so begins from the
 * demo workflow described on the class.
 */
package velsario.workflow;

import velsario.workflow.data.Connection;
import velsario.workflow.data.Step;
import velsario.workflow.data.Workflow;
import velsario.workflow.plugin.Connector;
import velsario.workflow.plugin.Plugin;
import velsario.workflow.view.ConnectionView;
import velsario.workflow.view.StepComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import make.xml.DOMUtil;

/** Jobs on the grid of the demo workflow: receive (1,1) -> mail (3,1) -sent-> archive (4,3, rotated 90). */
public class GridJobsTest extends AppletFixture {

    /** Paints a component over magenta and reads one pixel. */
    static int pixel(JComponent c, int x, int y) throws Exception {
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.MAGENTA);
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
            c.paint(g);
            g.dispose();
            // Alpha is masked off so the value compares with colours masked the same way; any
            // pixel the component leaves unpainted reads as magenta, 0xff00ff.
            return image.getRGB(x, y) & 0xffffff;
        });
    }

    /**
     * Finds the visible StepComponent whose location equals the step's cell origin; invisible
     * components at that place are skipped.
     */
    StepComponent component(Step step) throws Exception {
        return onEdt(() -> find(editor(), StepComponent.class,
                                c -> c.isVisible() && c.getLocation().equals(at(step.getColumn(), step.getRow(), 0, 0))));
    }

    /** Drags the first plugin of the list to a point of the grid; returns the preview's centre there. */
    Point dragFirstPlugin(PluginList list, Point target) throws Exception {
        // The press lands at offset 20,10 inside the first list cell, and a 5-pixel move follows
        // before the jump to the target.
        Point cell = onEdt(() -> list.getCellBounds(0, 0).getLocation());
        // The target is given in editor coordinates but every event goes to the list, so it is
        // converted to the list's coordinates.
        Point drop = onEdt(() -> SwingUtilities.convertPoint(editor(), target, list));
        mouse(list, MouseEvent.MOUSE_PRESSED, cell.x + 20, cell.y + 10, DOWN, LEFT, 1);
        mouse(list, MouseEvent.MOUSE_DRAGGED, cell.x + 25, cell.y + 10, DOWN, 0, 0);
        mouse(list, MouseEvent.MOUSE_DRAGGED, drop.x, drop.y, DOWN, 0, 0);
        Point preview = onEdt(() -> {
            // the preview lies in front on the layered pane
            Component c = host.applet.getLayeredPane().getComponent(0);
            return SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, editor());
        });
        // The preview centre is read before the release, while the preview is still on the layered
        // pane.
        mouse(list, MouseEvent.MOUSE_RELEASED, drop.x, drop.y, 0, LEFT, 1);
        return preview;
    }

    /**
     * approve spans two cells. At (2,1) it would cover (3,1), which mail holds, so no step is
     * added. At (6,5) it takes (6,5) and (7,5), giving 4 steps, and the new step is selected, so
     * its painted background matches Workflow.selectionBackground.
     */
    @Test
    public void draggingAPluginOntoTheGridAddsASelectedStepOnlyWhereItsCellsAreFree() throws Exception {
        start();
        PluginList list = onEdt(() -> find(host.frame, PluginList.class, c -> true));
        Plugin approve = (Plugin)list.getModel().getElementAt(0);
        assertEquals("approve", approve.getName());
        for (Point target : new Point[] {at(2, 1, 10, 10), at(6, 5, 10, 10)}) {
            dragFirstPlugin(list, target);
        }
        // (2,1) is free but the second cell (3,1) holds the mail step: no drop there
        assertEquals(4, onEdt(() -> workflow().getSteps().size()).intValue());
        assertEquals("mail", stepAt(3, 1).getPluginName());
        Step added = stepAt(7, 5);
        assertEquals("approve", added.getPluginName());
        assertEquals(at(6, 5, 0, 0), new Point(added.getColumn()*70, added.getRow()*70));
        assertEquals(UIManager.getColor("Workflow.selectionBackground").getRGB() & 0xffffff,
                     pixel(component(added), 15, 15));
    }

    @Test
    public void aPluginDraggedBelowAMenuBarIsShownAndDroppedWhereThePointerIs() throws Exception {
        start();
        // A menu bar moves the applet's content down. The preview centre must still equal the
        // pointer, and a drop at y offset 60 of row 5 must land in (6,5), not in row 6.
        onEdt(() -> {
            JMenuBar bar = new JMenuBar();
            bar.add(new JMenu("File"));
            host.applet.setJMenuBar(bar);
            host.frame.validate();
        });
        PluginList list = onEdt(() -> find(host.frame, PluginList.class, c -> true));
        assertEquals(at(6, 5, 10, 60), dragFirstPlugin(list, at(6, 5, 10, 60)));
        assertEquals("approve", stepAt(6, 5).getPluginName());
        assertNull(stepAt(6, 6));
    }

    @Test
    public void selectingAnotherStepMovesTheFocusMark() throws Exception {
        start();
        onEdt(() -> editor().requestFocus());
        waitFor(() -> editor().isFocusOwner(), "focus");
        click(at(1, 1, 34, 34));
        click(at(3, 1, 34, 34));
        assertEquals(Color.MAGENTA.getRGB() & 0xffffff, pixel(component(stepAt(1, 1)), 2, 2));
        assertNotEquals(Color.MAGENTA.getRGB() & 0xffffff, pixel(component(stepAt(3, 1)), 2, 2));
    }

    @Test
    public void movingCopyingAndDuplicatingSteps() throws Exception {
        start();
        Step mail = stepAt(3, 1);
        // A plain drag moves the step itself: the same Step object is now found at (6,4).
        drag(at(3, 1, 34, 34), at(6, 4, 34, 34), 0);
        assertSame(mail, stepAt(6, 4));
        assertNull(stepAt(3, 1));
        // the incoming connection follows: its line now ends at the west side of (6,4)
        ConnectionView line = onEdt(() -> editor().getConnectionLayout().locate(at(6, 4, 2, 34)));
        assertSame(mail, line.getConnection().getTargetStep());

        // With CTRL held the drag copies: the original stays at (6,4) and a new mail step with the
        // same parameters appears at (8,6).
        drag(at(6, 4, 34, 34), at(8, 6, 34, 34), InputEvent.CTRL_DOWN_MASK);
        assertSame(mail, stepAt(6, 4));
        Step copy = stepAt(8, 6);
        assertEquals("mail", copy.getPluginName());
        assertEquals("ops@example.org", copy.getParameter("to"));

        // Duplicate attaches a copy to the pointer. Moving alone does not place it; the click at
        // (10,8) does, giving 5 steps (3 demo steps plus the copy and the duplicate).
        contextMenu(at(6, 4, 34, 34), "Duplicate");
        mouse(editor(), MouseEvent.MOUSE_MOVED, 10*70 + 30, 8*70 + 30, 0, 0, 0);
        assertNull(stepAt(10, 8));
        click(at(10, 8, 30, 30));
        assertEquals("mail", stepAt(10, 8).getPluginName());
        assertEquals(5, onEdt(() -> workflow().getSteps().size()).intValue());
    }

    @Test
    public void deletingStepsByMenuDeleteKeyAndF7() throws Exception {
        start();
        Step receive = stepAt(1, 1);
        // Deleting mail removes its incoming and outgoing connections from both other steps, and
        // locate() no longer finds the receive-to-mail line.
        contextMenu(at(3, 1, 34, 34), "Delete");
        assertNull(stepAt(3, 1));
        assertTrue(receive.getOutgoingConnections().isEmpty());
        assertTrue(stepAt(4, 3).getIncomingConnections().isEmpty());
        assertTrue(onEdt(() -> editor().getConnectionLayout().locate(at(2, 1, 35, 34)) == null));
        // For Delete and F7 each, the first step of the workflow is selected by a click and a
        // KEY_PRESSED is sent; the count drops by one and the step's id no longer resolves.
        for (int key : new int[] {KeyEvent.VK_DELETE, KeyEvent.VK_F7}) {
            int before = onEdt(() -> workflow().getSteps().size());
            Step step = onEdt(() -> (Step)workflow().getSteps().iterator().next());
            click(at(step.getColumn(), step.getRow(), 34, 34));
            onEdt(() -> {
                editor().dispatchEvent(new KeyEvent(editor(), KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
                return null;
            });
            assertEquals(before - 1, onEdt(() -> workflow().getSteps().size()).intValue());
            assertNull(onEdt(() -> workflow().getStep(step.getId())));
        }
    }

    @Test
    public void rotatingAStepMovesItsConnectorsAndIsSaved() throws Exception {
        start();
        Step mail = stepAt(3, 1);
        // Unrotated, the Message input sits on the west edge at offset 5,34.
        assertEquals("Input: Message", tooltip(at(3, 1, 5, 34)));
        contextMenu(at(3, 1, 34, 34), "Rotate", "90\u00b0");
        assertEquals(Step.ROTATION_90, mail.getRotation());
        // west -> north, east -> south, south -> west
        assertEquals("Input: Message", tooltip(at(3, 1, 34, 5)));
        assertEquals("Output: Sent", tooltip(at(3, 1, 34, 62)));
        assertEquals("Output: Failed", tooltip(at(3, 1, 5, 34)));
        // The rotation is also written into the step's XML, as element rotation with text "90";
        // "None" then puts the input back on the west edge.
        assertEquals("90", DOMUtil.getElementString(mail.toElement(DOMUtil.createDocument()), "rotation"));
        contextMenu(at(3, 1, 34, 34), "Rotate", "None");
        assertEquals(Step.ROTATION_NONE, mail.getRotation());
        assertEquals("Input: Message", tooltip(at(3, 1, 5, 34)));
    }

    @Test
    public void connectingOneOutputToOneInputOfAnotherStep() throws Exception {
        start();
        Step mail = stepAt(3, 1);
        Step archive = stepAt(4, 3);
        Point failed = at(3, 1, 34, 60);
        // Offset 34,60 is on mail's south side, where the failed output is; hovering it shows the
        // hand cursor.
        mouse(editor(), MouseEvent.MOUSE_MOVED, failed.x, failed.y, 0, 0, 0);
        assertEquals(Cursor.HAND_CURSOR, onEdt(() -> editor().getCursor().getType()).intValue());
        // same step, then an output of another step: nothing
        drag(failed, at(3, 1, 5, 34), 0);
        drag(failed, at(1, 1, 62, 34), 0);
        // Neither drop made a connection from the failed output.
        assertTrue(mail.getConnections(mail.getPlugin().getConnector("failed")).isEmpty());
        // archive's input is shown on its north side (rotated 90)
        drag(failed, at(4, 3, 34, 5), 0);
        Connector failedConnector = mail.getPlugin().getConnector("failed");
        Connection made = (Connection)mail.getConnections(failedConnector).iterator().next();
        assertSame(archive, made.getTargetStep());
        // archive now has two incoming connections: sent from before and the new failed one.
        assertEquals(2, archive.getIncomingConnections().size());
        // The new line leaves mail's south side, so it is found just below the cell, at y offset
        // 71.
        assertNotNull(onEdt(() -> editor().getConnectionLayout().locate(at(3, 1, 34, 71))));
        // from an input to an output that is connected already: the output's connection is replaced
        Step receive = stepAt(1, 1);
        // Dragging from archive's input onto receive's output replaces receive's only connection,
        // so it now ends at archive and mail has nothing incoming.
        drag(at(4, 3, 34, 5), at(1, 1, 62, 34), 0);
        assertEquals(1, receive.getOutgoingConnections().size());
        assertSame(archive, ((Connection)receive.getOutgoingConnections().iterator().next()).getTargetStep());
        assertTrue(mail.getIncomingConnections().isEmpty());
    }

    /** Counts the pixels near a point that differ from the grid's background. */
    int inkAround(Point p) throws Exception {
        // Scans the 13x13 square centred on p, so p must lie at least 6 pixels inside the editor
        // or getRGB throws.
        return onEdt(() -> {
            WorkflowEditor editor = editor();
            BufferedImage image = new BufferedImage(editor.getWidth(), editor.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setClip(0, 0, editor.getWidth(), editor.getHeight());
            editor.paint(g);
            g.dispose();
            int background = UIManager.getColor("Workflow.background").getRGB();
            int ink = 0;
            for (int x = p.x - 6; x <= p.x + 6; x++)
                for (int y = p.y - 6; y <= p.y + 6; y++)
                    if (image.getRGB(x, y) != background) ink++;
            return ink;
        });
    }

    @Test
    public void removingConnectionsOfAConnectorOrOneLine() throws Exception {
        start();
        Step mail = stepAt(3, 1);
        Step archive = stepAt(4, 3);
        // the line mail -sent-> archive passes the free cell (4,2)
        Point onLine = null;
        for (int x = 4*70; x < 5*70 && onLine == null; x++)
            for (int y = 2*70; y < 3*70 && onLine == null; y++)
                if (editor().getConnectionLayout().locate(new Point(x, y)) != null) onLine = new Point(x, y + 3);
        int thin = inkAround(onLine);
        mouse(editor(), MouseEvent.MOUSE_MOVED, onLine.x, onLine.y, 0, 0, 0);
        // Hovering the line paints it thicker, so more pixels around the point differ from the
        // background.
        assertTrue("hovered line is thicker", inkAround(onLine) > thin);
        // Delete connection removes only the line under the pointer (mail to archive), leaving
        // receive-to-mail. Delete connections on mail's input then clears every connection of that
        // connector.
        contextMenu(onLine, "Delete connection");
        assertTrue(archive.getIncomingConnections().isEmpty());
        assertEquals(1, mail.getIncomingConnections().size());
        contextMenu(at(3, 1, 5, 34), "Delete connections");
        assertTrue(mail.getIncomingConnections().isEmpty());
        assertTrue(stepAt(1, 1).getOutgoingConnections().isEmpty());
    }

    @Test
    public void tooltipsNameConnectorsStepsAndPlugins() throws Exception {
        start();
        assertEquals("Input: Message", tooltip(at(3, 1, 5, 34)));
        assertEquals("Output: Sent", tooltip(at(3, 1, 62, 34)));
        assertEquals("Forward", tooltip(at(3, 1, 34, 34)));
        assertNull(tooltip(at(8, 8, 34, 34)));
        PluginList list = onEdt(() -> find(host.frame, PluginList.class, c -> true));
        // Cell 3 of the plugin list is mail, whose tooltip equals the plugin's toString().
        Point cell = onEdt(() -> list.getCellBounds(3, 3).getLocation());
        String text = onEdt(() -> list.getToolTipText(new MouseEvent(list, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 5, cell.y + 5, 0, false)));
        assertEquals(list.getModel().getElementAt(3).toString(), text);
        assertTrue(text.startsWith("[Plugin name=mail"));
    }
}
