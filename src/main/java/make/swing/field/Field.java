/*
 * Contract for an editable widget that is also a Slot: it can attach to a ButtonManager and report
 * events to FieldListeners.
 */
package make.swing.field;

import make.datamodel.slot.Slot;
import make.swing.ButtonManager;
import make.swing.Widget;

/** Field interface.
    Extends Slot interface (value => database/Qt)

    @see make.datamodel.slot.Slot
*/
public interface Field extends Slot, Widget {

    public void install(ButtonManager buttonManager);

    public void uninstall(ButtonManager buttonManager);

    public void addFieldListener(FieldListener fieldListener);

    public void removeFieldListener(FieldListener fieldListener);

}
