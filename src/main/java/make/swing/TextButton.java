/*
 * Adapts a JTextField so that pressing Enter in it fires the given command. Enabled and selected
 * updates are ignored, so the field stays usable whatever the action's state.
 */
package make.swing;

import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class TextButton implements GenericButton {
  protected JTextField  bt;
  protected String      command;

  public TextButton(JTextField bt, String command) {
    this.bt      = bt;
    this.command = command;

    // The field's own command is set so that its events carry the same string that ButtonManager
    // uses as the key.
    this.bt.setActionCommand(this.command);
  }

  public String toString() {
    return "TextButton(" + bt + ")";
  }

  public Object getActionSource() {
    return bt;
  }

  public String getActionCommand() {
    return command;
  }

  public void addActionListener(ActionListener l) {
    bt.addActionListener(l);
  }

  public void removeActionListener(ActionListener l) {
    bt.removeActionListener(l);
  }

  public void setEnabled(boolean yes) {
    /* nothing */
  }

  public void setSelected(boolean yes) {
    /* nothing */
  }
}
