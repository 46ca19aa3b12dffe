/*
 * Checks what the applet builds at start under different parameters: plugin list, toolbar, status
 * label, grid size, theme colours, the plugin loading protocol, opening an unknown workflow,
 * read-only mode and German locale. It also tests the MIME message classes against a multipart
 * body and a server answer. Most tests call start(...) and then read components found in the frame
 * or run steps wrapped in onEdt.
 */
package velsario.workflow;

import velsario.plaf.VelsarioLookAndFeel;
import velsario.plaf.VelsarioTheme;
import velsario.workflow.data.Step;
import velsario.workflow.data.Workflow;
import velsario.workflow.plugin.Plugin;
import velsario.workflow.view.StepComponent;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import make.mime.ArrayMessage;
import make.mime.Message;
import make.mime.MultiPartDecoder;
import make.mime.URLConnectionMessage;

public class StartJobsTest extends AppletFixture {

    /**
     * Renders each entry through the list's own cell renderer, so the texts are those painted, and
     * asserts each plugin has an icon wider than zero.
     */
    List<String> pluginLabels(PluginList list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            Plugin plugin = (Plugin)list.getModel().getElementAt(i);
            JLabel cell = (JLabel)list.getCellRenderer().getListCellRendererComponent(list, plugin, i, false, false);
            assertTrue(plugin.getName() + " has its icon", plugin.getIcon().getIconWidth() > 0);
            labels.add(cell.getText());
        }
        return labels;
    }

    List<String> toolbar() {
        List<String> buttons = new ArrayList<>();
        // Each toolbar component is cast to JButton, so the toolbar is expected to hold buttons
        // only.
        for (java.awt.Component c : find(host.frame, JToolBar.class, c -> true).getComponents())
            buttons.add(((JButton)c).getText());
        return buttons;
    }

    @Test
    public void startBuildsPluginListGridToolbarAndStatus() throws Exception {
        start();
        onEdt(() -> {
            PluginList list = find(host.frame, PluginList.class, c -> true);
            // Plugins are listed in the order of their shown labels. The status reads "label
            // [id]", and the grid is 20 by 15 cells of 70 pixels.
            assertEquals(List.of("Approval", "Archive", "Receive message", "Send mail"), pluginLabels(list));
            assertEquals(List.of("Save", "Save As", "Open", "Label", "New", "About"), toolbar());
            assertNotNull(find(host.frame, JLabel.class, l -> "Demo [demo]".equals(l.getText())));
            assertEquals(new java.awt.Dimension(20*70, 15*70), editor().getPreferredSize());
            return null;
        });
    }

    @Test
    public void multipartAnswersKeepTheirFirstPartAndHeaderNames() throws Exception {
        // a body that opens with its first delimiter, as many servers send it
        Hashtable<String, String> header = new Hashtable<>();
        header.put("Content-Type", "multipart/mixed; boundary=B");
        MultiPartDecoder decoder = new MultiPartDecoder(new ArrayMessage(
            "--B\r\nContent-Id: mail.info\r\n\r\n<plugin/>\r\n--B--\r\n".getBytes(StandardCharsets.US_ASCII), header));
        Message part = decoder.nextPart();
        assertEquals("mail.info", part.getHeader("Content-Id"));
        assertEquals("<plugin/>", new String(part.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
        // The closing delimiter "--B--" ends the body after a single part.
        assertFalse(decoder.hasMoreParts());

        URLConnectionMessage answer = new URLConnectionMessage(new URL(serverBase()
            + "cgi-bin/workflow_modinfo.pl?page=all_info_icon&owner=sys&vendor=velsario&realm=workflow").openConnection());
        // The header name keeps the case the server sent, "Content-type".
        assertTrue(Collections.list(answer.getHeaderNames()).contains("Content-type"));
    }

    @Test
    public void aThemeSetBeforeTheStartKeepsItsColors() throws Exception {
        // A theme set before start must not be replaced at start; finally puts the default theme
        // back so later tests do not inherit the custom colour.
        ColorUIResource grid = new ColorUIResource(1, 2, 3);
        VelsarioLookAndFeel.setCurrentTheme(new VelsarioTheme() {
            public ColorUIResource getWorkflowGrid() {
                return grid;
            }
        });
        try {
            start();
            assertEquals(grid, UIManager.getColor("Workflow.grid"));
        } finally {
            VelsarioLookAndFeel.setCurrentTheme(new VelsarioTheme());
        }
    }

    @Test
    public void protocolOneLoadsEveryPluginWithItsIcon() throws Exception {
        // Loading with protocol_version=1 must give the same labels as the default start.
        start("protocol_version=1");
        onEdt(() -> {
            assertEquals(List.of("Approval", "Archive", "Receive message", "Send mail"),
                         pluginLabels(find(host.frame, PluginList.class, c -> true)));
            return null;
        });
    }

    @Test
    public void openShowsStepsAndConnectionsAndAnUnknownIdStartsEmpty() throws Exception {
        start();
        onEdt(() -> {
            WorkflowEditor editor = editor();
            Workflow workflow = editor.getWorkflow();
            assertEquals(3, workflow.getSteps().size());
            for (Object o : workflow.getSteps()) {
                Step step = (Step)o;
                StepComponent component = find(editor, StepComponent.class, c -> c.isVisible() && c.getLocation().equals(new Point(step.getColumn()*70, step.getRow()*70)));
                // Each step's component bounds equal the editor's bounds for that step, and the
                // tooltip at the cell centre is the English step label.
                assertEquals(editor.getStepBounds(step), new Rectangle(component.getBounds()));
                assertEquals(step.getLabel().get(java.util.Locale.ENGLISH), editor.getToolTipText(new java.awt.event.MouseEvent(editor, 0, 0, 0, step.getColumn()*70 + 34, step.getRow()*70 + 34, 0, false)));
            }
            // receive (1,1) east -> mail (3,1) west: a straight line along row 1
            assertNotNull(editor.getConnectionLayout().locate(new Point(3*70 - 35, 70 + 34)));
            assertNull(editor.getConnectionLayout().locate(new Point(3*70 - 35, 2*70 + 34)));
            return null;
        });
        // The start runs on another thread because the error dialog appears during it; the test
        // presses OK and then waits up to 10 seconds for it to end. An unknown id leaves an empty
        // workflow carrying that id.
        Thread init = startInBackground("workflow-id=missing");
        JDialog error = dialog("Open");
        assertNotNull(find(error, JLabel.class, l -> "workflow 'missing' does not exist".equals(l.getText())));
        press(error, "OK");
        init.join(10000);
        onEdt(() -> {
            assertEquals("missing", editor().getWorkflow().getId());
            assertTrue(editor().getWorkflow().getSteps().isEmpty());
            return null;
        });
    }

    @Test
    public void readOnlyAllowsMovingRotatingEditingAndSavingOnly() throws Exception {
        start("editable=no");
        Step mail = stepAt(3, 1);
        onEdt(() -> {
            assertNull(find(host.frame, PluginList.class, c -> true));
            assertEquals(List.of("Save", "Open", "Label", "About"), toolbar());
            assertFalse(button(host.frame, "Label").isEnabled());
            editor().dropStep(new Step(mail.getPlugin(), -1, -1), 8*70, 8*70);
        });
        // A right press at mail's west edge opens the context menu, which offers Edit but none of
        // the changing items.
        mouse(editor(), MouseEvent.MOUSE_PRESSED, 3*70 + 5, 70 + 34, InputEvent.BUTTON3_DOWN_MASK, RIGHT, 1);
        onEdt(() -> {
            assertNotNull(findShowing(JMenuItem.class, i -> "Edit".equals(i.getText())));
            for (String refused : new String[] {"Duplicate", "Delete", "Delete connections"})
                assertNull(refused, findShowing(JMenuItem.class, i -> refused.equals(i.getText())));
        });
        contextMenu(at(3, 1, 34, 34), "Rotate", "180\u00b0");
        assertEquals(Step.ROTATION_180, mail.getRotation());
        onEdt(() -> editor().dispatchEvent(new KeyEvent(editor(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        // rotated 180: the failed output is on the north side, the archive's input on its north side
        drag(at(3, 1, 34, 5), at(4, 3, 34, 5), 0);
        drag(at(3, 1, 34, 34), at(6, 1, 34, 34), 0);
        assertSame(mail, stepAt(6, 1));
        assertEquals(3, workflow().getSteps().size());
        assertTrue(stepAt(4, 3).getIncomingConnections().size() == 1);
        contextMenu(at(6, 1, 34, 34), "Edit");
        JDialog edit = dialog("Edit step");
        press(edit, "Cancel");
        waitClosed(edit);
        press(host.frame, "Save");
        waitFor(() -> store.resolve("sys/velsario/workflow/demo.xml").toFile().exists(), "saved");
    }

    @Test
    public void germanLocaleShowsGermanPluginAndStepLabels() throws Exception {
        start("locale=de");
        onEdt(() -> {
            assertEquals(List.of("Archivieren", "Freigabe", "Mail senden", "Nachricht empfangen"),
                         pluginLabels(find(host.frame, PluginList.class, c -> true)));
            assertNotNull(find(host.frame, JLabel.class, l -> "Beispiel [demo]".equals(l.getText())));
        });
        assertEquals("Weiterleiten", tooltip(at(3, 1, 34, 34)));
    }
}
