/*
 * Non-editable combo box that lists the keys of a map, or the items of a collection, and draws
 * each key using its mapped value. A null key is stored in the combo as the field object itself,
 * and both setValue and getValue translate between null and that marker. Picking an entry fires
 * valueChanged to field listeners, followed by actionPerformed.
 */
package make.swing.field;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Combobox.
    Display combobox for selection of a value.
*/
public class SelectField extends DefaultField implements ListCellRenderer {

    /**
     * This marker makes a null key a real, selectable entry, distinct from the null that
     * getSelectedItem returns when nothing is selected.
     */
    protected final Object nullValue = this;

    protected JComboBox component;
    protected Map map;
    protected ListCellRenderer renderer;

    /** Constructor.
        @param map Map with key/value.
    */
    public SelectField(Map map) {
        super();
        this.map = map;
        // Entries appear in the order of the map's keySet iteration. A null map gives an empty
        // combo.
        Object[] values = this.map == null ? new Object[0] : this.map.keySet().toArray();
        for (int i=0; i<values.length; i++) {
            if (values[i] == null) {
                values[i] = nullValue;
            }
        }
        component = new JComboBox(values);
        component.addActionListener(this);
        component.setEditable(false);
        // The stock renderer is kept and used for drawing, so only the shown text changes.
        renderer = component.getRenderer();
        component.setRenderer(this);
        setComponent(component);
    }

    /** Constructor.
        @param list Collection.
    */
    public SelectField(Collection list) {
        super();
        Object[] values = list == null ? new Object[0] : list.toArray();
        for (int i=0; i<values.length; i++) {
            if (values[i] == null) {
                values[i] = nullValue;
            }
        }
        component = new JComboBox(values);
        component.addActionListener(this);
        component.setEditable(false);
        renderer = component.getRenderer();
        component.setRenderer(this);
        setComponent(component);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean selected, boolean focus) {
        if (value == nullValue) {
            value = null;
        }
        Object printValue = null;
        if (map == null) {
            printValue = value;
        } else {
            // With a map from "m" to "Male", key "m" shows as "Male". A key that is missing or
            // mapped to null falls back to showing the key itself.
            printValue = map.get(value);
        }
        if (printValue == null) {
            printValue = value;
        }
        return renderer.getListCellRendererComponent(list, printValue, index, selected, focus);
    }

    /** Set edit value.
        @param value Item to select.
        @see make.datamodel.slot.Slot$Stored
    */
    public void setValue(Object value) throws ParseException {
        if (value == null) {
            value = nullValue;
        }
        // A non-editable JComboBox ignores items that are not in its list, so an unknown value
        // leaves the current selection unchanged.
        component.setSelectedItem(value);
    }

    /** Get edit value.
        @return Selected item, or null.
        @see make.datamodel.slot.Slot$Stored
    */
    public Object getValue() throws ParseException {
        Object result = component.getSelectedItem();
        // The marker becomes null again. With no selection the result is null too.
        if (result == nullValue) {
            result = null;
        }
        return result;
    }

    public void setEnabled(boolean enable) {
        component.setEnabled(enable);
    }

    public boolean getEnabled() {
        return component.isEnabled();
    }

    /** Selection changed.
        Value changed and invoke listeners.
        @see java.awt.event.ActionListener
        @param event Action event.
    */
    public void actionPerformed(ActionEvent event) {
        // Listeners learn of the new value before the action notice.
        fireValueChanged();
        super.actionPerformed(event);
    }

}
