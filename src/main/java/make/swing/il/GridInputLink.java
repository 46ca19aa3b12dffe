/*
 * Lays child links out as a two-row grid: labels across the top, components below, one column per
 * child that was built.
 */
package make.swing.il;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class GridInputLink extends ContainerInputLink {
	
	protected JPanel panel;
	
	public GridInputLink(Element element, Element childElements[], Locale locale, InputLinkFactory fieldFactory) {
		super(element, locale);
		for (int i = 0; i < childElements.length; i++) {
			InputLink input = fieldFactory.createInputLink(childElements[i], locale);
			// Children the factory returns null for are skipped and take no column.
			if (input != null) fields.addElement(input);
		}
		// first row holds the labels, second row the components
		panel = new JPanel(new GridLayout(2, fields.size()), false);
		for (Enumeration e = fields.elements(); e.hasMoreElements();) {
			Component label = ((InputLink)e.nextElement()).getLabel();
			// A 2×2 rigid area stands in for a missing label, so each component stays under its
			// column.
			panel.add((label == null) ? Box.createRigidArea(new Dimension(2, 2)) : label);
		}
		for (Enumeration e = fields.elements(); e.hasMoreElements();) {
			InputLink input = (InputLink)e.nextElement();
			panel.add(input.getComponent());
		}
	}
	
	public Component getComponent() {
		return panel;
	}
			
}
