package make.swing.field;

import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import make.swing.ButtonManager;
import make.swing.GenericButton;

/** Password field.
    Provide password entry field.

    @see make.datamodel.slot.Slot
    @see make.swing.field.Field
*/
public class PasswordField extends DefaultField implements DocumentListener {

    protected JPasswordField component;

    /**
     * Adapter that lets the ButtonManager treat Enter in the password box as the "ok" button;
     * enabling and selecting are ignored.
     */
    protected final GenericButton defaultButton = new GenericButton() {
            public Object getActionSource() {
                // component is read at call time, so the assignment in the constructor, which runs
                // after this initializer, is seen.
                return component;
            }
            public String getActionCommand() {
                return "ok";
            }
            public void addActionListener(ActionListener listener) {
                component.addActionListener(listener);
            }
            public void removeActionListener(ActionListener listener) {
                component.removeActionListener(listener);
            }
            public void setEnabled(boolean value) {}
            public void setSelected(boolean value) {}
        };

    /** Constructor.
        @param columns Number of text columns.
    */
    public PasswordField(int columns) {
        super();
        component = new JPasswordField(columns);
        // Enter reaches the field listeners as an action and, once installed, also the manager
        // through defaultButton.
        component.addActionListener(this);
        component.getDocument().addDocumentListener(this);
        setComponent(component);
    }

    public PasswordField() {
        this(10);
    }

    /** Install button manager.
        @param buttonManager Button manager.
        @see make.swing.ButtonManager
    */
    public void install(ButtonManager buttonManager) {
        super.install(buttonManager);
        // Registered after the base install; uninstall removes it before the base uninstall, in
        // reverse order.
        buttonManager.installButton(defaultButton);
    }

    /** Uninstall button manager.
        @param buttonManager Button manager.
        @see make.swing.ButtonManager
    */
    public void uninstall(ButtonManager buttonManager) {
        buttonManager.uninstallButton(defaultButton);
        super.uninstall(buttonManager);
    }

    /** Set edit value.
        @param value String value.
        @see make.datamodel.slot.Slot$Stored
    */
    public void setValue(Object value) throws ParseException {
        // null shows as an empty box, and any other value must be a String.
        component.setText(value == null ? "" : (String)value);
    }

    /** Get edit value.
        @return String value.
        @see make.datamodel.slot.Slot$Stored
    */
    public Object getValue() throws ParseException {
        // Copies the typed characters into a String; an empty box gives "" and never null.
        return new String(component.getPassword());
    }

    public void setEnabled(boolean enable) {
        component.setEnabled(enable);
    }

    public boolean getEnabled() {
        return component.isEnabled();
    }

    /** Insert string.
        @param event DocumentEvent object.
    */
    public void insertUpdate(DocumentEvent event) {
        // Every insert, delete or attribute change counts as a value change, so listeners hear
        // each keystroke.
        fireValueChanged();
    }

    /** Delete string.
        @param event DocumentEvent object.
    */
    public void removeUpdate(DocumentEvent event) {
        fireValueChanged();
    }

    /** Change string.
        @param event DocumentEvent object.
    */
    public void changedUpdate(DocumentEvent event) {
        fireValueChanged();
    }

}
