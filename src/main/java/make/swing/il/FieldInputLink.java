/*
 * Binds one Swing field to one data slot: reload copies the slot's value into the field,
 * checkInput tests the field's value against the slot, and apply writes it back. Reload runs on
 * construction and after the slot or the field is replaced. A disabled field is skipped by apply
 * and checkInput.
 */
package make.swing.il;

import java.awt.Component;
import java.text.ParseException;
import java.util.Locale;

import make.datamodel.slot.Slot;
import make.datamodel.slot.SlotContainer;
import make.swing.ButtonManager;
import make.swing.field.Field;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

public class FieldInputLink extends DefaultInputLink {
	
	protected Slot slot;
	protected Field field;
	
	public FieldInputLink(Element element, Slot slot, Field field, Locale locale) {
		super(element, locale);
		this.slot = slot;
		this.field = field;
		reload();
	}
	
	public FieldInputLink(Element element, SlotContainer slotContainer, Field field, Locale locale) {
		super(element, locale);
		// The path here is read as the element's text, not as a parameter.
		this.slot = slotContainer.getSlot(DOMUtil.getElementStringNS(element, InputLinkFactory.XML_NAMESPACE, "path", false));
		this.field = field;
		reload();
	}
	
	public void setSlot(Slot slot) {
		this.slot = slot;
		reload();
	}
		
	public void setSlot(Element element, SlotContainer slotContainer) {
		setSlot(slotContainer.getSlot(DOMUtil.getElementStringNS(element, InputLinkFactory.XML_NAMESPACE, "path", false)));
	}
	
	public void setField(Field field) {
		this.field = field;
		reload();
	}
	
	public Field getField() {
		return field;
	}
	
	public Slot getSlot() {
		return slot;
	}
	
	/**
	 * The field is installed after the superclass and uninstalled before it, in mirror order.
	 */
	public void install(ButtonManager buttonManager) {
		super.install(buttonManager);
		field.install(buttonManager);
	}
	
	public void uninstall(ButtonManager buttonManager) {
		field.uninstall(buttonManager);
		super.uninstall(buttonManager);
	}
	
	public void setEnabled(boolean enabled) {
		field.setEnabled(enabled);
	}

	public boolean getEnabled() {
		return field.getEnabled();
	}
	
	public Component getComponent() {
		return field.getComponent();
	}
	
	/**
	 * Never throws: an unreadable slot value or one the field rejects ends with the field cleared,
	 * and if even null is rejected the field is left as it was.
	 */
	public void reload() {
		if (field == null) return;
		try {
			if (slot == null) {
				field.setValue(null);
			} else {
				Object currentValue;
				try {
					currentValue = slot.getValue();
				} catch (ParseException e) {
					currentValue = null;
				}
				try {
					field.setValue(currentValue);
				} catch (ParseException e) {
					field.setValue(null);
				}
			}
		} catch (ParseException e) {
		}
	}

	public void apply() throws ParseException {
		if (!getEnabled()) return;
		if (field != null && slot != null) slot.setValue(field.getValue());
	}
	
	/**
	 * The slot acts as the validator: a ParseException from setting the field's value passes on to
	 * the caller, and on success the old value is put back, ignoring any error there.
	 */
	public void checkInput() throws ParseException {
		if (!getEnabled()) return;
		if (slot == null) return;
		// validate by setting the field value on the slot, then restore the old value
		Object oldValue = null;
		try {
			oldValue = slot.getValue();
		} catch (ParseException e) {
		}
		slot.setValue(field.getValue());
		try {
			slot.setValue(oldValue);
		} catch (ParseException e) {
		}
	}
	
	public void dispose() {
		if (field != null) {
			field.dispose();
			field = null;
		}
		slot = null;
		super.dispose();
	}
	
}
