package com.beltevex.lytemobile;

/**
 * Lets callers end the application through exitApp without knowing the concrete class.
 */
public interface MainClass{

  /**
   * Exits the application
   */
  public void exitApp();
}
