package com.beltevex.lyteRAD.mobile.lytestore;

/**
 * Checked exception for table read and create failures. It carries only a message.
 */
public class MobileException extends Exception
{
    
    /**
     * Creates a new instance of MobileException
     */
    public MobileException(String Message)
    {
        super(Message);
    }
}
