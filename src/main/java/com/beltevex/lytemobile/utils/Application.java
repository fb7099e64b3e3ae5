/*
 * Builds an application as an ordered list of components; the static factory assembles a
 * two-component sample that browses and adds data for one table.
 */
package com.beltevex.lytemobile.utils;

import com.beltevex.lytemobile.Component;
import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.util.Hashtable;
import java.util.Vector;

public class Application {
	Vector components = new Vector();
	public static Application getDummyApplication()
	{
		Application app = new Application();
		Component component = new Component("DummyTableBrowser",WidgetFactory.BrowseWidget);
		Hashtable params = new Hashtable();
		params.put("TABLENAME","Collection");
		component.setWidgetParams(params);
		app.addComponent(component);
		
		// The same params table is passed to both components, so both name the Collection table.
		component = new Component("Add Data",WidgetFactory.AddWidget);
		component.setWidgetParams(params);
		app.addComponent(component);
		return app;
	}
	public Application(){
		
	}
	public void addComponent(Component component)
	{
		components.addElement(component);
	}
	
}
