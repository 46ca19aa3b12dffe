/*
 * Offers a non-editable combo box that serves as its own model and renderer. It lists a
 * user-defined date slot at index 0, followed by time-span strings. Choosing the date slot opens
 * an input dialog and keeps the parsed date, while choosing a string selects it and appends it to
 * the list if it is unknown. The stored value is either a time-span string or a date in the store
 * format, and setValue and getValue convert between that and the selected item.
 */
package make.swing.field;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import make.util.Strings;

public class TimeOffsetComboField extends DefaultField implements ComboBoxModel, ListCellRenderer {
	protected JComboBox component;
	protected String [] list;
	protected int selected=-1;
	protected DateFormat displayDateFormat = Strings.displayDateFormats[Strings.DATETIME];
	protected DateFormat storeDateFormat = Strings.storeDateFormats[Strings.DATETIME];
	protected Date userValue = new Date();
	/**
	 * ListDataListeners registered by the JComboBox; fireContentsChanged notifies each of them in
	 * order.
	 */
	protected Vector listeners = new Vector();
	protected Object selectedItem;
	/**
	 * Re-entry guard that keeps the date dialog from opening again while one is showing, or while
	 * setValue selects an item programmatically.
	 */
	protected boolean inUserDialog=false;
	protected ListCellRenderer renderer;

	public TimeOffsetComboField(String [] list) {
		super();
		this.list=list;
		component=new JComboBox(this);
		component.addActionListener(this);
		component.setEditable(false);
		// The combo's default renderer is kept so getListCellRendererComponent can translate the
		// value and hand the actual painting to it.
		renderer = component.getRenderer();
		component.setRenderer(this);
		setComponent(component);
	}

	public void fireContentsChanged(int i0, int i1) {
		ListDataEvent e=new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, i0, i1);
		Enumeration i=listeners.elements();
		while(i.hasMoreElements()) {
			((ListDataListener)i.nextElement()).contentsChanged(e);
		}
	}

// ComboBoxModel interface
	public void setSelectedItem(Object sel) {
		// This is an identity test, so only the very userValue object from index 0 triggers the
		// dialog; a date parsed in setValue is a different object.
		if(sel==userValue) {
			if(inUserDialog) return;
			try {
				inUserDialog=true;
				String t = Strings.trim(JOptionPane.showInputDialog("Bitte geben Sie ein Datum ein."));
				// A cancelled dialog leaves the selection unchanged.
				if(t==null) return;
				try {
					userValue = Strings.parseDateInput(t);
				} catch(ParseException e) {
					JOptionPane.showMessageDialog(null, "Die Eingabe konnte nicht als Datum erkannt werden.");
					return;
				}
				selectedItem = userValue;
				fireContentsChanged(-1, -1);
			} finally {
				// The guard is cleared later on the event queue, so events queued while the dialog
				// was open cannot reopen it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						inUserDialog=false;
					}
				});
			}
			return;
		} else {
			if(sel instanceof String) {
				int i=0;
				// Linear search for the string. For example, list {"+1d","+1M"} and selection
				// "+2y" end the loop at i equal to 2, so the string is appended, giving three
				// entries and getSize 4.
				for(;i<list.length && !list[i].equals(sel);i++) { }
				if(i==list.length) { // Eintrag nicht gefunden!
					String[] n=list;
					list=new String[n.length+1];
					System.arraycopy(n, 0, list, 0, n.length);
					list[n.length] = (String)sel;
				}
			}
		}
		selectedItem=sel;
		fireContentsChanged(-1,-1);
	}
	public Object getSelectedItem() { return selectedItem; }

// ListModel interface
	public int getSize() {
		// Index 0 is the user date slot, so the model is one entry longer than list.
		return 1+list.length;
	}
	public Object getElementAt(int i) {
		if(i==0) {
			return userValue;
		}
		return list[i-1];
	}
	public void addListDataListener(ListDataListener l) { listeners.addElement(l); }
	public void removeListDataListener(ListDataListener l) { listeners.removeElement(l); }

// ListCellRenderer
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if(value instanceof Date) {
			// Index -1 is the closed combo's own display, which shows the chosen date. Inside the
			// drop-down the slot shows a fixed caption instead.
			if(index==-1) {
				value = displayDateFormat.format((Date)value);
			} else {
				value="Benutzerdefiniert";
			}
		} else if(value instanceof String) {
			String s=Strings.trim((String)value);
			if(s!=null && s.length()>0) {
				try {
					// The last character picks the unit, and the characters between the first and
					// the last form the count. For example, "+3d" gives 3 and 'd', rendered as "3
					// Tage". Other units, or a count that is not a number, keep the raw string.
					char mode=s.charAt(s.length()-1);
					long li=Long.parseLong(s.substring(1,s.length()-1));
					switch(mode) {
						case 'M':
							if(li==1) {
								value = "Ein Monat";
							} else {
								value = li + " Monate";
							}
							break;
						case 'd':
							if(li==1) {
								value = "Ein Tag";
							} else {
								value = li + " Tage";
							}
							break;
						case 'y':
							if(li==1) {
								value = "Ein Jahr";
							} else {
								value = li + " Jahre";
							}
					}
				} catch(NumberFormatException nfe) {
				}
			}
		}
		return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

// DefaultField interface
	public void setValue(Object value) throws ParseException {
		// The time-span form is tried first, with the store date format as the fallback; a
		// ParseException from that fallback propagates to the caller.
		String dv = (String)value;
		Object newSel;
		if(dv==null) {
			newSel=null;
		} else {
			try {
				Strings.parseTimeSpan(dv);
				newSel=dv;
			} catch(ParseException pe) {
				newSel=storeDateFormat.parse(dv);
			}
		}
		try {
			// Setting the guard keeps setSelectedItem from opening the dialog during a
			// programmatic update.
			inUserDialog=true;
			setSelectedItem(newSel);
		} finally {
			inUserDialog=false;
		}
	}

	public Object getValue() throws ParseException {
		// A Date is returned as store-format text, while strings and null are returned unchanged.
		if(selectedItem instanceof Date) {
			return storeDateFormat.format((Date)selectedItem);
		} else {
			return selectedItem;
		}
	}

	public void setEnabled(boolean enabled) {
		component.setEnabled(enabled);
	}

	public boolean getEnabled() {
		return component.isEnabled();
	}

	public void actionPerformed(ActionEvent e) {
		// Value listeners are notified before the inherited action handling runs.
		fireValueChanged();
		super.actionPerformed(e);
	}
}
