/*
 * Stand-in for the JSR-75 PIM API's Contact (not served by any registry): a name (given and
 * family parts) and at most one phone number.
 */
package javax.microedition.pim;

public class Contact extends PIMItem {

    /** String array field; NAME_GIVEN and NAME_FAMILY are indexes into it. */
    public static final int NAME = 1;
    public static final int TEL = 2;

    public static final int NAME_FAMILY = 0;
    public static final int NAME_GIVEN = 1;

    Contact() {
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) get(field, index);
    }

    public String getString(int field, int index) {
        return (String) get(field, index);
    }
}
