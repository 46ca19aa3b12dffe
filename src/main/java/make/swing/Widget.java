package make.swing;

import java.awt.Component;

/**
 * A UI element that can be enabled, disposed and exposes a single Component.
 */
public interface Widget {
  /**
   * Set the enabled state of this widget to that denoted by yes.
   */
  void setEnabled(boolean yes);

  /**
   * Return true if the object is enabled.
   */
  boolean getEnabled();

  /**
   * Return the component associated with this widget.
   */
  Component getComponent();

  /**
   * Unwire the widget.
   */
  void dispose();
}
