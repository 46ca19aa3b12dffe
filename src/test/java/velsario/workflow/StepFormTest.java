package velsario.workflow;

import velsario.field.VelsarioInputLinkFactory;
import velsario.workflow.data.Step;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

import make.swing.il.CompositeInputLink;
import make.swing.il.InputLink;
import make.swing.il.LocaleSelect;
import make.util.LocalizedString;
import make.util.Resources;
import make.xml.DOMUtil;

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
        onEdt(() -> {
            form = new VelsarioInputLinkFactory(new StepSlotContainer(step)).createInputLink(
                DOMUtil.parse(StepEditorDialog.class.getResourceAsStream("/velsario/workflow/step_form.xml")).getDocumentElement(),
                Locale.ENGLISH);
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
}
