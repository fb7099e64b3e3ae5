package com.beltevex.lytemobile;

import java.util.Hashtable;

/**
Component represents a Rad Component
that can exist in a radlet
 * Specifies component type and name
 **/

public class Component{
     byte type;
     String name;
     String headerTitle;
      private Hashtable params;






  public Component(String componentName, byte componentType){
    type = componentType;
    name = componentName;
    // The header title starts as the component name until setHeaderTitle replaces it.
    headerTitle = name;

  }

  public byte getType(){
    return type;
  }

  public String getName(){
    return name;
  }

  public Hashtable getWidgetParams(){
    return params;
  }

  /**
   * Stores the caller's table itself, so later changes to it show through getWidgetParams.
   */
  public void setWidgetParams(Hashtable widgetParams){
    this.params = widgetParams;
  }

  public String getHeaderTitle(){
    return headerTitle;
  }

  public void setHeaderTitle(String title){
    headerTitle = title;
  }
}
