/*
 * Builds input links from XML elements in this namespace for a given locale.
 */
package make.swing.il;

import java.util.Locale;

import org.w3c.dom.Element;

public interface InputLinkFactory {
	
	String XML_NAMESPACE = "http://www.leanedit.org/xmlns/inputlink";
	
	InputLink createInputLink(Element element, Locale locale);
	
}
