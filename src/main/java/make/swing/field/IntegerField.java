package make.swing.field;

import java.text.NumberFormat;
import java.text.ParseException;

import make.util.Strings;

/** Integer field.
    Integer from entry field or database.

    @see make.datamodel.slot.Slot$Stored
    @see make.swing.field.TextField
*/
public class IntegerField extends TextField {

    protected NumberFormat storeFormat;
    protected NumberFormat displayFormat;

    /** Constructor.
        @param store If true, use database formatting; if false, return integers.
        @see make.datamodel.slot.Slot$Stored
    */
    public IntegerField(boolean store) {
        super();
        // Without store, storeFormat stays null and getValue returns Integer objects.
        this.storeFormat   = store ? Strings.storeIntegerFormat : null;
        this.displayFormat = Strings.displayIntegerFormat;
    }

    /** Constructor.
        @param store Format for storing to field via setValue call.
        @param display Format for displaying in textfield.
    */
    public IntegerField(NumberFormat store, NumberFormat display) {
        super();
        this.storeFormat   = store;
        this.displayFormat = display;
    }

    /** Get edit value.
        @return Numerical string or Integer (depending on storeFormat).
        @exception ParseException Illegal value in edit field.
        @see make.datamodel.slot.Slot$Stored
    */
    public Object getValue() throws ParseException {
        String value = (String) super.getValue();
        if (value == null) {
            return null;
        }
        try {
            // NumberFormat.parse may stop at the first character it cannot read, e.g. "12abc"
            // gives 12; intValue then drops any fraction.
            Number number = displayFormat.parse(value);
            return storeFormat == null ? new Integer(number.intValue()) : storeFormat.format(number);
        } catch (ParseException e) {
            // The original parse position is discarded, and the message comes from the shared
            // bundle.
            throw new ParseException(messages.getString("error.integer"), 0);
        }
    }

    /** Set edit value.
        @param value String or Number.
        @exception ParseException Illegal format for number.
        @see make.datamodel.slot.Slot$Stored
    */
    public void setValue(Object value) throws ParseException {
        if (value == null) {
            super.setValue(value);
        } else {
            Number number;
            if (value instanceof String) {
                // A String is read in store format and a Number is taken as is; both are shown in
                // display format.
                number = storeFormat.parse((String)value);
            } else {
                number = (Number) value;
            }
            super.setValue(displayFormat.format(number));
        }
    }

}
