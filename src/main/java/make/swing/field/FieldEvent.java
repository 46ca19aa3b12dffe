package make.swing.field;

import java.util.EventObject;

/** Field event.
    Holds data for field event.
*/
public class FieldEvent extends EventObject {

    public FieldEvent(Field source) {
        super(source);
    }

    /** Get field.
        @return Field of event.
    */
    public Field getField() {
        // The cast always holds, because the constructor accepts only a Field.
        return (Field) getSource();
    }

}
