/*
 * Checks that a toggle button joined to an action by ToggleActionPropertyChangeListener takes its
 * selected state from the action's "selected" value and ignores other property changes.
 */
package com.sun.java.swing.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToggleButton;

import org.junit.Test;

public class ToggleActionPropertyChangeListenerTest {

  @Test
  public void buttonFollowsOnlyTheSelectedProperty() {
    JToggleButton button = new JToggleButton();
    Action action = new AbstractAction("Toggle") {
      public void actionPerformed(ActionEvent e) {
      }
    };
    action.addPropertyChangeListener(new ToggleActionPropertyChangeListener(button));

    action.putValue("selected", Boolean.TRUE);
    assertTrue(button.isSelected());
    // A rename must leave the button selected, so the listener must not react to every property
    // change.
    action.putValue(Action.NAME, "Renamed");
    assertTrue(button.isSelected());
    action.putValue("selected", Boolean.FALSE);
    assertFalse(button.isSelected());
  }
}
