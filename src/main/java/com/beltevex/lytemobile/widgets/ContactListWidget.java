/*
 * Lists phone-book contacts in a multiple-choice group and hands the chosen phone numbers to the
 * notifier. render rebuilds the list through initContactList, which fills contactsCG and
 * phNosVector in step, so row i of one matches element i of the other. On Ok or Cancel,
 * commandAction first sends a CONTACTLISTSELECTION notice (the number array, or null) and then a
 * SWITCH back to the previous widget, in that order.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.Notifier;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * 
 * This Widget is used for Fetching Contacts from Phone Book.
 * 
 * The Phone Numbers of the Selected Contacts are passed to the
 * Notifier as a String[] (null when nothing is selected).
 *
 */

public class ContactListWidget extends AbstractWidget implements
		CommandListener {

	private ChoiceGroup contactsCG;
	/**
	 * Holds the phone number for each row of contactsCG at the same index; commandAction reads it
	 * by the selected row's position.
	 */
	Vector phNosVector = new Vector();

	public ContactListWidget(String title, Notifier notifier) {
		super(title, notifier);
		contactsCG = new ChoiceGroup("Contacts", ChoiceGroup.MULTIPLE);

	}

	public void render(Display display) {
		this.deleteAll();
		this.append(imgHeader);

		initContactList();

		this.append(contactsCG);
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}

	private void verifyPIMSupport() throws MobileException {
		// A null property means the PIM API is absent; the thrown exception lands in
		// initContactList's catch and is shown as a text line.
		String version = System.getProperty("microedition.pim.version");
		if (version == null)
			throw new MobileException("Event List Not Supported on this Phone.");
	}

	private void initContactList() {

		// Both are cleared together so repeated renders neither pile up rows nor shift the
		// row-to-number pairing.
		contactsCG.deleteAll();
		phNosVector.removeAllElements();
		try {
			verifyPIMSupport();
			PIM pimInstance = null;
			
			
			
			pimInstance = PIM.getInstance();

			ContactList ctList = (ContactList) pimInstance.openPIMList(
					PIM.CONTACT_LIST, PIM.READ_ONLY);

			Enumeration contactsEnum = ctList.items();

			while (contactsEnum.hasMoreElements()) {

				Contact contact = (Contact) contactsEnum.nextElement();

				// A contact with no name or no number makes a getter throw; it alone is left out.
				try {
					String[] names = contact.getStringArray(Contact.NAME,
							Contact.ATTR_NONE);
				
					// Given and family names are joined with a comma, for example "Ann,Lee".
					String name = names[Contact.NAME_GIVEN] + ","+ names[Contact.NAME_FAMILY];
					String phNo = contact.getString(Contact.TEL, 0);

					// The name and number are appended only after both getters succeed, which
					// keeps the two lists aligned.
					contactsCG.append(name, null);
					phNosVector.addElement(phNo);
				} catch (IndexOutOfBoundsException noNameOrNumber) {
				}

			}

		} catch (Exception ex) {

			contactsCG.deleteAll();
			this.append("Cannot read Phone Book." + ex.getMessage());
		}

	}

	public void commandAction(Command command, Displayable displayable) {

		if (command.getLabel().equalsIgnoreCase("Cancel")) {

			notifier.notify(AbstractWidget.CONTACTLISTSELECTION, null);
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());

		}

		if (command.getLabel().equalsIgnoreCase("Ok")) {
		
			
			boolean [] selFlags = new boolean[contactsCG.size()];
			String []phNos = null;
			int selCount;
			int j = 0;
			
			// For example, flags {false, true, true} give selCount 2, and phNos then holds the
			// numbers at rows 1 and 2, in list order.
			selCount = contactsCG.getSelectedFlags(selFlags);

			if (selCount < 1) {
				
				notifier.notify(AbstractWidget.CONTACTLISTSELECTION, null);
			}else{
				phNos = new String[selCount];
			
				for (int i = 0; i < selFlags.length; i++) {
					if (selFlags[i]) {
						phNos[j++] = (String) phNosVector.elementAt(i);
					}
				}
				notifier.notify(AbstractWidget.CONTACTLISTSELECTION, phNos);
			}
			notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
		

			
		}

	}

}
