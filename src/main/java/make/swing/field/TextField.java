/*
 * Wraps a single-line JTextField as a field that holds its trimmed text and reports each document
 * edit as a value change. Install pairs the text component with a TextButton carrying the action
 * command and registers it with the ButtonManager, and uninstall removes it again. Because of
 * this, setActionCommand has to be called before the first install. On focus gain the whole text
 * is selected.
 */
package make.swing.field;

import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import make.swing.ButtonManager;
import make.swing.TextButton;
import make.util.Strings;

public class TextField extends DefaultField implements DocumentListener {
	protected JTextField component;
	protected TextButton textButton;
	/**
	 * Command handed to the TextButton when it is created; it defaults to ok.
	 */
	protected String command="ok";

	public TextField(int columns) {
		super();
		component=new JTextField(columns);
		component.addActionListener(this);
		component.getDocument().addDocumentListener(this);
		setComponent(component);
	}

	public TextField() {
		this(20);
	}

	public void setActionCommand(String command) {
		// Once install has created the TextButton its command is fixed, so any later change is
		// refused with an InternalError.
		if(textButton!=null)throw new InternalError("please call setActionCommand before install");
		this.command=command;
	}

	public void setEnabled(boolean enabled) {
		component.setEditable(enabled);
	}

	public boolean getEnabled() {
		return component.isEditable();
	}

	public void dispose() {
		component.getDocument().removeDocumentListener(this);
		component.removeActionListener(this);
		super.dispose();
	}

	public void install(ButtonManager bm) {
		super.install(bm);
		// Created only on the first install and reused afterwards, so repeated install and
		// uninstall cycles register the same button object.
		if(textButton==null) textButton=new TextButton(component, command);
		bm.installButton(textButton);
	}

	public void uninstall(ButtonManager bm) {
		if(textButton!=null) bm.uninstallButton(textButton);
		super.uninstall(bm);
	}

	public void setValue(Object value) throws ParseException {
		component.setText(value==null ? "" : (String)value);
	}

	public Object getValue() throws ParseException {
		return Strings.trim(component.getText());
	}

	public void fireFocusGained() {
		super.fireFocusGained();
		// Selecting all on focus lets typed input replace the previous value.
		component.selectAll();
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
