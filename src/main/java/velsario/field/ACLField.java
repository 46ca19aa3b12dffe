/*
 * Edits an access list stored as one colon-separated string of numeric user IDs and permission
 * strings, such as ":1:rw:2:r:". setValue parses the string into a map from Integer user ID to
 * permission string, then shows each entry as a "user = perm" line in a JList inside a scroll
 * pane. getValue builds the string again from that map. A failed parse leaves both the map and the
 * list as they were. Because the map is a HashMap, the rebuilt string may list users in a
 * different order than the input.
 */
package velsario.field;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import make.swing.field.DefaultField;

public class ACLField extends DefaultField {

   protected char[] permissions;
   protected Map users;
   /**
    * Read by getValue and written by setValue, which replaces its contents only after the whole
    * string has parsed.
    */
   protected Map entries = new HashMap();
   protected DefaultListModel listModel = new DefaultListModel();
   protected JList component = new JList(listModel);
   protected JScrollPane scrollPane =
      new JScrollPane(component,
                      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

   public ACLField(char[] permissions, Map users) {
      this.permissions = permissions;
      this.users = users;

      // The field's visible component is the scroll pane, with a vertical scroll bar always shown
      // and no horizontal one.
      setComponent(scrollPane);
   }

   public void setValue(Object value) throws ParseException {
      // A null value parses as the empty list; a value that is not a String fails with
      // ClassCastException.
      String aclString = value == null ? "" : (String)value;
      int aclLength = aclString.length();
      int cursor = 0;
      Map newEntries = new HashMap();

      // Trace for "1:rw:2:r": entry one reads user 1 and perm rw and moves the cursor to 5. Entry
      // two finds no further colon, so its perm runs to the end and the cursor passes the length.
      // Runs of colons between entries are skipped, and an empty perm, as in "1::", is kept.
      while (cursor < aclLength) {
         while (cursor < aclLength && aclString.charAt(cursor) == ':') {
            cursor++;
         }
         // only separators left, e.g. the empty ACL ":"
         if (cursor >= aclLength) {
            break;
         }

         try {
            int nextColon = aclString.indexOf(':', cursor);

            if (nextColon == -1) {
               throw new ParseException("permissions missing", cursor);
            }
            int permissionsColon = aclString.indexOf(':', nextColon+1);
            if (permissionsColon == -1) {
               permissionsColon = aclLength;
            }
            // A user ID that is not an integer, or is outside int range, throws
            // NumberFormatException, which is reported below as a ParseException at the entry's
            // start.
            Integer userId = new Integer(aclString.substring(cursor, nextColon));
            if (newEntries.put(userId,
                               aclString.substring(nextColon+1, permissionsColon)) != null) {
               throw new ParseException("user "+userId+" has got two permission strings", cursor);
            }
            cursor = permissionsColon+1;
         }
         catch (NumberFormatException e) {
            throw new ParseException(e.getMessage(), cursor);
         }
      }
      entries.clear();
      entries.putAll(newEntries);
      listModel.removeAllElements();
      Iterator iterator = entries.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         int user = ((Integer)entry.getKey()).intValue();
         String perm = (String)entry.getValue();

         listModel.addElement(user+" = "+perm);
      }
   }

   public Object getValue() throws ParseException {
      if (entries == null) {
         return ":";
      }
      StringBuffer acl = new StringBuffer(":");
      Iterator iterator = entries.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         int user = ((Integer)entry.getKey()).intValue();
         String perm = (String)entry.getValue();

         acl.append(user+":"+perm+':');
      }

      return acl.toString();
   }

   public void setEnabled(boolean enabled) {
   }

   public boolean getEnabled() {
      return true;
   }
}
