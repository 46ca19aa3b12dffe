/*
 * Covers Save, Save As, New, Open and About from the toolbar. Tests start the applet with
 * parameters such as workflow-id and new=yes, add a step so the workflow has unsaved changes, and
 * answer each option pane the buttons raise. They then check the status label, where a trailing
 * "*" marks changes, and the workflow container or the store on disk. Page changes are checked by
 * capturing what the host prints to System.out.
 */
package velsario.workflow;

import velsario.workflow.data.Step;
import velsario.workflow.plugin.Plugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DocumentJobsTest extends AppletFixture {

    /**
     * The status is read as the text of the first right-aligned JLabel found in the frame.
     */
    String status() throws Exception {
        return onEdt(() -> find(host.frame, JLabel.class, l -> l.getHorizontalAlignment() == JLabel.RIGHT).getText());
    }

    /**
     * Asks the applet's workflow container directly, without going through the UI.
     */
    boolean exists(String id) throws Exception {
        return host.applet.workflowContainer.exists(id);
    }

    /** Adds a mail step at a cell, as a drop from the plugin list does. */
    void addStep(int column, int row) throws Exception {
        PluginList list = onEdt(() -> find(host.frame, PluginList.class, c -> true));
        // Index 3 of the sorted plugin list is the mail plugin ("Send mail", fourth of four).
        // Pixel coordinates column*70, row*70 are the top-left corner of that cell.
        Plugin mail = (Plugin)list.getModel().getElementAt(3);
        onEdt(() -> editor().dropStep(new Step(mail, -1, -1), column*70, row*70));
    }

    /** Answers the showing input prompt, or cancels it with null. */
    static void answer(String text) throws Exception {
        JDialog prompt = optionPane();
        if (text == null) {
            press(prompt, "Cancel");
        } else {
            JTextField field = onEdt(() -> find(prompt, JTextField.class, c -> true));
            onEdt(() -> field.setText(text));
            press(prompt, "OK");
        }
        // Both branches wait for the prompt to close, so the next press or optionPane() finds the
        // following dialog and not this one.
        waitClosed(prompt);
    }

    /**
     * With new=yes and the unused id orders, the first Save writes without asking and clears the
     * "*" from the status.
     */
    @Test
    public void savingANewWorkflowAndSavingAs() throws Exception {
        start("workflow-id=orders", "new=yes");
        addStep(2, 2);
        assertEquals("orders*", status());
        press(host.frame, "Save");
        waitFor(() -> "orders".equals(onEdtStatus()), "saved");
        assertTrue(host.applet.workflowContainer.list().contains("orders"));

        // Save As: cancel, blank and a refused overwrite keep the id
        press(host.frame, "Save As");
        answer(null);
        press(host.frame, "Save As");
        answer("  ");
        press(host.frame, "Save As");
        answer("demo");
        // demo already exists, so Save As asks before overwriting; Cancel there leaves the
        // workflow's id at orders.
        JDialog overwrite = optionPane();
        assertEquals("Save", overwrite.getTitle());
        press(overwrite, "Cancel");
        waitClosed(overwrite);
        assertEquals("orders", workflow().getId());
        press(host.frame, "Save As");
        answer("orders-copy");
        waitFor(() -> "orders-copy".equals(onEdtStatus()), "saved as");
        assertTrue(exists("orders-copy"));
    }

    /**
     * Saving a new workflow under the existing id demo first asks to overwrite. Answering No leads
     * to a prompt for another id, and the one step is saved as "fresh" while no demo.xml is
     * written to the store.
     */
    @Test
    public void savingANewWorkflowUnderAnExistingIdAsksFirst() throws Exception {
        start("workflow-id=demo", "new=yes");
        addStep(2, 2);
        press(host.frame, "Save");
        JDialog overwrite = optionPane();
        press(overwrite, "No");
        waitClosed(overwrite);
        answer("fresh");
        waitFor(() -> "fresh".equals(onEdtStatus()), "saved under another id");
        assertEquals(1, host.applet.workflowContainer.read("fresh").getSteps().size());
        assertFalse(store.resolve("sys/velsario/workflow/demo.xml").toFile().exists());
    }

    /**
     * Same lookup as status() but without the onEdt wrapper, for use inside waitFor conditions.
     */
    String onEdtStatus() {
        return find(host.frame, JLabel.class, l -> l.getHorizontalAlignment() == JLabel.RIGHT).getText();
    }

    /**
     * Like Runnable, but run() may throw checked exceptions, so shown() can take test steps that
     * throw.
     */
    interface Action {
        void run() throws Exception;
    }

    /** Runs an action and returns what the host was asked to show. */
    String shown(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
            onEdt(() -> { });
            return printed.toString().trim();
        } finally {
            System.setOut(out);
        }
    }

    /** Presses a toolbar button and gives an answer to the question it asks. */
    void pressAndAnswer(String button, String answer) throws Exception {
        press(host.frame, button);
        JDialog ask = optionPane();
        // Both New and Open ask the same question with unsaved changes, in a dialog titled Close.
        assertEquals("Close", ask.getTitle());
        press(ask, answer);
        waitClosed(ask);
    }

    /**
     * Cancel shows no page, No drops the changes and shows the list page without saving, and Yes
     * saves (orders now exists) before showing the new page. After restarting with
     * protocol_version=3 and no changes, the buttons show other scripts without asking.
     */
    @Test
    public void newAndOpenAskAboutChangesThenShowTheServersPages() throws Exception {
        start("workflow-id=orders", "new=yes");
        String cgi = serverBase() + "cgi-bin/";
        addStep(2, 2);
        assertEquals("", shown(() -> pressAndAnswer("New", "Cancel")));
        assertEquals("showDocument: " + cgi + "workflow_edit.pl?page=list", shown(() -> pressAndAnswer("Open", "No")));
        assertFalse(exists("orders"));
        assertEquals("showDocument: " + cgi + "workflow_edit.pl?page=new", shown(() -> pressAndAnswer("New", "Yes")));
        assertTrue(exists("orders"));

        start("protocol_version=3");
        assertEquals("showDocument: " + cgi + "workflow_new.pl", shown(() -> onEdt(() -> button(host.frame, "New").doClick())));
        assertEquals("showDocument: " + cgi + "workflow_manager.pl", shown(() -> onEdt(() -> button(host.frame, "Open").doClick())));
    }

    @Test
    public void aboutShowsProductTextAndLogoUntilClosed() throws Exception {
        start();
        press(host.frame, "About");
        JDialog about = dialog("About");
        // The logo label is the one with an icon; its text holds the product name and version, and
        // its icon is 120 pixels wide.
        JLabel text = onEdt(() -> find(about, JLabel.class, l -> l.getIcon() != null));
        assertTrue(text.getText().contains("Workflowgrid v1.1.0"));
        assertEquals(120, text.getIcon().getIconWidth());
        press(about, "Close");
        waitClosed(about);
    }
}
