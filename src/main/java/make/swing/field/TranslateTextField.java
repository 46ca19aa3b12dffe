/*
 * Shows a translated label for a stored key while the field is idle, and the raw key while it has
 * focus. value holds the key and displayValue its translation from map. changed marks that sync
 * must recompute the pair, and editing says whether the text currently holds the key.
 */
package make.swing.field;

import java.text.ParseException;
import java.util.Map;

public class TranslateTextField extends TextField {
	protected Map map;
	protected Object value;
	protected Object displayValue;
	protected boolean editing=false;
	protected boolean changed=false;

	public TranslateTextField(int columns, Map m) {
		super(columns);
		map=m;
	}

	public TranslateTextField(Map m) {
		this(20, m);
	}

	public void fireValueChanged() {
		super.fireValueChanged();
		changed=true;
	}

	public void fireFocusGained() {
		super.fireFocusGained();
		try {
			editing=true;
			super.setValue(value);
			component.selectAll();
		} catch(ParseException pe) {
			// TextField.setValue does not throw
		}
	}

	public void fireFocusLost() {
		super.fireFocusLost();
		try {
			sync();
			editing=false;
			// Writing the display text fires document events, which set changed again. The next
			// sync therefore recomputes from value, because editing is now false.
			super.setValue(displayValue);
		} catch(ParseException pe) {
			// TextField.setValue does not throw
		}
	}

	/**
	 * Looks up the key as is, then upper-cased, then lower-cased, and a hit on a case variant also
	 * normalizes value. For example, map {"A"->"Alpha"} and typed a give value A and display
	 * Alpha. With no hit, the key itself is shown.
	 */
	protected void sync() {
		if(changed) {
			// The text holds the key only while editing, so only then is it read back; otherwise
			// the stored value is used.
			if(editing) {
				try {
					value=super.getValue();
				} catch(ParseException pe) {
					value=null;
				}
			}
			displayValue=map.get(value);
			if(displayValue==null) {
				if(value instanceof String) {
					String uc=((String)value).toUpperCase();
					displayValue=map.get(uc);
					if(displayValue==null) {
						String lc=((String)value).toLowerCase();
						displayValue=map.get(lc);
						if(displayValue==null) {
							displayValue=value;
						} else {
							value=lc;
						}
					} else {
						value=uc;
					}
				} else {
					displayValue=value;
				}
			}
			changed=false;
		}
	}

	public void setValue(Object v) throws ParseException {
		value=v;
		changed=true;
		if(editing) {
			super.setValue(value);
		} else {
			sync();
			super.setValue(displayValue);
		}
	}

	public Object getValue() throws ParseException {
		sync();
		return value;
	}
}
