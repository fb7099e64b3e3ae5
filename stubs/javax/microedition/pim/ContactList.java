/*
 * Stand-in for the JSR-75 PIM API's ContactList (not served by any registry): the contacts
 * read from pim/contacts.txt, one "given,family,phone" line per contact.
 */
package javax.microedition.pim;

public class ContactList extends PIMList {

    ContactList(int mode) {
        super("contacts.txt", mode);
    }

    PIMItem parse(String line) {
        String[] parts = split(line, ',', 3);
        Contact contact = new Contact();
        String[] names = new String[2];
        names[Contact.NAME_GIVEN] = parts[0].trim().length() == 0 ? null : parts[0].trim();
        names[Contact.NAME_FAMILY] = parts[1].trim().length() == 0 ? null : parts[1].trim();
        contact.set(Contact.NAME, names);
        if (parts[2].trim().length() > 0) {
            contact.set(Contact.TEL, parts[2].trim());
        }
        return contact;
    }
}
