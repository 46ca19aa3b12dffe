/*
 * Builds the Swing input links for a form from the elements of an XML description in the
 * input-link namespace, dispatching on each element's local name. Containers call createInputLink
 * back through this factory for their children, so a whole tree is built by recursion. Names that
 * are not layout or static types fall through to createField, and the field gets wrapped in a
 * FieldInputLink bound to a slot of the current slot container. The "localize" case swaps the
 * shared container and locale state for the length of one nested call, so that a "locale" element
 * inside it can reach the localized link.
 */
package make.swing.il;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BoxLayout;

import make.datamodel.slot.LocalizedSlotContainer;
import make.datamodel.slot.LocalizedSlotContainerProxy;
import make.datamodel.slot.Slot;
import make.datamodel.slot.SlotContainer;
import make.swing.field.CheckBoxField;
import make.swing.field.DateField;
import make.swing.field.Field;
import make.swing.field.IntegerField;
import make.swing.field.ListField;
import make.swing.field.MenuSelectField;
import make.swing.field.PasswordField;
import make.swing.field.RadioField;
import make.swing.field.SelectField;
import make.swing.field.TextAreaField;
import make.swing.field.TextField;
import make.swing.field.TimeOffsetComboField;
import make.swing.field.TranslateTextField;
import make.util.Debug;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

public class DefaultInputLinkFactory implements InputLinkFactory {

	protected SlotContainer slotContainer;
	protected LocalizedSlotContainer localizedSlotContainer;
	protected InputLink localizedInputLink;
	protected LocaleSelect localeSelect;
	
	public DefaultInputLinkFactory(SlotContainer slotContainer) {
		this.slotContainer = slotContainer;
	}
	
	public SlotContainer getSlotContainer() {
		return slotContainer;
	}
	
	/**
	 * Gives the choices for list-backed fields; here it is always null, so "select", "timeoffset"
	 * and similar types rely on an override to supply a Map, Collection or List.
	 */
	protected Object getList(Element element, Locale locale) {
		return null;	
	}
	
	/**
	 * Looks the slot up by the "path" parameter, falling back to "name"; with neither present the
	 * link gets no slot.
	 */
	protected Slot getSlot(Element element) {
		String path = DOMUtil.getElementParameterNS(element, InputLinkFactory.XML_NAMESPACE, "path", false);
		if (path == null) path = DOMUtil.getElementParameterNS(element, InputLinkFactory.XML_NAMESPACE, "name", false);
		if (path == null) return null;
		return slotContainer.getSlot(path);
	}
	
	/**
	 * Returns null for any type it does not know, and createInputLink then returns null too.
	 */
	protected Field createField(Element element, Locale locale) {
		String type = getType(element);
		// Columns default to 20 when the attribute is absent or empty; "35" gives TextField(35),
		// while "abc" is reported and gives null.
		if (type.equals("text")) {
			try {
				int i = 20;
				String s = element.getAttributeNS(XML_NAMESPACE, "columns");
				if (s != null && !"".equals(s)) i = Integer.parseInt(s);
				return new TextField(i);
			} catch (NumberFormatException e) {
				Debug.report(e);
				return null;
			}
		}
		if (type.equals("translatetext")) {
			try {
				int i = 20;
				Map list = (Map)getList(element, locale);
				String s = element.getAttributeNS(XML_NAMESPACE, "columns");
				if (s != null && !"".equals(s)) i = Integer.parseInt(s);
				return new TranslateTextField(i, list);
			} catch (NumberFormatException e) {
				Debug.report(e);
				return null;
			}
		}
		if (type.equals("textarea")) {
			try {
				// Both attributes are required: a missing one parses as an empty string, throws
				// NumberFormatException and yields null.
				int rows = Integer.parseInt(element.getAttributeNS(XML_NAMESPACE, "rows"));
				int columns = Integer.parseInt(element.getAttributeNS(XML_NAMESPACE, "columns"));
				return new TextAreaField(rows, columns);
			} catch (NumberFormatException e) {
				Debug.report(e);
				return null;
			}
		}
		if (type.equals("menuselect")) {
			Map list = (Map)getList(element, locale);
			// The button list comes from the nested "menu" element, and the inner field is built
			// recursively from the first child of the "field" element.
			Object buttons[] = (Object[])getList(DOMUtil.getUniqueTagNS(element, XML_NAMESPACE, "menu"), locale);
			Element fieldElement = DOMUtil.getUniqueTagNS(element, XML_NAMESPACE, "field");
			Field field = createField(DOMUtil.getChildElementsNS(fieldElement, XML_NAMESPACE)[0], locale);
			return new MenuSelectField(field, list, buttons);
		}
		if (type.equals("password")) return new PasswordField();
		if (type.equals("integer")) return new IntegerField(true);
		if (type.equals("select")) {
			Object list = getList(element, locale);
			// A Map result selects the Map constructor; anything else is cast to Collection, so
			// getList must return one of the two.
			if (list instanceof Map) {
				Map map = (Map)list;
				return new SelectField(map);
			} else {
				Collection col = (Collection)list;
				return new SelectField(col);
			}
		}
		if (type.equals("multiselect")) {
			Object list = getList(element, locale);
			if (list instanceof Map) {
				Map map = (Map)list;
				// Selected values are joined with ";" into one slot value.
				return new ListField(map, ";");
			} else {
				Collection col = (Collection)list;
				return new ListField(col, ";");
			}
		}
		if (type.equals("checkbox")) {
			// The caption is taken from a localized parameter first, then from a localized child
			// element's text.
			String s = DOMUtil.getLocalizedElementParameterNS(element, XML_NAMESPACE, "caption", locale, false);
			if (s == null) s = DOMUtil.getLocalizedElementStringNS(element, XML_NAMESPACE, "caption", locale, false);
			return new CheckBoxField(s);
		}
		if (type.equals("radio")) {
			String s = DOMUtil.getElementParameterNS(element, XML_NAMESPACE, "axis", false);
			// axis "y" lays the buttons out vertically
			int axis = (s != null && s.equals("y")) ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS;
			Element buttons[] = DOMUtil.getChildElementsNS(element, XML_NAMESPACE, "radiobutton");
			Object values[] = new Object[buttons.length];
			String captions[] = new String[values.length];
			for (int i = 0; i < buttons.length; i++) {
				values[i] = DOMUtil.getElementParameterNS(buttons[i], XML_NAMESPACE, "value", false);
				captions[i] = DOMUtil.getLocalizedElementParameterNS(buttons[i], XML_NAMESPACE, "caption", locale, false);
				// Without a caption the value text is shown, so value "a" becomes caption "a".
				if (captions[i] == null) captions[i] = values[i] + "";
			}
			return new RadioField(axis, values, captions);
		}		
		if (type.equals("datetime")) return new DateField(true, DateField.DATETIME);
		if (type.equals("date")) return new DateField(true, DateField.DATE);
		if (type.equals("time")) return new DateField(true, DateField.TIME);
		if (type.equals("timeoffset")) {
			List list = (List)getList(element, locale);
			// getList must return a List of Strings here; it is copied into an array for the combo
			// box.
			return new TimeOffsetComboField((String[])list.toArray(new String[0]));
		}
		return null;		
	}
	
	public String getType(Element element) {
		return element.getLocalName();
	}
	
	/**
	 * Child elements are only looked up under a "children" element, so childElements is null when
	 * that wrapper is missing.
	 */
	public InputLink createInputLink(Element element, Locale locale) {
		String type = getType(element);
		Element childrenElement = DOMUtil.getUniqueTagNS(element, XML_NAMESPACE, "children");
		Element childElements[] = (childrenElement == null) ? null : DOMUtil.getChildElementsNS(childrenElement, XML_NAMESPACE);
		if (type.equals("label")) return new Label(DOMUtil.getElementString(element));
		if (type.equals("button")) return new Button(element, locale);
		if (type.equals("glue")) return new Glue();
		if (type.equals("panel")) return new PanelInputLink(element, childElements, locale, this);
		if (type.equals("tabbed")) return new TabbedInputLink(element, childElements, locale, this);
		if (type.equals("grid")) return new GridInputLink(element, childElements, locale, this);
		if (type.equals("vbox")) return new BoxInputLink(element, BoxLayout.Y_AXIS, childElements, locale, this);
		if (type.equals("hbox")) return new BoxInputLink(element, BoxLayout.X_AXIS, childElements, locale, this);
		if (type.equals("dialog")) return new DialogInputLink(element, locale, this);
		if (type.equals("scroll")) return new ScrollPaneInputLink(element, locale, this);
		if (type.equals("localize")) {
			// Holding the lock keeps the factory's swapped fields private to one thread for the
			// whole nested build; the lock is reentrant, so the recursive call below can enter it
			// again.
			synchronized (this) {
				InputLink oldInputLink = this.localizedInputLink;
				LocalizedSlotContainer oldSlotContainer = this.localizedSlotContainer;
				LocaleSelect oldLocaleSelect = this.localeSelect;
				SlotContainer old = slotContainer;
				// Every slot looked up inside this subtree goes through a localized proxy around
				// the current container.
				localizedSlotContainer = new LocalizedSlotContainerProxy(slotContainer, null);
				localeSelect = null;
				slotContainer = localizedSlotContainer;
				try {
					Element e = DOMUtil.getUniqueTagNS(element, XML_NAMESPACE, "child");
					Element childs[] = DOMUtil.getChildElementsNS(e, XML_NAMESPACE);
					// A placeholder proxy exists before the child is built, so a nested "locale"
					// element can capture it, and it is only pointed at the real link afterwards.
					localizedInputLink = new ProxyInputLink(null);
					InputLink link = createInputLink(childs[0], locale);
					((ProxyInputLink)localizedInputLink).setInputLink(link);
					// The locale selector is reloaded only after the real link is set, because
					// only then does its target exist.
					if (localeSelect != null) localeSelect.reload();
					return link;
				} finally {
					// Restoring all four fields lets "localize" elements nest and leaves later
					// siblings unaffected.
					localizedInputLink = oldInputLink;
					localizedSlotContainer = oldSlotContainer;
					localeSelect = oldLocaleSelect;
					slotContainer = old;
				}
			}
		}
		if (type.equals("locale")) {
			// A "locale" element is only valid inside a "localize" element; elsewhere it is
			// skipped with a warning.
			if (localizedInputLink == null) {
				System.err.println("WARNING: creating locale InputLink without localizedInputLink");
				return null;
			} else {
				localeSelect = new LocaleSelect(element, localizedSlotContainer, localizedInputLink, locale);
				return localeSelect;
			}
		}
		Field field = createField(element, locale);
		if (field != null) {
			String enabled = element.getAttributeNS(XML_NAMESPACE, "enabled");
			// Only the literal value "false" disables the field.
			if ("false".equals(enabled)) field.setEnabled(false);
			return new FieldInputLink(element, getSlot(element), field, locale);
		}
		return null;
	}
}
