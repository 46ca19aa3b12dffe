/*
 * Builds and shows a modal "about" window with a fixed HTML notice and a logo image above a close
 * button. The constructor does all the work: it fetches the title and button label through the
 * given Session, lays out the content, packs the window and blocks in setVisible until the button
 * fires actionPerformed, which disposes the window.
 */
package velsario.workflow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import make.util.Session;

/**
 * modal dialog showing product and copyright information
 */
public class AboutDialog implements ActionListener {
    /**
     * Written as HTML so the label renders the line breaks; this text is fixed and not taken from
     * the resource bundles.
     */
    private static final String contentText =
	"<html>" +
	"<p>Example Workflowgrid v1.1.0<br>" +
	"\u00a9 1995-2005 Example Vendor AG, Sampletown<br>" +
	"http://www.vendor.example<br><br>" +
	"This product includes software developed by the Apache Software Foundation (http://www.apache.org/).<br>" +
	"</html>";

    protected ResourceBundle messages;
    protected ResourceBundle dialogI18N;

    /**
     * Each instance owns its own window, which is disposed only through actionPerformed.
     */
    protected JDialog dialog = new JDialog();

    public AboutDialog(Session session) {
	messages = session.getResourceBundle
	    (getClass().getClassLoader(),
	     "velsario.workflow.Messages");
	dialogI18N = session.getResourceBundle
	    (getClass().getClassLoader(),
	     "make.swing.Dialog");

	// Because the window is modal, the setVisible call at the end of the constructor does not
	// return until the window is closed.
	dialog.setModal(true);
	dialog.setTitle(messages.getString("title.about"));
	dialog.getContentPane().setBackground(Color.white);
	
	// The glue placed before the button pushes it to the right edge of the bottom row.
	Box bl = new Box(BoxLayout.X_AXIS);
	dialog.getContentPane().add("South", bl);
	bl.add(Box.createHorizontalGlue());
	JButton okayButton = new JButton(dialogI18N.getString("close.label"));
	okayButton.setActionCommand("close");
	// Any action from the button closes the window; the "close" command is never checked.
	okayButton.addActionListener(this);
	bl.add(okayButton);
	ImageIcon logo = new ImageIcon
	    (getClass().getResource("/velsario/workflow/imp_logo_rgb_kl.gif"));
	JLabel text = new JLabel(contentText, logo, SwingConstants.LEFT);
	text.setVerticalTextPosition(SwingConstants.BOTTOM);
	text.setHorizontalTextPosition(SwingConstants.CENTER);
	text.setBorder
	    (BorderFactory.createEmptyBorder(20, 10, 20, 0));
	// Fixes the width at 350 pixels and keeps the height the label asked for with its border
	// applied.
	text.setPreferredSize(new Dimension
			      (350,
			       text.getPreferredSize().height));
	dialog.getContentPane().add("Center", text);
	dialog.pack();

	dialog.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
	dialog.dispose();
    }
}
