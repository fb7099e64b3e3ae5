/*
 * Collects a new password twice, checks that both entries are non-blank and equal, and stores
 * their MD5 hash as a setting. On Ok, validPassword runs before setNewPassword, so nothing is
 * written unless validation passes; either outcome is reported through the shared message widget,
 * whose back target depends on success. Cancel returns to the previous widget without writing.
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

public class ChangePassword extends AbstractWidget implements CommandListener {

    /**
     * Both fields accept up to 10 characters of any input.
     */
    TextField newPassword = new TextField("New Password", "", 10, TextField.ANY);
    TextField confirmNewPassword = new TextField("Confirm New Password", "", 10, TextField.ANY);

    public ChangePassword(String title, Notifier notifier) {
        super(title, notifier);
    }

    public void render(Display display) {
        deleteAll();
        append(imgHeaderItem);
        // Clearing on each render keeps earlier entries from showing again.
        newPassword.setString("");
        confirmNewPassword.setString("");
        append(newPassword);
        append(confirmNewPassword);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Ok")) {
            try {
                validPassword();
                setNewPassword();
                ((MessageWidget) msgWidget).setMessage("Password Changed.");
                ((MessageWidget) msgWidget).setPreviousWidget(getPreviousWidget());
                // On success the message's back target is the widget that opened this form, not
                // this form.
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            } catch (MobileException ex) {
                ((MessageWidget) msgWidget).setMessage(ex.getMessage());
                ((MessageWidget) msgWidget).setPreviousWidget(this);
                // On failure the message returns here so the user can retry.
                notifier.notify(AbstractWidget.SWITCH, msgWidget);
            }
        }
        if (command.getLabel().equals("Cancel")) {
            if (getPreviousWidget() != null) {
                notifier.notify(AbstractWidget.SWITCH, getPreviousWidget());
            }
        }
    }

    private void validPassword() throws MobileException {
        // Trimming means an entry of only spaces counts as empty, and ' abc' matches 'abc'.
        if ((newPassword.getString().trim().length() == 0) || (confirmNewPassword.getString().trim().length() == 0)) {
            throw new MobileException("Password Cannot be Empty.");
        }
        if (newPassword.getString().trim().compareTo(confirmNewPassword.getString().trim()) != 0) {
            throw new MobileException("Passwords Donot Match.");
        }

    }

    private void setNewPassword() throws MobileException {
        // Hashes the trimmed confirmation value, which equals the trimmed new value once
        // validation has passed.
        String hash = new MD5().getHash(confirmNewPassword.getString().trim());
        // The stored setting is the password label constant followed directly by the hash, with no
        // separator.
        new SettingsUtility().writeSettings(LMGlobals.lmPasswordLabel + hash);
    }
}
