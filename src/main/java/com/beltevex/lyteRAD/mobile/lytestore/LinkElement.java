/*
 * A LINK column that also records the table and field it points to; two link columns are equal
 * only when name, type, link table and link field all match.
 */
package com.beltevex.lyteRAD.mobile.lytestore;

public class LinkElement extends Element
{
    
    private String linkTable, linkField;
	static final long serialVersionUID = 4297071132944946445L; // Remove the warning
    /** Creates a new instance of LinkElement */
    public LinkElement(String name, String linkTable, String linkField)
    {
        super(name, MetaData.LINK);
        this.linkTable = linkTable;
        this.linkField = linkField;
    }
    public String getLinkTable() {
        return linkTable;
    }
    
    public String getLinkField() {
        return linkField;
    }
    public boolean equals(Object obj)
    {
        boolean result = false;
        LinkElement elem;
        if (obj instanceof LinkElement)
        {
            elem = (LinkElement)obj;
            // Any object that is not a LinkElement, even a plain Element with the same name,
            // compares unequal.
            if (elem.getName().equals(name) && elem.getType() == type)
            {
                if (elem.getLinkField().equals(linkField) && elem.getLinkTable().equals(linkTable))
                    result = true;
            }
        }
        return result;
    }
    
}
