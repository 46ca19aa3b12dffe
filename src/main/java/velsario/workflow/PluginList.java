/*
 * Shows the plugins of a PluginManager as a sorted list of icons with labels and lets the user
 * drag one out as a new Step onto a drop target in the window's content pane. The first
 * mouseDragged with a selected plugin starts a drag: it puts a StepComponent preview on the root
 * pane's layered pane, and later drag events move that preview with the mouse. On release, the
 * point is converted into content-pane coordinates and handed to the StepDropTarget found under
 * it. The drag fields are shared state that abortDragging clears; clicks, presses and plain moves
 * also call it so that no leftover preview stays visible.
 */
package velsario.workflow;

import velsario.workflow.data.Step;
import velsario.workflow.plugin.Plugin;
import velsario.workflow.plugin.PluginManager;
import velsario.workflow.view.StepComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.Collator;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.ListUI;

import make.util.LocalizedString;
import make.util.Session;

public class PluginList extends JList implements MouseListener, MouseMotionListener
{
  protected Session         session;
  protected PluginManager   pluginManager;
  protected PluginListModel listModel;
  /**
   * Set to true once the preview exists; while it is true, dragComponent, dragContainer,
   * dropContainer and dragStep are set, and abortDragging clears them together with this flag.
   */
  protected boolean         dragging = false;
  protected Container       dragContainer;
  protected Container       dropContainer;
  protected JComponent      dragComponent;
  /**
   * Position of this list's origin within dragContainer, added to event coordinates so that the
   * preview follows the mouse on the layered pane.
   */
  protected Point           dragRelative;
  protected Step            dragStep;
  /**
   * Side length in pixels of the square drag preview; half of it is subtracted so the cursor sits
   * at its centre, e.g. an event at (10,20) with dragRelative (100,50) puts the preview's corner
   * at (75,35).
   */
  protected static final int GRID_SIZE = 70;

  public PluginList (Session session, PluginManager pluginManager)
  {
    this.session       = session;
    this.pluginManager = pluginManager;
    listModel          = new PluginListModel ();

    // reload reads pluginManager through the outer instance, so that field must be assigned before
    // this call; the model is filled before setModel, so the list starts populated.
    listModel.reload ();

    setModel (listModel);
    // The renderer keeps this list so it can read the session locale for the labels.
    setCellRenderer (new PluginCellRenderer (this));

    addMouseListener (this);
    addMouseMotionListener (this);

    // Without this registration Swing would never ask getToolTipText for this list.
    ToolTipManager.sharedInstance ().registerComponent (this);
  }


  // from JList
  public void setUI (ListUI ui)
  {
    super.setUI (ui);

    // re-apply changes, since UI may override them (font, color, ...)
    setBackground (UIManager.getColor ("PluginList.background"));
  }

  public JComponent createComponent (Step step)
  {
    // Builds the floating preview for a dragged step in the session's locale, flagged as focused
    // and dragging.
    StepComponent component = new StepComponent (step, session.getLocale ());

    component.setFocused (true);
    component.setDragging (true);

    return component;
  }

  protected void abortDragging ()
  {
    // Returns early when no drag is active, so every mouse handler can call this method whether or
    // not a preview exists.
    if (! dragging)
      return;

    dragging = false;
    // The preview is hidden and removed from the layered pane before the references are dropped,
    // so the next drag starts with fresh state.
    dragComponent.setVisible (false);
    dragContainer.remove (dragComponent);

    dragComponent = null;
    dragContainer = null;
    dropContainer = null;
    dragStep      = null;
  }

  /**
   * Descends from component along the children under p and returns the first StepDropTarget met,
   * or null. On success, p has been translated in place into the target's own coordinates, e.g.
   * (200,150) in a container whose child sits at (40,30) becomes (160,120); on failure each level
   * undoes its translation, so p is back in the caller's coordinates.
   */
  protected StepDropTarget findDropTarget (Component component, Point p)
  {
    if (component instanceof StepDropTarget)
      return (StepDropTarget)component;

    if (! (component instanceof Container))
      return null;

    Component  parent = component;
    component         = ((Container)component).getComponentAt (p.x, p.y);

    // getComponentAt returns the container itself when no child covers the point, so the search
    // stops there instead of recursing on the same component forever.
    if ( (component      == null) ||
         (component      == parent) )
      return null;

    Point location     = component.getLocation ();

    p.translate (-location.x, -location.y);

    StepDropTarget target = findDropTarget (component, p);

    // This level's shift is undone because no target was found below it.
    if (target == null)
      p.translate (location.x, location.y);

    return target;
  }

  protected StepDropTarget findDropTarget (Point p)
  {
    // p must already be in the coordinates of dropContainer, the content pane, because the search
    // starts there.
    return findDropTarget (dropContainer, p);
  }

  //------------------------------------------------------------------------------
  //                             event handling
  //------------------------------------------------------------------------------

  public String getToolTipText (MouseEvent event)
  {
    int       index  = locationToIndex (event.getPoint ());
    Plugin    plugin;
    ListModel model;

    // locationToIndex gives -1 when no cell can be found, for example on an empty list; no tooltip
    // is shown then.
    if (index == -1)
      return null;

    model  = getModel ();
    plugin = (Plugin)model.getElementAt (index);

    return plugin.toString ();
  }

  // MouseListener
  public void mouseClicked (MouseEvent event)
  {
    // remove remaining drag component
    abortDragging ();
  }

  // MouseListener
  public void mousePressed
    (MouseEvent event)
  {
    // remove remaining drag component
    abortDragging ();
  }

  // MouseListener
  public void mouseReleased (MouseEvent event)
  {
    // Releases without an active drag are ignored, so normal clicks for selection are left to the
    // list.
    if (! dragging)
      return;

    // The drop targets lie in the content pane, which a menu bar moves within the layered pane.
    Point           point = SwingUtilities.convertPoint (this, event.getPoint (), dropContainer);
    // findDropTarget converts point in place into the target's coordinates, so dropStep receives
    // coordinates local to the target.
    StepDropTarget target = findDropTarget (point);

    if (target != null)
      target.dropStep (dragStep, point.x, point.y);

    // The preview is removed whether or not a target took the step.
    abortDragging ();

    event.consume ();
  }

  // MouseListener
  public void mouseEntered (MouseEvent event)
  {
  }

  // MouseListener
  public void mouseExited (MouseEvent event)
  {
  }

  // MouseMotionListener
  public void mouseMoved (MouseEvent event)
  {
    // remove remaining drag component
    abortDragging ();
  }

  // MouseMotionListener
  public void mouseDragged (MouseEvent event)
  {
    // During a drag only the preview moves; the step and the containers stay as they were set when
    // the drag started.
    if (dragging)
    {
      dragComponent.setLocation (event.getX () + dragRelative.x - GRID_SIZE / 2,
                                 event.getY () + dragRelative.y - GRID_SIZE / 2);
    }
    else
    {
      Plugin selected = (Plugin)getSelectedValue ();

      // Nothing is dragged unless a plugin is selected.
      if (selected == null)
        return;

      // The dragged step is a new Step for the selected plugin, built with both position arguments
      // as -1.
      dragStep     = new Step (selected, -1, -1);

      // The list must be inside a RootPaneContainer; otherwise root is null and the next line
      // throws.
      RootPaneContainer root = (RootPaneContainer)SwingUtilities.getAncestorOfClass (RootPaneContainer.class, this);

      dropContainer = root.getContentPane ();
      dragContainer = root.getLayeredPane ();
      // The preview lies on the layered pane, so its offset is this list's place in that pane.
      dragRelative  = SwingUtilities.convertPoint (this, 0, 0, dragContainer);
      dragComponent = createComponent (dragStep);

      // Index 0 puts the preview at the front of the layered pane's children, so it is painted
      // over the other components there.
      dragContainer.add (dragComponent, 0);
      dragComponent.setVisible (true);
      dragComponent.setBounds (event.getX () + dragRelative.x - GRID_SIZE / 2,
                               event.getY () + dragRelative.y - GRID_SIZE / 2,
                               GRID_SIZE,
                               GRID_SIZE);

      // The flag is set only after the preview is in place, so abortDragging always has a
      // component to remove.
      dragging = true;
    }

    event.consume ();
  }

  //------------------------------------------------------------------------------
  //                          private view helper classes
  //------------------------------------------------------------------------------

  protected static class PluginCellRenderer extends JLabel implements ListCellRenderer
  {
    private final PluginList pluginList;
    /**
     * One-pixel empty border used for cells without focus, so every cell carries a border.
     */
    protected Border noFocusBorder;

    protected PluginCellRenderer (PluginList list)
    {
      pluginList = list;

      noFocusBorder = new EmptyBorder (1, 1, 1, 1);
    }

    // ListCellRenderer
    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // A single label is reused for every cell, so each call resets the icon, text, alignment,
      // colours, opacity, font and border; otherwise the values of the previously painted cell
      // would remain.
      Plugin          plugin = (Plugin)value;
      LocalizedString label  = plugin.getLabel ();

      setIcon (plugin.getIcon ());
      // A plugin without a label is shown with its icon only.
      setText ((label == null) ? null : label.get (pluginList.session.getLocale ()));

      setVerticalTextPosition   (SwingConstants.BOTTOM);
      setHorizontalTextPosition (SwingConstants.CENTER);

      setHorizontalAlignment (SwingConstants.CENTER);
      setVerticalAlignment (SwingConstants.CENTER);

      if (isSelected)
      {
        setBackground (UIManager.getColor ("PluginList.selectionBackground"));
        setForeground (UIManager.getColor ("PluginList.selectionForeground"));
        // Only selected cells are opaque, so that their selection background is painted; other
        // cells let the list background show through.
        setOpaque (true);
      }
      else
      {
        setBackground (UIManager.getColor ("PluginList.background"));
        setForeground (UIManager.getColor ("PluginList.foreground"));
        setOpaque (false);
      }

      setEnabled (list.isEnabled ());
      setFont (list.getFont ());

      setBorder ((cellHasFocus) ? UIManager.getBorder ("List.focusCellHighlightBorder") : noFocusBorder);

      return this;
    }
  }


  /**
   * Holds the plugins sorted by their localized label; the model is also its own Comparator for
   * the TreeSet that reload uses.
   */
  protected class PluginListModel implements ListModel, Comparator
  {
    /**
     * Collator.getInstance uses the JVM default locale for the comparison rules, while the
     * compared names come from the session locale.
     */
    protected Comparator   comparator = Collator.getInstance ();
    public Vector          listeners  = new Vector ();
    public List            plugins    = new LinkedList ();

    public void reload ()
    {
      // All old rows are removed and reported first, e.g. five plugins give intervalRemoved(0, 4),
      // then the new rows are reported as one added interval.
      int size = plugins.size ();

      if (size > 0)
      {
        plugins.clear ();
        fireIntervalRemoved (0, size - 1);
      }

      // A TreeSet keeps only one of any plugins whose labels compare equal, so such plugins appear
      // once in the list.
      SortedSet set = new TreeSet (this);

      set.addAll (pluginManager.getPlugins ());
      plugins.addAll (set);
      
      size = plugins.size ();

      if (size > 0)
        fireIntervalAdded (0, size - 1);
    }

    // from ListModel
    public int getSize ()
    {
      return plugins.size ();
    }

    // from ListModel
    public Object getElementAt (int index)
    {
      return plugins.get (index);
    }

    // from ListModel
    public void addListDataListener (ListDataListener listener)
    {
      listeners.addElement (listener);
    }

    // from ListModel
    public void removeListDataListener (ListDataListener listener)
    {
      listeners.removeElement (listener);
    }

    protected void fireContentsChanged (int index0, int index1)
    {
      ListDataEvent       event    = new ListDataEvent (this, ListDataEvent.CONTENTS_CHANGED, index0, index1);
      Enumeration         elements = listeners.elements ();
      ListDataListener    listener;

      while (elements.hasMoreElements ())
      {
        listener = (ListDataListener)elements.nextElement ();
        listener.contentsChanged (event);
      }
    }  

    protected void fireIntervalAdded (int index0, int index1)
    {
      // Each fire method notifies the listeners in the order they registered, all with the same
      // event object.
      ListDataEvent       event    = new ListDataEvent (this, ListDataEvent.INTERVAL_ADDED, index0, index1);
      Enumeration         elements = listeners.elements ();
      ListDataListener    listener;

      while (elements.hasMoreElements ())
      {
        listener = (ListDataListener)elements.nextElement ();
        listener.intervalAdded (event);
      }
    }

    protected void fireIntervalRemoved (int index0, int index1)
    {
      ListDataEvent       event    = new ListDataEvent (this, ListDataEvent.INTERVAL_REMOVED, index0, index1);
      Enumeration         elements = listeners.elements ();
      ListDataListener    listener;

      while (elements.hasMoreElements ())
      {
        listener = (ListDataListener)elements.nextElement ();
        listener.intervalRemoved (event);
      }
    }

    // Comparator
    public int compare (Object o1,
                        Object o2)
    {
      Plugin          plugin1 = (Plugin)o1;
      Plugin          plugin2 = (Plugin)o2;
      LocalizedString label1  = plugin1.getLabel ();
      LocalizedString label2  = plugin2.getLabel ();
      // Names are looked up in the session locale; a plugin without a label yields null as its
      // name.
      String          name1   = (label1 == null) ? null : label1.get (session.getLocale ());
      String          name2   = (label2 == null) ? null : label2.get (session.getLocale ());

      return comparator.compare (name1, name2);
    }
  }
}
