package make.swing.field;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import make.util.Strings;

/** Date/Time field.
    Provide date/time entry compatible with database/qt.

    @see java.util.Date
    @see java.text.DateFormat
    @see make.datamodel.slot.Slot$Stored
    @see make.swing.field.TextField
*/
public class DateField extends TextField {

    public static final int DATETIME = 0;
    public static final int DATE     = 1;
    public static final int TIME     = 2;

    /**
     * Fallback formats, tried in order when the display format rejects the input.
     */
    public static final DateFormat parseFormats[] = Strings.displayDateFormats;

    protected DateFormat storeFormat;
    protected DateFormat displayFormat;

    /** Constructor.
        @param store If true, use database formatting. If false, return date objects.
        @param format Display date, time, or datetime.
        @see make.datamodel.slot.Slot$Stored
    */
    public DateField(boolean store, int format) {
        super();
        // format is DATETIME, DATE or TIME and indexes the shared format arrays; without store,
        // getValue returns Date objects.
        this.storeFormat   = store ? Strings.storeDateFormats[format] : null;
        this.displayFormat = Strings.displayDateFormats[format];
    }

    /** Constructor.
        @param store Format for storing to field via setValue call.
        @param display Format for displaying in textfield.
    */
    public DateField(DateFormat store, DateFormat display) {
        super();
        this.storeFormat   = store;
        this.displayFormat = display;
    }

    /** Get edit value.
        @exception ParseException Illegal value in edit field.
        @see make.datamodel.slot.Slot$Stored
    */
    public Object getValue() throws ParseException {
        String value = (String) super.getValue();
        if (value == null) {
            return null;
        }
        Date date = null;
        try {
            // The display format is tried first; on failure each fallback is tried in turn and the
            // first success wins.
            date = displayFormat.parse(value);
        } catch (ParseException e) {
            for (int i=0; i<parseFormats.length; i++) {
                try {
                    date = parseFormats[i].parse(value);
                    break;
                } catch (ParseException e2) {}
            }
            if (date == null) {
                // Reached only when no format matched; the text comes from the shared message
                // bundle.
                throw new ParseException(messages.getString("error.date"), 0);
            }
        }
        // With a store format the result is a formatted String for the database, otherwise the
        // Date itself.
        return storeFormat == null ? date : storeFormat.format(date);
    }

    /** Set edit value.
        @param value Date object.
        @exception ParseException Illegal value.
        @see make.datamodel.slot.Slot$Stored
    */
    public void setValue(Object value) throws ParseException {
        if (value == null) {
            super.setValue(value);
        } else {
            Date date;
            if (value instanceof String) {
                // A String is read in store format and a Date is taken as is; both are shown in
                // display format.
                date = storeFormat.parse((String)value);
            } else {
                date = (Date) value;
            }
            super.setValue(displayFormat.format(date));
        }
    }

}
