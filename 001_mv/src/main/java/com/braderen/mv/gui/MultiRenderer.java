package com.braderen.mv.gui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer that chooses a registered renderer by the class of each cell value, not by the
 * column class. A null value, or one of an unregistered class, goes to the String renderer.
 */
public class MultiRenderer implements TableCellRenderer
{
	private Map itsRenderers = new HashMap();

	public void registerRenderer(Class theValueClass, TableCellRenderer theRenderer)
	{
		itsRenderers.put(theValueClass, theRenderer);
	}

	public Component getTableCellRendererComponent(JTable theTable, Object theValue, boolean isSelected,
			boolean theHasFocus, int theRow, int theColumn)
	{
		TableCellRenderer aRenderer = null;
		if (theValue != null)
		{
			aRenderer = (TableCellRenderer) itsRenderers.get(theValue.getClass());
		}
		if (aRenderer == null)
		{
			aRenderer = (TableCellRenderer) itsRenderers.get(String.class);
		}
		return aRenderer.getTableCellRendererComponent(theTable, theValue, isSelected, theHasFocus, theRow, theColumn);
	}
}
