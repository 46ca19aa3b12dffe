package make.swing.field;

import java.awt.Component;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** List field.
    Display and manage list entry field.
    @see Field
*/
public class ListField extends DefaultField implements ListCellRenderer, ListSelectionListener {

    /**
     * Marker for null entries; the renderer turns it back into null before the map lookup.
     */
    protected final Object nullValue = this;

    protected JList component;
    protected ListSelectionModel selectionModel;
    protected JScrollPane scrollPane;
    protected Map map;
    /**
     * Defines the item order; setValue resolves each token to its index in this list.
     */
    protected List list = new ArrayList();

    /**
     * Tokens from the last setValue that match no item; getValue writes them back so they are not
     * lost on a round trip.
     */
    protected Collection notFound = new ArrayList();

    protected String delimiter;
    protected ListCellRenderer renderer;

    /** Constructor.
        @param map Hashtable of stored values to displayed values.
        @param delimiter String used to split strings of contents.
        @see java.util.HashMap
    */
    public ListField(Map map, String delimiter) {
        super();
        this.map = map;
        this.delimiter = delimiter;
        if (this.map != null) {
            // Map keys are the stored values and map values only the display text; item order
            // follows the map's key order.
            list.addAll(this.map.keySet());
        }
        component = new JList(list.toArray());
        component.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        component.getSelectionModel().addListSelectionListener(this);
        selectionModel = component.getSelectionModel();
        // The default renderer is kept so this one can delegate to it after substituting the
        // display text.
        renderer = component.getCellRenderer();
        component.setCellRenderer(this);
        scrollPane = new JScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setComponent(scrollPane);
    }

    /** Constructor.
        Value is not stored.
        @param list Collection.
        @param delimiter String used to split strings of contents.
        @see java.util.ArrayList
    */
    public ListField(Collection list, String delimiter) {
        super();
        this.delimiter = delimiter;
        if (list != null) {
            this.list.addAll(list);
        }
        component = new JList(this.list.toArray());
        component.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        component.getSelectionModel().addListSelectionListener(this);
        selectionModel = component.getSelectionModel();
        renderer = component.getCellRenderer();
        component.setCellRenderer(this);
        scrollPane = new JScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setComponent(scrollPane);
    }

    /** Get list cell rendered component.
        @param list JList object.
        @param value Value (or thing to be displayed).
        @param index Index in Jlist.
        @param selected Selection state.
        @param focus Focus state.
    */
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean selected, boolean focus) {
        if (value == nullValue) {
            value = null;
        }
        Object printValue = null;
        if (map == null) {
            printValue = value;
        } else {
            // Shows the mapped text, falling back to the value itself when it is unmapped or
            // mapped to null.
            printValue = map.get(value);
        }
        if (printValue == null) {
            printValue = value;
        }
        return renderer.getListCellRendererComponent(list, printValue, index, selected, focus);
    }

    /** Value changed.
        @param event ListSelectionEvent object.
    */
    public void valueChanged(ListSelectionEvent event) {
        fireValueChanged();
    }

    /** Set edit value.
        @param value String object for display.
        @exception ParseException Fail to create list from string contents.
        @see make.datamodel.slot.Slot$Stored
    */
    public void setValue(Object value) throws ParseException {
        // null clears both the selection and the unknown tokens.
        notFound.clear();
        if (value == null) {
            selectionModel.clearSelection();
        } else if (value instanceof String) {
            // Marks the rebuild as one adjustment for listeners that check getValueIsAdjusting;
            // the finally resets the flag even if a step throws.
            selectionModel.setValueIsAdjusting(true);
            try {
                selectionModel.clearSelection();
                // A null delimiter splits on whitespace; empty tokens are skipped, so "a,,b" with
                // "," yields a and b.
                StringTokenizer tokenizer = delimiter == null ?
                    new StringTokenizer((String)value) : new StringTokenizer((String)value, delimiter);
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    // Matching uses equals, and for duplicate items only the first is selected.
                    int index = list.indexOf(token);
                    if (index == -1) {
                        notFound.add(token);
                    } else {
                        selectionModel.addSelectionInterval(index, index);
                    }
                }
            } finally {
                selectionModel.setValueIsAdjusting(false);
            }
        } else {
            throw new ParseException("unknown class: " + value.getClass(), 0);
        }
    }

    /** Get edit value.
        @return String of selected values.
        @exception ParseException Illegal value.
        @see make.datamodel.slot.Slot$Stored
    */
    public Object getValue() throws ParseException {
        // Joined with a space when setValue splits on whitespace.
        String delimiter = this.delimiter == null ? " " : this.delimiter;
        StringBuffer buffer = new StringBuffer();
        // Unknown tokens come first, then the selected items in index order, e.g. unknown [x],
        // selected [a, b] and "," give "x,a,b".
        for (Iterator i=notFound.iterator(); i.hasNext(); ) {
            buffer.append((String)i.next());
            buffer.append(delimiter);
        }
        Object[] selection = component.getSelectedValues();
        for (int i=0; i<selection.length; i++) {
            buffer.append(selection[i].toString());
            buffer.append(delimiter);
        }
        // Strips the trailing delimiter; with nothing joined the length is zero or less and null
        // is returned.
        int length = buffer.length() - delimiter.length();
        if (length <= 0) {
            return null;
        }
        buffer.setLength(length);
        return buffer.toString();
    }

    public void dispose() {
        // Detached before the base dispose nulls the listener list.
        selectionModel.removeListSelectionListener(this);
        super.dispose();
    }

    public void setEnabled(boolean enable) {
        component.setEnabled(enable);
    }

    public boolean getEnabled() {
        return component.isEnabled();
    }

}
