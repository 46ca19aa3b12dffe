/*
 * Lets the user pick the locale in which a LocalizedSlotContainer is edited, through a combo box
 * plus a delete button, with this object serving as the box's model and renderer. The list puts a
 * default entry at index 0, the known locales at 1..n and an "other" entry at n+1 that prompts for
 * a locale code. Choosing a locale applies the wrapped input link, switches the container's
 * locale, then reloads the wrapped link so its fields show that locale's text. reload() gathers
 * locales from the container and, on its first call, picks a starting locale close to the user
 * locale when none is set.
 */
package make.swing.il;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import make.datamodel.slot.LocalizedSlotContainer;
import make.util.Debug;
import make.util.Resources;

import org.w3c.dom.Element;

/**
 * 
 * input link for the locale attribute of a translated attribute
 *
 */
public class LocaleSelect extends DefaultInputLink implements ComboBoxModel, ListCellRenderer, ActionListener {

    /**
     * Sentinels for the first and last combo entries; they are always compared by identity, so no
     * Locale or String item can be taken for them.
     */
    protected static final Object NULL_LOCALE = Boolean.FALSE;
    protected static final Object OTHER_LOCALE = Boolean.TRUE;

    protected Locale userLocale;
    
    /**
     * ListDataListeners registered by the combo box; each fire method notifies them in insertion
     * order.
     */
    protected Collection listeners = new LinkedList();

    protected LocalizedSlotContainer slotContainer;

    /**
     * Link whose fields show the text for the selected locale; it is applied before and reloaded
     * after each switch in setLocale.
     */
    protected InputLink inputLink;
    
    /**
     * Locales offered between the two sentinels, without null or duplicates; list index i is shown
     * at model index i + 1.
     */
    protected List locales = new LinkedList();
    
    protected JPanel panel = new JPanel(new BorderLayout(), false);
    /**
     * Built in a field initializer, before the constructor assigns slotContainer, so model calls
     * made while the box is set up find no container.
     */
    protected JComboBox comboBox = new JComboBox(this);
    
    /**
     * Renderer the combo box had before this object replaced it; getListCellRendererComponent
     * hands it plain text labels to draw.
     */
    protected ListCellRenderer oldCellRenderer;
    
    /**
     * Set only while setLocale reloads the wrapped link, so a reload reaching this object during
     * that call returns at once.
     */
    protected boolean ignoreReload = false;
    /**
     * True until the first reload, which is the only one that may choose a starting locale.
     */
    protected boolean firstReload = true;
    /**
     * When set, setLocale switches without applying the wrapped link's fields; used for the
     * starting pick and after a delete.
     */
    protected boolean noApply = false;
    
    protected ResourceBundle resources = 
        Resources.getResourceBundle(LocaleSelect.class.getClassLoader(),
                                    "make.swing.il.LocaleSelect");
    
    // Constructors.
    
    public LocaleSelect(Element element,
    		            LocalizedSlotContainer slotContainer,
    		            InputLink inputLink,
    		            Locale userLocale) {
    	super(element, userLocale);

        this.userLocale = userLocale;
    	
    	this.slotContainer = slotContainer;
    	
    	this.inputLink = inputLink;
    	
    	comboBox.setEditable(false);
		// Saved before replacement because rendering here delegates to the box's original
		// renderer.
		oldCellRenderer = comboBox.getRenderer();
    	comboBox.setRenderer(this);
    	
    	panel.add("Center", comboBox);
    	
    	// Pressing it runs actionPerformed, which deletes the currently selected locale.
    	JButton deleteButton = new JButton("X");
    	deleteButton.addActionListener(this);
    	panel.add("East", deleteButton);
    }

    /**
     * Returns the locale itself if the container references it, otherwise the first referenced
     * locale with the same language, otherwise null. Example: for de_CH with referenced locales en
     * and de_DE, de_DE is returned; among several same-language candidates the set's iteration
     * order decides.
     */
    protected Locale findMatchingLocale(Locale locale) {
        if (locale == null) {
            return null;
        }
        Set referencedLocales = slotContainer.getReferencedLocales();
        if (referencedLocales.contains(locale)) {
            return locale;
        }
        String language = locale.getLanguage();
        // A locale with no language part cannot match by language.
        if (language.equals("")) {
            return null;  // no match
        }
        Iterator matches = referencedLocales.iterator();
        while(matches.hasNext()) {
            Locale candidate = (Locale) matches.next();
            if (candidate == null) {
                continue;
            }
            if (candidate.getLanguage().equals(language)) {
                return candidate;
            }
        }
        return null;
    }
    protected synchronized void setLocale(Locale locale) {
		try {
            // Pending edits are applied while the old locale is still set, so they are stored
            // under it; if apply throws, the switch below is skipped and the error is only
            // reported.
            if (!noApply) inputLink.apply();
    		if (locale != null) {
    			if (!locales.contains(locale)) {
    				locales.add(locale);
    				// One is added for the default entry at index 0, e.g. the third locale (list
    				// index 2) is announced at model index 3.
    				int index = locales.indexOf(locale) + 1;
    				fireIntervalAdded(index, index);
    			}
    		}
    		slotContainer.setLocale(locale);
            // The index pair -1, -1 is how Swing combo models report a changed selection.
            fireContentsChanged(-1, -1);
            try {
                ignoreReload = true;
    		    inputLink.reload();
            } finally {
                // Reset in finally so a failing reload does not leave later reloads ignored.
                ignoreReload = false;
            }
		} catch (ParseException e) {
			Debug.report(e);
		}
    }

	// InputLink interface methods.
	
	public Component getComponent() {
		return panel;
	}

	/**
	 * Adds, in iteration order, each referenced and the current locale not yet listed, then
	 * announces the new entries.
	 */
	public void reload() {
        if (ignoreReload) return;
        synchronized (locales) {
    		int oldSize = locales.size();
    		Iterator i = slotContainer.getReferencedLocales().iterator();
    		while(i.hasNext()) {
    			Locale l = (Locale) i.next();
    			if (l != null && !locales.contains(l)) locales.add(l);
    		}
    		Locale locale = slotContainer.getLocale();
    		if (locale != null && !locales.contains(locale)) locales.add(locale);
    		int newSize = locales.size();
    		// Example: with 2 listed locales and 3 new ones, oldSize 2 and newSize 5 announce
    		// model indexes 3 to 5, which are list indexes 2 to 4 shifted by one.
    		if (oldSize != newSize) fireIntervalAdded(oldSize + 1, newSize);
            if (firstReload) {
                // pick initial locale based on the default locale for the user interface
                if (slotContainer.getLocale() == null) {
                    try {
                        // The wrapped link is not applied for this first pick; noApply is cleared
                        // in finally even if setLocale fails.
                        noApply = true;
                        setLocale(findMatchingLocale(userLocale));
                    } finally {
                        noApply = false;
                    }
                }
                firstReload = false;
            }
        }
	}

	/**
	 * The locale choice is written to the container as soon as it is selected, so apply has
	 * nothing left to write.
	 */
	public void apply() throws ParseException {
		// nothing to do
	}
	
	public void checkInput() throws ParseException {
		// nothing to do
	}
	
	// ComboBoxModel interface methods.
	
	public void setSelectedItem(Object item) {
		// Null, the default sentinel and the empty string all clear the locale, which also covers
		// an empty code typed at the prompt.
		if (item == null || item == NULL_LOCALE || "".equals(item)) {
			setLocale(null);
		} else
		if (item == OTHER_LOCALE) {
			String s = JOptionPane.showInputDialog(resources.getString("prompt.localeCode"));
			// Cancelling the prompt leaves the selection unchanged; typed text is handled as a
			// String item by the recursive call.
			if (s == null) return;
			setSelectedItem(s);
		} else
		if (item instanceof Locale) {
			setLocale((Locale) item);
		} else
		if (item instanceof String) {
			Locale locale = slotContainer.getLocale();
			// Choosing the current locale again by its code changes nothing.
			if (locale != null && locale.toString().equals(item)) return;
			// A code that matches a listed locale reuses that Locale object instead of building a
			// new one.
			Iterator i = locales.iterator();
			while(i.hasNext()) {
				Locale l = (Locale) i.next();
				if (l.toString().equals(item)) {
					setSelectedItem(l);
					return;
				}
			}
			String code = (String) item;
			String language = code;
			String country = "";
			String variant = "";
			// Splits on the first two underscores: "pt_BR_x" gives language pt, country BR,
			// variant x; "fr_CA" gives fr and CA; "fr" gives language only.
			int p1 = code.indexOf('_');
			if (p1 >= 0) {
				language = code.substring(0, p1);
				int p2 = code.indexOf('_', p1 + 1);
				if (p2 >= 0) {
					country = code.substring(p1 + 1, p2);
					variant = code.substring(p2 + 1);
				}
				else {
					country = code.substring(p1 + 1);
				}
			}
			setLocale(new Locale(language, country, variant));
		} else {
			// Items of any other type are printed and ignored.
			System.err.println("not a Locale: " + item);
		}
	}

	public Object getSelectedItem() {
	    if (slotContainer == null) return NULL_LOCALE;
		Locale locale = slotContainer.getLocale();
		if (locale == null) {
			return NULL_LOCALE;
		} else {
			return locale;
		}
	}

	// ListModel interface methods.
	
	public int getSize() {
		// The two extra entries are the default and "other" sentinels.
		return locales.size() + 2;
	}

	/**
	 * Example: with 2 locales, index 0 is default, 1 and 2 are locales, 3 is "other"; any index
	 * below 0 also gives default and any above the list size gives "other".
	 */
	public Object getElementAt(int index) {
		if (index <= 0) {
			return NULL_LOCALE;
		} else
		if (index > locales.size()) {
			return OTHER_LOCALE;
		} else {
			return locales.get(index - 1);
		}
	}

	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}
	
	// fire*() methods.
	
	protected void fireContentsChanged(int i1, int i2) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, i1, i2);
		Iterator i = listeners.iterator();
		while(i.hasNext()) {
			ListDataListener listener = (ListDataListener) i.next();
			listener.contentsChanged(event);
		}
	}
	
	protected void fireIntervalAdded(int i1, int i2) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, i1, i2);
		Iterator i = listeners.iterator();
		while(i.hasNext()) {
			ListDataListener listener = (ListDataListener) i.next();
			listener.intervalAdded(event);
		}
	}
	
	protected void fireIntervalRemoved(int i1, int i2) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, i1, i2);
		Iterator i = listeners.iterator();
		while(i.hasNext()) {
			ListDataListener listener = (ListDataListener) i.next();
			listener.intervalRemoved(event);
		}
	}
	
	// ListCellRenderer interface methods.
	
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
		// Sentinels become bracketed labels from the resource bundle and locales their toString
		// codes, then the saved renderer draws the text so cells look like ordinary combo entries.
		String string;
		if (value == null || value == NULL_LOCALE) {
			string = "[" + resources.getString("label.defaultLocale") + "]";
        } else
        if (value == OTHER_LOCALE) {
            string = "[" + resources.getString("label.otherLocale") + "]"; 
        } else {
			string = value.toString();
		}
        return oldCellRenderer.getListCellRendererComponent(list,
                                                            string,
                                                            index,
                                                            isSelected,
                                                            cellHasFocus);
	}
	
	// ActionListener interface methods.
	
    public void actionPerformed(ActionEvent e) {
    	Locale locale = slotContainer.getLocale();
    	slotContainer.deleteLocale(locale);
    	// The index is read before removal so the event can name the removed entry, again shifted
    	// by one for the default entry.
    	int index = locales.indexOf(locale);
    	if (index >= 0) {
    		locales.remove(locale);
    		fireIntervalRemoved(index + 1, index + 1);
    	}
    	// leave the deleted language; its stale texts in the fields are not applied
    	try {
    		noApply = true;
    		// After the delete the default entry is selected; noApply is cleared in finally so
    		// later switches apply again.
    		setLocale(null);
    	} finally {
    		noApply = false;
    	}
    }
    
}
