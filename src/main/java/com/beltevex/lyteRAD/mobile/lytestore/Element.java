package com.beltevex.lyteRAD.mobile.lytestore;

/**
 * One column of a table: its name and its type (one of the MetaData type codes).
 */
public class Element
{
    protected String name;
    protected byte type;

    public Element(String name, byte type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public byte getType()
    {
        return type;
    }

    /**
     * Agrees with the equals of the subclasses, which all compare name and type.
     */
    public int hashCode()
    {
        return name.hashCode() * 31 + type;
    }
}
