/*
 * Stand-in for the JSR-75 PIM API's PIMItem (not served by any registry): an item holding at
 * most one value per field.
 */
package javax.microedition.pim;

import java.util.Hashtable;

public abstract class PIMItem {

    public static final int ATTR_NONE = 0;

    private final Hashtable fields = new Hashtable();

    void set(int field, Object value) {
        fields.put(new Integer(field), value);
    }

    /** The value of a field; only index 0 exists, and a missing value throws. */
    Object get(int field, int index) {
        Object value = fields.get(new Integer(field));
        if (value == null || index != 0) {
            throw new IndexOutOfBoundsException("No value " + index + " in field " + field);
        }
        return value;
    }
}
