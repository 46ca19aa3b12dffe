/*
 * Flexible spacer that fills spare room in a layout, with no label.
 */
package make.swing.il;

import javax.swing.Box;

public class Glue extends StaticInputLink {
		
	public Glue() {
		super(Box.createGlue(), null);
	}
	
}
