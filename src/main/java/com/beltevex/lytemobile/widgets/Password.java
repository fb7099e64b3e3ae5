/*
 * Shows a one-field password form that guards the return to the previous widget. On Ok the typed
 * text is trimmed, MD5-hashed and compared with the stored password setting; a match, or no stored
 * password, switches back to the previous widget. A mismatch puts the error text in the shared
 * message widget, which returns here. Cancel asks the notifier to exit.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.MD5;
import com.beltevex.lytemobile.utils.SettingsUtility;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class Password extends AbstractWidget implements CommandListener{
		/**
		 * Entry is capped at 10 characters.
		 */
		TextField password=new TextField("Password","",10,TextField.ANY);
		public Password(String title,Notifier notifier) {
		    super(title,notifier);
		}

		public void render(Display display){
			deleteAll();
			append(imgHeaderItem);
			// Clearing on each render keeps an earlier entry from reappearing when the form is
			// shown again.
			password.setString("");
			append(password);
			addCommand(okCommand);
			addCommand(cancelCommand);
			setCommandListener(this);			
		}

		public void commandAction(Command command, Displayable displayable){
			// Commands are matched by label text, so a command with any other label is ignored.
			if (command.getLabel().equals("Ok")) {					
				try{
					validatePassword();				
					notifier.notify(AbstractWidget.SWITCH,getPreviousWidget());
				}catch (MobileException ex) {
					((MessageWidget) msgWidget).setMessage(ex.getMessage());
					((MessageWidget) msgWidget)
							.setPreviousWidget(this);
					notifier.notify(AbstractWidget.SWITCH, msgWidget);
				}
			}
			if (command.getLabel().equals("Cancel")){
				notifier.notify(AbstractWidget.EXIT,null);					
			}
		}
		
		// An empty stored hash means no password has been set.
		private void validatePassword() throws MobileException{
			// Trimming makes leading and trailing spaces irrelevant to the match.
			String pass = new MD5().getHash(password.getString().trim());
			String storedPass = new SettingsUtility().readSetting(LMGlobals.lmPasswordLabel);
			if (storedPass.length()==0)
				return;
			if (pass.length()==0)
				throw new MobileException("Incorrect Password.");						
			if(!pass.equals(storedPass))
				throw new MobileException("Incorrect Password.");
		}		
	}
