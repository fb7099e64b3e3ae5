/*
 * Builds the expense tracker's help pages as two parallel string arrays that it inherits from
 * AppHelp: menu holds the page titles and menuContents holds the body text at the same index. The
 * constructor first sizes both arrays and writes the titles, then writes the bodies into the slots
 * just created. The two steps must run in that order.
 */
package com.beltevex.lytemobile.appmetadata;

/**
 * Help for the expense tracker, handed to its launcher's Help by LoadApp.
 */
public class ExpenseHelp extends AppHelp {

    /**
     * Once this returns, all seven title slots and all seven body slots hold non-null strings.
     */
    public ExpenseHelp() {
        setMenu();
        setMenuContents();
    }

    private void setMenu() {
        // Both arrays take this one size, so titles and bodies always have the same length. Adding
        // a page means raising this count and filling the new index in both methods.
        int menu_count = 7;
        // Assigns new arrays here, so each instance gets its own pair and does not reuse arrays
        // from the parent.
        menu = new String[menu_count];
        menuContents = new String[menu_count];
        menu[0] = "General";
        menu[1] = "New Expenses";
        menu[2] = "Summary/View";
        menu[3] = "Modify/Delete";
        menu[4] = "ExpenseSheets";
        menu[5] = "Categories";
        menu[6] = "Payment Types";
    }

    /**
     * Depends on setMenu having allocated menuContents. Each index here pairs with the title set
     * at that index, for example index 4 with ExpenseSheets.
     */
    private void setMenuContents() {
        // Each body starts with its own heading and a blank line, and paragraphs are separated by
        // double newlines.
        menuContents[0] = "Expense Tracker Usage\n\n" +
                " An 'arrow' at the top/bottom/left/right indicates the existance of more items and the navigation is possible in the direction of the arrow.\n\n" +
                " To navigate on Non Touch phones use the phones' arrow keys in the direction of the arrow and on Touch Phones the movement of the touch in the direction of the arrow will do the navigation.\n\n"+
		"On Touch phones tapping on Item will open up the selected item and on non touch phones use the 'arrow' keys to highlight an item and select the fire/launch menu item to activate the item.";
        // The literals are joined exactly as written. Any spacing between sentences comes only
        // from spaces or newlines inside them.
        menuContents[1] = "Adding New Expenses \n\n Select 'New Expense' to add a new Expense." +
                "Enter the expense detials and select Save to save the expense.\n\n" +
                "Making correct choices for the Expense category and the Payment Type will group the expenses correctly for viewing. \n\n" +
                " Add your own  Categories and Payment Categories to group the expenses." +
                "To view or add new Categories or Payment Types select the menu item in the home screen.";
        menuContents[2] = "My Spending\n\n A summary view that gives a chart representation of the expenses grouped on category. \n\n" +
                "Additionally select 'View Expenses' to view the expenses as a list, grouped by Category," +
                " a chart view by Payment Types and a calendar view by date of the expense.";
        menuContents[3] = "Modify/Delete An Entry \n\n" +
                "Open the Expenses in the 'List' view. Select the expense that has to be modified or deleted. "+
                "On touch phones, tap on an entry on the touch phones, on Non-Touch phones, navigate to the entry and use the Select/Fire key to open up the expense for a detail view. \n\n" +
                " Select the Edit or Delete option in the menu for modifying or deleting the expense entry.";
        menuContents[4] = "ExpenseSheets\n\n ExpenseSheets are handy for handling one time expenses or expenses for a particular event. Create new Expense Sheets for specific purposes and record the expenses separately. \n\n" +
                "For eg: You would want to track the expenses incurred for organising a party which is one time expense and not a part of your regular expense, create an new expense sheet by selecting the 'Add New' menu and  create a new Expense Sheet and note all the expenses incurred in that sheet. \n\n" +
                "There is no limit on the number of additional ExpenseSheets that can be created. All the functionality available to the main expense is available to each of the ExpenseSheet.";
        menuContents[5] = "Category\n\n" +
                "Add a new Expense Category or Edit/View the existing categories. To Edit/Delete an expense category select the entry in the list select 'View' from the menu to open the detailed entry and then select 'Edit'/'Delete' to change the category.";
        // Index 6 is the highest slot that a menu_count of 7 allows. Writing to index 7 would
        // throw ArrayIndexOutOfBoundsException.
        menuContents[6] = "Payment Types\n\n " +
                "Add a new Payment Type to track the expenses by that payment Type. \n\n" +
                " Edit/View the existing Payment Types. To edit an Payment Type select the entry in the list select 'View' from the menu to open the detailed entry and then select 'Edit'/'Delete' to change the Payment Type. ";
    }
}
