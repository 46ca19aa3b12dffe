package velsario.workflow;

import velsario.field.VelsarioInputLinkFactory;
import velsario.workflow.data.Connection;
import velsario.workflow.data.Step;
import velsario.workflow.data.Workflow;
import velsario.workflow.plugin.Connector;
import velsario.workflow.plugin.ConnectorPosition;
import velsario.workflow.plugin.Plugin;
import velsario.workflow.view.ConnectionEditor;
import velsario.workflow.view.ConnectionLayout;
import velsario.workflow.view.ConnectionView;
import velsario.workflow.view.StepComponent;
import velsario.workflow.view.WorkflowView;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import make.datamodel.slot.ReflectionSlotContainer;
import make.swing.bt.ToolBarButton;
import make.swing.il.DialogInputLink;
import make.util.Debug;
import make.util.LocalizedString;
import make.util.Session;
import make.xml.DOMUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* The is the main component for the workflow view.
* It displays a workflow and allows editing of this workflow.
*/
public class WorkflowEditor extends JPanel
implements StepDropTarget, WorkflowView,FocusListener,
MouseListener,MouseMotionListener
{
    /** Debugging on or off. */
    protected static final boolean DEBUG = true;

    /** How big is a cell in the underlying grid? */
    protected static final Dimension gridDimension = new Dimension(69,69);

    /** Line width for connections. */
    protected static final Stroke connectionStroke = new BasicStroke(2);
    /** Line width (thicker) for highlighted connections. */
    protected static final Stroke selectedConnectionStroke =
	new BasicStroke(3);

    /** My current Session object. */
    private Session session;

    /** My resource bundle. */
    private ResourceBundle messages;

    /** My tool bar button. */
    private ToolBarButton labelButton;

    /** My current workflow. */
    private Workflow workflow;
    
    /** My contained step components. */
    private Map steps = new HashMap();

    /** My width. */
    private int width;

    /** My height. */
    private int height;

    /** Is the workflow in general editable? */
    private boolean editable = true;

    /** Is the workflow as a whole editable? */
    private boolean workflowEditable = true;

    /** Are step positions editable? */
    private boolean stepPositionEditable = true;

    /** Are new steps allowed? */
    private boolean newStepsAllowed = true;
    
    /** Are deletion of steps allowed? */
    private boolean deleteStepsAllowed = true;
    
    /** Are connections editable? */
    private boolean connectionsEditable = true;

    /** Are steps editable? */
    private boolean stepsEditable = true;

    /** My connection editor. */
    private ConnectionEditor connectionEditor;

    /* Selection fields: */

    /** The current selection. */
    private Selection selection;

    /** The current selection for the mouse. */
    private Selection mouseSelection;
    
    /* Drag'n'drop fields: */

    /** Are we currently dragging the selection over the grid? */
    private boolean selectionDragging = false;

    /** Do I have input focus? */
    private boolean hasFocus = false;
    
    /**
     * Are we currently dragging a step around?
     * You need to check for this flag
     * in the event processing methods!
     */
    private boolean stepDragging = false;

    /**
     * Are we dragging a new step or a step self?
     */
    private boolean dragNew;

    /**
     * Was the current step drag started without a mouse press,
     * so that plain mouse moves continue it?
     */
    private boolean keyboardDrag = false;
    
    /**
     * Position for dragging a step around.
     * The meaning of this position is a
     * relative displacement to the upper left
     * corner of the component.
     * Always set if stepDragging is set.
     */
    private Point dragSpot;

    /**
     * Marks the old position of the dragged step.
     * Set while an existing step is dragged.
     */
    private StepComponent stepDragOldMarker;

    /**
     * Are we currently dragging a connector around?
     */
    private boolean connectorDragging = false;

    /**
     * Constructor.
     * @param session My current session.
     * @param width My width.
     * @param height My height.
     */
    public WorkflowEditor(Session session, int width, int height)
    {
	// Null layout: children are positioned only through setBounds. The second argument turns
	// double buffering off.
	super(null, false);
	this.session = session;
	this.width = width;
	this.height = height;
	messages = this.session.getResourceBundle(getClass().getClassLoader(),
				 "velsario.workflow.Messages");
	// Preferred size covers whole 70-pixel cells: 10 columns give 700 pixels.
	setPreferredSize(new Dimension(this.width*70, this.height*70));
	setRequestFocusEnabled(true);
	addMouseListener(this);
	addMouseMotionListener(this);
	addFocusListener(this);
        // Registration makes Swing ask getToolTipText(MouseEvent) for each pointer position.
        ToolTipManager.sharedInstance().registerComponent(this);
	// setup accelerators
	registerKeyboardAction(
	new DeleteStepAction(),
	KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
	WHEN_FOCUSED
	);
	registerKeyboardAction(
	new DeleteStepAction(),
	KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0),
	WHEN_FOCUSED
	);
	setOpaque(false);
    }

    /**
     * Calculate bounds for @see StepComponent.
     */
    protected Rectangle calcBounds(int column, int row) {
	// Cells sit on a 70-pixel pitch but are 69 pixels wide, leaving the last pixel for the grid
	// line painted in paint. Column 2, row 1 gives (140, 70, 69, 69).
	return new Rectangle(column*70, row*70, gridDimension.width, gridDimension.height);
    }

    /**
     * Create @see StepComponent for given step.
     * @param step The step to display.
     * @return created step component
     */
    public StepComponent createComponent(Step step) {
	// The component is hidden and registered in the steps map. Callers add it and set its bounds.
	StepComponent component =
	    new StepComponent(step, session.getLocale());
	component.setVisible(false);
	steps.put(step,component);
	return component;
    }

    /**
     * Setup tool bar.
     * @param bar Tool bar to setup.
     */
    public void setupToolBar(JToolBar bar) {
	labelButton =
	new ToolBarButton(messages.getString("operation.label"));
	labelButton.setEnabled(workflowEditable);
	labelButton.addActionListener(new LabelAction());
	bar.add(labelButton);
    }

    /**
     * Set workflow to edit.
     * @param workflow The new workflow.
     */
    public void setWorkflow(Workflow workflow) {
	// Drags are aborted first, since setSelection throws during a step or connector drag.
	abortDragging();
	setSelection(null);
	for (Iterator i = steps.values().iterator(); i.hasNext();) {
	    remove((StepComponent)i.next());
	}
	steps.clear();
	connectionEditor = null;
	this.workflow = workflow;
	if (this.workflow != null) {
	    for (Iterator i = this.workflow.getSteps().iterator();
		i.hasNext();) {
		Step step = (Step)i.next();
		StepComponent component = createComponent(step);
		add(component);
		component.setBounds((Rectangle)
			 getStepBounds(step));
		component.setVisible(true);
	    }
	    // Created after every step has a component in the steps map, which getConnectorPosition
	    // depends on.
	    connectionEditor = new ConnectionEditor(this);
	}
    }
    
    /**
     * Is the workflow editable
     * @return true if it is editable
     */
    public boolean isEditable() {
	return editable;
    }

    /**
     * Set editable.
     * @param editable New value for editable.
     */
    public void setEditable(boolean editable) {
	if (this.editable == editable) {
	    return;
	}
	this.editable = editable;
	// calculate originating values
	workflowEditable = this.editable;
	stepPositionEditable = true;
	newStepsAllowed = this.editable;
	deleteStepsAllowed = this.editable;
	connectionsEditable = this.editable;
	stepsEditable = true;
	// terminate invalid dragging actions
	if ((stepDragging && dragNew && !newStepsAllowed)
	    || (stepDragging && !stepPositionEditable)
	    || (connectorDragging && !connectionsEditable)) {
	    abortDragging();
	}
        // push to armed components
	if (labelButton != null) {
	    labelButton.setEnabled(workflowEditable);
	}
    }

    /**
     * Determine the side of a cell pointed to by given point.
     * The cell is divided into a four by four grid; the middle
     * two fields of the top row, bottom row, left column and
     * right column map to NORTH, SOUTH, WEST and EAST of ConnectorPosition.
     * @param x Relative X argument.
     * @param y Relative Y argument.
     * @return Direction or -1 if no side is pointed to.
     */
    protected byte getDirection(int x, int y) {
	// Each cell is split into 17-pixel bands, so only offsets 0 to 67 fall into the four bands; 68
	// and 69 give band 4 and always return -1. Example: (20, 5) is column 1, row 0 and returns NORTH.
	int column = x/17;
	int row = y/17;
	if (row == 0 && (column == 1 || column == 2)) {
	    return ConnectorPosition.NORTH;
	}
	if (row == 3 && (column == 1 || column == 2)) {
	    return ConnectorPosition.SOUTH;
	}
	if (column == 0 && (row == 1 || row == 2)) {
	    return ConnectorPosition.WEST;
	}
	if (column == 3 && (row == 1 || row == 2)) {
	    return ConnectorPosition.EAST;
	}
	return -1;
    }

    /**
     * Get selected components at given position.
     * @param point Point to check.
     * @return Selection description (newly allocated)
     * or null if outside of instance.
     */
    protected Selection getSelectionAt(Point point) {
	Selection selection = new Selection();
	selection.column = point.x / 70;
	selection.row = point.y / 70;
	// The negative checks are needed because integer division truncates toward zero: x = -30 gives
	// column 0 and would otherwise be accepted.
	if ((point.x < 0) || (point.y < 0)
	    || (selection.column < 0) || (selection.column >= width)
	    || (selection.row < 0) || (selection.row >= height)) {
	    return null;
	}
	// Without a workflow only the cell is filled in. Returning here also keeps connectionEditor,
	// which is null exactly when workflow is null, from being touched below.
	if (workflow == null) return selection; // always null place
	selection.step =
	    workflow.getStepAt(selection.column, selection.row);
	if (selection.step != null) {
	    selection.component =
		(StepComponent)steps.get(selection.step);
	    // The offset within the 70-pixel cell picks the side. The column and row difference to the
	    // step's origin picks the cell within a step spanning several cells.
	    byte direction = getDirection(point.x % 70, point.y % 70);
	    if (direction >= 0) {
		selection.connector =
		    selection.component.findConnector(
		       selection.column - selection.step.getColumn(),
		       selection.row - selection.step.getRow(),
		       direction);
	    }
	}
	// Lines are hit-tested only when no drag is running, so a drop target resolves to a step or
	// connector rather than a connection passing over it.
	if (!stepDragging && !connectorDragging && connectionsEditable) {
	    selection.connectionView =
		connectionEditor.getLayout().locate(point);
	    if (selection.connectionView != null) {
		selection.connection =
		    selection.connectionView.getConnection();
		if (selection.connector == null) {
		    // clicked on line, not on connector
		    selection.step = null;
		    selection.component = null;
		}
	    }
	}
	return selection;
    }
    
    /**
     * Update the selection.
     * Use this method before beginning a drag,
     * the step link in the selection may become invalid
     * whenever the workflow is reloaded.
     * @param selection The original selection.
     * @return Updated selection
     * or null if the original selection is null.
     */
    protected Selection updateSelection(Selection selection) {
	if (selection == null) return null;
	// Only the cell is copied. Connector and connection are dropped, and the step is looked up
	// again from the current model.
	Selection result = new Selection();
	result.column = selection.column;
	result.row = selection.row;
	if (workflow == null) {
	    // always null step
	    result.step = null;
	    result.component = null;
	}
	else {
	    result.step =
		workflow.getStepAt(result.column, result.row);
	    if (result.step != null) {
		result.component =
		    (StepComponent)steps.get(result.step);
	    }
	}
	return result;
    }

    /**
     * Set new selection.
     * This method does not terminate any currently
     * running drag action.
     * @param selection The new selection to setup or null.
     * @throws InternalError Called while a step or connector
     * drag is active.
     */
    protected void setSelection(Selection selection) {
	// Nothing to do when both are null. Callers must end or abort any drag first, as the checks
	// below throw otherwise.
	if (this.selection == null && selection == null) return;
	if (stepDragging) {
	    throw new InternalError("setSelection(null) while stepDragging");
	}
	if (connectorDragging) {
	    throw new InternalError("setSelection() while connectorDragging");
	}
	// A component without a step is the placeholder created below for an empty cell. It belongs
	// only to the selection, so it is removed from the container rather than just unmarked.
	if (this.selection != null && this.selection.component != null) {
	    if (this.selection.step == null) {
		// remove alway-null component from grid
		this.selection.component.setVisible(false);
		remove(this.selection.component);
	    }
	    else {
		if (hasFocus) {
		    this.selection.component.setFocused(false);
		}
		this.selection.component.setSelected(false);
		this.selection.component.repaint();
	    }
	}
	this.selection = selection;
	// An empty cell still needs a visible marker, so a stepless StepComponent is added there. A
	// selection holding only a connection gets none.
	if (this.selection != null &&
	    this.selection.component == null &&
	    this.selection.connection == null) {
	    // make always selectable component
	    this.selection.component = new StepComponent(null,
				       session.getLocale());
	    this.selection.component.setBounds(calcBounds(this.selection.column,
				   this.selection.row));
	    add(this.selection.component);
	}
	if (this.selection != null && this.selection.component != null) {
	    this.selection.component.setSelected(true);
	    if (hasFocus) {
		this.selection.component.setFocused(true);
	    }
	    this.selection.component.repaint();
	}
	// if selection is invalid (no component) take rectangle
	if (this.selection != null) {
	    if (this.selection.component == null) {
		scrollRectToVisible(calcBounds(this.selection.column,
				    this.selection.row));
	    }
	    else {
		scrollRectToVisible(this.selection.component.getBounds());
	    }
	}
    }

    /**
     * Set new mouse selection.
     * This method may be (and will be) called whenever
     * the mouse cursor enters a new place.
     * @param mouseSelection The new selection to setup or null.
     */
    protected void setMouseSelection(Selection mouseSelection) {
	// The previous connection is captured before the field is replaced, so a change of hovered
	// line can trigger a repaint at the end.
	Connection connection = this.mouseSelection == null
				? null : this.mouseSelection.connection;
	if (this.mouseSelection != null
	    && this.mouseSelection.component != null
	    && this.mouseSelection.connector != null) {
	    this.mouseSelection.component.setHighlightedConnector(null);
	}
	this.mouseSelection = mouseSelection;
	// During any drag, or when connections are read-only, cursor and highlight are left alone, so
	// the move cursor of a step drag stays in place.
	if (!connectionsEditable || stepDragging
	    || connectorDragging || selectionDragging) return;
	// mouse cursor to pointing finger over connector
	if (this.mouseSelection != null && this.mouseSelection.connector != null) {
	    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    this.mouseSelection.component.setHighlightedConnector(
		   this.mouseSelection.connector);
	}
	else {
	    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	// Reference comparison: only moving onto or off a different line repaints, which redraws the
	// thicker highlighted stroke.
	if (connection != (this.mouseSelection == null
                           ? null : this.mouseSelection.connection)) {
	    // on change of connection, repaint
	    repaint();
	}
    }

    /**
     * Edit given step.
     * @param step The step to edit.
     */
    protected void editStep(Step step) {
	new StepEditorDialog(session, step, stepsEditable);
    }

    /**
     * Abort currently running selection drag action.
     * Does nothing except some checks.
     * @throws InternalError Workflow is not currently in selection drag
     * operation.
     */
    protected void abortSelectionDragging() {
	if (!selectionDragging) {
	    throw new InternalError();
	}
	selectionDragging = false;
    }
    
    /**
     * Abort currently running step drag action.
     * A newly created step is removed, a moved step
     * is put back to its position.
     * @throws InternalError Workflow is not currently in drag
     * operation or selection is null.
     */
    protected void abortStepDragging() {
	if (!stepDragging) {
	    throw new InternalError();
	}
	if (selection == null || selection.step == null) {
	    throw new InternalError("selection==null in abortStepDragging");
	}
	stepDragging = false;
	dragSpot = null;
	if (stepDragOldMarker != null) {
	    stepDragOldMarker.setVisible(false);
	    remove(stepDragOldMarker);
	    stepDragOldMarker = null;
	}
	if (dragNew) {
	    Selection old = selection;
	    setSelection(null);
	    old.component.setVisible(false);
	    remove(old.component);
	}
	else {
	    selection.component.setDragging(false);
	    selection.component.setBounds((Rectangle)
			     getStepBounds(selection.step));
	}
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Abort all running drag action.
     */
    protected void abortDragging() {
	keyboardDrag = false;
	if (stepDragging) {
	    abortStepDragging();
	}
	if (connectorDragging) {
	    connectorDragging = false;
	    connectionEditor.abortDrag();
	    repaint();
	}
	if (selectionDragging) {
	    abortSelectionDragging();
	}
    }

    /**
     * Drag'n'drop is ended (successfully) at this object.
     * This will do the actual drop.
     */
    protected void endDragging() {
	if (!stepDragging && !connectorDragging
	    && !selectionDragging) {
	    return;
	}
	// Permissions may have changed since the drag began, so they are checked again. An aborted
	// drag clears its flags and the branches below are skipped.
	if ((stepDragging && dragNew && !newStepsAllowed)
	    || (stepDragging && !stepPositionEditable)
	    || (connectorDragging && !connectionsEditable)) {
	    abortDragging();
	}
	// The drop uses the cell under the pointer, not the dragged component's top-left corner. It is
	// skipped when that cell is the origin cell or the area is occupied. A duplicate's selection
	// keeps column and row -1, so it always counts as moved.
	if (stepDragging) {
	    // fallout if droping on a non empty place
	    if ((mouseSelection != null) &&
				 ((mouseSelection.column != selection.column) ||
				 (mouseSelection.row != selection.row)) &&
				 workflow.isRectangleEmpty(mouseSelection.column,
                     mouseSelection.row,
		     selection.step.getWidth(),
		     selection.step.getHeight())) {
		if (dragNew) {
		    // insert new step from drag
		    workflow.addStep(selection.step);
		    // Clearing dragNew before abortStepDragging makes it keep the added component and snap
		    // it to the new model position instead of removing it.
		    dragNew = false;
		}
		selection.step.setPosition(mouseSelection.column, // update model
					   mouseSelection.row);
	    }
	    abortStepDragging();
	    connectionEditor.reload();				// re-layout
	    repaint();
	}
	if (connectorDragging) {
	    connectionEditor.endDrag(mouseSelection == null ? null : mouseSelection.step,
				     mouseSelection == null ? null : mouseSelection.connector);
	    connectorDragging = false;
	    repaint();
	}
	if (selectionDragging) {
	    abortSelectionDragging();
	}
	// The model changed, so the hovered selection is rebuilt to point at the current step in its
	// cell.
	mouseSelection = updateSelection(mouseSelection);
    }
    
    /* Implementation of StepDropTarget interface: */

    /**
     * Drop step at given location.
     * Does nothing if new steps are not allowed.
     * @param step Step to drop.
     * @param x X position where the step should be created.
     * @param y Y position where the step should be created.
     */
    public void dropStep(Step step, int x, int y) {
	if (!newStepsAllowed) return;
	// x and y are pixels: (150, 75) lands in column 2, row 1. A drop onto an occupied area does
	// nothing.
	int column = x/70;
	int row = y/70;
	if (workflow.isRectangleEmpty(column, row, step.getWidth(), step.getHeight())) {
	    step.setPosition(column, row);
	    workflow.addStep(step);
	    connectionEditor.reload();
	    StepComponent component =
		createComponent(step);
	    add(component);
	    component.setBounds((Rectangle)
		     getStepBounds(step));
	    component.setVisible(true);
	    // newly added step is selected
	    Selection selection = new Selection();
	    selection.step = step;
	    selection.component = component;
	    setSelection(selection);
	    repaint();
	    requestFocus();
	}
    }

    /* Implementation of WorkflowView interface: */

    /**
     * Get my current column count.
     * @return Current column count.
     */
    public int getColumnCount() {
	return width;
    }

    /**
     * Get my current row count.
     * @return Current row count.
     */
    public int getRowCount() {
	return height;
    }

    /**
     * Get my current workflow which is displayed.
     * @return wrapped contained workflow.
     */
    public Workflow getWorkflow() {
	return workflow;
    }

    /**
     * Get bounds of given step.
     * @param step The step to translate.
     * @return 2D coordinates of given step.
     */
    public Rectangle2D getStepBounds(Step step) {
	Plugin plugin = step.getPlugin();
	int stepwidth = (plugin == null ? 1 : plugin.getWidth());
	int stepheight = (plugin == null ? 1 : plugin.getHeight());
	// A step spans whole cells minus the final grid line: a plugin two cells wide gives 139
	// pixels. A step without plugin counts as one cell.
	return new Rectangle(step.getColumn()*70,
		 step.getRow()*70,
		 stepwidth*70-1,
		 stepheight*70-1);
    }

    /**
     * Get Step at given position.
     * (Transforms by grid size.)
     * @param point Location to query.
     * @return Step at given location
     * or null if empty.
     */
    public Step getStepAt(Point2D point) {
	int column = (int)(point.getX()/70);
	int row = (int)(point.getY()/70);
	return workflow.getStepAt(column, row);
    }

    /**
     * Get connection point of connector at given step.
     * This is used for connection view.
     * @param step Workflow step.
     * @param connector Connector of given step to query.
     * @return 2D coordinate of given connector.
     */
    public Point2D getConnectorPosition(Step step, Connector connector) {
	// Converts the component-relative position to editor coordinates. The step must have a
	// component in the steps map.
	Point2D position = ((StepComponent)steps.get(step)).getConnectorPosition(connector);
	return new Point((int)(position.getX()+step.getColumn()*70),
			 (int)(position.getY()+step.getRow()*70));
    }

    /**
     * Get direction for given connector at given step.
     * @param step Step to query.
     * @param connector Connector at Step.
     * @return direction of the connector.
     */
    public byte getConnectorDirection(Step step, Connector connector)
    {
	return ((StepComponent)steps.get(step)).getConnectorDirection(connector);
    }

    /**
     * Get connector at given position.
     * This is used for locating the originating
     * component.
     * @param step Workflow step.
     * @param point 2D coordinate to query.
     * @return Object at given coordinate
     * or null of empty.
     */
    public Connector getConnectorAt(Step step, Point2D point) {
	// Same 17-pixel band scheme as getDirection, applied to the offset from the step's origin, so
	// column and row are the cell within the step. A step at column 1, row 0 with point (160, 10)
	// gives cell (1, 0), offset (20, 10), side NORTH.
	int x = (int)(point.getX()-step.getColumn()*70);
	int y = (int)(point.getY()-step.getRow()*70);
	int column = x/70;
	int row = y/70;
	x %= 70;
	y %= 70;
	int position;
	if (y/17 == 0 && (x/17 == 1 || x/17 == 2)) {
	    position = ConnectorPosition.NORTH;
	}
	else if (y/17 == 3 && (x/17 == 1 || x/17 == 2)) {
	    position = ConnectorPosition.SOUTH;
	}
	else if (x/17 == 0 && (y/17 == 1 || y/17 == 2)) {
	    position = ConnectorPosition.WEST;
	}
	else if (x/17 == 3 && (y/17 == 1 || y/17 == 2)) {
	    position = ConnectorPosition.EAST;
	}
	else {
	    return null;
	}
	return step.findConnector(column, row, (byte)position);
    }

    /**
     * Get connection layout for painting connections.
     * @return My arranged connection layout.
     */
    public ConnectionLayout getConnectionLayout() {
	return connectionEditor.getLayout();
    }

    /* Implementation of JComponent: */

    /**
     * Get tool tip text for this workflow editor.
     * @param event Originating mouse event.
     * @return Tool tip text or null.
     */
    public String getToolTipText(MouseEvent event) {
	Selection selection = getSelectionAt(event.getPoint());
	if (selection != null) {
	    if (selection.connector != null) {
		// description of input / output
		String result = null;
		String prefix = messages.getString(
				   "label." +
				   (selection.connector.getType() == Connector.INPUT
				    ? "input" : "output"));
		String description =
		selection.connector.getLabel();
		if (description == null) result = prefix;
		else result = prefix + ": " + description;
		return result;
		
	    }
	    else if (selection.step != null) {
		// The step's own label wins and the plugin label is the fallback. With neither, no tooltip
		// is shown.
		LocalizedString description = selection.step.getLabel();
		if (description == null &&
		    selection.step.getPlugin() != null) {
		    description = selection.step.getPlugin().getLabel();
		}
		if (description != null) {
		    return description.get(session.getLocale());
		}
	    }
	}
	return null;
    }

    /**
     * Is this component focus traversable?
     * @return Always true.
     */
    public boolean isFocusTraversable() {
	return true;
    }

    /**
     * Draw the workflow grid.
     * This is a rectangle field composed of cells.
     * @param graphics Graphics context for drawing grid.
     */
    public void paint(Graphics graphics) {
	Graphics2D g = (Graphics2D)graphics;
	// The panel is not opaque, so the clip is filled here to give the grid its background.
	g.setColor(UIManager.getColor("Workflow.background"));
	g.fill(g.getClip());
	g.setColor(UIManager.getColor("Workflow.grid"));
	for (int column = 0; column < width; column++) {
		// Grid lines sit on the last pixel of each cell, the gap calcBounds leaves: column 0 draws
		// at x = 69.
		int left = column*70+70-1;
		g.drawLine(left,0,left,height*70);
	}
	for (int row = 0; row < height; row++) {
		int top = row*70+70-1;
		g.drawLine(0,top,width*70,top);
	}
	// Step components are painted first, so connections drawn afterwards lie on top of them.
	super.paint(g);
	if (connectionEditor != null) {
	    Stroke oldStroke = g.getStroke();
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			       RenderingHints.VALUE_ANTIALIAS_ON);
	    g.setStroke(connectionStroke);
	    g.setColor(UIManager.getColor("Workflow.connection"));
	    connectionEditor.paint(g);
	    // The hovered line is drawn a second time with the wider stroke.
	    if (mouseSelection != null && mouseSelection.connectionView != null) {
		g.setStroke(selectedConnectionStroke);
		mouseSelection.connectionView.paint(g);
	    }
	    // The stroke is restored and antialiasing switched back off for later painting on this
	    // context.
	    g.setStroke(oldStroke);
	    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			       RenderingHints.VALUE_ANTIALIAS_OFF);
	}
    }

    /* Implementation of FocusListener: */

    /** Implementation of FocusListener.
     * We now have focus, so mark
     * the selected component if visible.
     * @param event Triggerting event.
     */
    public void focusGained(FocusEvent event) {
	hasFocus = true;
	if (selection != null && selection.component != null) {
	    selection.component.setFocused(true);
	}
    }

    /** Implementation of FocusListener.
     * We now have no focus, so unmark
     * the selected component if visible.
     * @param event Triggerting event.
     */
    public void focusLost(FocusEvent event) {
	hasFocus = false;
	if (selection != null && selection.component != null) {
	    selection.component.setFocused(false);
	}
    }

    /* Implementation of MouseListener: */

    /**
     * Mouse clicked.
     * This ends any running drag and selects the clicked place;
     * a double click edits the selected step.
     * @param event Originating mouse event.
     */
    public void mouseClicked(MouseEvent event) {
	// Left button only. A double click edits the step just selected.
	if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
	    setMouseSelection(getSelectionAt(event.getPoint()));
	    endDragging();
	    setSelection(mouseSelection);
	    if (event.getClickCount() == 2) {
		new EditStepAction().actionPerformed(null);
	    }
	}
    }

    /**
     * Mouse button pressed.
     * This is used for beginning of selection.
     * @param event Originating mouse event.
     */
    public void mousePressed(MouseEvent event) {
	// Focus is requested first because the Delete and F7 bindings fire only while this component
	// has focus.
	requestFocus();
	setMouseSelection(getSelectionAt(event.getPoint()));
	// Any running drag is ended before selecting, since setSelection throws during a step or
	// connector drag.
	endDragging();
	setSelection(mouseSelection);
	// scan for context menu trigger
	if (selection != null && (event.isPopupTrigger() ||
	    (event.getModifiers() & (MouseEvent.BUTTON2_MASK |
				     MouseEvent.BUTTON3_MASK)) != 0)) {
	    boolean showPopup = false;
	    JPopupMenu pop = new JPopupMenu();
	    if (selection.step != null) {
		JMenuItem item =
		    new JMenuItem(messages.getString("operation.step.edit"));
		item.addActionListener(new EditStepAction());
		pop.add(item);
		if (newStepsAllowed) {
		    item = new JMenuItem(messages.getString("operation.step.dup"));
		    item.addActionListener(new DupStepAction());
		    pop.add(item);
		}
		if (deleteStepsAllowed) {
		    item = new JMenuItem(messages.getString("operation.step.delete"));
		    item.addActionListener(new DeleteStepAction());
		    pop.add(item);
		}
		if (stepPositionEditable) {
		    JMenu rot = new JMenu(messages.getString("operation.rotate"));
		    String[] rotations = { "none", "90", "180", "270" };
		    for (int i = 0; i < rotations.length; i++) {
			item = new JRadioButtonMenuItem(
				messages.getString("operation.rotate." + rotations[i]),
				(i == selection.step.getRotation()));
			// The menu index doubles as the rotation value, 0 to 3. The item matching the step's
			// current rotation is shown checked.
			item.addActionListener(new RotateStepAction((byte)i));
			rot.add(item);
		    }
		    pop.add(rot);
		}
		showPopup = true;
	    }
	    if (selection.connector != null && 
		selection.step != null &&
		connectionsEditable) {
		JMenuItem item =
		    new JMenuItem(messages.getString("operation.connector.delete"));
		item.addActionListener(new DeleteConnectionsAction());
		pop.add(item);
		showPopup = true;
	    }
	    if (selection.connection != null && connectionsEditable) {
		JMenuItem item =
		    new JMenuItem(messages.getString("operation.connection.delete"));
		item.addActionListener(new DeleteConnectionAction());
		pop.add(item);
		showPopup = true;
	    }
	    if (showPopup) {
		pop.show(event.getComponent(), event.getX(), event.getY());
	    }
	}
    }

    /**
     * Mouse released.
     * This ends any running drag'n drop.
     * @param event Originating mouse event.
     */
    public void mouseReleased(MouseEvent event) {
	if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
	    setMouseSelection(getSelectionAt(event.getPoint()));
	    endDragging();
	    setSelection(mouseSelection);
	}
    }

    /**
     * Mouse entered this component.
     * Updates the mouse selection.
     * @param event Originating mouse event.
     */
    public void mouseEntered(MouseEvent event) {
	setMouseSelection(getSelectionAt(event.getPoint()));
    }

    /**
     * Mouse moved outside of this component.
     * Clears the mouse selection unless a drag is running.
     * @param event Originating mouse event.
     */
    public void mouseExited(MouseEvent event) {
	// While dragging, the pointer is still tracked. A position outside the grid yields a null
	// mouse selection, so a drop there leaves the step in place.
	if (stepDragging || connectorDragging) {
	    setMouseSelection(getSelectionAt(event.getPoint()));
	}
	else {
	    setMouseSelection(null);
	}
    }

    /* Implementation of MouseMotionListener: */

    /**
     * Mouse moved in this component.
     * Continues a drag started without a mouse press,
     * otherwise updates the mouse selection and aborts dragging.
     * @param event Originating mouse event.
     */
    public void mouseMoved(MouseEvent event) {
	// A drag started from the popup menu has no pressed button, so plain moves are routed to
	// mouseDragged. Any other plain move means no button is down, and a stale drag is aborted.
	if (keyboardDrag) {
	    mouseDragged(event);
	    return;
	}
	setMouseSelection(getSelectionAt(event.getPoint()));
	abortDragging();
    }

    /**
     * Mouse dragged in this component.
     * This will start an step dragging action
     * if selection included a step.
     * Or will start a selection dragging.
     * @param event Originating mouse event.
     */
    public void mouseDragged(MouseEvent event) {
	setMouseSelection(getSelectionAt(event.getPoint()));
	if (selectionDragging) {
	    setSelection(mouseSelection);
	}
	else if (stepDragging) {
	    Dimension size = getSize();
	    int x = event.getX();
	    int y = event.getY();
	    // The pointer is clamped to the editor so the grab point stays inside it. With dragSpot
	    // (20, 10) and x = -15, x becomes 0 and the left edge goes to -20.
	    if (x < 0) x = 0;
	    if (x >= size.width) x = size.width-1;
	    if (y < 0) y = 0;
	    if (y >= size.height) y = size.height-1;
	    selection.component.setLocation(new Point(x-dragSpot.x, y-dragSpot.y));
	    scrollRectToVisible(selection.component.getBounds());
	}
	else if (connectorDragging) {
	    boolean complete = false;
	    Point point = event.getPoint();
	    if (mouseSelection == null) {
		complete = connectionEditor.drag(point, null, null);
	    }
	    else {
		complete = connectionEditor.drag(point, mouseSelection.step,
				  mouseSelection.connector);
	    }
	    repaint();
	    // keep the area around the mouse visible
	    scrollRectToVisible(new Rectangle(event.getPoint().x-4,event.getPoint().y-4,8,8));
	    if (complete) {
	    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    }
	    else {
	    setCursor(Cursor.getDefaultCursor());
	    }
	}
	else {
	    // standard drag is only left usual mouse button
	    if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) return;
	    setSelection(mouseSelection);
	    if (selection != null && selection.step != null) {
		if (selection.connector == null) {
		    if (stepPositionEditable) {
		    // setup for step dragging
		    Point start = selection.component.getLocation();
		    dragSpot =
		    new Point(event.getX()-start.x,
			      event.getY()-start.y);
		    if (event.isControlDown() && newStepsAllowed) {
			// create duplication
			Selection dup = new Selection();
			dup.step = selection.step.duplicate();
			dup.component = createComponent(dup.step);
			// The duplicate is sized to one cell, whatever its plugin's size.
			dup.component.setSize(gridDimension);
			add(dup.component);
			Dimension size = getSize();
			int x = event.getX();
			int y = event.getY();
			if (x < 0) x = 0;
			if (x >= size.width) x = size.width-1;
			if (y < 0) y = 0;
			if (y >= size.height) y = size.height-1;
			dup.component.setLocation(new Point(x-dragSpot.x,y-dragSpot.y));
			setSelection(dup);
			dup.component.setDragging(true);
			dup.component.setVisible(true);
			dragNew = true;
		    }
		    else {
			// create step drag
			dragNew = false;
			// The marker shows the cell the step left until the drag ends.
			stepDragOldMarker = new StepComponent(null,session.getLocale());
			stepDragOldMarker.setBounds(calcBounds(selection.column,
							       selection.row));
			stepDragOldMarker.setOpaque(true);
			stepDragOldMarker.setBackground(UIManager.getColor("Workflow.highlightBackground"));
			add(stepDragOldMarker);
			selection.component.setDragging(true);
		    }
		    // Re-adding at index 0 brings the component to the front of the z-order, so it is
		    // drawn above other steps while dragged.
		    remove(selection.component);
		    add(selection.component, 0);
		    stepDragging = true;
		    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		    }
		    else {
			// Without position editing, dragging a step only moves the selection.
			selectionDragging = true;
		    }
		}
		else {
		    if (connectionsEditable) {
		    // setup for connector dragging
		    connectorDragging = connectionEditor.beginDrag(
						 event.getPoint(),
						 selection.step,
						 selection.connector);
		    repaint();
		    }
		    else {
			selectionDragging = true;
		    }
		}
	    }
	    else {
		selectionDragging = true;
	    }
	}
    }

    /**
     * Bring up label dialog on workflow.
     */
    class LabelAction implements ActionListener {

	/**
	 * Constructor.
	 */
	public LabelAction() {
	}

	/** Implementation of ActionListener.
	 * Load the dialog description, translate its labels
	 * and show the dialog. Errors are reported.
	 * @param event origin of action
	 */
	public void actionPerformed(ActionEvent event) {
	    if (workflow == null || !workflowEditable) return;
	    try {
		// parse
		Element descr =
		    DOMUtil.parse(WorkflowEditor.class.
				   getResourceAsStream("workflow_dialog.xml"), "utf-8").
		    getDocumentElement();
		// setup for view
		if (descr != null && messages != null) {
		    NodeList nl = descr.getElementsByTagName("il:label");
		    for (int i = 0; i < nl.getLength(); i++) { // linear scan for resources: ok
			Element child = (Element)nl.item(i);
			Attr rs = child.getAttributeNode("resource"); // null or resource
			if (rs != null) {
			    // The resource attribute is stripped whether or not the lookup succeeds. A failed
			    // lookup leaves the label text from the file.
			    child.removeAttributeNode(rs);
			    String resource = rs.getNodeValue();
			    // Each label's failure is reported on its own, so the remaining labels are still
			    // translated.
			    try {
				String value =
				    messages.getString(resource);
				// The translation replaces the text of the first child. A label without a child
				// ends in the NullPointerException branch.
				child.getFirstChild().setNodeValue(value);
			    }
			    catch (NullPointerException e) {
				System.err.println("empty resource value");
			    }
			    catch (MissingResourceException e) {
				System.err.println("no translation for '"+
						   resource+
						   "'");
			    }
			    catch (DOMException e) {
				System.err.println("error setting translation "+
						   "for '"+resource+
						   "'");
			    }
			    catch (ClassCastException e) {
				System.err.println("resource '"+resource+
						   "' is not a "+
						   "string");
			    }
			}
		    }
		}
		new DialogInputLink(descr, session.getLocale(),
		    new VelsarioInputLinkFactory(
			new ReflectionSlotContainer(workflow,
						    LocalizedString.class))).show();
	    }
	    catch (Exception e) {
		// Any other failure, parsing included, is reported and no dialog is shown.
		Debug.report(e);
	    }
	}
    }

    /**
     * Delete all connections at the selected connector.
     */
    class DeleteConnectionsAction implements ActionListener {

	/**
	 * Constructor.
	 */
	public DeleteConnectionsAction() {
	}

	/** Implementation of ActionListener.
	 * Disconnect and remove all connections at the
	 * selected connector.
	 * @param event origin of action
	 */
	public void actionPerformed(ActionEvent event) {
	    // Drags are aborted first because setSelection throws during a step or connector drag.
	    abortDragging();
	    if (!connectionsEditable || selection == null ||
		selection.connector == null ||
		selection.step == null) return;
	    Selection cur = selection;
	    setSelection(null);
	    for (Iterator i = cur.step.getConnections(cur.connector).iterator();
		 i.hasNext();) {
		Connection connection = (Connection)i.next();
		// Each connection is removed through its origin step, whichever end the selected connector
		// is on.
		connection.getOriginStep().disconnect(connection);
	    }
	    connectionEditor.reload();
	    repaint();
	}
    }

    /**
     * Delete selected connection.
     */
    class DeleteConnectionAction implements ActionListener {

	/**
	 * Constructor.
	 */
	public DeleteConnectionAction() {
	}

	/** Implementation of ActionListener.
	 * Disconnect and remove selected connections.
	 * @param event Origin of action.
	 */
	public void actionPerformed(ActionEvent event) {
	    abortDragging();
	    if (!connectionsEditable || selection == null ||
		selection.connection == null) return;
	    Selection cur = selection;
	    setSelection(null);
	    cur.connection.getOriginStep().disconnect(cur.connection);
	    connectionEditor.reload();
	    repaint();
	}
    }

    /**
     * Delete selected step.
     */
    class DeleteStepAction implements ActionListener {

	/**
	 * Constructor.
	 */
	public DeleteStepAction() {
	}

	/** Implementation of ActionListener.
	 * Remove selected step from workflow and view
	 * @param event Origin of action.
	 */
	public void actionPerformed(ActionEvent event) {
	    abortDragging();
	    if (!deleteStepsAllowed || selection == null ||
		selection.step == null) return;
	    Selection cur = selection;
	    setSelection(null);
	    cur.component.setVisible(false);
	    remove(cur.component);
	    // The component leaves the container before the step leaves the model. The connection
	    // layout is rebuilt afterwards.
	    workflow.removeStep(cur.step);
	    connectionEditor.reload();
	    repaint();
	}
    }

    /**
     * Rotate selected step.
     */
    class RotateStepAction implements ActionListener {

	/** Rotation to apply. */
	protected byte rotation;

	/**
	 * Constructor.
	 * Setup rotation to apply.
	 */
	public RotateStepAction(byte rotation) {
	    this.rotation = rotation;
	}

	/** Implementation of ActionListener.
	 * Rotate selected step of view.
	 * @param event Origin of action.
	 */
	public void actionPerformed(ActionEvent event) {
	    abortDragging();
	    if (!stepPositionEditable || selection == null ||
		selection.step == null) return;
	    selection.step.setRotation(rotation);
	    // The component and the connection layout are refreshed after the model change.
	    selection.component.updateContent();
	    connectionEditor.reload();
	    repaint();
	}
    }

    /**
     * Duplicate selected step and begin a drag that follows mouse moves.
     */
    class DupStepAction implements ActionListener {

	/**
	 * Constructor.
	 */
	public DupStepAction() {
	}
	
	/** Implementation of ActionListener.
	 * Duplicate this step and begin a drag that follows mouse moves.
	 * @param event Origin of action.
	 */
	public void actionPerformed(ActionEvent event) {
	    abortDragging();
	    if (!newStepsAllowed || selection == null ||
		selection.step == null) return;
	    // (35, 35) puts the pointer near the middle of the 69-pixel duplicate. It starts at the
	    // selected cell's corner shifted up and left by 35: column 2 gives x 140 and location 105.
	    dragSpot = new Point(35, 35);
	    Selection dup = new Selection();
	    dup.step = selection.step.duplicate();
	    dup.component = createComponent(dup.step);
	    dup.component.setSize(gridDimension);
	    add(dup.component,0);
	    Dimension size = getSize();
	    int x = selection.column*70;
	    int y = selection.row*70;
	    if (x < 0) x = 0;
	    if (x >= size.width) x = size.width-1;
	    if (y < 0) y = 0;
	    if (y >= size.height) y = size.height-1;
		    dup.component.setDragging(true);
	    dup.component.setLocation(new Point(x-dragSpot.x, y-dragSpot.y));
	    setSelection(dup);
	    dup.component.setVisible(true);
	    dragNew = true;
	    // Set directly since there is no button press to start the drag.
	    stepDragging = true;
	    // keyboardDrag lets plain mouse moves carry the duplicate until a click drops it.
	    keyboardDrag = true;
	    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}
    }

    /**
     * Edit selected step.
     */
    class EditStepAction implements ActionListener {

	/**
	 * Constructor.
	 */
	public EditStepAction() {
	}

	/** Implementation of ActionListener.
	 * Edit selected step.
	 * @param event Origin of action.
	 */
	public void actionPerformed(ActionEvent event) {
	    abortDragging();
	    if (selection == null ||
		selection.step == null) return;
	    editStep(selection.step);
	    // Refreshes the component with any changes made in the dialog.
	    selection.component.updateContent();
	}
    }

    static class Selection {
	/**
	 * -1 marks a selection not tied to a grid cell, such as a freshly duplicated step.
	 */
	public int row = -1;
	public int column = -1;
	public StepComponent component;
	public Step step;
	public Connector connector;
	public ConnectionView connectionView;
	public Connection connection;
	public String toString() {
	    return "[Selection (" + column + "|" + row + ") step=" + step
		   + " connector=" + connector + "]";
	}
    }
}
