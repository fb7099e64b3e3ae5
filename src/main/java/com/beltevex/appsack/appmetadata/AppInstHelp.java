/*
 * Builds the in-app help as two parallel arrays, where the menu entry at index i is the title for
 * the text in menuContents at the same index. The constructor runs setMenu first because it
 * allocates both arrays that setMenuContents then fills.
 */
package com.beltevex.appsack.appmetadata;

import com.beltevex.lytemobile.LMGlobals;
import com.beltevex.lytemobile.appmetadata.AppHelp;

public class AppInstHelp extends AppHelp{
	
	public AppInstHelp(){
		setMenu();
		setMenuContents();
	}
	/**
	 * Fills the menu and menuContents arrays inherited from AppHelp, since neither is declared
	 * here.
	 */
	private void setMenu(){
		// Sizes both arrays, so a new topic needs this count raised; otherwise writing its index
		// throws ArrayIndexOutOfBoundsException.
		int menu_count = 7;
		menu = new String[menu_count];
		menuContents = new String[menu_count];
		menu[0] = "General";
		menu[1] = "Modify/Delete";
		menu[2] = "Collectibles";
		menu[3] = "Property";
		menu[4] = "Vault";
		menu[5] = "HomeInventory";
		menu[6] = "Settings";
	}
	
	/**
	 * Each index here must match a title set in setMenu; index 5 holds the HomeInventory text to
	 * go with the HomeInventory title.
	 */
	private void setMenuContents(){
		// The app name is read from LMGlobals when the help object is built, so it reflects
		// whatever name is set at that moment.
		menuContents[0] = LMGlobals.appToLaunch+" Usage"+
						"\n\n An 'arrow' at the top/bottom/left/right indicates the existance of more items"+
						" and the navigation is possible in the direction of the arrow."+
						"\n\n To navigate on Non Touch phones use the phones' arrow keys in the direction of the arrow"+
						" and on Touch Phones the movement of the touch in the direction of the arrow will do the navigation."+
						"\n\nOn Touch phones tapping on Item"+
						" will open up the selected item and on non touch phones use the 'arrow' keys to highlight an item"+
						" and select the fire/launch menu item to activate the item.";
		menuContents[1] = "Viewing/Modifying/Deleting Entries"+
		"\n\n  Open the entries in the 'List' mode so see the entries as a list, select the entry that has to be viewed in detail/modified/deleted."+
		" On touch phones, tap on an entry on the Touch phones, on Non-Touch phones, navigate to the entry and use the Select/Fire key to open up"+
		" the expense for a detail view."+
		" \n\n Select the Edit or Delete option in the menu for modifying or deleting the entry.";
		menuContents[2] = "Collectibles" +
		"\n\n Keep track of your collectibles, note of what you own and how you got it. Collectibles is a great way to manage your collection of anything, be it jewellery or comics.\n\n"+
		"View your Collectibles grouped 'Source' and 'Category'.";
		menuContents[3] = "Property" +
		"\n\n A handy reference of all your property. " +
		"Keep track all your immovable properties, taxes to be paid etc.." +
		"\n\nWith calendar view of the next tax payable dates never miss the date to pay the taxes.";
		menuContents[4] = "Vault" +
		"\n\n Keep track of all important information like bank accounts/credit cards. Keep the balances updated to get the instant networth.";
		menuContents[5] = "HomeInventory" +
		"\n\n Keep track of your items of your home. Add new items as you buy get a instant "+ 
		"value of your inventory.\n\nAdd new Inventory locations, handling instructions. "+
		"Fill the 'Current Price' entry of the item to get a chart view of the inventory based on category and location.";
		menuContents[6] = "Settings" +
		"\n\nView and modify various categories/locations and other values used for Inventory,Collectibles and Vault.";
	}
	
}
