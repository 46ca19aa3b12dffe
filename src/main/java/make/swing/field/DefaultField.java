/*
 * Base for fields that wraps one displayed component and relays its events to registered
 * FieldListeners. A subclass builds its widget and passes it to setComponent, which moves this
 * object's focus listener onto it. Permanent focus changes and action events from the component
 * are turned into FieldEvents whose source is this field. Each fire method sends one event to
 * every listener in the order they were added. After dispose the listener list is gone, so the
 * field must not fire events or take listeners again.
 */
package make.swing.field;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import make.swing.ButtonManager;
import make.util.Resources;

/** Basic overrideable Swing field methods.
    Manage listeners, etc. Use "setComponent" to set the displayed component.

    @see Field
*/
public abstract class DefaultField implements Field, FocusListener, ActionListener {

    public static final ResourceBundle messages = Resources.getResourceBundle(DefaultField.class.getClassLoader(), "make.swing.field.ParseMessages");

    /**
     * A Vector allows duplicates, so a listener added twice gets each event twice.
     * removeFieldListener removes only the first copy.
     */
    private Vector listeners = new Vector();
    private Component componentPrivate;

    public DefaultField() {
        super();
    }

    public DefaultField(Component component) {
        super();
        setComponent(component);
    }

    /**
     * Detaching from the old component first means only the current component reports focus.
     * Passing null, as dispose does, just detaches.
     */
    protected void setComponent(Component newValue) {
        if (componentPrivate != null) {
            componentPrivate.removeFocusListener(this);
        }
        componentPrivate = newValue;
        if (componentPrivate != null) {
            componentPrivate.addFocusListener(this);
        }
    }

    /** Notify listeners if value changed.
    */
    public void fireValueChanged() {
        FieldEvent event = new FieldEvent(this);
        for (Enumeration e=listeners.elements(); e.hasMoreElements(); ) {
            ((FieldListener) e.nextElement()).valueChanged(event);
        }
    }

    /** Notify of focus.
    */
    public void fireFocusGained() {
        FieldEvent event = new FieldEvent(this);
        for (Enumeration e=listeners.elements(); e.hasMoreElements(); ) {
            ((FieldListener) e.nextElement()).focusGained(event);
        }
    }

    /** Notify on loss of focus.
    */
    public void fireFocusLost() {
        FieldEvent event = new FieldEvent(this);
        for (Enumeration e=listeners.elements(); e.hasMoreElements(); ) {
            ((FieldListener) e.nextElement()).focusLost(event);
        }
    }

    /** Notify if action performed.
    */
    public void fireActionPerformed() {
        FieldEvent event = new FieldEvent(this);
        for (Enumeration e=listeners.elements(); e.hasMoreElements(); ) {
            ((FieldListener) e.nextElement()).actionPerformed(event);
        }
    }

    public Component getComponent() {
        return componentPrivate;
    }

    /**
     * Empty hooks for subclasses that register buttons with the manager.
     */
    public void install(ButtonManager buttonManager) {}

    public void uninstall(ButtonManager buttonManager) {}

    public void addFieldListener(FieldListener listener) {
        listeners.addElement(listener);
    }

    public void removeFieldListener(FieldListener listener) {
        listeners.removeElement(listener);
    }

    public void dispose() {
        setComponent(null);
        listeners = null;
    }

    public void focusGained(FocusEvent event) {
        // Temporary focus changes, such as focus moving to another window, are skipped, so
        // listeners only hear about lasting moves.
        if (!event.isTemporary()) {
            fireFocusGained();
        }
    }

    public void focusLost(FocusEvent event) {
        if (!event.isTemporary()) {
            fireFocusLost();
        }
    }

    /**
     * Subclasses that register this object as an ActionListener get the component's actions
     * forwarded to field listeners.
     */
    public void actionPerformed(ActionEvent event) {
        fireActionPerformed();
    }

}
