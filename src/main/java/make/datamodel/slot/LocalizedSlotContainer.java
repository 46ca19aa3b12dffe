/*
 * Declares a slot container that presents values in one current locale, and can list and delete
 * the locales those values use.
 */
package make.datamodel.slot;

import java.util.Locale;
import java.util.Set;

public interface LocalizedSlotContainer extends SlotContainer {
	Locale getLocale();
	boolean setLocale(Locale locale);
	Set getReferencedLocales();
	void deleteLocale(Locale locale);
}
