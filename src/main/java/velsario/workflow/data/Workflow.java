/*
 * Holds one workflow's header text and its steps keyed by id, along with the first step and the
 * change listeners. It is built either from a workflow XML element or empty from an id and owner
 * data, and toElement writes the same element shape back. Steps call fireChange when they are
 * edited, as do the mutators here, so listeners hear of changes to the workflow and its steps.
 */
package velsario.workflow.data;

import velsario.workflow.plugin.PluginManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import make.util.LocalizedString;
import make.xml.DOMUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Workflow {

  private String          id;
  private String          owner;
  private String          realm;
  private String          vendor;
  
  private LocalizedString label;
  private LocalizedString description;
  /**
   * HashMap order decides the order used by getStepAt, getSteps and the serialized steps.
   */
  private Map             steps = new HashMap(); // <stepId,step>
  private Collection      changeListeners = new LinkedList();
  private Step            firstStep;

  public Workflow(Element el, PluginManager pluginManager) {
    id = el.getAttribute("id");
    if(id == null || id.length() == 0) {
      throw new IllegalArgumentException("no id specified");
    }

    // Owner, vendor and realm come from the plugin manager, not from the XML.
    this.owner = pluginManager.getOwner();
    this.vendor = pluginManager.getVendor();
    this.realm = pluginManager.getRealm();

    Element headerEl = DOMUtil.getUniqueTag(el, "header");
    label       = DOMUtil.getLocalizedElementString(headerEl, "label", false);
    description = DOMUtil.getLocalizedElementString(headerEl, "description", true);

    Element stepsEl = DOMUtil.getUniqueTag(el, "steps");
    if(stepsEl != null) {
      String firstStepId = stepsEl.getAttribute("first");
      // Every step is created and mapped before any of them resolves, because resolving looks up
      // target steps by id in this map; a duplicate id replaces the earlier step.
      Element[] stepEls = DOMUtil.getChildElements(stepsEl);
      for(int i=0; i < stepEls.length; ++i) {
        Step step = new Step(stepEls[i], pluginManager);
        steps.put(step.getId(), step);
      }
      // A missing first attribute or an unknown id leaves firstStep null.
      firstStep = (Step)steps.get(firstStepId);

      Iterator it = steps.values().iterator();
      while(it.hasNext()) {
        Step step = (Step)it.next();
        step.resolveAll(this);
      }
    }
  }

  public Workflow(String id,
                  String realm,
                  String vendor,
                  String owner) {
    this.id       = id;
    this.realm    = realm;
    this.vendor   = vendor;
    this.owner    = owner;
  }

  public Element toElement(Document doc) {
    Element el = doc.createElement("workflow");
    el.setAttribute("id", id);

    Element headerEl = doc.createElement("header");
    DOMUtil.setLocalizedElementString(headerEl, "label",
                                      label);
    DOMUtil.setLocalizedElementString(headerEl, "description",
                                      description);
    el.appendChild(headerEl);

    // With no steps, the steps element is left out, which the XML constructor accepts.
    if(!steps.isEmpty()) {
      Element stepsEl = doc.createElement("steps");
      if(firstStep != null) stepsEl.setAttribute("first", firstStep.getId());
      Iterator it = steps.values().iterator();
      while(it.hasNext()) {
        Step step = (Step)it.next();
        stepsEl.appendChild(step.toElement(doc));
      }
      el.appendChild(stepsEl);
    }

    return el;
  }

  public void addChangeListener(ChangeListener l) {
    changeListeners.add(l);
  }

  public void removeChangeListener(ChangeListener l) {
    changeListeners.remove(l);
  }

  public void fireChange() {
    // Listeners are called synchronously in the order they were added, each receiving a new event
    // whose source is this workflow.
    ChangeEvent e = new ChangeEvent(this);
    Iterator it = changeListeners.iterator();
    while(it.hasNext()) {
      ChangeListener l = (ChangeListener)it.next();
      l.stateChanged(e);
    }
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
    fireChange();
  }

  public LocalizedString getLabel() {
    return label;
  }

  public void setLabel(LocalizedString label) {
    this.label = label;
    fireChange();
  }

  public LocalizedString getDescription() {
    return description;
  }

  public void setDescription(LocalizedString description) {
    this.description = description;
    fireChange();
  }

  // return null if not found
  public Step getStep(String id) {
    return (Step)steps.get(id);
  }

  // return null if not found
  public Step getStepAt(int px, int py) {
    // When steps overlap, the first one met in map order wins.
    Iterator it = steps.values().iterator();
    while(it.hasNext()) {
      Step step = (Step)it.next();
      if(step.isAt(px, py)) {
        return step;
      }
    }
    return null;
  }
  
  public boolean isRectangleEmpty(int px, int py, int width, int height) {
    Iterator it = steps.values().iterator();
    while(it.hasNext()) {
      Step step = (Step)it.next();
      if(step.intersects(px, py, width, height)) return false;
    }
    return true;
  }
  
  public void addStep(Step step) {
    if(step.getId() != null) {
      System.err.println("ERROR: addStep: step id=" + step.getId());
    }
    // The first step added to an empty workflow becomes its start.
    if(steps.isEmpty()) firstStep = step;
    // This call must come before the put, because it assigns the id used as the key; it throws if
    // the step already belongs to a workflow.
    step.resolveAll(this);

    steps.put(step.getId(), step);
    fireChange();
  }
  
  public void removeStep(Step step) {
    {
      // The connections are copied first, because disconnect edits the lists behind the views
      // being iterated; incoming ones go through their origin step, since disconnect accepts only
      // its own outgoing connections.
      Collection incoming = new LinkedList(step.getIncomingConnections());
      Iterator it = incoming.iterator();
      while(it.hasNext()) {
        Connection c = (Connection)it.next();
        Step o = c.getOriginStep();
        o.disconnect(c);
      }
    }

    {
      Collection outgoing = new LinkedList(step.getOutgoingConnections());
      Iterator it = outgoing.iterator();
      while(it.hasNext()) {
        Connection c = (Connection)it.next();
        step.disconnect(c);
      }
    }

    steps.remove(step.getId());
    // The first step is cleared, not reassigned, and addStep sets it again only once the workflow
    // is empty.
    if(step == firstStep) firstStep = null;
    fireChange();
  }
  
  public Collection getSteps() {
    return Collections.unmodifiableCollection(steps.values());
  }

  public Step getFirstStep() {
    return firstStep;
  }

  /**
   * Returns the smallest positive integer, as text, that is not already a key; with steps "1" and
   * "3" it returns "2".
   */
  public synchronized String generateStepId() {
    int i = 1;
    while(true) {
      String id = "" + i;
      if(!steps.containsKey(id)) {
        return id;
      }
      ++i;
    }
  }

}
