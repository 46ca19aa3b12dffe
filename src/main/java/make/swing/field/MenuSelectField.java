package make.swing.field;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicArrowButton;

import make.swing.ButtonManager;

/** Menu selector.
    Provides access to fields via pulldown pushbutton.
    Use for various format options.

    @see Field
*/
public class MenuSelectField extends DefaultField implements FieldListener {

    protected JPanel panel = new JPanel(new BorderLayout(), false);
    protected Map map;
    protected Field field;
    protected JButton menuButton;
    protected JPopupMenu menu = new JPopupMenu();
    protected MenuAction menuAction = new MenuAction();

    /** Constructor.
        @param field Field of which to set value.
        @param map HashMap of options and values to be set.
        @param options Object array of options.
    */
    public MenuSelectField(Field field, Map map, Object[] options) {
        super();
        this.map            = map;
        this.field          = field;
        // The inner field's events are re-fired as this field's own, so listeners see a single
        // field.
        this.field.addFieldListener(this);
        // The inner field's component is moved into this panel.
        panel.add("Center", this.field.getComponent());
        menuButton = new BasicArrowButton(BasicArrowButton.SOUTH);
        // The popup opens on mouse press instead of on an action event.
        menuButton.addMouseListener(menuAction);
        panel.add("East", menuButton);
        setComponent(panel);
        // A String option becomes a menu item, an Object[] a submenu, and anything else a
        // separator.
        for (int i = 0; i < options.length; i++) {
            JMenuItem item = createMenuItem(options[i]);
            if (item == null) {
                menu.addSeparator();
            } else {
                menu.add(item);
            }
        }
    }

    protected JMenuItem createMenuItem(Object o) {
        if (o instanceof String) {
            String key = (String) o;
            // The map supplies the caption, falling back to the key; the key becomes the action
            // command and thus the value that is set.
            Object value = map.get(key);
            if (value == null) {
                value = key;
            }
            JMenuItem item = new JMenuItem(value.toString());
            item.setActionCommand(key);
            item.addActionListener(menuAction);
            return item;
        } else if (o instanceof Object[]) {
            Object[] array = (Object[]) o;
            // The first element is the submenu title and must be a String; the remaining elements
            // are options, nested to any depth.
            JMenu menu = new JMenu((String) array[0]);
            for (int i = 1; i < array.length; i++) {
                JMenuItem item = createMenuItem(array[i]);
                if (item == null) {
                    menu.addSeparator();
                } else {
                    menu.add(item);
                }
            }
            return menu;
        }
        return null;
    }

    /** Install the wrapped field on the button manager.
        @param manager Button manager.
        @see make.swing.ButtonManager
    */
    public void install(ButtonManager manager) {
        super.install(manager);
        // The wrapped field must also be installed so that its own buttons reach the manager.
        field.install(manager);
    }

    /** Uninstall the wrapped field from the button manager.
        @param manager Button manager.
        @see make.swing.ButtonManager
    */
    public void uninstall(ButtonManager manager) {
        super.uninstall(manager);
        field.uninstall(manager);
    }

    public void setValue(Object value) throws ParseException {
        field.setValue(value);
    }

    public Object getValue() throws ParseException {
        return field.getValue();
    }

    /**
     * getEnabled reads only the button, so the button and the inner field are set together to stay
     * in step.
     */
    public void setEnabled(boolean enabled) {
        menuButton.setEnabled(enabled);
        field.setEnabled(enabled);
    }

    public boolean getEnabled() {
        return menuButton.isEnabled();
    }

    /** Cleanup method.
        Should be called if object is no longer used.
    */
    public void dispose() {
        panel = null;
        map   = null;
        // Detaches from the inner field before disposing it; after this the wrapper cannot be
        // used.
        field.removeFieldListener(this);
        field.dispose();
        field = null;
        super.dispose();
    }

    /** Notify listeners if value changed.
        @param event Field event.
    */
    public void valueChanged(FieldEvent event) {
        fireValueChanged();
    }

    /** Notify of focus.
        @param event Field event.
    */
    public void focusGained(FieldEvent event) {
        fireFocusGained();
    }

    /** Notify on loss of focus.
        @param event Field event.
    */
    public void focusLost(FieldEvent event) {
        fireFocusLost();
    }

    /** Notify if action performed.
        @param event Field event.
    */
    public void actionPerformed(FieldEvent event) {
        fireActionPerformed();
    }

    protected class MenuAction implements ActionListener, MouseListener {

        public void actionPerformed(ActionEvent event) {
            try {
                // The option key goes through setValue, so the inner field parses it just like a
                // value set from code.
                setValue(event.getActionCommand());
            } catch (ParseException e) {
                // Parse errors are shown in a modal dialog instead of leaving the event handler.
                JOptionPane.showMessageDialog(null, e.getLocalizedMessage(),
                                              "Eingabefehler", JOptionPane.ERROR_MESSAGE);
            }
        }

        public void mouseClicked(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {
            Component source = (Component) e.getSource();
            Dimension size = source.getSize();
            // Places the popup directly below the button, left-aligned with it.
            menu.show(source, 0, (int)size.getHeight());
        }

        public void mouseReleased(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}

    }

}
