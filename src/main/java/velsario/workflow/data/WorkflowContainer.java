/*
 * Contract for storing workflows by id: save, load, enumerate and test for existence.
 */
package velsario.workflow.data;

import java.io.IOException;
import java.util.Collection;

import org.xml.sax.SAXException;

public interface WorkflowContainer {
  
  public void write(Workflow workflow) throws IOException;

  public Workflow read(String id) throws IOException, SAXException;

  public Collection list() throws IOException;

  public boolean exists(String id) throws IOException;

}
