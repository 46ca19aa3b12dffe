/*
 * Holds one value that can be read and written, either way possibly failing with ParseException.
 */
package make.datamodel.slot;

import java.text.ParseException;

public interface Slot {
	void setValue(Object value) throws ParseException;
	Object getValue() throws ParseException;
}
