/*
 * Exposes one property of an object as a Slot by calling its getter and setter through reflection.
 */
package make.datamodel.slot;

import java.lang.reflect.Method;
import java.text.ParseException;

import make.util.Debug;

public class ReflectionSlot implements Slot {
	protected Object object;
	protected Method getMethod;
	protected Method setMethod;

	public ReflectionSlot(Object object, Method getMethod, Method setMethod) {
		this.object = object;
		this.getMethod = getMethod;
		this.setMethod = setMethod;
	}

	public void setValue(Object value) throws ParseException {
		// With no setter, a write is dropped silently, and with no getter, reads return null.
		if (setMethod == null) return;
		try {
			setMethod.invoke(object, new Object[] {value});
		}
		catch (Exception ex) {
			Debug.report(ex);
			throw new ParseException(ex.toString(), 0);
		}
	}

	public Object getValue() throws ParseException {
		if (getMethod == null) return null;
		try {
			return getMethod.invoke(object, null);
		}
		catch (Exception ex) {
			Debug.report(ex);
			throw new ParseException(ex.toString(), 0);
		}
	}
}
