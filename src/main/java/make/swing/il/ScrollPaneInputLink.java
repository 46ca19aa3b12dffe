/*
 * Puts the single input link built from the first element inside a unique "child" element into a
 * scroll pane, and falls back to that link's label when the element itself yields none.
 */
package make.swing.il;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JScrollPane;

import make.xml.DOMUtil;

import org.w3c.dom.Element;

public class ScrollPaneInputLink extends ContainerInputLink {
	
	protected JScrollPane scrollPane;
	
	protected InputLink child;
	
	// Constructors.
	
	public ScrollPaneInputLink(Element element,
					Locale userLocale,
					InputLinkFactory inputLinkFactory) {
		super(element, userLocale);
		Element childElement = DOMUtil.getUniqueTagNS(element, InputLinkFactory.XML_NAMESPACE, "child");
		// Only the first element inside "child" is used; any further ones are ignored.
		child = inputLinkFactory.createInputLink(DOMUtil.getChildElements(childElement)[0], userLocale);
		// A child the factory cannot build leaves the scroll pane empty.
		if (child != null) fields.addElement(child);
		scrollPane = new JScrollPane(child == null ? null : child.getComponent());
	}

	// InputLink interface methods.
    
	public Component getLabel() {
		Component label = super.getLabel();
		// The element's own label wins; the child's label is used only when that is null.
		if (label == null && child != null) label = child.getLabel();
		return label;
	}
	
    public Component getComponent() {
		return scrollPane;
	}
	
}
