/*
 * Button with a one-pixel margin on every side that never takes keyboard focus, whether clicked or
 * reached by traversal, as toolbar buttons usually behave.
 */
package make.swing.bt;

import java.awt.Insets;

import javax.swing.JButton;

public class ToolBarButton extends JButton {

    protected static final Insets margin = new Insets(1, 1, 1, 1);

    public ToolBarButton() {
        super();
        setRequestFocusEnabled(false);
        setMargin(margin);
    }

    public ToolBarButton(String text) {
        super(text);
        setRequestFocusEnabled(false);
        setMargin(margin);
    }

    public boolean isFocusTraversable() {
        return false;
    }

}
