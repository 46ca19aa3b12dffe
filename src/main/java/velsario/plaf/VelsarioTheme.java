/*
 * Defines the Velsario palette as a Metal theme. Twelve base ColorUIResource constants come first,
 * and each UI role field points at one of them, so roles share instances: the panel, combo, text,
 * list, plugin list and workflow backgrounds are all the same white object. VelsarioLookAndFeel
 * reads the roles through the getters when it builds its defaults table. Metal's own primary,
 * secondary and control colors come unchanged from DefaultMetalTheme, because the only method of
 * it this class overrides is getName.
 */
package velsario.plaf;

import java.awt.Color;

import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * A specific theme for Velsario
 *
 */

public class VelsarioTheme extends DefaultMetalTheme {
	/**
	 * Each color is given as red, green and blue components from 0 to 255. The three grays order
	 * as lightGray 223, gray 192 and darkGray 128, and the scroll roles use all three.
	 */
	private final ColorUIResource black = new ColorUIResource(0, 0, 0);
	private final ColorUIResource white = new ColorUIResource(255, 255, 255);
	private final ColorUIResource metalBlue = new ColorUIResource(153, 175, 179);
	private final ColorUIResource gray = new ColorUIResource(192, 192, 192);
	private final ColorUIResource lightGray = new ColorUIResource(223, 223, 223);
   private final ColorUIResource darkGray = new ColorUIResource(128, 128, 128);
	private final ColorUIResource yellow = new ColorUIResource(255, 255, 226);
	private final ColorUIResource red = new ColorUIResource(100, 0, 8);
	private final ColorUIResource blue = new ColorUIResource(54, 139, 182);
	private final ColorUIResource lightBlue = new ColorUIResource(154, 190, 215);
	private final ColorUIResource orange = new ColorUIResource(255, 132, 30);
	private final ColorUIResource lightOrange = new ColorUIResource(255, 192, 140);

	/**
	 * Role fields refer to the base colors by name, so the base fields must stay declared above
	 * them: Java rejects a forward reference to an instance field inside a field initializer.
	 * Changing one base value recolors every role bound to it.
	 */
	private final ColorUIResource panelBackground = white;
	private final ColorUIResource panelForeground = black;

	/**
	 * Menus use the yellow base as background, and metalBlue with white text for selection, the
	 * same selection pair used by combo boxes, text, lists and plugin lists.
	 */
	private final ColorUIResource menuBackground = yellow;
	private final ColorUIResource menuForeground = black;
   private final ColorUIResource menuDisabledForeground = gray;
	private final ColorUIResource menuSelectionBackground = metalBlue;
	private final ColorUIResource menuSelectionForeground = white;

	private final ColorUIResource comboBackground = white;
	private final ColorUIResource comboForeground = black;
	private final ColorUIResource comboListBackground = white;
	private final ColorUIResource comboListForeground = black;
	private final ColorUIResource comboSelectionBackground = metalBlue;
	private final ColorUIResource comboSelectionForeground = white;

	private final ColorUIResource textBackground = white;
	private final ColorUIResource textForeground = black;
	private final ColorUIResource textSelectionBackground = metalBlue;
	private final ColorUIResource textSelectionForeground = white;

	private final ColorUIResource listBackground = white;
	private final ColorUIResource listForeground = black;
	private final ColorUIResource listSelectionBackground = metalBlue;
	private final ColorUIResource listSelectionForeground = white;

	private final ColorUIResource pluginListBackground = white;
	private final ColorUIResource pluginListForeground = black;
	private final ColorUIResource pluginListSelectionBackground = metalBlue;
	private final ColorUIResource pluginListSelectionForeground = white;

	/**
	 * Selection uses orange and highlight uses lightOrange, both with black text. Connectors are
	 * gray, darkGray once used, and blue when highlighted.
	 */
	private final ColorUIResource workflowGrid = gray;
	private final ColorUIResource workflowConnection = black;
	private final ColorUIResource workflowBackground = white;
	private final ColorUIResource workflowForeground = black;
	private final ColorUIResource workflowSelectionBackground = orange;
	private final ColorUIResource workflowSelectionForeground = black;
	private final ColorUIResource workflowHighlightBackground = lightOrange;
	private final ColorUIResource workflowHighlightForeground = black;
	private final ColorUIResource workflowConnectorBackground = gray;
   private final ColorUIResource workflowUsedConnectorBackground = darkGray;
	private final ColorUIResource workflowConnectorHighlightBackground = blue;
	private final ColorUIResource workflowConnectorForeground = black;
	/**
	 * The only role that is not a color: a black line border two pixels wide, which is why it is
	 * declared and returned as UIResource.
	 */
	private final UIResource workflowBorder =
      new BorderUIResource.LineBorderUIResource(Color.black,2);

	/**
	 * darkGray serves background, shadow and dark shadow; the thumb is gray with a lightGray
	 * highlight and a darkGray shadow; the highlight is white.
	 */
	private final ColorUIResource scrollBackground = darkGray;
	private final ColorUIResource scrollHighlight = white;
	private final ColorUIResource scrollShadow = darkGray;
	private final ColorUIResource scrollDarkShadow = darkGray;
	private final ColorUIResource scrollThumb = gray;
	private final ColorUIResource scrollThumbShadow = darkGray;
	private final ColorUIResource scrollThumbHighlight = lightGray;

	/**
	 * Tool tips reuse the metalBlue and white pair that the selection roles use.
	 */
	private final ColorUIResource toolTipBackground = metalBlue;
	private final ColorUIResource toolTipForeground = white;

	/**
	 * Overrides DefaultMetalTheme's theme name.
	 */
	public String getName() {
		return "Velsario";
	}

	/**
	 * Panel colors also serve toolbars, labels, check boxes and radio buttons in
	 * VelsarioLookAndFeel.
	 */
	public ColorUIResource getPanelBackground() {
		return panelBackground;
	}

	public ColorUIResource getPanelForeground() {
		return panelForeground;
	}

	public ColorUIResource getMenuBackground() {
		return menuBackground;
	}

	public ColorUIResource getMenuForeground() {
		return menuForeground;
	}

	/**
	 * Besides menus and menu items, VelsarioLookAndFeel uses this gray for disabled label, check
	 * box and radio button text.
	 */
	public ColorUIResource getMenuDisabledForeground() {
		return menuDisabledForeground;
	}

	public ColorUIResource getMenuSelectionBackground() {
		return menuSelectionBackground;
	}

	public ColorUIResource getMenuSelectionForeground() {
		return menuSelectionForeground;
	}

	public ColorUIResource getComboBackground() {
		return comboBackground;
	}

	public ColorUIResource getComboForeground() {
		return comboForeground;
	}

	public ColorUIResource getComboListBackground() {
		return comboListBackground;
	}

	public ColorUIResource getComboListForeground() {
		return comboListForeground;
	}

	public ColorUIResource getComboSelectionBackground() {
		return comboSelectionBackground;
	}

	public ColorUIResource getComboSelectionForeground() {
		return comboSelectionForeground;
	}

	/**
	 * Plain list colors. The plugin list has its own getters with the same values, so either one
	 * can be changed without affecting the other.
	 */
	public ColorUIResource getListBackground() {
		return listBackground;
	}

	public ColorUIResource getListForeground() {
		return listForeground;
	}

	public ColorUIResource getListSelectionBackground() {
		return listSelectionBackground;
	}

	public ColorUIResource getListSelectionForeground() {
		return listSelectionForeground;
	}

	/**
	 * Getters hand out the shared final instances; since a Color cannot be modified after
	 * construction, callers cannot alter the theme through them.
	 */
	public ColorUIResource getPluginListBackground() {
		return pluginListBackground;
	}

	public ColorUIResource getPluginListForeground() {
		return pluginListForeground;
	}

	public ColorUIResource getPluginListSelectionBackground() {
		return pluginListSelectionBackground;
	}

	public ColorUIResource getPluginListSelectionForeground() {
		return pluginListSelectionForeground;
	}

	public ColorUIResource getTextBackground() {
		return textBackground;
	}

	public ColorUIResource getTextForeground() {
		return textForeground;
	}

	public ColorUIResource getTextSelectionBackground() {
		return textSelectionBackground;
	}

	public ColorUIResource getTextSelectionForeground() {
		return textSelectionForeground;
	}

	/**
	 * The grid uses the same gray instance as the connector background, the disabled menu text and
	 * the scroll thumb.
	 */
	public ColorUIResource getWorkflowGrid() {
		return workflowGrid;
	}

	/**
	 * Read inline by VelsarioLookAndFeel for Workflow.connection, as are the border and plugin
	 * list getters.
	 */
	public ColorUIResource getWorkflowConnection() {
		return workflowConnection;
	}

	public ColorUIResource getWorkflowBackground() {
		return workflowBackground;
	}

	public ColorUIResource getWorkflowForeground() {
		return workflowForeground;
	}

	public ColorUIResource getWorkflowSelectionBackground() {
		return workflowSelectionBackground;
	}

	public ColorUIResource getWorkflowSelectionForeground() {
		return workflowSelectionForeground;
	}

	public ColorUIResource getWorkflowHighlightBackground() {
		return workflowHighlightBackground;
	}

	public ColorUIResource getWorkflowHighlightForeground() {
		return workflowHighlightForeground;
	}

	public ColorUIResource getWorkflowConnectorBackground() {
		return workflowConnectorBackground;
	}

   /**
    * darkGray here, against gray for an ordinary connector, keeps the used and unused connector
    * backgrounds distinct.
    */
   public ColorUIResource getWorkflowUsedConnectorBackground() {
      return workflowUsedConnectorBackground;
   }

	public ColorUIResource getWorkflowConnectorHighlightBackground() {
		return workflowConnectorHighlightBackground;
	}

	public ColorUIResource getWorkflowConnectorForeground() {
		return workflowConnectorForeground;
	}

	/**
	 * Returned as UIResource rather than Border, so code that needs a Border must cast the value.
	 */
	public UIResource getWorkflowBorder() {
		return workflowBorder;
	}

	public ColorUIResource getScrollBackground() {
		return scrollBackground;
	}

	public ColorUIResource getScrollHighlight() {
		return scrollHighlight;
	}

	public ColorUIResource getScrollShadow() {
		return scrollShadow;
	}

	public ColorUIResource getScrollDarkShadow() {
		return scrollDarkShadow;
	}

	public ColorUIResource getScrollThumb() {
		return scrollThumb;
	}

	public ColorUIResource getScrollThumbShadow() {
		return scrollThumbShadow;
	}

	public ColorUIResource getScrollThumbHighlight() {
		return scrollThumbHighlight;
	}

	public ColorUIResource getToolTipBackground() {
		return toolTipBackground;
	}

	public ColorUIResource getToolTipForeground() {
		return toolTipForeground;
	}
}
