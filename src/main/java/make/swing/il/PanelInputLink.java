/*
 * Lays out a grid-bag panel from a list of field elements, each turned into a child input link by
 * the factory. Every built child is kept in the inherited fields and placed as its label, if it
 * has one, followed by its component, which ends the row. Elements the factory cannot build are
 * skipped. A field whose "constraints" value is "vertical" also takes spare height.
 */
package make.swing.il;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Locale;

import javax.swing.JPanel;

import make.xml.DOMUtil;

import org.w3c.dom.Element;

public class PanelInputLink extends ContainerInputLink {

	/**
	 * Static and shared by every panel, so a change to them after class initialization would
	 * affect all panels built later.
	 */
	public static final GridBagConstraints labelConstraints = new GridBagConstraints();
	public static final GridBagConstraints fieldConstraints = new GridBagConstraints();
	public static final GridBagConstraints verticalConstraints = new GridBagConstraints();

	// Each panel has its own layout, which keeps constraints for every component added to it.
	protected JPanel panel = new JPanel(new GridBagLayout(), false);

	// Constructors.

	public PanelInputLink(Element element,
						  Element[] fieldElements,
						  Locale userLocale,
						  InputLinkFactory inputLinkFactory) {
		super(element, userLocale);
		for (int i = 0; i < fieldElements.length; i++) {
			InputLink il = inputLinkFactory.createInputLink(fieldElements[i],
					                                        userLocale);
			if (il != null) {
				fields.addElement(il);
				Component label = il.getLabel();
				if (label != null) {
					panel.add(label, labelConstraints);
				}
				Component c = il.getComponent();
				panel.add(c, getConstraints(fieldElements[i]));
			}
		}
	}
	/**
	 * A nested "constraints" element is checked first and the attribute only when it yields null;
	 * any value other than "vertical", including an absent one, gives the plain field constraints.
	 */
	protected Object getConstraints(Element fieldElement) {
		String constraints = DOMUtil.getElementStringNS(fieldElement,
								                InputLinkFactory.XML_NAMESPACE,
									            "constraints");
		if (constraints == null) {
            constraints = fieldElement.getAttributeNS(InputLinkFactory.XML_NAMESPACE, "constraints");
		}
		if ("vertical".equals(constraints)) {
			return verticalConstraints;
		} else {
			return fieldConstraints;
		}
	}

	public Component getComponent() {
		return panel;
	}

	// Static initialization.

	static {
		// Labels stretch across their cell but take no extra width; fields end the row with
		// REMAINDER and take all spare width; vertical fields also take spare height through
		// weighty.
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		fieldConstraints.fill = GridBagConstraints.BOTH;
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.weightx = 1.0;

		verticalConstraints.fill = GridBagConstraints.BOTH;
		verticalConstraints.gridwidth = GridBagConstraints.REMAINDER;
		verticalConstraints.weightx = 1.0;
		verticalConstraints.weighty = 1.0;
	}

}
