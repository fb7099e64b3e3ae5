/*
 * Keeps an ordered Vector of Component objects that are appended through addComponent.
 * getDummyApplication builds a sample application with a browse component followed by an add
 * component.
 */
package com.beltevex.lytemobile;

import com.beltevex.lytemobile.widgets.WidgetFactory;

import java.util.Hashtable;
import java.util.Vector;

public class Application {
	Vector components;

	public Application() {
		components = new Vector();
	}

	public static Application getDummyApplication() {
		Application app = new Application();
		
		Component browseComponent = new Component("DummyTableBrowser"
				, WidgetFactory.BrowseWidget);
		
		Hashtable params = new Hashtable();
		params.put("TABLENAME", "Collection");
		browseComponent.setWidgetParams(params);
		
		app.addComponent(browseComponent);
		
		Component addRecComponent = new Component("Add Data"
				, WidgetFactory.AddWidget);
		// The same params Hashtable goes to both components, so each one names the "Collection"
		// table.
		addRecComponent.setWidgetParams(params);
		app.addComponent(addRecComponent);
		
		return app;
	}
	
	public void addComponent(Component component) {
		components.addElement(component);
	}
}
