package com.braderen.mv.gui;

import javax.swing.JLabel;

/**
 * Label of one project tree row. It is opaque only when the row is selected, so the selection
 * background set by the renderer is painted.
 */
public class ProjectTreeCellLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	public ProjectTreeCellLabel(boolean isSelected)
	{
		setOpaque(isSelected);
	}
}
