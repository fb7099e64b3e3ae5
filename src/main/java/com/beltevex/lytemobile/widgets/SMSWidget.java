/*
 * Sends the SMSCONTENT parameter as a text message to each number typed or picked into a phone
 * field. render rebuilds the form, takes the message text from paramMap and makes this widget the
 * command listener. commandAction dispatches on the command label. Ok sends through
 * validateAndSendSMS, then goes back to the previous widget or shows the error in the message
 * widget. PhoneBook opens a ContactListWidget that reports picks back through notify, which adds
 * them to the field; other events are passed on to the outer notifier.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.Notifier;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SMSWidget extends AbstractWidget implements CommandListener,
		Notifier {

	private TextField phoneNumber = null;

	private Command okCmd = new Command("Ok", Command.OK, 1);

	private Command cListCmd = new Command("PhoneBook", Command.OK, 2);

	/**
	 * Initial text of the phone field; each render builds a new field holding this value, so
	 * numbers entered before a re-render are not kept.
	 */
	String number = "";

	String smsContent;

	Display display;

	String[] phNos = null;

	public SMSWidget(String title,Notifier notifier) {
		super(title,notifier);
	}

	public void render(Display display) {
		this.display = display;
		deleteAll();
		append(imgHeaderItem);
		// Starts with room for 65 characters; notify raises the limit when picked numbers would
		// not fit.
		phoneNumber = new TextField("Enter Number\n", null,
				65, TextField.ANY);
		phoneNumber.setString(number);
		// With no paramMap, smsContent keeps its earlier value, or stays null.
		if (paramMap != null) {
			smsContent = paramMap.get("SMSCONTENT").toString();
		}
		append(phoneNumber);
		append(smsContent);
		addCommand(okCmd);
		addCommand(cancelCommand);
		addCommand(cListCmd);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.getLabel().equals("Cancel") && getPreviousWidget() != null) {
			notifier.notify(AbstractWidget.SWITCH,getPreviousWidget());
		}
		if (command.getLabel().equals("Ok")) {
			try {
				validateAndSendSMS();
				if(getPreviousWidget() != null)
					notifier.notify(AbstractWidget.SWITCH,getPreviousWidget());
			} catch (MobileException ex) {
				((MessageWidget) msgWidget).setMessage(" "+ex.getMessage());
				((MessageWidget) msgWidget)
				.setPreviousWidget(getPreviousWidget());
				notifier.notify(AbstractWidget.SWITCH, msgWidget);
			}
		}
		if (command.getLabel().equals("PhoneBook")) {
			// Passing this as the notifier routes the contact selection back to notify, and
			// display is stored by render for this call.
			ContactListWidget cList = new ContactListWidget("Select Phone No",this);
			cList.setPreviousWidget(this);
			cList.render(display);
			notifier.notify(AbstractWidget.SWITCH, cList);
		}		

	}

	// Sends the message to each comma-separated number in the phone field.
	public void validateAndSendSMS() throws MobileException {
		String prtcl = "sms://";
		String phNoStr = phoneNumber.getString().trim();
		boolean done = false;
		// Fewer than two characters sends nothing and raises no error.
		if (phNoStr.length() < 2)
			done = true;
		while (!done) {
			int endIndex = phNoStr.indexOf(",");
			// A comma at index 0 is not a separator: ",222" is sent whole as one number.
			if (endIndex < 1)
				endIndex = phNoStr.length();
			// For "111,222": endIndex 3 sends "111" and leaves "222"; indexOf then gives -1, so
			// endIndex becomes 3, the length, and the loop ends.
			String phnumber = phNoStr.substring(0, endIndex);
			try {
				String address = prtcl + phnumber;
				MessageConnection smsconn = null;
				smsconn = (MessageConnection) Connector.open(address);
				TextMessage txtmessage = (TextMessage) smsconn
						.newMessage(MessageConnection.TEXT_MESSAGE);
				txtmessage.setAddress(address);
				txtmessage.setPayloadText(smsContent);
				smsconn.send(txtmessage);

				if (smsconn != null) {
					smsconn.close();
				}
			}
			catch (Exception ex) {
				// The first failure stops the loop, and numbers before it have already been sent.
				throw new MobileException("Sending SMS failed!"
						+ ex.getMessage());
			}
			if (endIndex == phNoStr.length())
				done = true;
			else {
				phNoStr = phNoStr.substring(endIndex + 1);
				// A trailing comma, as in "111,", leaves an empty rest and ends the loop.
				if (phNoStr.equalsIgnoreCase(""))
					done = true;
			}
		}// While
	}

	public void notify(byte evt, Object obj) {
		switch (evt) {
		case AbstractWidget.CONTACTLISTSELECTION:
			// numbers picked from the phone book are appended, comma-separated
			if (obj != null) {
				phNos = (String[]) obj;
				for (int i = 0; i < phNos.length; i++) {
					// the field grows to hold each number picked and its comma
					phoneNumber.setMaxSize(Math.max(phoneNumber.getMaxSize(), phoneNumber.size() + 1 + phNos[i].length()));
					if (!phoneNumber.getString().trim().equalsIgnoreCase(""))
						phoneNumber.setString(phoneNumber.getString() + ",");
					phoneNumber.setString(phoneNumber.getString() + phNos[i]);
				}
			}
			break;
		default:
			notifier.notify(evt, obj);
			break;
		}
	}

}
