/*
 * Shows one text message under the header with an Ok command. Other widgets call setMessage and
 * setPreviousWidget, then switch here. Ok returns to the widget set as previous or, if none is
 * set, exits the application.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.lyteMobile;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

public class MessageWidget extends AbstractWidget implements CommandListener {

    /**
     * Shown if render runs before setMessage has been called.
     */
    private String message = "Internal Error!";
    private Command okCmd = new Command( "Ok", Command.OK, 4);

    public MessageWidget( String title, Notifier notifier) {
       super( title, notifier);
    }

    public void render( Display display) {
       // The title is always "lyteMobile", whatever title was passed to the constructor.
       setTitle( "lyteMobile");
       this.deleteAll();
       this.append( this.imgHeaderItem);
       StringItem strMsg = new StringItem( null, message);
       this.append( strMsg);
       this.addCommand( okCmd);
       setCommandListener( this);
    }

    public void setMessage( String msg) {
        this.message = msg;
    }

    public void commandAction( Command command, Displayable displayable) {
        if( command.getLabel().equals( "Ok")){
            // With no previous widget, Ok exits through the notifier, which must then be the
            // lyteMobile instance because of the cast.
            if( this.getPreviousWidget() != null)
                notifier.notify(AbstractWidget.SWITCH, this.getPreviousWidget());
            else
                ((lyteMobile) notifier).exitMIDlet();
        }
    }
}
