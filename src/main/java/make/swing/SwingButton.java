/*
 * Adapts a Swing AbstractButton to GenericButton by passing every call to the wrapped button,
 * which is also the action source.
 */
package make.swing;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public class SwingButton implements GenericButton {
  protected AbstractButton bt;

  public SwingButton(AbstractButton bt) {
    this.bt = bt;
  }

  public String toString() {
    return "SwingButton(" + bt + ")";
  }

  public Object getActionSource() {
    return bt;
  }

  /**
   * The command is read live from the button, so changing it after installButton leaves the table
   * entry under the old key.
   */
  public String getActionCommand() {
    return bt.getActionCommand();
  }

  public void addActionListener(ActionListener l) {
    bt.addActionListener(l);
  }

  public void removeActionListener(ActionListener l) {
    bt.removeActionListener(l);
  }

  public void setEnabled(boolean yes) {
    bt.setEnabled(yes);
  }

  public void setSelected(boolean yes) {
    bt.setSelected(yes);
  }
}
