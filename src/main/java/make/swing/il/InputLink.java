/*
 * Widget that shows a slot's value in a field: reload fills it, checkInput validates, apply writes
 * back.
 */
package make.swing.il;

import java.awt.Component;
import java.text.ParseException;

import make.swing.ButtonManager;
import make.swing.Widget;

public interface InputLink extends Widget {
	
	void install(ButtonManager buttonManager);
	void uninstall(ButtonManager buttonManager);
	Component getLabel();
	void reload();
	void apply() throws ParseException;
	void checkInput() throws ParseException;
	
}
