/*
 * Wraps a parent slot container so that each slot holds a LocalizedString while callers read and
 * write plain Strings for one current locale. getSlot asks the parent for the slot, records the
 * underlying slot in the slots list, and hands back an inner LocalizedSlotProxy bound to this
 * container. The proxies read the container's locale at call time, so setLocale changes what every
 * existing proxy reads and writes. getReferencedLocales and deleteLocale work only on slots that
 * were fetched through getSlot.
 */
package make.datamodel.slot;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import make.util.LocalizedString;

public class LocalizedSlotContainerProxy implements LocalizedSlotContainer {

	protected SlotContainer parent;
	protected Locale locale;
	/**
	 * Underlying slots handed out so far, in fetch order; fetching the same identifier twice adds
	 * it twice.
	 */
	protected Collection slots = new LinkedList();

	public LocalizedSlotContainerProxy(SlotContainer parent, Locale locale) {
		this.parent = parent;
		this.locale = locale;
	}

	public Locale getLocale() {
		return this.locale;
	}

	public boolean setLocale(Locale locale) {
		this.locale = locale;
		return true;
	}

	/**
	 * Slots whose value cannot be read, or is not a LocalizedString, add nothing; null locales are
	 * left out of the result.
	 */
	public Set getReferencedLocales() {
		Set result = new HashSet();
		Slot slot;
		for (Iterator i = slots.iterator(); i.hasNext();) {
			slot = (Slot) i.next();
			try {
				Object value = slot.getValue();
				if (value instanceof LocalizedString) {
					for (Iterator j = ((LocalizedString) value).locales().iterator(); j.hasNext();) {
						Locale l = (Locale) j.next();
						if (l != null) {
							result.add(l);
						}
					}
				}
			}
			catch (ParseException ex) {
			}
		}
		return Collections.unmodifiableSet(result);
	}

	/**
	 * Slots whose read fails with ParseException are skipped without notice.
	 */
	public void deleteLocale(Locale locale) {
		Slot slot;
		for (Iterator i = slots.iterator(); i.hasNext();) {
			slot = (Slot) i.next();
			try {
				Object value = slot.getValue();
				if (value instanceof LocalizedString) {
					// The slot is given whatever remove returns, not left as it was.
					slot.setValue(((LocalizedString) value).remove(locale));
				}
			}
			catch (ParseException ex) {
			}
		}
	}

	public Slot getSlot(Object identifier) {
		Slot slot = parent.getSlot(identifier);
		if (slot == null) {
			return null;
		}
		// Only slots reached here are seen later by getReferencedLocales and deleteLocale.
		slots.add(slot);
		return new LocalizedSlotProxy(slot);
	}

	public class LocalizedSlotProxy implements Slot {
		protected Slot parent;

		public LocalizedSlotProxy(Slot s) {
			this.parent = s;
		}

		/**
		 * Accepts only null or a String. With no stored value, a String starts a new
		 * LocalizedString under the current locale, and null does nothing. With a stored
		 * LocalizedString, null removes the current locale's entry and a String puts it. For
		 * example, after setLocale(Locale.GERMAN), setValue("Haus") stores "Haus" under German.
		 */
		public void setValue(Object value) throws ParseException {
			// could be null or assignable to string
			if (value == null || value instanceof String) {
				Object old = parent.getValue();
				if (old == null) {
					if (value != null) {
						parent.setValue(new LocalizedString(LocalizedSlotContainerProxy.this.locale, (String) value));
					}
				}
				else {
					if (old instanceof LocalizedString) {
						LocalizedString sls = (LocalizedString) old;
						if (value == null) {
							parent.setValue(sls.remove(LocalizedSlotContainerProxy.this.locale));
						}
						else {
							parent.setValue(
								sls.put(LocalizedSlotContainerProxy.this.locale, (String) value));
						}
					}
					else {
						throw new ParseException(
							"wrong class: must be LocalizedString, is " + old.getClass(),
							0);
					}
				}
			}
			else {
				throw new ParseException(
					"wrong class: must be String, is " + value.getClass(),
					0);
			}
		}

		/**
		 * Returns the entry for the container's current locale, or null when nothing is stored;
		 * any other stored type raises ParseException.
		 */
		public Object getValue() throws ParseException {
			Object result = parent.getValue();
			if (result == null) {
				return null;
			}
			if (result instanceof LocalizedString) {
				return ((LocalizedString) result).get(
					LocalizedSlotContainerProxy.this.locale);
			}
			throw new ParseException(
				"wrong class: must be LocalizedString, is " + result.getClass(),
				0);
		}
	}
}
