package com.braderen.mv.gui;

import java.util.List;

import javax.swing.JComboBox;

/**
 * Combo box over the objects of a list, in list order, so getSelectedIndex() is the list index
 * and getSelectedItem() is the list element itself. It is not editable, and typing selects the
 * first item whose text starts with the keys typed in quick succession (the combo box's own key
 * selection).
 */
public class AutoComboBox extends JComboBox
{
	private static final long serialVersionUID = 1L;

	public AutoComboBox(List theItems)
	{
		super(theItems.toArray());
	}
}
