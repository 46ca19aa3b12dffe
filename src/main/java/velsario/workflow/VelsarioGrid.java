/*
 * Applet that edits a single workflow on a grid and stores it through a server reached at cgiBase.
 * init reads the applet parameters (server URLs, grid size, workflow id, ownership fields, locale,
 * protocol version), picks a plugin manager and builds the workflow container. It then lays out
 * the plugin list (only when editable), the editor and a toolbar, and finally creates or loads the
 * workflow. As ChangeListener it marks the document as changed and refreshes the status label.
 * Save and Save As disable the network buttons while writing. Open and New first offer to save
 * through documentClosing and then point the browser at a server page. As Session it supplies the
 * locale and loads a fixed set of resource bundles from the server.
 */
package velsario.workflow;

import velsario.plaf.VelsarioLookAndFeel;
import velsario.workflow.data.NetWorkflowContainer;
import velsario.workflow.data.Workflow;
import velsario.workflow.data.WorkflowContainer;
import velsario.workflow.plugin.OptimizedPluginManager;
import velsario.workflow.plugin.PluginManager;
import velsario.workflow.plugin.SimplePluginManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import make.swing.ThreadActionListener;
import make.swing.bt.ToolBarButton;
import make.util.Debug;
import make.util.ErrorUtil;
import make.util.LocalizedString;
import make.util.Resources;
import make.util.Session;

public class VelsarioGrid extends JApplet
    implements Session, ChangeListener {

    /**
     * Set up in init; the optimized manager is used when protocolVersion is 2 or more.
     */
    private PluginManager pluginManager;
    /**
     * Created only when editable, otherwise stays null.
     */
    private PluginList pluginList;
    private WorkflowEditor editor;
    /**
     * Taken from the protocol_version parameter, defaulting to 1; a value of 3 or more also
     * switches the pages opened by New and Open.
     */
    protected int protocolVersion;
    protected WorkflowContainer workflowContainer;

    private Workflow workflow;

    /**
     * Always ends with "/" so that relative page names resolve inside this directory.
     */
    private URL cgiBase;
    /**
     * Stays null when the docbase parameter is absent.
     */
    private URL docBase;

    private String localeString;

    /**
     * Stays true until the first successful save; while true, Save checks the id against the
     * container before writing.
     */
    private boolean isNew = true;

    private JLabel statusLabel = new JLabel();
    /**
     * Set by stateChanged and cleared after loading or a successful save; drives the trailing "*"
     * in the status label.
     */
    protected boolean changed;

    /**
     * Holds save, save-as, open and new in that order; save-as and new are null when not editable,
     * so every loop over it skips nulls.
     */
    protected AbstractButton[] netButtons;

    // Resources
    protected Locale locale;
    protected ResourceBundle messages;

    // save-on-close support
    protected boolean documentClosing() {
	// Returns true when it is fine to leave the document: nothing changed, the user chose No, or
	// the save worked; returns false on Cancel or a failed save.
	if (!changed)
	    return true;
	switch (JOptionPane.showConfirmDialog
		(null,
		 messages.getString("ask.changedSave"),
		 messages.getString("operation.close"),
		 JOptionPane.YES_NO_CANCEL_OPTION,
		 JOptionPane.QUESTION_MESSAGE)) {
	case JOptionPane.YES_OPTION:
	    try {
		// Writes under the current id with no overwrite check.
		workflowContainer.write(workflow);
	    } catch (IOException ex) {
		JOptionPane.showMessageDialog
		    (null,
		     ErrorUtil.format(ex),
		     "Save",
		     JOptionPane.ERROR_MESSAGE,
		     null);
		// A failed save keeps the user on the page so the edits are not lost.
		return false;
	    }
	    return true;
	case JOptionPane.CANCEL_OPTION:
	    return false;
	// No, like closing the dialog without a choice, falls through to return true.
	case JOptionPane.NO_OPTION:
	}
	return true;
    }

    // save-as / save-new support
    protected String inputWorkflowId() {
	// Returns null when the prompt is cancelled or left blank; otherwise returns the trimmed text,
	// e.g. "  order1 " gives "order1".
	String id = JOptionPane.showInputDialog
	    (messages.getString("prompt.newId"));
	if (id == null)
	    return null;
	id = id.trim();
	if (id.length() == 0)
	    return null;
	return id;
    }

    protected String checkNewWorkflowId(String id) throws IOException {
	// An id that is not yet stored is returned unchanged. For a stored id, Yes keeps it for
	// overwriting, Cancel gives null, and any other answer asks for a new id and checks that one
	// again. A null from the prompt ends the loop and returns null.
	while (id != null && workflowContainer.exists(id))
	    switch (JOptionPane.showConfirmDialog
		    (null,
		     messages.getString("ask.overwrite"),
		     messages.getString("operation.save"),
		     JOptionPane.YES_NO_CANCEL_OPTION,
		     JOptionPane.QUESTION_MESSAGE)) {
	    case JOptionPane.YES_OPTION:
		return id;
	    case JOptionPane.CANCEL_OPTION:
		return null;
	    default:
		id = inputWorkflowId();
		break;
	    }
	return id;
    }

    public void init() {

	// Registers this applet as the session before any Resources lookup below.
	Resources.setSession(this);

	// read applet arguments

	try {
	    String s = getParameter("cgibase");
	    // Example: ".../cgi" becomes ".../cgi/", so new URL(cgiBase, "x.pl") yields ".../cgi/x.pl"
	    // instead of replacing "cgi".
	    if (!s.endsWith("/"))
		s = s + "/";
	    cgiBase = new URL(s);
	} catch (MalformedURLException e) {
	    // A malformed server URL aborts init with an error.
	    throw new InternalError(e.toString());
	}

	try {
	    String s = getParameter("docbase");
	    if (s != null) {
		if (!s.endsWith("/"))
		    s = s + "/";
		docBase = new URL(s);
	    }
	} catch (MalformedURLException e) {
	    throw new InternalError(e.toString());
	}

	// Defaults to a 20 by 15 grid; a non-numeric parameter throws NumberFormatException.
	int gridWidth = 20;
	int gridHeight = 15;

	if (getParameter("gridwidth") != null) {
	    gridWidth = Integer.parseInt(getParameter("gridwidth"));
	}

	if (getParameter("gridheight") != null)
	    gridHeight = Integer.parseInt(getParameter("gridheight"));

	String workflowId = getParameter("workflow-id");
	if (workflowId == null)
	    throw new InternalError("no workflow-id parameter");

	String owner = getParameter("owner");
	if (owner == null)
	    owner = "sys";
	String vendor = getParameter("vendor");
	if (vendor == null)
	    vendor = "velsario";
	String realm = getParameter("realm");
	if (realm == null)
	    realm = "workflow";

	// "new" must be exactly "yes"; the editor is editable unless "editable" is exactly "no", so an
	// absent parameter means editable.
	isNew = "yes".equals(getParameter("new"));
	boolean editable = !"no".equals(getParameter("editable"));

	String s = getParameter("protocol_version");
	protocolVersion = s == null ? 1 : Integer.parseInt(s);

	localeString = getParameter("locale");
	// Splits on the first two underscores: "en_US" gives language en and country US, "de_CH_x"
	// also sets variant x, and "fr" gives only a language.
	if (localeString == null || localeString.equals("")) {
	    locale = Locale.getDefault();
	} else {
	    String language = "";
	    String country = "";
	    String variant = "";
	    int pos = localeString.indexOf('_');
	    if (pos < 0) {
		language = localeString;
	    } else {
		language = localeString.substring(0, pos);
		int pos2 = localeString.indexOf('_', pos + 1);
		if (pos2 < 0) {
		    country = localeString.substring(pos + 1);
		} else {
		    country = localeString.substring(pos + 1, pos2);
		    variant = localeString.substring(pos2 + 1);
		}
	    }
	    locale = new Locale(language, country, variant);
	}
	Resources.setLocaleSuffix("");
	messages = Resources.getResourceBundle
	    (getClass().getClassLoader(),
	     "velsario.workflow.Messages");

	// set Look & Feel

	try {
	    UIManager.setLookAndFeel(new VelsarioLookAndFeel());
	} catch (Exception e) {
	    // On failure the report is made and the current look and feel stays in place.
	    Debug.report(e, "failed loading VelsarioLookAndFeel");
	}

	// create Plugin manager and plugin list

	try {
	    pluginManager = (protocolVersion >= 2 ?
			     new OptimizedPluginManager
			     (cgiBase, docBase, realm, vendor, owner)
			     :
			     new SimplePluginManager
			     (cgiBase));
	} catch (MalformedURLException e) {
	    throw new InternalError(e.toString());
	}

	try {
	    pluginManager.reload();
	} catch (IOException e) {
	    // A failed plugin retrieval is only reported; init continues building the interface.
	    Debug.report(e, "while module retrieval");
	}

	if (editable) {
	    pluginList = new PluginList(this, pluginManager);
	    JScrollPane scrollPane = new JScrollPane
		(pluginList,
		 JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    getContentPane().add("West", scrollPane);
	}

	workflowContainer = new NetWorkflowContainer(cgiBase, pluginManager);

	// The boolean argument turns off double buffering for this panel.
	JPanel mainPanel = new JPanel(new BorderLayout(), false);
	getContentPane().add("Center", mainPanel);

	editor = new WorkflowEditor(this, gridWidth, gridHeight);
	editor.setEditable(editable);
	JScrollPane scrollPane = new JScrollPane(editor);
	scrollPane.setBorder(UIManager.getBorder("Workflow.border"));
	mainPanel.add("Center", scrollPane);

	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);
	toolBar.setOrientation(JToolBar.HORIZONTAL);

	// Save is present even when not editable; the other save and new actions are only created when
	// editable.
	ToolBarButton saveButton =
	    new ToolBarButton(messages.getString("operation.save"));
	saveButton.addActionListener
	    (new ThreadActionListener(new SaveAction()));
	
	toolBar.add(saveButton);

	ToolBarButton saveNewButton = null;
	ToolBarButton newButton = null;
	if (editable) {
	    saveNewButton =
		new ToolBarButton(messages.getString("operation.saveAs"));
	    saveNewButton.addActionListener
		(new ThreadActionListener(new SaveAsAction()));
	    saveNewButton.setEnabled(editable);
	    toolBar.add(saveNewButton);

	    newButton =
		new ToolBarButton(messages.getString("operation.new"));
	    newButton.addActionListener(new NewAction());
	    newButton.setEnabled(editable);
	}

	ToolBarButton openButton =
	    new ToolBarButton(messages.getString("operation.open"));
	openButton.addActionListener(new OpenAction());
	toolBar.add(openButton);

	// The editor's own buttons come after Open, and New is appended after them.
	editor.setupToolBar(toolBar);

	if (newButton != null)
	    toolBar.add(newButton);

	ToolBarButton aboutButton =
	    new ToolBarButton(messages.getString("operation.about"));
	aboutButton.addActionListener(new AboutAction());
	toolBar.add(aboutButton);

	netButtons = new AbstractButton[] {
	    saveButton, saveNewButton, openButton, newButton
	};

	statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);

	JPanel toolPanel = new JPanel(new BorderLayout(), false);
	toolPanel.add("West", toolBar);
	toolPanel.add("Center", statusLabel);
	mainPanel.add("North", toolPanel);

	if (isNew)
	    workflow =
		new Workflow(workflowId, realm, vendor, owner);
	else
	    try {
		workflow = workflowContainer.read(workflowId);
	    } catch (Exception e) {
		JOptionPane.showMessageDialog
		    (null,
		     ErrorUtil.format(e),
		     messages.getString("operation.open"),
		     JOptionPane.ERROR_MESSAGE, null);
		workflow = new Workflow(workflowId, realm, vendor, owner);
	    }

	// The listener is registered only after loading, so loading itself never marks the document as
	// changed.
	changed = false;
	workflow.addChangeListener(this);
	editor.setWorkflow(workflow);
	updateStatusLabel();
    }

    protected void updateStatusLabel() {
	// Example: label "Order", id "wf1", changed gives "Order [wf1]*"; with no label for the locale
	// it gives "wf1*".
	String label;
	LocalizedString workflowLabel = workflow.getLabel();
	if (workflowLabel == null)
	    label = null;
	else
	    label = workflowLabel.get(getLocale());
	if (label == null)
	    label = workflow.getId();
	else
	    label = label + " [" + workflow.getId() + "]";
	if (changed)
	    label = label + "*";
	statusLabel.setText(label);
    }

    public Locale getLocale() {
	// Null until init has parsed the locale parameter.
	return locale;
    }

    public ResourceBundle getResourceBundle(ClassLoader loader, String name) {
	return Resources.getResourceBundle(loader, name);
    }

    public InputStream getResourceAsStream
	(ClassLoader loader, String name, String localeSuffix) {

	// Only these six bundle names are fetched from the server page; any other name gets a warning
	// and null. localeSuffix is not used.
	if (name.equals("velsario.workflow.Messages")
	    || name.equals("make.swing.Dialog")
	    || name.equals("make.swing.field.ParseMessages")
	    || name.equals("make.swing.text.Messages")
	    || name.equals("make.swing.text.ReplaceDialog")
	    || name.equals("make.swing.il.LocaleSelect")) {
	    try {
		return new URL(cgiBase, "workflow_modinfo.pl?page=resourcebundle&class=" + name).openStream();
	    } catch (MalformedURLException e) {
		System.err.println("warning: malformed URL for resource: " + e.toString());
		return null;
	    } catch (IOException e) {
		System.err.println("warning: cannot load network resource '" + name + "'"
				   + e.toString());
		return null;
	    }
	} else {
	    System.err.println("warning: request for unknown network resource "
			       + name);
	    return null;
	}
    }

    public void stateChanged(ChangeEvent e) {
	// Any change event from the workflow marks the document as changed, with no check of what
	// changed.
	changed = true;
	updateStatusLabel();
    }

    class SaveAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    try {
		// The network buttons are disabled during the write, and the finally block re-enables them
		// on every exit, including the early return.
		for (int i = 0; i < netButtons.length; i++)
		    if (netButtons[i] != null)
			netButtons[i].setEnabled(false);
		if (isNew) {
		    String newId = checkNewWorkflowId
			(workflow.getId());
		    // Returns without writing when the user cancels the id check; isNew and changed keep
		    // their values.
		    if (newId == null)
			return;
		    workflow.setId(newId);
		}
		workflowContainer.write(workflow);
		isNew = false;
		changed = false;
		updateStatusLabel();
		return;
	    } catch (IOException ex) {
		JOptionPane.showMessageDialog
		    (null,
		     ErrorUtil.format(ex),
		     "Save",
		     JOptionPane.ERROR_MESSAGE,
		     null);
	    } finally {
		for (int i = 0; i < netButtons.length; i++)
		    if (netButtons[i] != null)
			netButtons[i].setEnabled(true);
	    }
	}
    }

    class SaveAsAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    try {
		for (int i = 0; i < netButtons.length; i++)
		    if (netButtons[i] != null)
			netButtons[i].setEnabled(false);
		// The id is replaced on the workflow before the write is attempted.
		String newWorkflowId = inputWorkflowId();
		if (newWorkflowId == null)
		    return;
		newWorkflowId = checkNewWorkflowId(newWorkflowId);
		if (newWorkflowId == null)
		    return;
		workflow.setId(newWorkflowId);
		workflowContainer.write(workflow);
		isNew = false;
		changed = false;
		updateStatusLabel();
		return;
	    } catch (IOException ex) {
		JOptionPane.showMessageDialog
		    (null,
		     ErrorUtil.format(ex),
		     "Save",
		     JOptionPane.ERROR_MESSAGE,
		     null);
	    } finally {
		for (int i = 0; i < netButtons.length; i++)
		    if (netButtons[i] != null)
			netButtons[i].setEnabled(true);
	    }
	}
    }

    class NewAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    if (!documentClosing())
		return;
	    try {
		// The page name is resolved against the applet's document base, not against cgiBase.
		String newWorkflowUrl =
		    (protocolVersion >= 3 ?
		     "workflow_new.pl" :
		     "workflow_edit.pl?page=new")
		    ;
		getAppletContext().showDocument
		    (new URL(getDocumentBase(), newWorkflowUrl));
	    } catch (MalformedURLException ex) {
		ex.printStackTrace();
		return;
	    }
	}
    }

    class OpenAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    if (!documentClosing())
		return;
	    try {
		String openWorkflowUrl =
		    (protocolVersion >= 3 ?
		     "workflow_manager.pl" :
		     "workflow_edit.pl?page=list");
		getAppletContext().showDocument
		    (new URL(getDocumentBase(), openWorkflowUrl));
	    } catch (MalformedURLException ex) {
		ex.printStackTrace();
		return;
	    }
	}
    }

    class AboutAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // Because the dialog is modal, this call blocks until it is closed.
	    new AboutDialog(VelsarioGrid.this);
	}
    }
}
