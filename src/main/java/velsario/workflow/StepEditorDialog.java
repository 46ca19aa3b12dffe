/*
 * Shows a modal dialog that edits one Step: a shared step form at the top, the plugin's own form
 * in the centre and OK and Cancel at the bottom. The step form is parsed once from step_form.xml
 * and its il:label texts are replaced from the Messages bundle; both forms are turned into input
 * links by a single factory bound to the step through a StepSlotContainer. OK applies both input
 * links when the dialog is editable, and a ParseException keeps the dialog open with an error
 * message. Because the dialog is modal and made visible at the end of the constructor, the
 * constructor returns only after the dialog closes.
 */
package velsario.workflow;

import velsario.field.VelsarioInputLinkFactory;
import velsario.workflow.data.Step;
import velsario.workflow.plugin.Plugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import make.swing.il.InputLink;
import make.swing.il.InputLinkFactory;
import make.util.Debug;
import make.util.ErrorUtil;
import make.util.Session;
import make.xml.DOMUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StepEditorDialog implements ActionListener
{
  /**
   * Both bundles are static and reloaded by every constructor call, so they hold the bundles of
   * the most recent session.
   */
  protected static ResourceBundle messages;
  protected static ResourceBundle dialogI18N;
           
  protected JDialog              dialog = new JDialog ();
  
  protected Step                 step;
  protected boolean              editable;
  
  protected InputLink            stepInputLink;
  protected InputLink            pluginInputLink;

  /**
   * Parsed and translated once for the class and reused by later dialogs, so its labels keep the
   * language of the bundle loaded when it was first built.
   */
  protected static Element       stepForm;
  
  //------------------------------------------------------------------------------
  //                               public interface
  //------------------------------------------------------------------------------
  
  public StepEditorDialog (Session session, Step step, boolean editable)
  {
    messages        = session.getResourceBundle (getClass ().getClassLoader (),
                                                 "velsario.workflow.Messages");
    dialogI18N      = session.getResourceBundle (getClass ().getClassLoader (),
                                                 "make.swing.Dialog");
    
    if (stepForm == null)
    { 
      try
      {
        // If parsing throws, stepForm stays null, the error goes to Debug.report, and the next
        // dialog tries again.
        Document   doc  = DOMUtil.parse (StepEditorDialog.class.getResourceAsStream ("/velsario/workflow/step_form.xml"));
        NodeList   list;
        Element    label;
        Attr       resAttr;
        String     texts, msgId;
        
        stepForm = doc.getDocumentElement ();
        
        if (stepForm != null && messages != null)
        {
          // Labels are matched by their qualified tag name, so only elements written with the il
          // prefix are translated.
          list = stepForm.getElementsByTagName ("il:label");
          
          for (int i = 0; i < list.getLength (); ++i)
          {
            label = (Element) list.item (i);
          
            resAttr = label.getAttributeNode ("resource");
             
            if (resAttr != null)
            {
              // The resource attribute is removed before the lookup, so it is gone even when the
              // translation fails.
              label.removeAttributeNode (resAttr);
            
              msgId = resAttr.getNodeValue ();
            
              try
              {        
                texts = messages.getString (msgId);
                // The label's first child is taken as its text node; an empty label has none and
                // lands in the NullPointerException branch below.
                label.getFirstChild ().setNodeValue (texts);
              }
              catch (NullPointerException e)
              {
                System.err.println ("empty resource value");
              }
              catch (MissingResourceException e)
              {
                System.err.println ("no translation for '" + msgId + "'");
              }
              catch (DOMException e)
              {
                System.err.println ("error setting translation for '" + msgId + "'");
              }
              catch (ClassCastException e)
              {
                System.err.println ("resource '" + msgId + "' is not a " +
                                    "string");
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        Debug.report (e);
      }
    }  
    
    this.step     = step;
    this.editable = editable;
    
    // Modal so that setVisible at the end blocks until actionPerformed disposes the dialog.
    dialog.setModal (true);
    dialog.setTitle (messages.getString ("title.stepEditor"));
    
    ((JComponent)dialog.getContentPane ()).setBorder (BorderFactory.createEmptyBorder (8, 8, 8, 8));
    
    Box box = new Box (BoxLayout.X_AXIS);
    
    dialog.getContentPane ().add (BorderLayout.SOUTH, box);
    
    box.add (Box.createHorizontalGlue ());
    
    JButton okButton = new JButton (dialogI18N.getString ("ok.label"));
    
    // Only OK gets an explicit command; Cancel keeps its label text as command, so actionPerformed
    // closes without applying for it.
    okButton.setActionCommand ("ok");
    okButton.addActionListener (this);
    box.add (okButton);
    
    JButton cancelButton = new JButton (dialogI18N.getString ("cancel.label"));
    
    cancelButton.addActionListener (this);
    box.add (cancelButton);
   
    // One factory, and so one StepSlotContainer on this step, backs both the step form and the
    // plugin form.
    VelsarioInputLinkFactory inputLinkFactory = new VelsarioInputLinkFactory (new StepSlotContainer (this.step)) 
    {
      // Resolves a control's selection list by the name on its il:list child through the step's
      // plugin; it returns null when the control has no such child or the step has no plugin.
      protected Object getList (Element control, Locale locale)
      {
        Element selection = DOMUtil.getUniqueTagNS (control, InputLinkFactory.XML_NAMESPACE, "list");
        
        if (selection == null)
          return null;
        
        String listName = selection.getAttributeNS (InputLinkFactory.XML_NAMESPACE, "name");
        Plugin plugin = StepEditorDialog.this.step.getPlugin ();
        
        if (plugin == null)
          return null;
        
        return plugin.getList (listName, locale);
      }
    };
   
    stepInputLink = inputLinkFactory.createInputLink (stepForm, session.getLocale ());
    // A dialog that is not editable still shows the values, but the controls are disabled.
    stepInputLink.setEnabled (this.editable);
    
    dialog.getContentPane ().add (BorderLayout.NORTH, stepInputLink.getComponent ());
    
    Element dialogElement = getDialog (this.step);
    
    // Without a plugin dialog the centre shows a message and pluginInputLink stays null, which
    // actionPerformed checks.
    if (dialogElement == null)
    {
      dialog.getContentPane ().add (BorderLayout.CENTER, new JLabel (messages.getString ("message.stepNoDialog")));
    }
    else
    {
      pluginInputLink = inputLinkFactory.createInputLink (dialogElement, session.getLocale ());
      pluginInputLink.setEnabled (this.editable);
      
      dialog.getContentPane ().add (BorderLayout.CENTER, pluginInputLink.getComponent ());
    }
    
    dialog.pack ();
    dialog.setVisible (true);
  }
     
  /**
   * Returns the first child element in the input-link namespace of the plugin's dialog, or null
   * when the step has no plugin, the plugin has no dialog or no such child exists.
   */
  protected Element getDialog (Step step)
  {
    Plugin plugin = step.getPlugin ();
    
    if (plugin == null)
      return null;
    
    Element diag = plugin.getDialog ();
    
    if (diag == null)
      return null;

    Element[] elems = DOMUtil.getChildElementsNS (diag, InputLinkFactory.XML_NAMESPACE);
    
    if (elems.length == 0)
      return null;
    
    return elems[0];
  }
  
  // from ActionListener
  public void actionPerformed (ActionEvent event)
  {
    // Cancel, or any action on a dialog that is not editable, closes without writing to the step.
    if (editable && (event.getActionCommand ().equals ("ok")))
    {
      try
      {
        // The step form is applied first; if it throws, the plugin form is not applied.
        stepInputLink.apply ();

        if (pluginInputLink != null)
          pluginInputLink.apply ();
      }
      catch (ParseException e)
      {
        JOptionPane.showMessageDialog (null, ErrorUtil.format (e),
                                       messages.getString ("title.stepEditor"),
                                       JOptionPane.ERROR_MESSAGE, null);

        // Returning before dispose keeps the dialog open so the input can be corrected.
        return;
      }
    }
    
    dialog.dispose ();
  }
}
