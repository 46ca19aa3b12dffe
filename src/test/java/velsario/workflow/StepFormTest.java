package velsario.workflow;

import velsario.field.VelsarioInputLinkFactory;
import velsario.workflow.data.Step;

import java.awt.Container;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import make.swing.field.ListField;
import make.swing.field.RadioField;
import make.swing.il.CompositeInputLink;
import make.swing.il.InputLink;
import make.swing.il.LocaleSelect;
import make.util.LocalizedString;
import make.util.Resources;
import make.xml.DOMUtil;

import org.w3c.dom.Document;

/** The step form of StepEditorDialog, built as the dialog builds it, over a mail step. */
public class StepFormTest extends AppletFixture {

    Step step;
    InputLink form;
    LocaleSelect languages;
    JTextField label;

    @Before
    public void buildForm() throws Exception {
        // bundles are read without a locale suffix, as VelsarioGrid.init sets it
        Resources.setLocaleSuffix("");
        step = new Step(plugins().getPlugin("mail"), 0, 0);
        step.setLabel(new LocalizedString("Mail").put(Locale.GERMAN, "Post"));
        form = build(DOMUtil.parse(StepEditorDialog.class.getResourceAsStream("/velsario/workflow/step_form.xml")));
        onEdt(() -> {
            for (Enumeration e = ((CompositeInputLink)form).getInputLinks(); e.hasMoreElements();) {
                Object link = e.nextElement();
                if (link instanceof LocaleSelect) languages = (LocaleSelect)link;
            }
            label = find(form.getComponent(), JTextField.class, c -> true);
            return null;
        });
    }

    @Test
    public void aLabelTypedForTheDefaultLanguageIsAppliedAndOtherLanguagesKept() throws Exception {
        assertEquals("Mail", label.getText());
        onEdt(() -> {
            label.setText("Letter");
            form.apply();
            return null;
        });
        assertEquals("Letter", step.getLabel().get(null));
        assertEquals("Post", step.getLabel().get(Locale.GERMAN));
    }

    @Test
    public void deletingALanguageLeavesItWithoutApplyingItsTextAgain() throws Exception {
        onEdt(() -> {
            languages.setSelectedItem(Locale.GERMAN);
            assertEquals("Post", label.getText());
            find(languages.getComponent(), JButton.class, b -> "X".equals(b.getText())).doClick();
            form.apply();
            return null;
        });
        assertFalse(step.getLabel().locales().contains(Locale.GERMAN));
        assertEquals("Mail", label.getText());
        assertFalse(languages.getSelectedItem() instanceof Locale);
    }

    @Test
    public void reloadAnnouncesExactlyTheLanguageRowsItAdds() throws Exception {
        List<ListDataEvent> events = new ArrayList<>();
        onEdt(() -> {
            languages.addListDataListener(new ListDataListener() {
                public void intervalAdded(ListDataEvent e) { events.add(e); }
                public void intervalRemoved(ListDataEvent e) { }
                public void contentsChanged(ListDataEvent e) { }
            });
            step.setLabel(step.getLabel().put(Locale.FRENCH, "Courrier").put(Locale.ITALIAN, "Posta"));
            form.reload();
        });
        // rows: 0 default, 1 de, 2 and 3 the new languages, 4 other
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).getIndex0());
        assertEquals(3, events.get(0).getIndex1());
        assertEquals(5, languages.getSize());
    }

    /** A form built over the step as StepEditorDialog builds its forms. */
    InputLink build(Document document) throws Exception {
        return onEdt(() -> new VelsarioInputLinkFactory(new StepSlotContainer(step)).createInputLink(document.getDocumentElement(), Locale.ENGLISH));
    }

    static final String IL = " xmlns:il=\"http://www.leanedit.org/xmlns/inputlink\"";

    static Document parse(String xml) throws Exception {
        return DOMUtil.parse(new StringReader(xml));
    }

    @Test
    public void aFailedOkInANestedDialogKeepsWhatWasTyped() throws Exception {
        InputLink more = build(parse("<il:dialog" + IL + " il:caption=\"More\"><il:title>More</il:title><il:children>"
                               + "<il:text il:name=\"to\"><il:label>To</il:label></il:text>"
                               + "<il:integer il:name=\"retries\"><il:label>Retries</il:label></il:integer></il:children></il:dialog>"));
        later(((JButton)more.getComponent())::doClick);
        JDialog dialog = dialog("More");
        JTextField to = field(dialog, "To", JTextField.class);
        onEdt(() -> to.setText("desk@example.org"));
        JTextField retries = field(dialog, "Retries", JTextField.class);
        onEdt(() -> retries.setText("three"));
        press(dialog, "OK");
        JDialog error = optionPane();
        press(error, "OK");
        waitClosed(error);
        assertEquals("desk@example.org", onEdt(() -> to.getText()));
        assertEquals("three", onEdt(() -> retries.getText()));
        press(dialog, "Cancel");
        waitClosed(dialog);
        assertNull(step.getParameter("to"));
    }

    @Test
    public void everyPanelLaysOutItsFieldsWithItsOwnLayout() throws Exception {
        assertNotSame(((Container)build(parse("<il:panel" + IL + "><il:children/></il:panel>")).getComponent()).getLayout(),
                      ((Container)build(parse("<il:panel" + IL + "><il:children/></il:panel>")).getComponent()).getLayout());
    }

    @Test
    public void listAndRadioFieldsReadBackWhatTheyShow() throws Exception {
        onEdt(() -> {
            // without a delimiter the list splits on whitespace and joins with a space
            ListField list = new ListField(List.of("text", "html", "pdf"), null);
            list.setValue("text pdf");
            assertEquals("text pdf", list.getValue());
            RadioField radio = new RadioField(0, new Object[] {"high", "normal"}, null);
            radio.setValue("high");
            radio.setValue("low");
            assertNull(radio.getValue());
            return null;
        });
    }
}
