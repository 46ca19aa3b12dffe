/*
 * Lays out child input links in a Box along the given axis, creating each one from a field element
 * through the factory. Elements for which the factory returns null are skipped. Each kept child is
 * recorded in fields and added to the box, with its label, if any, placed before its component.
 */
package make.swing.il;

import java.awt.Component;
import java.util.Locale;

import javax.swing.Box;

import org.w3c.dom.Element;

public class BoxInputLink extends ContainerInputLink {
	protected Box box;

	public BoxInputLink(Element el, int axis, Element[] fields, Locale locale, InputLinkFactory factory) {
		super(el, locale);
		box=new Box(axis);
		for(int i=0;i<fields.length;i++) {
			InputLink field=factory.createInputLink(fields[i], locale);
			if(field!=null) {
				this.fields.addElement(field);
				Component o;
				if( (o=field.getLabel())!=null) {
					box.add(o);
				}
				box.add(field.getComponent());
			}
		}
	}

// InputLink
	public Component getComponent() {
		return box;
	}
}
