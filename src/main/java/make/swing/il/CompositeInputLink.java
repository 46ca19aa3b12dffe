/*
 * Declares an input link that groups other input links and exposes them as an Enumeration.
 */
package make.swing.il;

import java.util.Enumeration;

public interface CompositeInputLink extends InputLink {
	public Enumeration getInputLinks();
}
