/*
 * Control that ButtonManager binds to an action by its command, mirroring the action's enabled and
 * selected state.
 */
package make.swing;

import java.awt.event.ActionListener;

public interface GenericButton {
  Object getActionSource();

  String getActionCommand();

  void addActionListener(ActionListener l);
  void removeActionListener(ActionListener l);

  void setEnabled(boolean yes);
  void setSelected(boolean yes);
}
