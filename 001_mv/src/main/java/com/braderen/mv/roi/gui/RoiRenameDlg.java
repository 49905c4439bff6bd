/*
 * Lists each ROI from the ROI manager in a scrollable grid, with a fixed serial-number row header
 * beside an editable name column, and writes the edited names back to the ROI objects when OK is
 * pressed. Both tables use RenameTableModel instances that read the dialog's shared row and column
 * vectors, so they show the same rows, and they share one selection model. Each cell edit goes
 * through setValueAt, which rejects blank or duplicate names and records the rejection in
 * isErrorMessage. The actions method first finishes any open edit, then checks that flag and
 * copies each row's name into the ROI at the same index. The constructor must load the ROI list
 * before initializeComponents, because the rows are built from it.
 */
package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.MVTopFrame;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class will generate RoiRenameDlg Table.
 */
public class RoiRenameDlg extends PAbstractDlg {

	/**
	 * Same value as the maximum width the row header column model gives the serial-number column.
	 */
	public static final int			TABLE_COLUMN_S_NO_WIDTH		= 60;

	/**
	 * One Vector per ROI holding its serial number (starting at 1) and its name; both table models
	 * read and edit this same Vector, and actions reads names back from it.
	 */
	private Vector					itsRowVector;

	private Vector					itsColumnVector;

	ArrayList						itsROIList					= new ArrayList();

	JTable							itsMainTable;

	RenameTableModel				itsRenameTableModel;

	JScrollPane						itsScrollPane;

	JPanel							itsTopPanel;

	/**
	 * Set by setValueAt when an edit is rejected; actions checks it to decide whether names are
	 * committed, then clears it.
	 */
	boolean							isErrorMessage				= false;

	/**
	 * Used as the parent of the error message dialogs shown while editing.
	 */
	TopFrame						itsTopFrame;

	/**
	 * Constructor - Make GUI for RoiRenameDlg.
	 * 
	 * @param theTopFrame
	 * 		  Main frame.
	 * @param theTitle
	 *        title of this dialog.
	 */
	public RoiRenameDlg(TopFrame theTopFrame, String theTitle) {
		super(theTopFrame, theTitle);		
		itsTopFrame = theTopFrame;

		// The parent must be an MVTopFrame for this cast; the list has to be set before
		// initializeComponents builds one row per ROI from it.
		itsROIList = ((MVTopFrame) itsParentFrame).getROIManager().getRoiList();
		initializeComponents();

		setLayout();
		this.pack();

	}

	@Override
	public void initializeComponents() {
		super.initializeComponents();
		itsScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		itsScrollPane.setPreferredSize(new Dimension(300, 330));
		itsRowVector = new Vector();
		itsColumnVector = new Vector(); // Columns name.

		itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_SNO"));
		itsColumnVector
				.add(MenuBundle.getValue("TBL_COLUMNNAME_LISTOFROI"));
		for (int i = 0; i < itsROIList.size(); i++) {

			Vector aRow = new Vector();
			aRow.add(i + 1);
			aRow.add(((Roi) itsROIList.get(i)).getRoiName());
			itsRowVector.add(aRow);
		}

		itsTopPanel = new JPanel();
		itsTopPanel.setLayout(new BoxLayout(itsTopPanel, BoxLayout.Y_AXIS));
		itsTopPanel.setBorder(BorderFactory.createEmptyBorder(12, 5, 5, 5));

		// The main table skips the first (serial number) column.
		TableColumnModel aMainTableColumnModel = new DefaultTableColumnModel() {

			boolean	aFirstColumn	= true;

			@Override
			public void addColumn(TableColumn theTableColumn) {
				if (aFirstColumn) {
					aFirstColumn = false;
					return;
				} else {
					// The wide minimum width, together with AUTO_RESIZE_OFF below, lets the name
					// column scroll horizontally instead of being squeezed into the 300 pixel
					// viewport.
					theTableColumn
							.setMinWidth(3000);
					super.addColumn(theTableColumn);
				}
			}
		};

		itsRenameTableModel = new RenameTableModel(itsRowVector,
				itsColumnVector);
		itsMainTable = new JTable(itsRenameTableModel, aMainTableColumnModel);

		itsMainTable.setRowHeight(21);
		itsMainTable.getTableHeader().setBackground(Color.gray);

		Dimension aScrollPaneDimention = itsScrollPane.getPreferredSize();
		// Height is effectively the larger of rows times 21 and the 330 pixel viewport height: 20
		// ROIs give 420, while 5 ROIs give a margin of 225 plus 105, which is 330.
		if (((itsMainTable.getRowHeight() * itsROIList.size()) >= aScrollPaneDimention.height)) {
			itsMainTable.setPreferredSize(new Dimension(3000,
					itsMainTable.getRowHeight() * itsROIList.size()));
		} else {
			int aTableWidthMargin = aScrollPaneDimention.height
					- (itsMainTable.getRowHeight() * itsROIList.size());
			itsMainTable.setPreferredSize(new Dimension(3000,
					(aTableWidthMargin + (itsMainTable.getRowHeight() * itsROIList
							.size()))));
		}
		itsMainTable.getTableHeader().setReorderingAllowed(false);
		// Passing an explicit column model to JTable leaves automatic column creation off, so
		// columns are created here; each one goes through the custom addColumn above.
		itsMainTable.createDefaultColumnsFromModel();

		// The row header table shows only the first (serial number) column.
		TableColumnModel aRowHeaderTableColumnModel = new DefaultTableColumnModel() {

			boolean	aFirstColumn	= true;

			@Override
			public void addColumn(TableColumn theTableColumn) {

				// The flag flips after the first column, so every later model column is ignored
				// and only the serial number appears.
				if (aFirstColumn) {
					theTableColumn.setMaxWidth(60);
					super.addColumn(theTableColumn);
					aFirstColumn = false;
				}
			}
		};

		// A separate model instance, but it reads the same shared vectors as the main table's
		// model.
		JTable aRowHeaderTable = new JTable(new RenameTableModel(
				itsRowVector, itsColumnVector), aRowHeaderTableColumnModel);
		aRowHeaderTable.setRowHeight(21);
		aRowHeaderTable.getTableHeader().setBackground(Color.gray);

		if (((itsMainTable.getRowHeight() * itsROIList.size()) >= aScrollPaneDimention.height)) {
			aRowHeaderTable.setPreferredSize(new Dimension(3000,
					itsMainTable.getRowHeight() * itsROIList.size()));
		} else {
			int aTableHeight = aScrollPaneDimention.height
					- (itsMainTable.getRowHeight() * itsROIList.size());
			aRowHeaderTable.setPreferredSize(new Dimension(3000,
					(itsMainTable.getRowHeight() * itsROIList.size())
							+ aTableHeight));
		}

		aRowHeaderTable.createDefaultColumnsFromModel();
		// Column 0 here is the serial-number column, the only one this table's column model kept.
		alignCenter(aRowHeaderTable, 0);

		// Sharing one selection model means selecting a row in either table highlights the same
		// row in both.
		itsMainTable.setSelectionModel(aRowHeaderTable.getSelectionModel());
		itsMainTable.setRowSelectionAllowed(true);
		aRowHeaderTable.setRowSelectionAllowed(true);
		Color aBackColor = itsTopPanel.getBackground();
		aRowHeaderTable.setBackground(aBackColor);
		aRowHeaderTable.setColumnSelectionAllowed(false);
		aRowHeaderTable.setCellSelectionEnabled(false);
		aRowHeaderTable.getTableHeader().setReorderingAllowed(false);
		JViewport aViewport = new JViewport();
		aViewport.setView(aRowHeaderTable);
		aViewport.setPreferredSize(aRowHeaderTable.getMaximumSize());
		// Keeps the scroll pane's vertical scroll bar matched to the row header's view position
		// when that viewport moves on its own.
		aViewport.addChangeListener(new RowHeaderAndMainTableSynchronizerChangeListener());
		itsMainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		aRowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		itsScrollPane.getViewport().add(itsMainTable);
		itsScrollPane.setRowHeader(aViewport);
		// The row header table's header fills the top-left corner so the serial-number title lines
		// up with the main header.
		itsScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, aRowHeaderTable
				.getTableHeader());
	}

	/**
	 * This method will align the cell at the center.
	 * 
	 * @param table
	 *            Object of jTable.
	 * @param column
	 *            column number.
	 */
	public void alignCenter(JTable table, int column) {
		JLabel aLabel = null;
		DefaultTableCellRenderer aCenterRenderer = new DefaultTableCellRenderer();
		aCenterRenderer.setHorizontalAlignment(JLabel.CENTER);
		table.getColumnModel().getColumn(column).setCellRenderer(
				aCenterRenderer);
	}

	/**
	 * This method executes the operations when the user clicks OK button.
	 * 
	 * @param theEvent
	 * 				actionevent
	 */
	protected void actions(ActionEvent theEvent) {

		if (itsOkBtn == theEvent.getSource()) {
			// Stopping the editor pushes the pending value through setValueAt, which may set
			// isErrorMessage; without an open edit the flag is reset so a stale rejection does not
			// block OK.
			if (itsMainTable.isEditing()) {
				itsMainTable.getCellEditor().stopCellEditing();
			} else {
				isErrorMessage = false;
			}
			itsRenameTableModel.fireTableDataChanged();
			if (!isErrorMessage) {
				
				
					List aROIlist = new ArrayList();
					// Row i matches ROI i because the rows were built from itsROIList in the same
					// order, and column 1 holds the name.
					for (int i = 0; i < itsRenameTableModel.getRowDataVector()
							.size(); i++) {
						Vector aVector = (Vector) itsRenameTableModel
								.getRowDataVector().get(i);
						((Roi)itsROIList.get(i)).setRoiName((String)aVector.get(1));
						itsParentFrame.getProjectGUIPanel().getOpticalImagePanel().setRoiCount(itsROIList.size()+1);
						this.dispose();
					}				
					itsOption = 0;					
					((MVTopFrame)itsParentFrame).getProjectGUIPanel().getOpticalImagePanel().repaint();
			}

			// Cleared so the next OK press starts without an earlier rejection.
			isErrorMessage = false;

		}
	}

	/**
	 * This method adds the top and bottom panels to the content pane.
	 */
	protected void setLayout() {

		this.getContentPane().add(GetRoiRenameTopPanel(), BorderLayout.NORTH);
		getContentPane().add(getRoiRenameBottomPanel(), BorderLayout.SOUTH);

	}

	/**
	 * This method will put the scroll pane holding the Table into the top panel.
	 * 
	 * @return JPanel.
	 * 
	 */
	public JPanel GetRoiRenameTopPanel() {
		JPanel aGetRoiTopPanel = new JPanel(new BorderLayout());
		// The scroll pane goes into itsTopPanel, whose BoxLayout and empty border were set up in
		// initializeComponents.
		itsTopPanel.add(itsScrollPane);
		aGetRoiTopPanel.add(itsTopPanel, BorderLayout.NORTH);
		return aGetRoiTopPanel;
	}

	/**
	 * 
	 * this method will return the bottom panel
	 */
	public JPanel getRoiRenameBottomPanel() {
		JPanel aBottomPanel = new JPanel();
		aBottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		aBottomPanel.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.RAISED, Color.black, Color.gray));
		// itsOkBtn and itsCancelBtn come from the base dialog; actions compares event sources
		// against itsOkBtn.
		aBottomPanel.add(itsOkBtn);
		aBottomPanel.add(itsCancelBtn);
		return aBottomPanel;
	}		

	class RenameTableModel extends DefaultTableModel {

		/**
		 * The arguments are not stored; every accessor below reads the dialog's itsRowVector and
		 * itsColumnVector directly.
		 */
		public RenameTableModel(Vector theRowVector, Vector theColumnVector) {
			

		}

		@Override
		public int getColumnCount() {

			return itsColumnVector.size();
		}

		@Override
		public int getRowCount() {

			return itsRowVector.size();
		}

		public Vector getRowDataVector() {

			return itsRowVector;
		}

		@Override
		public String getColumnName(int theColumn) {

			return itsColumnVector.get(theColumn).toString();
		}

		@Override
		public Object getValueAt(int theRow, int theColumn) {

			Vector aRow = (Vector) itsRowVector.get(theRow);
			return aRow.get(theColumn);
		}

		@Override
		public boolean isCellEditable(int theRow, int theColumn) {

			// The serial-number column is read-only, so only the name column can reach setValueAt.
			if (theColumn < 1)
				return false;
			else
				return true;
		}

		@Override
		public void setValueAt(Object theValue, int theRow, int theColumn) {
			// A value that is empty after trimming is refused with a message and the flag is set;
			// the cell keeps its old name.
			if (!theValue.toString().trim().equals("".trim())) {
				List aTempList = new ArrayList();
				for (int i = 0; i < itsRenameTableModel.getRowDataVector().size(); i++) {
					Vector aVector = (Vector) itsRenameTableModel
							.getRowDataVector().get(i);
					aTempList.add(aVector.get(1));
				}

				// The names are gathered before this edit is applied, so a match means some row,
				// possibly the edited one, already holds this name.
				if (aTempList.contains(theValue.toString().trim())) {

					for (int i = 0; i < aTempList.size(); i++) {
						int aSerialNO = i + 1;
						String aCellValue = (String) aTempList.get(i);

						if (aCellValue.trim().equals(theValue.toString().trim())) {
							Vector aRow = (Vector) itsRowVector
									.get(theRow);
							// Column 0 holds the edited row's serial number, which is compared
							// with the serial number of the matching row (i plus 1).
							int aValueLocation = Integer.parseInt(aRow.get(0)
									.toString());
							String aPreviousValue = aRow.get(1).toString();

							// With rows A, B, C, renaming row 2 to A matches serial 1, which is
							// below 2, so the old name is restored and an error is shown.
							if (i + 1 < aValueLocation) {
								aRow.set(theColumn, aPreviousValue.trim());
								isErrorMessage = true;
								JOptionPane.showMessageDialog(
										itsTopFrame, MSGBundle
												.getValue("ROI_NAME_EXIST_AT"),
										PApplication.APP_TITLE,
										JOptionPane.ERROR_MESSAGE);
								this.fireTableDataChanged();
							} else if (aSerialNO == aValueLocation) {
								aRow.set(theColumn, aPreviousValue.trim());
								this.fireTableDataChanged();
							} else if (aSerialNO > aValueLocation) {
								aRow.set(theColumn, aPreviousValue.trim());
								isErrorMessage = true;
								JOptionPane.showMessageDialog(
										itsTopFrame, MSGBundle
												.getValue("ROI_NAME_EXIST_AT"),
										PApplication.APP_TITLE,
										JOptionPane.ERROR_MESSAGE);
								this.fireTableDataChanged();
							}
						}
					}
				} else {
					// A new unique name is stored trimmed in the shared row Vector.
					Vector aRow = (Vector) itsRowVector.get(theRow);
					aRow.set(theColumn, theValue.toString().trim());
					this.fireTableDataChanged();
				}
			} else {
				JOptionPane.showMessageDialog(itsTopFrame,
						MSGBundle.getValue("BLANK_NOT_ALLOW_MSG"),
						PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
				isErrorMessage = true;
			}

		}
	}

	private class RowHeaderAndMainTableSynchronizerChangeListener implements
			ChangeListener {

		public void stateChanged(ChangeEvent theEvent) {

			JViewport aViewport = (JViewport) theEvent.getSource();
			// The row header viewport is placed directly in the scroll pane, so its parent is the
			// JScrollPane.
			JScrollPane aScrollPane = (JScrollPane) aViewport.getParent();
			aScrollPane.getVerticalScrollBar().setValue(
					aViewport.getViewPosition().y);
		}
	}
	
	/**
	 * Returns the list taken from the ROI manager in the constructor, holding the same ROI objects
	 * whose names actions updates.
	 */
	public ArrayList getROIList(){
		return itsROIList;
	}
}
