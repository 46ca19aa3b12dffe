package make.swing.field;

import java.awt.event.ActionEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;

/** Checkbox field.
    Present a checkbox corresponding to a boolean type database entry.

    @see make.datamodel.slot.Slot
    @see make.swing.field.Field
*/
public class CheckBoxField extends DefaultField {

    protected JCheckBox checkBox;
    protected Object trueValue;
    protected Object falseValue;

    /** Constructor.
        @param caption Textual caption for button.
        @param t Object comprising "true".
        @param f Object comprising "false".
    */
    public CheckBoxField(String caption, Object t, Object f) {
        super();
        // The field listens to its own box, so every user click is reported as a value change and
        // then as an action.
        checkBox = new JCheckBox(caption);
        checkBox.addActionListener(this);
        setComponent(checkBox);
        trueValue = t;
        falseValue = f;
    }

    /** Contructor.
        Uses "yes" and "no" as true/false values.
    */
    public CheckBoxField(String caption) {
        this(caption, "yes", "no");
    }

    /** Set edit value.
        @param value Object containing true/false value.
        @exception ParseException Unknow value encountered.
        @see make.datamodel.slot.Slot$Stored
    */
    public void setValue(Object value) throws ParseException {
        // Matching uses trueValue.equals, so trueValue must not be null; a value equal to neither
        // is rejected instead of being taken as false.
        if (trueValue.equals(value)) {
            // Programmatic setSelected fires no action event, so setValue does not notify field
            // listeners.
            checkBox.setSelected(true);
        } else if (falseValue.equals(value)) {
            checkBox.setSelected(false);
        } else {
            throw new ParseException("unknown checkbox value: " + value, 0);
        }
    }

    /** Get edit value.
        @return trueValue if buton is selected, or falseValue if not.
        @exception ParseException Never thrown (stub only).
        @see make.datamodel.slot.Slot$Stored
    */
    public Object getValue() throws ParseException {
        // Returns the exact objects given to the constructor, e.g. "yes" or "no" by default.
        return checkBox.isSelected() ? trueValue : falseValue;
    }

    /** Enable/disable button.
        @param enable Enable (true) or disable (false) button.
    */
    public void setEnabled(boolean enable) {
        checkBox.setEnabled(enable);
    }

    public boolean getEnabled() {
        return checkBox.isEnabled();
    }

    /** Cleanup method.
        Should be called if object is no longer used.
    */
    public void dispose() {
        // Detached before the base dispose nulls the listener list, so a late click cannot fire
        // into it.
        checkBox.removeActionListener(this);
        super.dispose();
    }

    /** Button pressed.
        @see java.awt.event.ActionListener#actionPerformed
        @param event ActionEvent object.
    */
    public void actionPerformed(ActionEvent event) {
        // The value change goes out before the generic action, so listeners already see the new
        // state.
        fireValueChanged();
        super.actionPerformed(event);
    }

}
