/*
 * Static text label shown as a JLabel, with no separate label.
 */
package make.swing.il;

import javax.swing.JLabel;

public class Label extends StaticInputLink {
		
	public Label(String text) {
		super(new JLabel(text), null);
	}
	
}
