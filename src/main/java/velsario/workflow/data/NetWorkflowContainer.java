/*
 * Stores and loads workflows through server scripts resolved against a base URL, sending the id
 * plus the plugin manager's owner, vendor and realm as query parameters. write serializes the
 * workflow to XML and sends it as the request body, read fetches and parses that XML, and list
 * reads one id per line. A failed request becomes an IOException carrying the x-velsario-errormsg
 * response header when the server sets it. The class also serves as the DOMWriter format for the
 * XML it sends.
 */
package velsario.workflow.data;

import velsario.workflow.plugin.PluginManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.LinkedList;

import make.io.UnixLineOutputStream;
import make.xml.DOMUtil;
import make.xml.DOMWriter;
import make.xml.DOMWriterFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class NetWorkflowContainer implements WorkflowContainer, DOMWriterFormat {
  protected URL           cgiBase;
  protected PluginManager pluginManager;
  
  private final static String NET_ENCODING = "utf-8";
  
  public NetWorkflowContainer(URL cgiBase, PluginManager pluginManager) {
    this.cgiBase       = cgiBase;
    this.pluginManager = pluginManager;
  }

  /**
   * The result begins with "&", so it must follow an existing query part, such as the id or the
   * bare "?" used by list.
   */
  private String getCommonParameters() {
    return "&owner=" + pluginManager.getOwner() +
           "&vendor=" + pluginManager.getVendor() +
           "&realm=" + pluginManager.getRealm();
  }

  public void write(Workflow workflow) throws IOException {
    Document doc = DOMUtil.createDocument();
    doc.appendChild(workflow.toElement(doc));

    URL url = new URL(cgiBase, "workflow_open.pl?id=" + URLEncoder.encode(workflow.getId(), NET_ENCODING) +
                getCommonParameters());

    URLConnection con = url.openConnection();
    con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
    // Enabling output lets the XML go out as the request body.
    con.setDoOutput(true);
    
    OutputStream out = new UnixLineOutputStream(con.getOutputStream());
    try {
      DOMWriter writer = new DOMWriter(out, NET_ENCODING);
      writer.setFormat(this);
      writer.print(doc);
      writer.flush();
    } finally {
      out.close();
    }

    // Opening the response completes the request and reports a failure status as an exception; the
    // response body itself is discarded.
    try {
      InputStream in = con.getInputStream();
      in.close();
    } catch(IOException e) {
      // A server-supplied message replaces the generic I/O error; without the header, the original
      // exception is rethrown.
      String errmsg = con.getHeaderField("x-velsario-errormsg");
      if(errmsg != null) {
        throw new IOException(errmsg);
      }
      throw e;
    }
  }

  public Workflow read(String id) throws IOException, SAXException {
    URL url = new URL(cgiBase, "workflow_open.pl?id=" + URLEncoder.encode(id, NET_ENCODING) + getCommonParameters());

    URLConnection con = url.openConnection();
    InputStream in;

    try {
      in = con.getInputStream();
    } catch (IOException e) {
      String errmsg = con.getHeaderField("x-velsario-errormsg");
      if(errmsg != null) {
        throw new IOException(errmsg);
      }
      throw e;
    }

    Document doc = DOMUtil.parse(in, NET_ENCODING,
                                 DOMUtil.emptyEntityResolver);
    
    // When parsing yields no document or no root element, a new empty workflow with the requested
    // id and this manager's realm, vendor and owner is returned instead of an error.
    if(doc == null) {
      return new Workflow(id, 
                          pluginManager.getRealm(),
                          pluginManager.getVendor(),
                          pluginManager.getOwner());
    }

    Element workflowEl = doc.getDocumentElement();
    if(workflowEl == null) {
      return new Workflow(id, 
          pluginManager.getRealm(),
          pluginManager.getVendor(),
          pluginManager.getOwner());
    }

    return new Workflow(workflowEl, pluginManager);
  }

  public Collection list() throws IOException {
    URL url = new URL(cgiBase, "workflow_list.pl?" + getCommonParameters());
    URLConnection con = url.openConnection();
    InputStream in = con.getInputStream();
    InputStreamReader insr = new InputStreamReader(in, "utf-8");
    BufferedReader brin = new BufferedReader(insr);
    String line;
    Collection coll = new LinkedList();
    try {
      // Each non-blank line is trimmed and becomes one entry, so " a ", "" and "b" give [a, b].
      while ((line = brin.readLine()) != null) {
        line = line.trim();
        if (line.length() > 0) coll.add(line);
      }
    } finally {
      brin.close();
    }
    return coll;
  }

  public boolean exists(String id) throws IOException {
    // Downloads the whole list on every call and matches the id exactly.
    Collection col = list();
    return col.contains(id);
  }


  // implements DOMWriterFormat
  public boolean isPreformatted(Element el) {
    // Parameter and description elements count as preformatted, and both whitespace methods below
    // return this same answer, so their text keeps its spacing; no element is treated as flowing.
    String tagName = el.getTagName();
    return tagName.equals("parameter")
      || tagName.equals("description");
  }

  public boolean isFlowing(Element el) {
    return false;
  }

  public boolean getPreserveInnerSpace(Element el) {
    return isPreformatted(el);
  }

  public boolean getPreserveOuterSpace(Element el) {
    return isPreformatted(el);
  }

}
