/*
 * Forwards each InputLink call to a replaceable target. With no target, calls do nothing,
 * getEnabled reports true, getLabel returns null and getComponent throws IllegalStateException.
 * dispose disposes the target and drops it, so the proxy then acts empty until setInputLink
 * supplies another.
 */
package make.swing.il;

import java.awt.Component;
import java.text.ParseException;

import make.swing.ButtonManager;

/**
 * Acts as an InputLink, but forwards all requests to the original InputLink.
 */
public class ProxyInputLink implements InputLink {

    protected InputLink original;
    
    public ProxyInputLink(InputLink original) {
        this.original = original;
    }
    
    /**
     * Replaces the target without disposing the previous one.
     */
    public void setInputLink(InputLink original) {
        this.original = original;
    }
    
    public void setEnabled(boolean enabled) {
        if (original != null) original.setEnabled(enabled);
    }

    public boolean getEnabled() {
        return original == null ? true : original.getEnabled();
    }

    public Component getComponent() {
        // Unlike the other methods, a component is required here, so an empty proxy fails instead
        // of returning null.
        if (original == null) throw new IllegalStateException("original==null");
        return original.getComponent();
    }

    public void dispose() {
        if (original != null) {
            original.dispose();
            original = null;
        }
    }

    public void install(ButtonManager buttonManager) {
        if (original != null) original.install(buttonManager);
    }

    public void uninstall(ButtonManager buttonManager) {
        if (original != null) original.uninstall(buttonManager);
    }

    public Component getLabel() {
        return original == null ? null : original.getLabel();
    }

    public void reload() {
        if (original != null) original.reload();
    }

    public void apply() throws ParseException {
        if (original != null) original.apply();
    }

    public void checkInput() throws ParseException {
        if (original != null) original.checkInput();
    }

}
