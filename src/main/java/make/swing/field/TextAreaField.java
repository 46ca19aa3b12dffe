/*
 * Wraps a multi-line JTextArea as a field whose value is its text. setValue writes a string, with
 * null becoming empty text, and getValue returns the text passed through Strings.trim. Every
 * document insert, removal or attribute change is reported as a value change.
 */
package make.swing.field;

import java.text.ParseException;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import make.util.Strings;

public class TextAreaField extends DefaultField implements DocumentListener {
	protected JTextArea component;

	public TextAreaField(int rows, int columns) {
		super();
		component = new JTextArea(rows, columns);
		// The area reports its own edits through this listener, which dispose removes again.
		component.getDocument().addDocumentListener(this);
		setComponent(component);
	}

	/**
	 * Enabling maps to editability, so a disabled area still shows its text.
	 */
	public void setEnabled(boolean enabled) {
		component.setEditable(enabled);
	}

	public boolean getEnabled() {
		return component.isEditable();
	}

	public void dispose() {
		component.getDocument().removeDocumentListener(this);
		super.dispose();
	}

	public void setValue(Object value) throws ParseException {
		// Casts directly, so a value that is not a String raises ClassCastException rather than
		// ParseException.
		component.setText(value == null ? "" : (String)value);
	}

	public Object getValue() throws ParseException {
		return Strings.trim(component.getText());
	}

	public void insertUpdate(DocumentEvent e) {
		this.fireValueChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		this.fireValueChanged();
	}

	public void changedUpdate(DocumentEvent e) {
		this.fireValueChanged();
	}
}
