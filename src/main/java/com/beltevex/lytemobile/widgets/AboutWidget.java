/*
 * Builds a read-only about screen showing the launched app name, version and edition, followed by
 * help and support text. In the non-pro edition it also shows the record limit per table and every
 * other entry of the product list. render clears and rebuilds the whole form on each call. Ok
 * hands the stored previous screen back to the notifier as a SWITCH.
 */
package com.beltevex.lytemobile.widgets;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.Notifier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

public class AboutWidget extends AbstractWidget implements CommandListener {

    /**
     * Entries are matched by prefix against LMGlobals.appToLaunch, so the entry for the running
     * app is left out of the list render shows.
     */
    String[] allProducts = { "lyteMobile -Mobile RAD tool", "uPlan - Project Planner", "uQuote - Quotation Manager",
            "mCelluloid - Movie Organizer", "mStash - Records Keeper", "zenLife - Home Inventory" };
    StringItem product = new StringItem("","",StringItem.PLAIN);
    String productStr = "";
    public AboutWidget(String title, Notifier notifier){
        super(title,notifier);
    }

    public void render(Display display) {
        // Clearing first lets render run again without doubling every item.
        this.deleteAll();

        this.append(imgHeaderItem);

        // With appToLaunch "X" and lmVersion "1.0" this gives "X 1.0 CE" when isPro is false and
        // "X 1.0 Pro" otherwise.
        productStr = LMGlobals.appToLaunch+" "+LMGlobals.lmVersion;
        if (!LMGlobals.isPro) {
            productStr = productStr.concat(" CE");
        } else {
            productStr = productStr.concat(" Pro");
        }
        product.setLabel(productStr);

        this.append(product);
        this.append("\nFor help refer to documentation at http://appmaker.example/mobile.");
        if (!LMGlobals.isPro) {
            this.append("\nFor support visit our forums at www.appmaker.example");
            StringItem trial = new StringItem("", "", StringItem.PLAIN);
            // The limit shown is read from LMGlobals.maxRecCount on each render, so it follows any
            // change made before the screen is shown.
            String trialStr = "This is a trial version and has a limitation of " + new Integer(LMGlobals.maxRecCount).toString() + " records per Table.";
            trialStr = trialStr + " For purchasing options visit www.appmaker.example. ";
            trial.setLabel(trialStr);
            this.append(trial);

            this.append("\n Other mobile applications from AppMaker\n\n");
            for (int i = 0; i < allProducts.length; i++) {
                // Any entry beginning with the app name is skipped, not only an exact match.
                if (!allProducts[i].startsWith(LMGlobals.appToLaunch)) {
                    this.append("   " + allProducts[i] + "\n");
                }
            }

        } else {
            this.append("\nFor support requests send an email to support@appmaker.example or visit our forums at www.appmaker.example");
        }

        this.append("\n For more information visit www.appmaker.example");
        this.append("\n From Mobile http://appmaker.example/wap");

        this.addCommand(okCommand);
        this.setCommandListener(this);
    }



    public void commandAction(Command command, Displayable displayable) {
        // The label is compared case-insensitively, so any command labelled "Ok" returns here. If
        // setPreviousWidget was never called, null is passed with the SWITCH.
        if (command.getLabel().equalsIgnoreCase("Ok")) {
            notifier.notify(AbstractWidget.SWITCH,this.getPreviousWidget());
        }
    }

}
