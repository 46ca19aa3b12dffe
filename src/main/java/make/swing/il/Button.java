/*
 * Builds a JButton from an XML element and, on install, registers it with the ButtonManager
 * wrapped in a SwingButton. The button carries no value, so reload, apply and checkInput do
 * nothing.
 */
package make.swing.il;

import java.awt.Component;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JButton;

import make.swing.ButtonManager;
import make.swing.SwingButton;
import make.util.Strings;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

public class Button extends DefaultInputLink {
	protected JButton component;
	protected SwingButton button;

	public Button(Element el, Locale locale) {
		super(el,locale);
		// A caption attribute takes precedence. Only without it is a localized caption child
		// element read, and only that element can supply a mnemonic, taken from the first
		// character of its mnemonic attribute.
		String caption=Strings.trim(el.getAttributeNS(InputLinkFactory.XML_NAMESPACE, "caption"));
		char mnemonic=0;
		if(caption==null) {
			Element captionEl=DOMUtil.getLocalizedUniqueTagNS(el, InputLinkFactory.XML_NAMESPACE, "caption", locale);
			if(captionEl!=null) {
				caption=DOMUtil.getElementString(captionEl);
				String mnemonicString=Strings.trim(captionEl.getAttributeNS(InputLinkFactory.XML_NAMESPACE, "mnemonic"));
				if(mnemonicString!=null) {
					mnemonic=mnemonicString.charAt(0);
				}
			}
		}
		// The action command comes from an element parameter, and falls back to the action child's
		// text when that lookup returns null.
		String action=DOMUtil.getElementParameterNS(el, InputLinkFactory.XML_NAMESPACE, "action", false);
		if(action==null) {
			action=DOMUtil.getElementStringNS(el, InputLinkFactory.XML_NAMESPACE, "action");
		}
		component=new JButton(caption);
		// Zero means no mnemonic was found, so the button gets none.
		if(mnemonic>0) component.setMnemonic(mnemonic);
		component.setActionCommand(action);
		button=new SwingButton(component);
	}

//	Disposable
	public void dispose() {
		component=null;
		button=null;
		super.dispose();
	}

// InputLink
	public void install(ButtonManager bm) {
		super.install(bm);
		bm.installButton(button);
	}
	public void uninstall(ButtonManager bm) {
		bm.uninstallButton(button);
		super.uninstall(bm);
	}
	public Component getComponent() {
		return component;
	}
	public void reload() {}
	public void apply() throws ParseException {}
	public void checkInput() throws ParseException {}
}
