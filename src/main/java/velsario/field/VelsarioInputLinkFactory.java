/*
 * Extends the default input-link factory so that an element of type "acl" becomes an ACLField;
 * every other type is built by the superclass.
 */
package velsario.field;

import java.util.Locale;
import java.util.Map;

import make.datamodel.slot.SlotContainer;
import make.swing.field.Field;
import make.swing.il.DefaultInputLinkFactory;
import make.xml.DOMUtil;

import org.w3c.dom.Element;

/**
 * This class only defines how to create one specific
 * field, the <b>acl</b> field.
 *
 */

public class VelsarioInputLinkFactory extends DefaultInputLinkFactory {
   public VelsarioInputLinkFactory(SlotContainer context) {
      super(context);
   }

   protected Field createField(Element elem, Locale locale) {
      // Get the field type
      String fieldType = getType(elem);

      if (fieldType.equals("acl")) {
         // Create the field
         Map list = (Map)getList(elem, locale);

         // Without a user list no ACL field is made and the caller gets null; otherwise the
         // element's permissions text becomes the field's permission characters.
         if (list == null) {
            return null;
         }
         String permissions =
            DOMUtil.getElementStringNS(elem,
                                       XML_NAMESPACE,
                                       "permissions");

         return new ACLField(permissions.toCharArray(), list);
      }
      return super.createField(elem, locale);
   }
}
