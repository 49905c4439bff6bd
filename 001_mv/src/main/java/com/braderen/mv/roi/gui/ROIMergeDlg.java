package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.MVTopFrame;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.help.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
import javax.swing.table.TableModel;

/**
 * Allows user to create a Single merged roi from all the available roi's listed
 */
public class ROIMergeDlg extends PAbstractDlg
{
	/**
	 * User Interface Elements
	 */
	public static final int TBL_FIRST_COLUMN_WIDTH = 60;//Maximum width of the row header table's first column
	public static final int TBL_SECOND_COLUMN_WIDTH = 50;//Maximum width of the row header table's second column
	private Vector itsRowVector;//Vector For Storing the Row
	private Vector itsColumnVector;//Vector For The Storing The Table's Column List
	ArrayList itsROIList = new ArrayList();// Arraylist For Storing The ROI List
	JTable itsMainTable;//Main Table To Which We Are Going To Place The TableModel
	JTable itsRowHeaderTable;//Row Header Table
	JScrollPane itsScrollPane;//Scroll Pane For Scrolling The Table		
	MergeROITableModel itsMergeROITableModel;//Merge ROI Table Model
	JPanel itsTopPanel; //Top Panel where All the tables are Shown            
	JButton itsSelectAllButton;//Button Used To Select All The Check Boxes On The Table
	JButton itsDeselectAllButton;//Button Used To De-Select All The Check Boxes On The Table
	JButton itsHelpButton;//Add Help Button So that it will navigate to help
	List itsCheckBoxStateList = new ArrayList();//Add The List of attribute which contains the checkBox states
	TopFrame itsTopFrame;//Parent of this Dialog on which Dialog Will Invoke
	ArrayList itsSelectedROIList;//ROIs selected for merging
	public String itsHelpFileName = "";//to get the help popup.
	/**
	 * Public Constructor
	 * Initializes all UI Elements Constituting The Dialog
	 * @param theTopFrame : User's Interface window
	 * @param theTitle : Title for the Dialog
	 */
	public ROIMergeDlg(TopFrame theTopFrame, String theTitle)
	{
		super(theTopFrame, theTitle);
		itsTopFrame= theTopFrame;
		// The ROI list must be loaded before initializeComponents, which builds one table row per
		// ROI.
		itsROIList=((MVTopFrame)itsParentFrame).getROIManager().getRoiList();
		initializeComponents();
		setLayout();
		pack();
	}

	/**
	 * Intializes the User Interface Elements
	 */
	public void initializeComponents()
	{
		super.initializeComponents();
		itsHelpFileName = FileBundle.getValue("MERGE_ROI_FILE_HELP_INDEX");
		//Scroll Pane which Contains the Table and scrolls accordingly
		itsScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		itsScrollPane.setPreferredSize(new Dimension(355,330));

		//To set the selected ROI
		itsSelectedROIList = new ArrayList();
		/**
		* Shows the Rows and columns of the table
		* Which contains RowData & Columns
		*/
		itsRowVector = new Vector();
		itsColumnVector = new Vector();
		itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_SELECT"));
		itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_SNO"));
		itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_LISTOFROI"));
		for(int i = 0; i<itsROIList.size(); i++)
		{
			Vector aRow=new Vector();
			// Only the first ROI starts checked.
			if(i==0)//selecting the first check box by default
			{
				aRow.add(Boolean.valueOf(true));
			}
			else if(i>0)
			{
				aRow.add(Boolean.valueOf(false));
			}
			// The serial number is one-based. The OK handler subtracts 1 to find the ROI, so
			// serial number 3 maps to itsROIList index 2.
			aRow.add(new Integer(i+1));
			aRow.add(((Roi)itsROIList.get(i)).getRoiName());
			itsRowVector.add(aRow);
		}

		itsTopPanel = new JPanel();
		itsTopPanel.setBorder(BorderFactory.createEmptyBorder(12, 5, 5, 5));
		//Column model which skips the first two columns and widens the remaining ones
		TableColumnModel aMainTableColumnModel = new DefaultTableColumnModel()
		{
				// The first two model columns (Select and serial number) are dropped here because
				// the row header table shows them. Only the ROI name column is kept.
				boolean aFirstColumn = true; //to skip the first column.
				boolean aSecondColumn = false;//to skip the second column
				public void addColumn(TableColumn theTableColumn)
				{
					if(aFirstColumn)
					{
						aFirstColumn= false;
						aSecondColumn = true;
						return ;
					}
					else if(aSecondColumn)
					{
						aSecondColumn = false;
						return;
					}
					// The 3000 pixel minimum width, together with AUTO_RESIZE_OFF, makes long ROI
					// names scroll horizontally instead of being squeezed into the pane.
					theTableColumn.setMinWidth(3000);
					super.addColumn(theTableColumn);
				}
		};
		//MergeROITableModel for making the table of SNO Column,List Column
		itsMergeROITableModel = new MergeROITableModel(itsRowVector,itsColumnVector);
		itsMainTable = new JTable(itsMergeROITableModel,aMainTableColumnModel);
		itsMainTable.setRowHeight(21);//Height of the Row
		itsMainTable.getTableHeader().setBackground(Color.gray);
		//Table Height Set According to Scroll Pane's Height
		Dimension aScrollPaneDimention = itsScrollPane.getPreferredSize();
		// Height is rows times 21, but never less than the pane's 330. For example, 10 rows give
		// 210, padded to 330, while 20 rows give 420.
		if(itsMainTable.getRowHeight() * itsROIList.size() > aScrollPaneDimention.height)
		{
			itsMainTable.setPreferredSize(new Dimension(3000, itsMainTable.getRowHeight() * itsROIList.size()));
		}
		else
		{
			int aTableWeightMargin = aScrollPaneDimention.height - (itsMainTable.getRowHeight() * itsROIList.size());
			itsMainTable.setPreferredSize(new Dimension(3000, (aTableWeightMargin + itsMainTable.getRowHeight() * itsROIList.size())));
		}
		itsMainTable.getTableHeader().setReorderingAllowed(false); //to stop column reordering
		// This call rebuilds the columns through the custom addColumn above, which is where the
		// filtering happens.
		itsMainTable.createDefaultColumnsFromModel(); // create a default column model
		//Row Header Table Creation According To the Width
		TableColumnModel aRowHeaderTableColumnModel=new DefaultTableColumnModel()
		{
			// Only the first two columns are added here. The third column is silently left out of
			// the row header.
			boolean aFirstColumn = true; //to set first column width.
			boolean aSecondColumn = false;//to set the second Column's width
			@Override
			public void addColumn(TableColumn theTableColumn)
			{
				if(aFirstColumn)
				{
					theTableColumn.setMaxWidth(TBL_FIRST_COLUMN_WIDTH);
					super.addColumn(theTableColumn);
					aFirstColumn= false;
					aSecondColumn = true;
				}
				else if(aSecondColumn)
				{
					theTableColumn.setMaxWidth(TBL_SECOND_COLUMN_WIDTH);
					super.addColumn(theTableColumn);
					aSecondColumn = false;
				}
			}
		};

		//Creating the RowHeaderTable For Cell Renderer with the Appropriate Table Model
		itsRowHeaderTable = new JTable(new MergeROITableModel(itsRowVector,itsColumnVector),aRowHeaderTableColumnModel);
		itsRowHeaderTable.setRowHeight(21);
		itsRowHeaderTable.getTableHeader().setBackground(Color.gray);
		//Table Height is Set According To the size of the ScrollPane
		if(itsMainTable.getRowHeight() * itsROIList.size() >= aScrollPaneDimention.height)
		{
			itsRowHeaderTable.setPreferredSize(new Dimension(3000,(itsMainTable.getRowHeight() * itsROIList.size())));
		}
		else
		{
			int aTableHeight = aScrollPaneDimention.height - (itsMainTable.getRowHeight() * itsROIList.size());
			itsRowHeaderTable.setPreferredSize(new Dimension(3000,(itsMainTable.getRowHeight() * itsROIList.size() + aTableHeight)));
		}
		itsRowHeaderTable.createDefaultColumnsFromModel();// create a default column model
		// Column 1 of the row header is the serial number column.
		alignCenter(itsRowHeaderTable,1);
		// Both tables share one selection model, so selecting a row header row highlights the same
		// row in the main table.
		itsMainTable.setSelectionModel(itsRowHeaderTable.getSelectionModel());// to get selection entire row.
		Color aBackColor = itsTopPanel.getBackground();
		itsRowHeaderTable.setBackground(aBackColor);
		itsRowHeaderTable.setCellSelectionEnabled(true);
		itsRowHeaderTable.getTableHeader().setReorderingAllowed(false); // to stop column reordering
		JViewport aViewport = new JViewport();
		aViewport.setView(itsRowHeaderTable);
		aViewport.setPreferredSize(itsRowHeaderTable.getMaximumSize());
		// Scrolling the row header moves the pane's vertical scroll bar to the same y, which keeps
		// both tables aligned.
		aViewport.addChangeListener(new RowHeaderAndMainTableSynchronizerChangeListener());//Object For ChangeListener implemented by a class
		// Auto resize must be off, or the table would shrink its columns to the viewport and no
		// horizontal scroll bar would appear.
		itsMainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		itsScrollPane.getViewport().add(itsMainTable);
		itsScrollPane.setRowHeader(aViewport);
		// The row header table's header fills the corner above it, so the Select and serial number
		// titles line up with the main header.
		itsScrollPane.setCorner("UPPER_LEFT_CORNER",itsRowHeaderTable.getTableHeader());
		itsSelectAllButton = new JButton(MenuBundle.getValue("BTN_SELECT_ALL_TXT"));
		itsSelectAllButton.addActionListener(itsBtnListener);
		itsDeselectAllButton = new JButton(MenuBundle.getValue("BTN_DESELECT_ALL_TXT"));
		itsDeselectAllButton.addActionListener(itsBtnListener);
		itsHelpButton= new JButton(MenuBundle.getValue("HELP_BTN_LBL"));
		itsHelpButton.addActionListener(itsBtnListener);
	}

	/**
	 * Method Invoked To Align Text at the center of the column in the Row Header
	 */
	public void alignCenter(JTable theTable,int theColumn)
	{
		JLabel aLabel=null;
		DefaultTableCellRenderer aCenterRenderer=new DefaultTableCellRenderer();
		aCenterRenderer.setHorizontalAlignment(JLabel.CENTER);
		theTable.getColumnModel().getColumn(theColumn).setCellRenderer(aCenterRenderer);
	}

	/**
	 * Callback for specific button events.
	 * @param theEvent : Event received
	 */
	protected void actions(ActionEvent theEvent)
	{
		/*"Ok" Button Pressed Then Check For No. Of Boxes Being Checked
		If The No. Of The Check Boxes is less than 2 then Alert Message
		else the Count is stored in aTempList and Checks Further*/
		if(itsOkBtn == theEvent.getSource())
		{
			itsMergeROITableModel.fireTableDataChanged();
			// A check box still being edited is committed first. Without this, the last click
			// would not be counted.
			if(itsRowHeaderTable.isEditing())
			{
				itsRowHeaderTable.getCellEditor().stopCellEditing();
			}
			int aROIListSize=itsROIList.size();
			int aCount=0;
			List aTempList=new ArrayList();
			for (int i = 0; i < itsMergeROITableModel.getDataVector().size(); i++)//Row loops starts here
			{
				Vector aVector = (Vector)itsMergeROITableModel.getRowDataVector().get(i);//Every Time the Row of The Table
				// Column 0 holds a Boolean, so its text form is compared with "true".
				String aFirstColumnValue = aVector.get(0).toString();
				//If the First Column Value is true, Then the Check box of That Selected Row Will be Checked
				if (aFirstColumnValue.equals("true"))
				{
					aCount++;
					// The serial number is stored here, not the name, so selected ROIs keep table
					// order.
					aTempList.add(aVector.get(1));
				}
			}
			// Fewer than two checked rows shows a warning. The dialog stays open and nothing is
			// added to itsSelectedROIList.
			if(aCount<2)
			{
				JOptionPane.showMessageDialog(itsTopFrame, MSGBundle.getValue("SELECT_ATLEAST_TWO_ROI"),PApplication.APP_TITLE,JOptionPane.WARNING_MESSAGE);
				return;
			}
			for(int i=0;i<aTempList.size();i++)
			{
				itsSelectedROIList.add((Roi)itsROIList.get(((Integer)(aTempList.get(i))).intValue()-1));
			}
			itsOption=0;
			if(itsROIList.size()==0)
			{
				int aInitialRoiCount=1;
				itsParentFrame.getProjectGUIPanel().getOpticalImagePanel().setRoiCount(aInitialRoiCount);
			}
			else
			{
				//Offset Should Be ROIListSize. So It count From RoiCount Number
				itsParentFrame.getProjectGUIPanel().getOpticalImagePanel().setRoiCount(itsROIList.size()+1);
			}
			itsOption=0;
			((MVTopFrame)itsParentFrame).getProjectGUIPanel().getOpticalImagePanel().repaint();
			dispose();
		}//"SELECT ALL" Button Is Pressed
		else if(itsSelectAllButton==theEvent.getSource())
		{
			if(itsRowHeaderTable.isEditing())
			{
				itsRowHeaderTable.getCellEditor().stopCellEditing();
			}
			for (int i = 0; i < itsMergeROITableModel.getDataVector().size(); i++) //Rows Loop Starts Here
			{
				Vector aVector = (Vector)itsMergeROITableModel.getRowDataVector().get(i); //Every Time the Row of The Table,Every Value Will be Stored Here
				String aFirstColumnValue = aVector.get(0).toString();
				if (!aFirstColumnValue.equals("true"))
				{
					// The value is written through the row header model, so the button states are
					// refreshed by setValueAt as well.
					itsRowHeaderTable.getModel().setValueAt(true, i, 0);
				}
				itsMergeROITableModel.fireTableDataChanged();
				itsSelectAllButton.setEnabled(false);
				itsDeselectAllButton.setEnabled(true);
				itsCheckBoxStateList.clear();
			}
		}//"Deselect All" Is Pressed
		else if(itsDeselectAllButton==theEvent.getSource())
		{
			if(itsRowHeaderTable.isEditing())
			{
				itsRowHeaderTable.getCellEditor().stopCellEditing();
			}
			for(int i=0;i<itsMergeROITableModel.getDataVector().size();i++)//Rows Loop Starts Here
			{
				Vector aVector=(Vector)itsMergeROITableModel.getRowDataVector().get(i); //Every Time the Row of The Table,Every Value Will be Stored Here
				String aFirstColumnValue =aVector.get(0).toString();
				if(!aFirstColumnValue.equals("false"))
				{
					itsRowHeaderTable.getModel().setValueAt(false,i,0);
				}
			}
			itsMergeROITableModel.fireTableDataChanged();
			itsSelectAllButton.setEnabled(true);
			itsDeselectAllButton.setEnabled(false);
			// The collected state is cleared so the next setValueAt call starts from an empty
			// list.
			itsCheckBoxStateList.clear();
		}//"Help" Button is pressed
		else if(itsHelpButton == theEvent.getSource())
		{
			try 
			{
				// The help index name from the file bundle gets ".htm" appended. Failures are only
				// printed, and the dialog stays usable.
				HelpDialog aHelpDialog = new HelpDialog(itsTopFrame, itsHelpFileName+".htm");
				aHelpDialog.showHelp();
			}
			catch (Exception theExcep)
			{
				theExcep.printStackTrace();
			}
		}
	}

	/**
	 * Sets Top Panel And Bottom Panel to the ContentPane Of the Dialog
	 */
	protected void setLayout()
	{
		//North Side : Top Panel is added containing itsScrollPane
		getContentPane().add(GetRoiMergeTopPanel(),BorderLayout.NORTH);
		//South Side : Contains Action Buttons like OK, Cancel Buttons
		getContentPane().add(getRoiMergeBottomPanel(),BorderLayout.SOUTH);
	}

	/**
	 * Creates Top Panel
	 * @return the created panel
	 */
	public JPanel GetRoiMergeTopPanel()
	{
		JPanel aGetRoiTopPanel = new JPanel(new BorderLayout());
		//Adding The Scroll Pane To The Top Panel And Placing It On The North Side
		itsTopPanel.add(itsScrollPane);
		aGetRoiTopPanel.add(itsTopPanel,BorderLayout.NORTH);
		return aGetRoiTopPanel;
	}

	/**
	 * Creates Bottom Panel with button
	 * @return bottom panel
	 */
	public JPanel getRoiMergeBottomPanel()
	{
		JPanel aBottomPanel = new JPanel();
		aBottomPanel.setLayout(new FlowLayout());
		aBottomPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.black,Color.gray));
		aBottomPanel.add(itsOkBtn);
		aBottomPanel.add(itsCancelBtn);
		aBottomPanel.add(itsSelectAllButton);
		aBottomPanel.add(itsDeselectAllButton);
		aBottomPanel.add(itsHelpButton);
		return aBottomPanel;
	}

	/**
	 * Inner Class To Set The table Model With Respect To The Rows and Columns To The Tables
	 */
	class MergeROITableModel extends DefaultTableModel
	{
		/*Constructor For The Class
		Parameters Likewise
		RowVector : Row's Are Set
		ColumnVector : Columns are set */
		public MergeROITableModel(Vector theRowVector,Vector theColumnVector)
		{

		}

		/**
		 * The model ignores its constructor arguments and reads the dialog's itsRowVector and
		 * itsColumnVector directly, so the main table and the row header table always show and
		 * edit the same rows.
		 */
		public int getColumnCount()
		{
			return itsColumnVector.size();
		}

		public int getRowCount()
		{
			return itsRowVector.size();
		}

		public Vector getRowDataVector()
		{
			return itsRowVector;
		}

		public String getColumnName(int theColumn)
		{
			return itsColumnVector.get(theColumn).toString();
		}

		public Object getValueAt(int theRow, int theColumn)
		{
			Vector aRow=(Vector)itsRowVector.get(theRow);
			return aRow.get(theColumn);
		}

		/**
		 * Column types come from row 0, so column 0 reports Boolean and JTable draws it as a check
		 * box. This needs at least one row.
		 */
		public Class getColumnClass(int theColumn)
		{
			return getValueAt(0,theColumn).getClass();
		}

		/**
		 * Only the check box column can be edited; serial number and name are read only.
		 */
		public boolean isCellEditable(int theRow, int theColumn)
		{
			//Selection checkbox can be checked/ unchecked 
			if(theColumn == 0)
			{
				return true;
			}
			return false;
		}

		/**
		 * Edits from either table land in the shared row vector. Every row's check state is then
		 * gathered to set the buttons: none checked disables Deselect All, all checked disables
		 * Select All, and a mix enables both.
		 */
		public void setValueAt(Object theValue, int theRow, int theColumn)
		{
			Vector aRow=(Vector)itsRowVector.get(theRow);
			TableModel model= itsMainTable.getModel();
			aRow.set(theColumn,theValue);
			for(int i=0;i<model.getRowCount();i++)
			{
				itsCheckBoxStateList.add(model.getValueAt(i,0).toString().trim());
			}
			// The list is cleared on every branch, so it only ever holds the states collected
			// during this call.
			if(!itsCheckBoxStateList.contains("true"))
			{
				if(itsCheckBoxStateList.size()==1)
				{
					itsSelectAllButton.setEnabled(true);
					itsDeselectAllButton.setEnabled(false);
					itsCheckBoxStateList.clear();
				}
				else
				{
					itsDeselectAllButton.setEnabled(false);
					itsCheckBoxStateList.clear();
				}
			}//If All The Checkboxes Were Checked
			else if(!itsCheckBoxStateList.contains("false"))
			{
				if(itsCheckBoxStateList.size()==1)
				{
					itsSelectAllButton.setEnabled(false);
					itsDeselectAllButton.setEnabled(true);
					itsCheckBoxStateList.clear();
				}
				else
				{
					itsSelectAllButton.setEnabled(false);
					itsCheckBoxStateList.clear();
				}
			}
			else 
			{
				itsSelectAllButton.setEnabled(true);
				itsDeselectAllButton.setEnabled(true);
				itsCheckBoxStateList.clear();
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Inner Class To Synchronize the RowHeaderTable Along With The Main Table
	 */
	private class RowHeaderAndMainTableSynchronizerChangeListener implements ChangeListener
	{
			public void stateChanged(ChangeEvent theEvent)
			{
				// The source is the row header viewport, whose parent is the scroll pane that
				// holds the main table.
				JViewport aViewport=(JViewport)theEvent.getSource();
				JScrollPane aScrollPane=(JScrollPane)aViewport.getParent();
				aScrollPane.getVerticalScrollBar().setValue(aViewport.getViewPosition().y);
			}
	}
	/**
	 * Returns The ROI List 
	 * @return All Rois
	 */
	public ArrayList getROIList()
	{
		return itsROIList;
	}
	
	/**
	 * Returns The Selected ROI List
	 *@return All The Selected Roi's 
	 */
	public ArrayList getSelectedROIList()
	{
		// This list stays empty unless OK was pressed with at least two rows checked.
		return itsSelectedROIList;
	}
}//class Ends Here
