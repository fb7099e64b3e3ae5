/*
 * Holds help menu titles and their contents; an index at or past the end of menuContents returns
 * an empty string.
 */
package com.beltevex.lytemobile.appmetadata;

public class AppHelp {




  public String[] menu;
  public String[] menuContents;


  public String[] getMenu() {
    return menu;
  }

  public String getMenuContents(int index) {
    if (index < menuContents.length)
      return menuContents[index];
    else
    return "";
  }

}
