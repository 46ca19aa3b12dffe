/*
 * Shows a group of input links in a modal dialog that opens from a button, and that button is the
 * only component this link places in its parent. The dialog is built on first show, when the
 * button's root frame can be found. OK checks, then applies, the fields; Cancel reloads them. The
 * public reload, apply, checkInput and getInputLinks are emptied, so the dialog's fields change
 * only through its own buttons.
 */
package make.swing.il;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import make.util.Resources;
import make.util.Strings;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

public class DialogInputLink extends PanelInputLink implements ActionListener {
	
	/**
	 * Holds the OK and Cancel labels, found under the keys "ok.label" and "cancel.label".
	 */
	private static final ResourceBundle resources = Resources.getResourceBundle(DialogInputLink.class.getClassLoader(), "make.swing.Dialog");

	private static final String[] buttonNames = new String[] { "ok", "cancel" };
	
	protected Element element;
	protected InputLinkFactory inputLinkFactory;
	protected JButton button;
	protected JDialog dialog;
	protected Frame frame;
	protected Locale locale;
	
	/**
	 * The child links come from the "children" element and are built by the panel superclass.
	 */
	public DialogInputLink(Element element, Locale locale, InputLinkFactory inputLinkFactory) {
		super(element, DOMUtil.getChildElements(DOMUtil.getUniqueTagNS(element, InputLinkFactory.XML_NAMESPACE, "children")), locale, inputLinkFactory);
		this.element = element;
		this.locale = locale;
		this.inputLinkFactory = inputLinkFactory;
		// The caption attribute wins; only when its trimmed value is null is a localized "caption"
		// element read, whose "mnemonic" attribute gives the first character as mnemonic.
		String caption = Strings.trim(this.element.getAttributeNS(InputLinkFactory.XML_NAMESPACE, "caption"));
		char mnemonic = 0;
		if (caption == null) {
			Element captionElement = DOMUtil.getLocalizedUniqueTagNS(
				this.element, InputLinkFactory.XML_NAMESPACE, "caption", this.locale);
			if (captionElement != null) {
				caption = DOMUtil.getElementString(captionElement);
				String mnemonicString = Strings.trim(
					captionElement.getAttributeNS(InputLinkFactory.XML_NAMESPACE, "mnemonic"));
				if (mnemonicString != null) mnemonic = mnemonicString.charAt(0);
			}			
		}
		button = new JButton(caption);
		if (mnemonic > 0) button.setMnemonic(mnemonic);
		button.setActionCommand("dlg");
		button.addActionListener(this);
	}
	
	/**
	 * Puts the panel in the centre and the buttons at the bottom right, pushed there by horizontal
	 * glue; OK, the first button, is the default, so Enter triggers it.
	 */
	protected static JDialog createDialog(Frame frame, ActionListener actionListener, Component panel, Element element, Locale locale, InputLinkFactory inputLinkFactory) {		
		String title = DOMUtil.getLocalizedElementParameterNS(element, InputLinkFactory.XML_NAMESPACE, "title", locale, false);
		JDialog dialog = new JDialog(frame, title, true);
		dialog.getContentPane().add("Center", panel);
		((JComponent)panel).setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
		Box box = Box.createHorizontalBox();
		dialog.getContentPane().add("South", box);		
		box.add(Box.createHorizontalGlue());
		for (int i = 0; i < buttonNames.length; i++) {
			JButton b = new JButton(resources.getString(buttonNames[i] + ".label"));
			b.setActionCommand(buttonNames[i]);
			b.addActionListener(actionListener);
			box.add(b);
			if (i == 0) dialog.getRootPane().setDefaultButton(b);
		}
		((JComponent)dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dialog.pack();
		dialog.setResizable(false);
		return dialog;
	}
	
	/**
	 * Every field is checked before any is applied, so a parse error leaves all slots untouched
	 * and shows its message, returning false.
	 */
	protected boolean applyInput() {
		try {
			super.checkInput();
			super.apply();
			return true;
		} catch (ParseException e) {			
			JOptionPane.showMessageDialog(frame, e.getLocalizedMessage(), "Eingabefehler", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/**
	 * Built lazily, because the button has no root frame until it is shown; element and factory
	 * are dropped after that.
	 */
	public void show() {
		if (dialog == null) {
			Component root = SwingUtilities.getRoot(button);
			frame = (root instanceof Frame) ? (Frame)root : null;
			dialog = createDialog(frame, this, super.getComponent(), element, locale, inputLinkFactory);
			element = null;
			inputLinkFactory = null;
		}
		// Reloading before each opening shows current slot values; because the dialog is modal,
		// show blocks until it is hidden.
		super.reload();
		dialog.show();					
	}
	
	public void hide() {
		dialog.setVisible(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("dlg")) {
			show();
		} else if (e.getActionCommand().equals("ok")) {
			// After a failed OK, the fields keep the user's input for correction.
			if (applyInput()) {
				hide();
			}
		} else if (e.getActionCommand().equals("apply")) {
			applyInput();
		} else if (e.getActionCommand().equals("cancel")) {
			// Reloading throws away whatever the user edited.
			super.reload();
			hide();
		}
	}
	
	public Component getComponent() {
		return button;
	}
	
	/**
	 * Emptied so that callers on this link never reach the dialog's fields; they are only reloaded
	 * and applied through super from the dialog's own actions.
	 */
	public void reload() {
	}
	
	public void apply() throws ParseException {
	}
	
	public void checkInput() throws ParseException {
	}
	
	public void dispose() {
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		super.dispose();
	}
	
	/**
	 * Returns an empty enumeration, so callers see no children; nextElement throws InternalError.
	 */
	public Enumeration getInputLinks() {
		return new Enumeration() {
			public boolean hasMoreElements() {
				return false;
			}
			
			public Object nextElement() {
				throw new InternalError();
			}
		};	
	}
	
}
