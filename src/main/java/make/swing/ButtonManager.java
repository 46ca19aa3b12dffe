/*
 * Pairs Swing actions with buttons by name. Each table entry is an ActionLink, keyed by the
 * action's NAME value or the button's action command, so whichever arrives first creates the link
 * and the other joins it. While a link holds an action, its buttons listen to that action and
 * follow its enabled and selected properties through property change events; without an action,
 * the buttons are disabled. dispose unbinds everything and sets the table to null.
 */
package make.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

public final class ButtonManager {
  /**
   * Maps an action name or button command to its ActionLink; null after dispose.
   */
  protected Hashtable actions;

  public ButtonManager() {
    actions = new Hashtable();
  }

  /**
   * Fallback for a manager that was dropped without dispose: it warns, then disposes each link.
   */
  protected void finalize() throws Throwable {
    if (actions != null) {
      System.err.println("WARNING: bm.dispose was not called for " + this);

      Enumeration en = actions.elements();
      while (en.hasMoreElements())
	((ActionLink)en.nextElement()).dispose();
    }

    super.finalize();
  }

  public void dispose() {
    Enumeration en = actions.elements();
    while (en.hasMoreElements())
      ((ActionLink)en.nextElement()).dispose();

    actions = null;
  }

  public void installAction(Action a) {
    String name = (String)a.getValue(a.NAME);

    // A second action with the same name replaces the first through ActionLink.installAction,
    // which prints an error.
    synchronized(actions) {
      ActionLink action = (ActionLink)actions.get(name);

      if (action == null)
	actions.put(name, new ActionLink(a));
      else
	action.installAction(a);
    }
  }

  public void uninstallAction(Action a) {
    String     name   = (String)a.getValue(a.NAME);
    // Only the exact installed instance is accepted. The link stays in the table without an
    // action, so its buttons remain, unbound and disabled, for a later action.
    ActionLink action = (ActionLink)actions.get(a.getValue(a.NAME));

    if (action == null)
      throw new InternalError("action " + a.getValue(a.NAME) + " not found");

    else if (action.action != a)
      throw new InternalError("action mismatch name=" + name + " al.action=" + action.action + " a=" + a);

    else
      action.uninstallAction();
  }

  public void installActions(Enumeration actions) {
    // A null enumeration is ignored; the Collection overloads have no such check.
    if (actions != null)
      while (actions.hasMoreElements())
	installAction((Action)actions.nextElement());
  }

  public void uninstallActions(Enumeration actions) {
    if (actions != null)
      while (actions.hasMoreElements())
	uninstallAction((Action)actions.nextElement());
  }

  public void installActions(Collection actions) {
    Iterator iter = actions.iterator();
    while (iter.hasNext())
      installAction((Action)iter.next());
  }

  public void uninstallActions(Collection actions) {
    Iterator iter = actions.iterator();
    while (iter.hasNext())
      uninstallAction((Action)iter.next());
  }

  public void installActions(Action[] actions) {
    if (actions != null)
      for (int i = 0; i < actions.length; i++)
	installAction(actions[i]);
  }

  public void uninstallActions(Action[] actions) {
    if (actions != null)
      for (int i = 0; i < actions.length; i++)
	uninstallAction(actions[i]);
  }


  /**
   * A button joins the action whose NAME equals its command. If the button arrives first, it
   * creates the link and stays disabled until the action comes.
   */
  public void installButton(GenericButton button) {
    String command = button.getActionCommand();

    synchronized(actions) {
      ActionLink action = (ActionLink)actions.get(command);

      if (action == null)
	actions.put(command, new ActionLink(button));
      else
	action.installButton(button);
    }
  }

  public void uninstallButton(GenericButton button) {
    // The button's current command must match the one it was installed under, since the link is
    // used without a null check.
    ActionLink action = (ActionLink)actions.get(button.getActionCommand());
    action.uninstallButton(button);
  }

  public void installButtons(GenericButton[] buttons) {
    for (int i = 0; i < buttons.length; i++)
      installButton(buttons[i]);
  }

  public void uninstallButtons(GenericButton[] buttons) {
    for (int i = 0; i < buttons.length; i++)
      uninstallButton(buttons[i]);
  }

  public void installButtons(Enumeration buttons) {
    while (buttons.hasMoreElements())
      installButton((GenericButton)buttons.nextElement());
  }

  public void uninstallButtons(Enumeration buttons) {
    while (buttons.hasMoreElements())
      uninstallButton((GenericButton)buttons.nextElement());
  }

  public void installButtons(Collection buttons) {
    Iterator iter = buttons.iterator();
    while (iter.hasNext())
      installButton((GenericButton)iter.next());
  }

  public void uninstallButtons(Collection buttons) {
    Iterator iter = buttons.iterator();
    while (iter.hasNext())
      uninstallButton((GenericButton)iter.next());
  }

  /**
   * Returns null both for an unknown key and for a link whose action was uninstalled.
   */
  public Action getAction(String key) {
    ActionLink action = (ActionLink)actions.get(key);
    return action == null ? null : action.getAction();
  }

  public void dump(String prefix) {
    System.err.println(prefix + "ButtonManager {");

    Enumeration keys = actions.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      ((ActionLink)actions.get(key)).dump(prefix + key + "  ");
    }

    System.err.println(prefix + "}");
  }

  /**
   * Holds at most one action and any number of buttons that share its name, and listens to the
   * action so that button state follows it.
   */
  final static class ActionLink implements PropertyChangeListener {
    protected Action       action;
    protected Vector       buttons;

    public ActionLink(Action action) {
      buttons     = new Vector();
      this.action = action;

      if (this.action != null)
	this.action.addPropertyChangeListener(this);
    }

    /**
     * A link created from a button has no action yet, so the button starts disabled.
     */
    public ActionLink(GenericButton button) {
      buttons = new Vector();
      buttons.addElement(button);
      button.setEnabled(false);
    }

    /**
     * Prints and clears whatever is still attached; uninstallAction already unbinds the buttons,
     * so they are only dropped from the list.
     */
    public void dispose() {
      if (action != null) {
	System.err.println("BM.dispose: action=" + action + " name=" + action.getValue(action.NAME));
	uninstallAction();
      }

      if (!buttons.isEmpty()) {
	System.err.println("BM.dispose: buttons.size=" + buttons.size());
	Enumeration en = buttons.elements();
	while (en.hasMoreElements())
	  System.err.println("  - bt=" + en.nextElement());

	buttons.removeAllElements();
      }
    }

    /**
     * Adds the action as the button's listener and copies its enabled state and its "selected"
     * value, treating a missing value as false.
     */
    protected void bind(GenericButton bt) {
      bt.addActionListener(action);
      bt.setEnabled(action.isEnabled());

      Boolean selected = (Boolean)action.getValue("selected");
      bt.setSelected(selected != null && selected.booleanValue());
    }

    protected void unbind(GenericButton bt) {
      bt.removeActionListener(action);
      bt.setEnabled(false);
      bt.setSelected(false);
    }

    /**
     * Prints an error if an action is already present and unbinds it, then binds every existing
     * button to the new one.
     */
    public void installAction(Action action) {
      if (this.action != null) {
	System.err.println("ERROR: action is already installed: " +
			   this.action.getValue(this.action.NAME));
	uninstallAction();
      }

      this.action = action;

      Enumeration en = buttons.elements();
      while (en.hasMoreElements())
	bind((GenericButton)en.nextElement());

      this.action.addPropertyChangeListener(this);
    }

    /**
     * Requires an action to be present. The buttons stay in the list, so a later installAction
     * rebinds them.
     */
    public void uninstallAction() {
      action.removePropertyChangeListener(this);

      Enumeration en = buttons.elements();
      while (en.hasMoreElements())
	unbind((GenericButton)en.nextElement());

      action = null;
    }

    public void installButton(GenericButton bt) {
      // Vector allows duplicates, so a button installed twice is listed twice, and each
      // uninstallButton call removes one entry.
      buttons.addElement(bt);

      if (action != null)
	bind(bt);
      else
	bt.setEnabled(false);
    }

    public void uninstallButton(GenericButton bt) {
      // Without an action, the button was never bound, so it is only disabled.
      buttons.removeElement(bt);

      if (action != null)
	unbind(bt);
      else
	bt.setEnabled(false);
    }

    public Action getAction() {
      return action;
    }

    /**
     * Only "enabled" and "selected" changes are forwarded, each expecting a Boolean new value; all
     * other properties are ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      String prop = evt.getPropertyName();

      if (prop.equals("enabled")) {
	boolean enabled = ((Boolean)evt.getNewValue()).booleanValue();

	Enumeration en = buttons.elements();
	while (en.hasMoreElements())
	  ((GenericButton)en.nextElement()).setEnabled(enabled);
      }
      else if (prop.equals("selected")) {
	boolean selected = ((Boolean)evt.getNewValue()).booleanValue();

	Enumeration en = buttons.elements();
	while (en.hasMoreElements())
	  ((GenericButton)en.nextElement()).setSelected(selected);
      }
    }

    public void dump(String prefix) {
      System.err.println(prefix + "ActionLink action=" + action + " {");

      Enumeration en = buttons.elements();
      while (en.hasMoreElements())
	System.err.println(prefix + "  button=" + en.nextElement().getClass());

      System.err.println(prefix + "}");
    }
  }
}
