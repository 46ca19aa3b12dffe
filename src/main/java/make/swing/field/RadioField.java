package make.swing.field;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;

/** Radio button field.
    Present one radio button per value in a box.
*/
public class RadioField extends DefaultField {

    protected Box box;
    protected ButtonGroup buttonGroup = new ButtonGroup();
    protected Map valueToModel = new HashMap();
    protected Map modelToValue = new HashMap();

    /** Constructor.
        @param axis Horizontal or vertical (BoxLayout.Y_AXIS).
        @param values Object array of values.
        @param captions String array of labels.
    */
    public RadioField(int axis, Object[] values, String[] captions) {
        super();
        box = new Box(axis);
        // captions may be null; otherwise there must be exactly one per value.
        if (captions != null && captions.length != values.length) {
            throw new IllegalArgumentException("captions.length=" + captions.length + " values.length=" + values.length);
        }
        for (int i=0; i<values.length; i++) {
            String caption = captions == null ? null : captions[i];
            if (caption == null) {
                // A missing caption uses the value's text, e.g. 3 gives "3" and null gives "null".
                caption = "" + values[i];
            }
            JRadioButton button = new JRadioButton(caption);
            button.addActionListener(this);
            box.add(button);
            buttonGroup.add(button);
            ButtonModel model = button.getModel();
            Object value = values[i];
            if (value == null) {
                // null is keyed as this field itself, the same marker setValue uses for null and
                // getValue maps back.
                value = this;
            }
            // Values equal by equals share one key, so only the last of their buttons is reachable
            // through setValue.
            valueToModel.put(value, model);
            modelToValue.put(model, value);
        }
        setComponent(box);
    }

    /** Set edit value.
        @param value Value to select; an unknown value clears the selection.
        @see make.datamodel.slot.Slot$Stored
    */
    public void setValue(Object value) throws ParseException {
        if (value == null) {
            value = this;
        }
        ButtonModel model = (ButtonModel) valueToModel.get(value);
        if (model == null) {
            ButtonModel selection = buttonGroup.getSelection();
            if (selection != null) {
                // setSelected(selection, false) would be ignored by the group.
                buttonGroup.clearSelection();
            }
        } else {
            buttonGroup.setSelected(model, true);
        }
    }

    /** Get edit value.
        @return Object selected.
        @see make.datamodel.slot.Slot$Stored
    */
    public Object getValue() throws ParseException {
        ButtonModel selection = buttonGroup.getSelection();
        // With no selection the lookup yields null, so no selection and a selected null value both
        // read as null.
        Object result = modelToValue.get(selection);
        if (result == this) {
            result = null;
        }
        return result;
    }

    public void setEnabled(boolean enable) {
        Collection c = valueToModel.values();
        for (Iterator i=c.iterator(); i.hasNext(); ) {
            ButtonModel model = (ButtonModel) i.next();
            model.setEnabled(enable);
        }
    }

    /**
     * Reports the first button in hash order; setEnabled sets all of them alike. With no buttons
     * the answer is true.
     */
    public boolean getEnabled() {
        for (Iterator i=valueToModel.values().iterator(); i.hasNext(); ) {
            return ((ButtonModel) i.next()).isEnabled();
        }
        return true;
    }

}
