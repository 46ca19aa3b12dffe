/*
 * Builds a tabbed pane with one tab per child element the factory can turn into an input link, in
 * element order. Each tab takes its title and tooltip from the element's caption and tooltip
 * values. Children the factory cannot build get no tab and are left out of the inherited fields.
 */
package make.swing.il;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JTabbedPane;

import make.xml.DOMUtil;

import org.w3c.dom.Element;

public class TabbedInputLink extends ContainerInputLink {
	
	protected JTabbedPane tabbedPane = new JTabbedPane();
	
	public TabbedInputLink(Element element,
					       Element[] childElements,
					       Locale userLocale,
					       InputLinkFactory inputLinkFactory) {
		super(element, userLocale);
		for (int i = 0; i < childElements.length; i++) {
			InputLink il = inputLinkFactory.createInputLink(childElements[i],
					                                        userLocale);
			if (il != null) {
				String caption = DOMUtil.getElementStringNS(childElements[i],
										            InputLinkFactory.XML_NAMESPACE,
										            "caption");
				String tooltip = DOMUtil.getElementStringNS(childElements[i],
										            InputLinkFactory.XML_NAMESPACE,
										            "tooltip");
				// Recorded in the inherited fields as well as shown as a tab, so the container's
				// other methods reach every built child.
				fields.addElement(il);
				Component c = il.getComponent();
				tabbedPane.addTab(caption,
						          null,
						          c,
						          tooltip);
			}
		}
	}
	
    public Component getComponent() {
		return tabbedPane;
	}
	
}
