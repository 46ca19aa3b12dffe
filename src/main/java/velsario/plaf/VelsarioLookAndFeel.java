/*
 * Builds a Metal-based look and feel whose defaults come from a VelsarioTheme held in one static
 * field, so every instance uses the same theme. setCurrentTheme stores the theme both here and in
 * Metal, and createDefaultTheme falls back to a new VelsarioTheme only when none has been stored.
 * initComponentDefaults first lets Metal fill the defaults table, then overwrites panel, toolbar,
 * menu, combo, list, label, scroll bar, text, check box, radio button and tool tip keys with theme
 * colors. It also adds Workflow and PluginList keys whose values only VelsarioTheme supplies. A
 * theme set later reaches components only after the defaults are built again.
 */
package velsario.plaf;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Velsario Look and Feel
 *
 */

public class VelsarioLookAndFeel extends MetalLookAndFeel {

    /**
     * Static so initComponentDefaults can reach the Velsario-only colors that Metal's theme API
     * does not expose. It is set only through setCurrentTheme and must be non-null before the
     * defaults are built.
     */
    private static VelsarioTheme currentTheme;

    // Properties
    public String getName() {
        // Name and ID are the same string, which is also the name VelsarioTheme reports for
        // itself.
        return "Velsario";
    }
    public String getID() {
        return "Velsario";
    }
    public String getDescription() {
        // None of these three strings affects the defaults table.
        return "The Velsario Look and Feel";
    }

    /**
     * Initialize the defaults table with the colors of the current theme.
     *
     * @see UIDefaults
     */
    protected void initComponentDefaults(UIDefaults table) {
        // Metal must fill the table first: its entries are the base that the Velsario values
        // overwrite, and the controlShadow values read below come from what this call adds. Moving
        // the call after putDefaults would let Metal's colors replace the Velsario ones.
        super.initComponentDefaults(table);

        // Reading each color into a local lets one theme color fill several keys. With the default
        // theme, for example, panelBackground (white) goes to the Panel, ToolBar, Label, CheckBox
        // and RadioButton backgrounds.
        ColorUIResource panelBackground = currentTheme.getPanelBackground();
        ColorUIResource panelForeground = currentTheme.getPanelForeground();

        // Menu colors fill both the Menu and the MenuItem keys. Accelerator text takes the plain
        // or the selection foreground, so it matches the text of its item. The disabled color is
        // also used for disabled label, check box and radio button text.
        ColorUIResource menuBackground = currentTheme.getMenuBackground();
        ColorUIResource menuForeground = currentTheme.getMenuForeground();
        ColorUIResource menuDisabledForeground = currentTheme.getMenuDisabledForeground();
        ColorUIResource menuSelectionBackground = currentTheme.getMenuSelectionBackground();
        ColorUIResource menuSelectionForeground = currentTheme.getMenuSelectionForeground();

        // Each combo color maps onto exactly one ComboBox key, with the ComboBox.list keys getting
        // their own values apart from the box itself.
        ColorUIResource comboBackground = currentTheme.getComboBackground();
        ColorUIResource comboForeground = currentTheme.getComboForeground();
        ColorUIResource comboListBackground = currentTheme.getComboListBackground();
        ColorUIResource comboListForeground = currentTheme.getComboListForeground();
        ColorUIResource comboSelectionBackground = currentTheme.getComboSelectionBackground();
        ColorUIResource comboSelectionForeground = currentTheme.getComboSelectionForeground();

        // These go only to the List keys; the PluginList values are read inline from their own
        // theme getters.
        ColorUIResource listBackground = currentTheme.getListBackground();
        ColorUIResource listForeground = currentTheme.getListForeground();
        ColorUIResource listSelectionBackground = currentTheme.getListSelectionBackground();
        ColorUIResource listSelectionForeground = currentTheme.getListSelectionForeground();

        // One set of text colors is shared by TextField, PasswordField, TextPane, TextArea and
        // EditorPane, so all five change together with the theme.
        ColorUIResource textBackground = currentTheme.getTextBackground();
        ColorUIResource textForeground = currentTheme.getTextForeground();
        ColorUIResource textSelectionBackground = currentTheme.getTextSelectionBackground();
        ColorUIResource textSelectionForeground = currentTheme.getTextSelectionForeground();

        // Workflow keys are not among Metal's standard defaults; this method adds them next to
        // Metal's keys, together with the connection color and border that are read inline.
        ColorUIResource workflowGrid = currentTheme.getWorkflowGrid();
        ColorUIResource workflowBackground = currentTheme.getWorkflowBackground();
        ColorUIResource workflowForeground = currentTheme.getWorkflowForeground();
        ColorUIResource workflowSelectionBackground = currentTheme.getWorkflowSelectionBackground();
        ColorUIResource workflowSelectionForeground = currentTheme.getWorkflowSelectionForeground();
        ColorUIResource workflowHighlightBackground = currentTheme.getWorkflowHighlightBackground();
        ColorUIResource workflowHighlightForeground = currentTheme.getWorkflowHighlightForeground();
        ColorUIResource workflowConnectorBackground = currentTheme.getWorkflowConnectorBackground();
        ColorUIResource workflowUsedConnectorBackground = currentTheme.getWorkflowUsedConnectorBackground();
        ColorUIResource workflowConnectorHighlightBackground = currentTheme.getWorkflowConnectorHighlightBackground();
        ColorUIResource workflowConnectorForeground = currentTheme.getWorkflowConnectorForeground();

        // Seven scroll colors, each mapped to the ScrollBar key with the matching suffix, for
        // example scrollThumbShadow to ScrollBar.thumbShadow.
        ColorUIResource scrollBackground = currentTheme.getScrollBackground();
        ColorUIResource scrollHighlight = currentTheme.getScrollHighlight();
        ColorUIResource scrollShadow = currentTheme.getScrollShadow();
        ColorUIResource scrollDarkShadow = currentTheme.getScrollDarkShadow();
        ColorUIResource scrollThumb = currentTheme.getScrollThumb();
        ColorUIResource scrollThumbShadow = currentTheme.getScrollThumbShadow();
        ColorUIResource scrollThumbHighlight = currentTheme.getScrollThumbHighlight();

        // Tool tips take their own pair of colors rather than reusing the panel colors.
        ColorUIResource toolTipBackground = currentTheme.getToolTipBackground();
        ColorUIResource toolTipForeground = currentTheme.getToolTipForeground();

        // Keys and values alternate, and putDefaults reads the array in pairs, so one missing or
        // extra element shifts every later key onto a value. Label.disabledShadow and the CheckBox
        // and RadioButton select and focus entries take whatever Metal stored under controlShadow,
        // not a Velsario color.
        Object[] uiDefaults = {

            // Panels & etc
            "Panel.background", panelBackground,
            "Panel.foreground", panelForeground,

            // Tool Bars
            "ToolBar.background", panelBackground,
            "ToolBar.foreground", panelForeground,

            // Menus
            "Menu.foreground", menuForeground,
            "Menu.background", menuBackground,
            "Menu.selectionForeground", menuSelectionForeground,
            "Menu.selectionBackground", menuSelectionBackground,
            "Menu.disabledForeground", menuDisabledForeground,
            "Menu.acceleratorForeground", menuForeground,
            "Menu.acceleratorSelectionForeground", menuSelectionForeground,
            "MenuItem.foreground", menuForeground,
            "MenuItem.background", menuBackground,
            "MenuItem.selectionForeground", menuSelectionForeground,
            "MenuItem.selectionBackground", menuSelectionBackground,
            "MenuItem.disabledForeground", menuDisabledForeground,
            "MenuItem.acceleratorForeground", menuForeground,
            "MenuItem.acceleratorSelectionForeground", menuSelectionForeground,

            // Combo Boxes
            "ComboBox.background", comboBackground,
            "ComboBox.foreground", comboForeground,
            "ComboBox.selectionBackground", comboSelectionBackground,
            "ComboBox.selectionForeground", comboSelectionForeground,
            "ComboBox.listBackground", comboListBackground,
            "ComboBox.listForeground", comboListForeground,

            // Lists
            "List.background", listBackground,
            "List.foreground", listForeground,
            "List.selectionBackground", listSelectionBackground,
            "List.selectionForeground", listSelectionForeground,

            // The workflow pane
            "Workflow.grid", workflowGrid,
            "Workflow.connection", currentTheme.getWorkflowConnection(),
            "Workflow.background", workflowBackground,
            "Workflow.foreground", workflowForeground,
            "Workflow.selectionBackground", workflowSelectionBackground,
            "Workflow.selectionForeground", workflowSelectionForeground,
            "Workflow.highlightBackground", workflowHighlightBackground,
            "Workflow.highlightForeground", workflowHighlightForeground,
            "Workflow.connectorBackground", workflowConnectorBackground,
            "Workflow.usedConnectorBackground", workflowUsedConnectorBackground,
            "Workflow.connectorHighlightBackground", workflowConnectorHighlightBackground,
            "Workflow.connectorForeground", workflowConnectorForeground,
            "Workflow.border", currentTheme.getWorkflowBorder(),

            // The Plugin list
            "PluginList.background", currentTheme.getPluginListBackground(),
            "PluginList.foreground", currentTheme.getPluginListForeground(),
            "PluginList.selectionBackground", currentTheme.getPluginListSelectionBackground(),
            "PluginList.selectionForeground", currentTheme.getPluginListSelectionForeground(),

            // Labels
            "Label.background", panelBackground,
            "Label.foreground", panelForeground,
            "Label.disabledForeground", menuDisabledForeground,
            "Label.disabledShadow", table.get("controlShadow"),

            // Scroll bars
            "ScrollBar.background", scrollBackground,
            "ScrollBar.highlight", scrollHighlight,
            "ScrollBar.shadow", scrollShadow,
            "ScrollBar.darkShadow", scrollDarkShadow,
            "ScrollBar.thumb", scrollThumb,
            "ScrollBar.thumbShadow", scrollThumbShadow,
            "ScrollBar.thumbHighlight", scrollThumbHighlight,

            // TextFields
            "TextField.background", textBackground,
            "TextField.foreground", textForeground,
            "TextField.selectionBackground", textSelectionBackground,
            "TextField.selectionForeground", textSelectionForeground,

            // PasswordFields
            "PasswordField.background", textBackground,
            "PasswordField.foreground", textForeground,
            "PasswordField.selectionBackground", textSelectionBackground,
            "PasswordField.selectionForeground", textSelectionForeground,

            // TextPane
            "TextPane.background", textBackground,
            "TextPane.foreground", textForeground,
            "TextPane.selectionBackground", textSelectionBackground,
            "TextPane.selectionForeground", textSelectionForeground,

            // TextArea
            "TextArea.background", textBackground,
            "TextArea.foreground", textForeground,
            "TextArea.selectionBackground", textSelectionBackground,
            "TextArea.selectionForeground", textSelectionForeground,

            // EditorPane
            "EditorPane.background", textBackground,
            "EditorPane.foreground", textForeground,
            "EditorPane.selectionBackground", textSelectionBackground,
            "EditorPane.selectionForeground", textSelectionForeground,

            // CheckBox
            "CheckBox.background", panelBackground,
            "CheckBox.foreground", panelForeground,
            "CheckBox.disabledText", menuDisabledForeground,
            "CheckBox.select", table.get("controlShadow"),
            "CheckBox.focus", table.get("controlShadow"),

            // RadioButton
            "RadioButton.background", panelBackground,
            "RadioButton.foreground", panelForeground,
            "RadioButton.disabledText", menuDisabledForeground,
            "RadioButton.select", table.get("controlShadow"),
            "RadioButton.focus", table.get("controlShadow"),

            // Tool Tips
            "ToolTip.background", toolTipBackground,
            "ToolTip.foreground", toolTipForeground

        };
        // Entries Metal already set under the same keys are replaced. Because the values are
        // UIResource instances, Swing swaps them when a component's UI is installed again, while
        // colors that application code set directly on a component stay.
        table.putDefaults(uiDefaults);
    }

    /**
     * Create the default theme
     */
    protected void createDefaultTheme() {
        // A theme passed to setCurrentTheme earlier is kept and installed again; only without one
        // is a new VelsarioTheme installed.
        setCurrentTheme(currentTheme == null ? new VelsarioTheme() : currentTheme);
    }

    /**
     * Set the current theme
     */
    public static void setCurrentTheme(VelsarioTheme theme) {
        // Sets both the static field and Metal's theme so Velsario's own keys and Metal's colors
        // come from the same theme. Components show the change only once the defaults are built
        // again.
        currentTheme = theme;
        // VelsarioTheme is a DefaultMetalTheme, so Metal accepts it as its own theme and takes its
        // primary, secondary and control colors from it.
        MetalLookAndFeel.setCurrentTheme(theme);
    }
}
