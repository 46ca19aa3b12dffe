/*
 * Holds a directed link from an output connector on one step to an input connector on another, and
 * writes it as the output element that Step's XML constructor reads back. Step creates instances
 * and adds them to both steps' connection lists; the fields are set once here.
 */
package velsario.workflow.data;

import velsario.workflow.plugin.Connector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A connection from one step to another
 *
 */
public class Connection {

  protected Step      originStep;
  protected Step      targetStep;
  protected Connector originConnector;
  protected Connector targetConnector;

  /**
   *  Creates a connection from an output connector of the origin step to an input
   *  connector of the target step.
   *
   */
  public Connection(Step              originStep, 
                    Connector         originConnector, 
                    Step              targetStep,
                    Connector         targetConnector) {
    // The direction is fixed: the origin must be an output and the target an input, or
    // construction fails with InternalError.
    if (originConnector.getType() != Connector.OUTPUT) throw new InternalError();
    if (targetConnector.getType() != Connector.INPUT) throw new InternalError();

    this.originStep = originStep;
    this.originConnector = originConnector;
    this.targetStep = targetStep;
    this.targetConnector = targetConnector;
  }

  public Element toElement(Document doc) {
    Element el = doc.createElement("output");
    String str = originConnector.getRefName();
    // A null ref name is left out; on reading, Step treats a missing name as "output" and a
    // missing input as "input" or the plugin's input connector.
    if(str != null) el.setAttribute("name", str);
    el.setAttribute("destination", targetStep.getId());
    str = targetConnector.getRefName();
    if(str != null) el.setAttribute("input", str);
    return el;
  }

  public Step getOriginStep() {
    return originStep;
  }

  public Connector getOriginConnector() {
    return originConnector;
  }

  public Step getTargetStep() {
    return targetStep;
  }

  public Connector getTargetConnector() {
    return targetConnector;
  }
  
}
