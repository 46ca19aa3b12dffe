/*
 * Drives the step editor and workflow label dialogs through the running applet and checks what
 * reaches the Step and Workflow model. Each test calls start() first. It then opens a dialog by
 * mouse or toolbar, fills fields found by their label through field(...), presses buttons, and
 * waits for each dialog to close before reading the model. The assertions therefore see the state
 * after the dialog has applied or dropped its input.
 */
package velsario.workflow;

import velsario.workflow.data.Step;
import velsario.workflow.plugin.Plugin;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DialogJobsTest extends AppletFixture {

    /**
     * Opens the editor of the step under p by a double click. It sends press and release with
     * click count 2, then queues a hand-built MOUSE_CLICKED event through later(...), and returns
     * the dialog titled "Edit step" once it is found.
     */
    JDialog openStepEditor(Point p) throws Exception {
        mouse(editor(), MouseEvent.MOUSE_PRESSED, p.x, p.y, DOWN, LEFT, 2);
        mouse(editor(), MouseEvent.MOUSE_RELEASED, p.x, p.y, 0, LEFT, 2);
        later(() -> editor().dispatchEvent(new MouseEvent(editor(), MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 2, false, LEFT)));
        return dialog("Edit step");
    }

    /**
     * Replaces the whole text of the field in one setText call inside onEdt; no key events are
     * sent, so key listeners on the field see nothing.
     */
    static void type(JTextField field, String text) throws Exception {
        onEdt(() -> field.setText(text));
    }

    /**
     * A non-numeric Retries value ("three") makes OK raise an error pane and leaves the step
     * dialog open with everything typed so far. After Retries is corrected to 3, a single OK
     * writes label, to, body, retries and format together.
     */
    @Test
    public void editingAStepAppliesOnOkOnlyAndKeepsTheDialogOnABadInteger() throws Exception {
        start();
        Step mail = stepAt(3, 1);
        JDialog dialog = openStepEditor(at(3, 1, 34, 34));
        type(field(dialog, "Label", JTextField.class), "Send on");
        type(field(dialog, "To", JTextField.class), "desk@example.org");
        JTextArea text = field(dialog, "Text", JTextArea.class);
        onEdt(() -> text.setText("Hello"));
        type(field(dialog, "Retries", JTextField.class), "three");
        JComboBox format = field(dialog, "Format", JComboBox.class);
        onEdt(() -> format.setSelectedItem("html"));
        press(dialog, "OK");
        JDialog error = optionPane();
        assertTrue(onEdt(() -> find(error, JOptionPane.class, p -> true).getMessage().toString()).contains("Please enter a whole number."));
        press(error, "OK");
        waitClosed(error);
        assertTrue(dialog.isShowing());
        type(field(dialog, "Retries", JTextField.class), "3");
        press(dialog, "OK");
        waitClosed(dialog);
        // Only the English label text is replaced; the German text the demo step already had is
        // kept beside it.
        assertEquals("Send on", mail.getLabel().get(Locale.ENGLISH));
        assertEquals("Weiterleiten", mail.getLabel().get(Locale.GERMAN));
        assertEquals("desk@example.org", mail.getParameter("to"));
        assertEquals("Hello", mail.getParameter("body"));
        assertEquals("3", mail.getParameter("retries"));
        assertEquals("html", mail.getParameter("format"));

        // A second edit is cancelled, so the newly typed address must not reach the step, which
        // still holds the value applied above.
        JDialog again = openStepEditor(at(3, 1, 34, 34));
        type(field(again, "To", JTextField.class), "other@example.org");
        press(again, "Cancel");
        waitClosed(again);
        assertEquals("desk@example.org", mail.getParameter("to"));

        // The step at (1,1) has no settings, so its dialog holds only a notice label and Cancel.
        JDialog none = openStepEditor(at(1, 1, 34, 34));
        assertNotNull(onEdt(() -> find(none, JLabel.class, l -> "This step has no settings.".equals(l.getText()))));
        press(none, "Cancel");
        waitClosed(none);
    }

    /**
     * The approver combo is filled from a list the plugin fetches from the server, and a
     * department code can be typed directly while its field has focus.
     */
    @Test
    public void editingAStepTakesListsFromThePluginAndTheServer() throws Exception {
        start();
        PluginList list = onEdt(() -> find(host.frame, PluginList.class, c -> true));
        Plugin approve = (Plugin)list.getModel().getElementAt(0);
        // dropStep takes pixel coordinates, so 6*70, 5*70 is the top-left corner of cell (6,5).
        onEdt(() -> editor().dropStep(new Step(approve, -1, -1), 6*70, 5*70));
        Step step = stepAt(6, 5);
        JDialog dialog = openStepEditor(at(6, 5, 34, 34));
        JComboBox approver = field(dialog, "Approver", JComboBox.class);
        onEdt(() -> {
            // u3 comes first because the server's map list is ordered by its values, as
            // RoundTripTest checks.
            assertEquals("u3", approver.getItemAt(0));
            approver.setSelectedIndex(0);
        });
        // the department is typed in its focused field, which shows the code instead of the name
        JTextField department = field(dialog, "Department", JTextField.class);
        onEdt(() -> department.requestFocusInWindow());
        // Typing waits until the field really owns the focus, so the text goes in while the field
        // is in its focused state.
        waitFor(department::isFocusOwner, "focus");
        type(department, "FIN");
        press(dialog, "OK");
        waitClosed(dialog);
        assertEquals("u3", step.getParameter("approver"));
        assertEquals("FIN", step.getParameter("department"));
        // No access field is touched in this test, yet after OK the step holds ":" for access.
        assertEquals(":", step.getParameter("access"));
    }

    /**
     * Edits the label and description in the default language, then switches Language to German.
     * The switch reloads the Label field with the stored German text "Beispiel", which is then
     * replaced. After OK the default texts are read with get(null), and the status label gains a
     * trailing "*" for the unsaved change.
     */
    @Test
    public void labelDialogEditsWorkflowTextsPerLanguageAndMarksChange() throws Exception {
        start();
        press(host.frame, "Label");
        JDialog dialog = dialog("Workflow");
        type(field(dialog, "Label", JTextField.class), "Orders");
        JTextArea description = field(dialog, "Description", JTextArea.class);
        onEdt(() -> description.setText("Handles every order."));
        JComboBox language = field(dialog, "Language", JComboBox.class);
        onEdt(() -> language.setSelectedItem(Locale.GERMAN));
        JTextField label = field(dialog, "Label", JTextField.class);
        assertEquals("Beispiel", onEdt(() -> label.getText()));
        type(field(dialog, "Label", JTextField.class), "Bestellungen");
        press(dialog, "OK");
        waitClosed(dialog);
        assertEquals("Orders", workflow().getLabel().get(null));
        assertEquals("Bestellungen", workflow().getLabel().get(Locale.GERMAN));
        assertEquals("Handles every order.", workflow().getDescription().get(null));
        assertNotNull(onEdt(() -> find(host.frame, JLabel.class, l -> "Orders [demo]*".equals(l.getText()))));
    }
}
