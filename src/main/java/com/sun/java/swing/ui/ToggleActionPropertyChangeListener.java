/*
 * Keeps a button's selected state in step with an action: when a "selected" property change
 * arrives, its new Boolean value is pushed onto the button.
 */
package com.sun.java.swing.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

public class ToggleActionPropertyChangeListener implements PropertyChangeListener {

	private AbstractButton button;

	public ToggleActionPropertyChangeListener(AbstractButton button) {
		this.button = button;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("selected")) {
			Boolean selectedValue = (Boolean) evt.getNewValue();
			button.setSelected(selectedValue.booleanValue());
		}
	}

}
