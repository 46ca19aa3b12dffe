package make.swing.field;

import java.util.EventListener;

/** Field listener.
*/
public interface FieldListener extends EventListener {

    /** Value changed.
    */
    public void valueChanged(FieldEvent event);

    /** Focus gained.
    */
    public void focusGained(FieldEvent event);

    /** Focus lost.
    */
    public void focusLost(FieldEvent event);

    /** Action performed.
    */
    public void actionPerformed(FieldEvent event);

}
