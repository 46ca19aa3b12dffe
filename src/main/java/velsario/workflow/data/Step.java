package velsario.workflow.data;

import velsario.workflow.plugin.Connector;
import velsario.workflow.plugin.ConnectorPosition;
import velsario.workflow.plugin.Plugin;
import velsario.workflow.plugin.PluginManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import make.util.LocalizedString;
import make.util.Strings;
import make.xml.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A step in a Workflow
 *
 */
public class Step {

  /**
   *
   * The 0 rotation.
   *
   */
  public final static byte ROTATION_NONE = 0;
  /**
   *
   * The 90 rotation.
   *
   */
  public final static byte ROTATION_90 = 1;
  /**
   *
   * The 180 rotation.
   *
   */
  public final static byte ROTATION_180 = 2;
  /**
   *
   * The 270 rotation.
   *
   */
  public final static byte ROTATION_270 = 3;

  /**
   *
   * Rotated directions, indexed by rotation (ROTATION_NONE, ...) then by direction.
   *
   */
  public final static Object rotatedDirections[] = {

    new byte[] {0, 1, 2, 3},

    new byte[] {3, 2, 0, 1},

    new byte[] {1, 0, 3, 2},

    new byte[] {2, 3, 1, 0}

  };

  /**
   * Indexed by rotation, so rotation must stay within 0 to 3. The null entry means no "rotation"
   * element is written, and a missing element reads back as ROTATION_NONE.
   */
  private static final String[] rotationStrings = {null, "90", "180", "270"};

  private Workflow        workflow;
  private String          id;
  private String          pluginName;
  private LocalizedString label;
  private Plugin          plugin;
  /**
   * Grid cell of the top-left corner. Width and height are the plugin's size; a step read from XML
   * gets it in resolveAll, and stays 1x1 without a plugin.
   */
  private int             row, column; // top left
  private int             width = 1;   // plugin width & height
  private int             height = 1;
  private byte            rotation = ROTATION_NONE;
  private Map             parameters = new HashMap();
  private Collection      outgoingConnections = new LinkedList();
  private Collection      incomingConnections = new LinkedList();
  /**
   * Non-null only between the XML constructor and resolveAll. Steps built from a plugin never have
   * any.
   */
  private Collection      unresolvedConnections;

  /**
   *  Creates a step from its XML element. Connections stay unresolved until
   *  resolveAll is called.
   *
   * @param  el             the step element
   * @param  pluginManager  used to look up the step's plugin
   */
  public Step(Element el, PluginManager pluginManager) {
    id = el.getAttribute("id");
    if(id == null || id.length() == 0) {
      throw new IllegalArgumentException("no id specified");
    }

    pluginName = DOMUtil.getElementString(el, "plugin-ref");
    if(pluginName == null) {
      throw new IllegalArgumentException("no plugin specified");
    }

    label = DOMUtil.getLocalizedElementString(el, "label", false);

    // The plugin can be absent. resolveAll, duplicate and findConnector all allow for a null
    // plugin.
    plugin = pluginManager.getPlugin(pluginName);

    Element positionEl = DOMUtil.getUniqueTag(el, "position");
    if(positionEl == null) {
      throw new IllegalArgumentException("no position specified");
    }
    // A missing or non-numeric row or column makes parseInt throw NumberFormatException.
    row = Integer.parseInt(positionEl.getAttribute("row"));
    column = Integer.parseInt(positionEl.getAttribute("column"));

    // Unknown rotation strings are logged and fall back to no rotation instead of failing the
    // load.
    String rotstr = DOMUtil.getElementString(el, "rotation");
    if(rotstr == null || rotstr.equals("none") || rotstr.equals("0")) {
      rotation = ROTATION_NONE;
    } else  if(rotstr.equals("90")) {
      rotation = ROTATION_90;
    } else  if(rotstr.equals("180")) {
      rotation = ROTATION_180;
    } else  if(rotstr.equals("270")) {
      rotation = ROTATION_270;
    } else {
      System.err.println("Unknown rotation string: " + rotstr);
      rotation = ROTATION_NONE;
    }

    // Parameters lacking a name or a value are dropped. When a name repeats, the later value wins.
    Element[] els = DOMUtil.getChildElements(el, "parameter");
    for(int i=0; i < els.length; ++i) {
      String key   = Strings.trim(els[i].getAttribute("name"));
      String value = Strings.trim(DOMUtil.getElementString(els[i], true));
      if(key == null || value == null) continue;
      parameters.put(key, value);
    }

    // Outputs are kept as plain strings because the target step may not be parsed yet. They are
    // resolved in resolveAll once the workflow holds every step.
    unresolvedConnections = new LinkedList();
    els = DOMUtil.getChildElements(el, "output");
    for(int i=0; i < els.length; ++i) {
      UnresolvedConnection conn = new UnresolvedConnection();
      conn.originConnector = Strings.trim(els[i].getAttribute("name"));
      // An unnamed output connector is written without name; Connector names it "output".
      if(conn.originConnector == null) conn.originConnector = "output";
      conn.targetStep = Strings.trim(els[i].getAttribute("destination"));
      if(conn.originConnector == null || conn.targetStep == null) {
        System.err.println("ERROR: output: name=" + conn.originConnector
                           + " destination=" + conn.targetStep);
        continue;
      }
      // The target connector is optional. resolveConnection then tries "input", then the plugin's
      // input connector.
      conn.targetConnector = Strings.trim(els[i].getAttribute("input"));
      unresolvedConnections.add(conn);
    }

  }

  /**
   *  Creates a new step for a plugin at the given position.
   *
   * @param  plugin  the step's plugin
   * @param  column  left column
   * @param  row     top row
   */
  public Step(Plugin plugin, int column, int row) {
    // A new step has no id until Workflow.addStep calls resolveAll, which generates one.
    this.plugin = plugin;
    this.pluginName = plugin.getName();
    this.row = row;
    this.column = column;
    this.width = plugin.getWidth();
    this.height = plugin.getHeight();
    this.label = plugin.getLabel();
  }

  protected void fireChange() {
    // Does nothing until the step is attached to a workflow.
    if(workflow != null) workflow.fireChange();
  }

  /**
   *  Turns an unresolved connection into a Connection, or returns null if it
   *  cannot be resolved.
   *
   */
  protected Connection resolveConnection(UnresolvedConnection unresolvedConnection) {
    // Each failure below is logged and returns null, so one bad output drops only that connection
    // and the rest of the step still loads.
    Connector originConnector = plugin.getConnector(unresolvedConnection.originConnector);
    if (originConnector == null) {
      System.err.println("WARNING: plugin "
                         + plugin
                         + " connector "
                         + unresolvedConnection.originConnector
                         + " == null");
      return null;
    }

    if (originConnector.getType() != Connector.OUTPUT) {
      System.err.println("ERROR: step "
                         + this
                         + ".connector["
                         + unresolvedConnection.originConnector
                         + "].type != OUTPUT");
      return null;
    }

    // This needs this.workflow, so it only works from within resolveAll, after the workflow is
    // set.
    Step targetStep = workflow.getStep(unresolvedConnection.targetStep);
    if (targetStep == null) {
      System.err.println("WARNING: step "
                         + unresolvedConnection.targetStep
                         + " == null");
      return null;
    }

    Plugin targetPlugin = targetStep.getPlugin();
    if (targetPlugin == null) {
      System.err.println("WARNING: step "
                         + unresolvedConnection.targetStep
                         + ".plugin == null");
      return null;
    }

    // Fallback order for the target: the named connector (or "input" when none is named), then the
    // plugin's input connector.
    Connector targetInputConnector = targetPlugin.getConnector(unresolvedConnection.targetConnector == null
                                                               ? "input"
                                                               : unresolvedConnection.targetConnector);
    if(targetInputConnector == null) {
      targetInputConnector = targetPlugin.getInputConnector();
    }
    if (targetInputConnector == null) {
      System.err.println("WARNING: step "
                         + unresolvedConnection.targetStep
                         + ".connector[input] == null");
      return null;
    }

    if (targetInputConnector.getType() != Connector.INPUT) {
      System.err.println("ERROR: step "
                         + unresolvedConnection.targetStep
                         + ".connector[input].type != INPUT");
      return null;
    }

    return new Connection(this,
                          originConnector,
                          targetStep,
                          targetInputConnector);
  }

  /**
   *  Attaches this step to a workflow and resolves its pending connections.
   *
   * @param  workflow  the workflow this step belongs to
   */
  public void resolveAll(Workflow workflow) {
    // May run only once per step. A second call, or adding a step that already belongs to a
    // workflow, throws.
    if(this.workflow != null) {
      throw new InternalError("resolveAll called twice");
    }

    this.workflow = workflow;

    if(id == null) {
      id = this.workflow.generateStepId();
    }

    // Without a plugin the step stays 1x1, and all of its pending connections are discarded.
    if (plugin != null) {
      this.width = plugin.getWidth();
      this.height = plugin.getHeight();

      if (unresolvedConnections != null) {
        Iterator it = unresolvedConnections.iterator();
        while (it.hasNext()) {
          UnresolvedConnection unresolvedConnection = (UnresolvedConnection) it.next();
          Connection newConnection = resolveConnection(unresolvedConnection);
          if (newConnection != null) {
            outgoingConnections.add(newConnection);
            // Both ends are updated, so the target's incoming list mirrors this step's outgoing
            // list.
            newConnection.getTargetStep().incomingConnections.add(newConnection);
          }
        }
      }
    }
    unresolvedConnections = null;
  }

  public Element toElement(Document doc) {
    Element el = doc.createElement("step");
    el.setAttribute("id", id);

    el.appendChild(DOMUtil.createStringElement(doc, "plugin-ref",
                                               pluginName));

    DOMUtil.setLocalizedElementString(el, "label", label);

    Element childEl = doc.createElement("position");
    childEl.setAttribute("column", "" + column);
    childEl.setAttribute("row", "" + row);
    el.appendChild(childEl);

    if(rotationStrings[rotation] != null) {
      el.appendChild(DOMUtil.createStringElement(doc, "rotation",
                                                 rotationStrings[rotation]));
    }

    Iterator it = parameters.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry me = (Map.Entry)it.next();
      String name = (String)me.getKey();
      childEl = DOMUtil.createStringElement(doc, "parameter",
                                            (String)me.getValue());
      childEl.setAttribute("name", name);
      el.appendChild(childEl);
    }

    // Only outgoing connections are saved. Incoming ones are rebuilt from other steps' outputs on
    // load.
    it = outgoingConnections.iterator();
    while(it.hasNext()) {
      Connection connection = (Connection)it.next();
      el.appendChild(connection.toElement(doc));
    }

    return el;
  }

  public String toString() {
    return "[Step id=" + id + " plugin=" + pluginName + " label=" + label
           + " col=" + column + " row=" + row
           + " width=" + width + " height=" + height
           + "]";
  }

  /**
   * @return    Returns the id.
   */
  public String getId() {
    return id;
  }

  /**
   * @return    Returns the pluginName.
   */
  public String getPluginName() {
    return pluginName;
  }

  /**
   * @return    Returns the plugin.
   */
  public Plugin getPlugin() {
    return plugin;
  }

  /**
   * @return    Returns the label.
   */
  public LocalizedString getLabel() {
    return label;
  }

  /**
   * @param     label  The new label value
   */
  public void setLabel(LocalizedString label) {
    this.label = label;
    fireChange();
  }

  /**
   * @return    Returns the row.
   */
  public int getRow() {
    return row;
  }

  /**
   * @return    Returns the column.
   */
  public int getColumn() {
    return column;
  }

  /**
   * @return    Returns the width.
   */
  public int getWidth() {
    return width;
  }

  /**
   * @return    Returns the height.
   */
  public int getHeight() {
    return height;
  }

  /**
   * @param     px  column
   * @param     py  row
   * @return    whether the step covers the given cell
   */
  public boolean isAt(int px, int py) {
    // Ranges are half-open. A step at column 2 with width 3 covers columns 2, 3 and 4.
    return py >= row && py < row + height && px >= column
           && px < column + width;
  }

  /**
   * @param     px      left column
   * @param     py      top row
   * @param     width   rectangle width
   * @param     height  rectangle height
   * @return    whether the step overlaps the given rectangle
   */
  public boolean intersects(int px, int py, int width, int height) {
    // Overlap is required on both axes. On each axis, one start must fall inside the other range.
    // Rows 2–3 (height 2) against py=3, height=1 overlap.
    return (py >= row && py < row + this.height
            || row >= py && row < py + height)
            && (px >= column && px < column + this.width
                || column >= px && column < px + width);
  }

  /**
   * @param     column  The new position value
   * @param     row     The new position value
   */
  public void setPosition(int column, int row) {
    this.column = column;
    this.row = row;

    fireChange();
  }

  /**
   * @return    Returns the rotation.
   */
  public byte getRotation() {
    return rotation;
  }

  /**
   * @param     rotation  The new rotation value
   */
  public void setRotation(byte rotation) {
    // No range check is made here. A value outside 0–3 breaks toElement.
    this.rotation = rotation;
    fireChange();
  }

  /**
   * @param     key  the parameter name
   * @return    Returns the parameter value.
   */
  public String getParameter(String key) {
    return (String) parameters.get(key);
  }

  /**
   * @param     key    the parameter name
   * @param     value  the new value, null removes the parameter
   */
  public void setParameter(String key, String value) {
    if(value == null) {
      parameters.remove(key);
    } else {
      parameters.put(key, value);
    }
    fireChange();
  }

  public Set getParameterNames() {
    // This is a read-only view, so it reflects later parameter changes.
    return Collections.unmodifiableSet(parameters.keySet());
  }

  public Step duplicate() {
    if(plugin == null) return null;
    // The copy gets position -1,-1, no id and no workflow. Only the label and parameters are
    // copied, not rotation or connections, and its change events go nowhere.
    Step n = new Step(plugin, -1, -1);
    n.setLabel(this.getLabel());
    Iterator it = parameters.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry me = (Map.Entry)it.next();
      n.setParameter((String)me.getKey(), (String)me.getValue());
    }
    return n;
  }

  /**
   * x and y are relative to the step's top-left cell and compared against the plugin's unrotated
   * size. Along the top and bottom edges x is the position, along the left and right edges y is.
   */
  public Connector findConnector(int x, int y, byte absDir) {
    if(plugin == null) return null;

    int position;
    switch(absDir) {
    case ConnectorPosition.NORTH:
      if(y != 0) return null;
      position = x;
      break;
    case ConnectorPosition.SOUTH:
      if(y != plugin.getHeight()-1) return null;
      position = x;
      break;
    case ConnectorPosition.WEST:
      if(x != 0) return null;
      position = y;
      break;
    case ConnectorPosition.EAST:
      if(x != plugin.getWidth()-1) return null;
      position = y;
      break;
    default:
      throw new InternalError("invalid direction " + absDir);
    }

    ConnectorPosition cp = new ConnectorPosition(absDir, position);

    return plugin.findConnector(cp);
  }

  // Outgoing connections.
  // Returns a Collection of Connection.
  public Collection getOutgoingConnections() {
    return Collections.unmodifiableCollection(outgoingConnections);
  }

  // Incoming connections.
  // Returns a Collection of Connection.
  public Collection getIncomingConnections() {
    return Collections.unmodifiableCollection(incomingConnections);
  }

  // Returns a Collection of Connection.
  public Collection getConnections(Connector conn) {
    Collection c = new LinkedList();
    if(conn.getType() == Connector.INPUT) {
      Iterator it = incomingConnections.iterator();
      while(it.hasNext()) {
        Connection c2 = (Connection)it.next();
        // Connectors are matched by identity, not equality.
        if(c2.getTargetConnector() == conn) {
          c.add(c2);
        }
      }
    } else {
      Iterator it = outgoingConnections.iterator();
      while(it.hasNext()) {
        Connection c2 = (Connection)it.next();
        if(c2.getOriginConnector() == conn) {
          c.add(c2);
        }
      }
    }
    return Collections.unmodifiableCollection(c);
  }

  // An existing outgoing connection on the same connector is removed
  // and returned.
  public Connection connect(Connector conn, Step dest, Connector input) {
    // Each origin connector has at most one outgoing connection, so the loop stops at the first
    // match. The replaced connection is disconnected from both ends.
    if(dest == this) throw new IllegalArgumentException("Step.connect: dest==this");
    Connection old = null;
    Iterator it = outgoingConnections.iterator();
    while(it.hasNext()) {
      Connection c2 = (Connection)it.next();
      if(c2.getOriginConnector() == conn) {
        old = c2;
        disconnect(old);
        break;
      }
    }
    Connection newC = new Connection(this, conn, dest, input);
    dest.incomingConnections.add(newC);
    outgoingConnections.add(newC);

    fireChange();
    return old;
  }

  // Removes an outgoing connection of this step from both ends.
  public void disconnect(Connection conn) {
    // Only the origin step may remove a connection. Both lists are updated so the two ends stay
    // consistent.
    if(conn.getOriginStep() != this) throw new InternalError();
    Step targetStep = conn.getTargetStep();
    targetStep.incomingConnections.remove(conn);
    outgoingConnections.remove(conn);

    fireChange();
  }

  class UnresolvedConnection {
    String originConnector;
    String targetStep;
    String targetConnector;
  }

}
