/*
 * Test MIDlet that loads the stored settings, hands its Display and itself as Notifier to
 * TableTest, and runs that test synchronously inside startApp. Its notify, pauseApp and destroyApp
 * do nothing, so it ignores widget events.
 */
package functest.com.beltevex.lyteMobile.tests;

import com.beltevex.lyteRAD.mobile.lytestore.MobileException;
import com.beltevex.lytemobile.Notifier;
import com.beltevex.lytemobile.utils.SettingsUtility;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StartTestMidlet extends MIDlet implements Notifier {

    public void startApp() {
        // The tables are read from the lyteMobile folder that the settings name.
        try {
            new SettingsUtility().readSettings();
        } catch (MobileException ex) {
        }
        // These statics must be set before tt.start(), because the sync step reads them.
        TableTest.display = Display.getDisplay(this);
        TableTest.notifier = this;
        TableTest tt = new TableTest();
        tt.start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
    }
    
    public void notify(byte evt,Object obj){
        
    }
}
