/*
 * Groups child input links in fields and forwards each lifecycle call to every one of them.
 * install handles the parent first, while uninstall and dispose handle the children first. apply
 * and checkInput visit the children in order and stop at the first ParseException. parseException
 * then moves focus to the failing component and adds the field's label to the message.
 */
package make.swing.il;

import java.awt.Component;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;

import make.swing.ButtonManager;

import org.w3c.dom.Element;

public abstract class ContainerInputLink extends DefaultInputLink implements CompositeInputLink {
	protected Vector fields=new Vector();
	protected boolean enabled=true;

	public ContainerInputLink(Element el, Locale locale) {
		super(el,locale);
	}
	public ContainerInputLink() {
		this(null,null);
	}

	/**
	 * Always throws. Errors from composite children pass through unchanged, without a second
	 * prefix or a focus change. For a leaf, the component gets focus, and when the label is a
	 * JLabel its text is prepended to the message, with error offset 0.
	 */
	private void parseException(InputLink field, ParseException pe) throws ParseException {
		if(field instanceof CompositeInputLink) {
			throw pe;
		}
		Component c=field.getComponent();
		c.requestFocus();
		Component o=field.getLabel();
		if(o instanceof JLabel) {
			throw new ParseException(
				"Eingabefehler im Feld " + ((JLabel)o).getText() + '\n' + pe.getLocalizedMessage(), 0);
		} else {
			throw pe;
		}
	}

//	InputLink
	public void install(ButtonManager bm) {
		super.install(bm);
		for(Enumeration e=fields.elements();e.hasMoreElements();) {
			InputLink field=(InputLink)e.nextElement();
			field.install(bm);
		}
	}

	public void uninstall(ButtonManager bm) {
		for(Enumeration e=fields.elements();e.hasMoreElements();) {
			InputLink field=(InputLink)e.nextElement();
			field.uninstall(bm);
		}
		super.uninstall(bm);
	}

	public void setEnabled(boolean enabled) {
		for(Enumeration e=fields.elements();e.hasMoreElements();) {
			InputLink field=(InputLink)e.nextElement();
			field.setEnabled(enabled);
		}
		// The flag records the last request, and getEnabled reports it rather than asking the
		// children.
		this.enabled=enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void dispose() {
		for(Enumeration e=fields.elements();e.hasMoreElements();) {
			InputLink field=(InputLink)e.nextElement();
			field.dispose();
		}
		super.dispose();
	}

	public void reload() {
		for(Enumeration e=fields.elements();e.hasMoreElements();) {
			InputLink field=(InputLink)e.nextElement();
			field.reload();
		}
	}

	public void apply() throws ParseException {
		Enumeration e=fields.elements();
		while(e.hasMoreElements()) {
			InputLink field=(InputLink)e.nextElement();
			try {
				field.apply();
			} catch(ParseException pe) {
				parseException(field,pe);
			}
		}
	}

	public void checkInput() throws ParseException {
		Enumeration e=fields.elements();
		while(e.hasMoreElements()) {
			InputLink field=(InputLink)e.nextElement();
			try {
				field.checkInput();
			} catch(ParseException pe) {
				parseException(field,pe);
			}
		}
	}

// CompositeInputLink
	public Enumeration getInputLinks() {
		return fields.elements();
	}
}
