package make.swing.il;

import java.awt.Component;
import java.text.ParseException;

import make.swing.ButtonManager;

/**
 * Wraps a fixed component and label. It has no data to load, apply or check.
 */
public class StaticInputLink implements InputLink {

    protected Component component;
    protected Component label;

    // Constructors.

    public StaticInputLink(Component component,
					       Component label) {
		this.component = component;
		this.label = label;
    }

    // InputLink interface methods.

    public void setEnabled(boolean enabled) {
        // nothing to do
    }
    public boolean getEnabled() {
        // a static input link is always enabled
        return true;
    }
    public Component getComponent() {
		return component;
    }
    /**
     * After dispose, getComponent and getLabel return null.
     */
    public void dispose() {
        component = null;
        label = null;
    }
    public void install(ButtonManager buttonManager) {
    }
    public void uninstall(ButtonManager buttonManager) {
    }
    public Component getLabel() {
        return label;
    }
    public void reload() {
        // nothing to do
    }
    public void apply() throws ParseException {
    	// nothing to do
    }
    public void checkInput() throws ParseException {
        // nothing to do
    }

}
