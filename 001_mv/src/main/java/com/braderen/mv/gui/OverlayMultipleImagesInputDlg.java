/*
 * Lets the user pick a reference image and up to nine further images for a multiple-image overlay,
 * each with its own color gradient, and returns the chosen frames' detail records to the caller.
 * Candidates are gathered once from all children of the selected tree node's parent into
 * itsSelectedImageList, and the table reads and writes its cells directly in itsRowVector through
 * ImageTableModel. Cell editors record the active row in itsSelectedRow, which the gradient
 * button's action later reads. Checkbox edits keep itsToBeRemovedImgList as a sorted list of row
 * indices for the Remove button. On OK the rows are checked for repeated images, gradients and M/Z
 * settings, and only if all checks pass are the matching MVNodeDetailInfo objects reset and stored
 * for getImageNodeDetailInfo.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.ImageCoregisterInfo;
import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.help.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Each table row is a Vector of five cells indexed by the TBL_*_COLUMN_INDEX constants. Row 0 is
 * the reference image; its checkbox cell is never editable, so it is never removed.
 */
public class OverlayMultipleImagesInputDlg extends PAbstractDlg
{
	private TopFrame					itsTopFrame;

	JPanel								itsFrameTypePanel;

	JPanel								itsButtonPanel;

	public String						itsHelpFileName						= "";

	/**
	 * Every image offered in the combo boxes, in tree order, with optical frames left out. A new
	 * row n defaults to entry n, so the size of this list also caps how many rows can be added.
	 */
	ArrayList							itsSelectedImageList				= new ArrayList();

	AutoComboBox						itsImageComboBox;

	/**
	 * The result returned by getImageNodeDetailInfo: one entry per table row in row order, so
	 * index 0 is the reference image. It is null until OK is first pressed.
	 */
	MVNodeDetailInfo[]					itsSelectedImageNodeDetailInfo		= null;

	JTable								itsImageSelectionTable;

	/**
	 * Backing data for the table, one Vector of five cells per row. ImageTableModel reads this
	 * field directly, so changes made here appear only after a table event is fired.
	 */
	private Vector						itsRowVector;

	private Vector						itsColumnVector;

	ImageTableModel						itsImgSelectionTableModel;

	JButton								itsGradientButton;

	JButton								itsRemoveImgBtn;

	JButton								itsAddNewImageBtn;

	/**
	 * Row of the cell whose editor was last activated, set by the combo and gradient-button
	 * editors. openImageColorGradientDlg reads and writes the gradient code of this row.
	 */
	private int							itsSelectedRow						= 0;

	private int							itsSelectedColumn;

	/**
	 * Ascending row indices of the rows whose checkbox is ticked. The Remove handler's index
	 * arithmetic depends on this ascending order.
	 */
	List								itsToBeRemovedImgList				= new ArrayList();

	/**
	 * One Action is shared by the gradient button renderer and editor, so both show the same icon,
	 * and a click on the editing button opens the gradient dialog.
	 */
	Action								itsColorGradientAction				= null;

	protected ClassLoader				itsImageLoader						= getClass().getClassLoader();

	private static final int			TBL_CHECKBOX_COLUMN_INDEX			= 0;

	private static final int			TBL_IMAGENAME_COLUMN_INDEX			= 1;

	private static final int			TBL_COMBOBOX_COLUMN_INDEX			= 2;

	private static final int			TBL_GRADIENTBUTTON_COLUMN_INDEX		= 3;

	private static final int			TBL_GRADIENTLABEL_COLUMN_INDEX		= 4;

	/**
	 * Includes the reference row, so at most nine source images can be listed.
	 */
	private static final int			MAX_ROW_ALLOWED						= 10;

	/**
	 * Constructor of OverlayMultipleImagesInputDlg
	 * 
	 * @param theTopFrame topframe of the application
	 * @param theTitle title of the dialog to be displayed
	 */
	public OverlayMultipleImagesInputDlg( TopFrame theTopFrame , String theTitle )
	{
		super( theTopFrame , theTitle );
		itsTopFrame = theTopFrame;
		itsHelpFileName = "Multiple_Image_Overlay";
		// initializeComponents must run first, because setLayout adds the panels it creates and
		// pack needs both panels in place.
		initializeComponents();
		setLayout();
		pack();
	}

	/**
	 * This method initialise the contents of the dialog like the buttons,panes etc
	 */
	public void initializeComponents()
	{
		super.initializeComponents();
		Icon aIcon = null;
		aIcon = new ImageIcon( itsImageLoader.getResource( "images/color.gif" ) ); // $NON-NLS-1$
		itsColorGradientAction = new AbstractAction( "" , aIcon ) //$NON-NLS-1$
		{
			public void actionPerformed( ActionEvent theEvent )
			{
				openImageColorGradientDlg();
			}
		};

		// Seeds row 1 as ticked to match the Boolean true placed in the second row below. Without
		// it, Remove would not see that row until its checkbox was toggled.
		itsToBeRemovedImgList.add( Integer.valueOf( 1 ) );

		itsFrameTypePanel = new JPanel();
		itsFrameTypePanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 5 , 5 , 5 , 5 ) , BorderFactory.createTitledBorder( MenuBundle.getValue( "FRAME_TYPE" ) ) ) ); //$NON-NLS-1$
		itsFrameTypePanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );

		String aDataFileName = null;
		String aSessionName = null;
		DefaultMutableTreeNode aSession = null;
		MVNodeInfo aSessionInfo = null;
		Map aMVNodeDetailInfoMap = null;
		// Assumes a tree node is selected and has a parent. All of that parent's children,
		// including the selected node, are the sessions scanned.
		DefaultMutableTreeNode aSelectedTreeNode = ( DefaultMutableTreeNode ) itsTopFrame
				.getProjectGUIPanel().getProjectTreePanel().getProjectTree()
				.getLastSelectedPathComponent();
		DefaultMutableTreeNode aParentNode = ( DefaultMutableTreeNode ) aSelectedTreeNode
				.getParent();

		int aSessionCount = aParentNode.getChildCount();
		for( int i = 0; i < aSessionCount; i++ )
		{
			aSession = ( DefaultMutableTreeNode ) aParentNode.getChildAt( i );
			aSessionInfo = ( MVNodeInfo ) aSession.getUserObject();
			// sessions of type 3 are skipped
			if( aSessionInfo.getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE )
			{
				aSessionName = aSessionInfo.getName();
				// The data file name comes from the first accepted session and is reused for the
				// images of every later session.
				if( aDataFileName == null )
				{
					aDataFileName = aSessionInfo.getDataFileHeaderInfo().getDataFileName();
				}
				aMVNodeDetailInfoMap = DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(
						aSessionInfo.getNodeID() );

				// FrameCount is a 1-based display number per session that follows the map's key
				// order, while the real frame key goes to setActualFrameNo. It still advances for
				// skipped optical frames, so if the second key is optical, the image after it is
				// shown as frame 3.
				int FrameCount = 1;
				Set keys = aMVNodeDetailInfoMap.keySet();
				int aImageType = 0;
				String aImageTypeString = "";//$NON-NLS-1$
				for( Iterator j = keys.iterator(); j.hasNext(); )
				{
					Integer key = ( Integer ) j.next();
					ImageCoregisterInfo aImageInfo = new ImageCoregisterInfo( aSessionName ,
							FrameCount , aDataFileName );
					aImageInfo.setNodeInfo( aSessionInfo );
					aImageInfo.setMVNodeDetailInfoMap( ( Map ) Utility
							.createCopyOfObject( aMVNodeDetailInfoMap ) );
					aImageInfo.setNode( aSession );
					aImageInfo.setActualFrameNo( key );
					aImageType = ( ( MVNodeDetailInfo ) aMVNodeDetailInfoMap
							.get( key ) ).getFrameViewImageType();
					if( aImageType == MVNodeDetailInfo.RECONSTITUTEDIMAGE )
					{
						aImageTypeString = MenuBundle.getValue( "RECONSTITUTE_IMAGE_TYPE" ); //$NON-NLS-1$
					}
					else if( aImageType == MVNodeDetailInfo.EIIMAGE )
					{
						aImageTypeString = MenuBundle.getValue( "EII_IMAGE_TYPE" ); //$NON-NLS-1$
					}
					aImageInfo.setImageType( aImageTypeString );
					FrameCount++;
					// images of type 1 are not offered for selection
					if( aImageType != MVNodeDetailInfo.OPTICALIMAGE )
					{
						itsSelectedImageList.add( aImageInfo );
					}
				}
			}
		}
		// The column order added here must match the TBL_*_COLUMN_INDEX constants, because
		// renderers and editors are attached by those indices.
		itsRowVector = new Vector();
		itsColumnVector = new Vector();
		// Columns are added to the column vector

		itsColumnVector.add( MenuBundle.getValue( "TBL_COLUMNNAME_SELECT" ) );
		itsColumnVector.add( MenuBundle.getValue( "TBL_COLUMNNAME_IMAGETYPE" ) );
		itsColumnVector.add( MenuBundle.getValue( "TBL_COLUMNNAME_COMBOBOX" ) );
		itsColumnVector.add( MenuBundle.getValue( "TBL_COLUMNNAME_COLOR_GBTN" ) );
		itsColumnVector.add( MenuBundle.getValue( "TBL_COLUMNNAME_COLOR_GBALEL" ) );

		// first row to be added
		Vector aFirstRow = new Vector();
		aFirstRow.add( "" ); // empty to skip the space under checkbox
		aFirstRow.add( MenuBundle.getValue( "REFERENCE_IMAGE" ) );
		// The two starting rows need at least two candidates; with fewer, get(1) throws
		// IndexOutOfBoundsException before the dialog is shown.
		aFirstRow.add( itsSelectedImageList.get( 0 ) );
		aFirstRow.add( "" ); // empty to skip the space under gradient button
		aFirstRow.add( Integer.valueOf( 0 ) ); // color gradient code
		itsRowVector.add( aFirstRow );

		// second row to be added
		Vector aSecondRow = new Vector();
		aSecondRow.add( Boolean.valueOf( true ) ); // CheckBox to select and deselect image
		// Appends the digit 1 to the bundle text. The Remove handler later rebuilds these labels
		// as the same text plus the row index.
		aSecondRow.add( MenuBundle.getValue( "SOURCE_IMAGES" ) + 1 );
		aSecondRow.add( itsSelectedImageList.get( 1 ) );
		aSecondRow.add( "" ); // empty to skip the space under gradient button
		aSecondRow.add( Integer.valueOf( 1 ) ); // color gradient code
		itsRowVector.add( aSecondRow );
		// The model ignores both Vectors passed here and reads the fields instead.
		itsImgSelectionTableModel = new ImageTableModel( itsRowVector , itsColumnVector );
		itsImageSelectionTable = new JTable( itsImgSelectionTableModel );
		// Must come after the JTable is created, because setColsEditorAndRendrer configures the
		// columns of itsImageSelectionTable.
		setColsEditorAndRendrer( itsImageSelectionTable );
		itsFrameTypePanel.add( itsImageSelectionTable );

		// - Button Panel	
		itsButtonPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		itsRemoveImgBtn = new JButton( MenuBundle.getValue( "REMOVE_IMG_BTN" ) );
		itsRemoveImgBtn.addActionListener( itsBtnListener );
		itsButtonPanel.add( itsRemoveImgBtn );
		itsAddNewImageBtn = new JButton( MenuBundle.getValue( "ADD_NEW_IMG_BTN" ) );
		itsAddNewImageBtn.addActionListener( itsBtnListener );
		itsButtonPanel.add( itsAddNewImageBtn );
		// OK, Cancel and Help come from PAbstractDlg. Of these, only OK and Help are handled in
		// actions here.
		itsButtonPanel.add( itsOkBtn );
		itsButtonPanel.add( itsCancelBtn );
		itsButtonPanel.add( itsHelpBtn );

	}

	/**
	 * Re-applies the header, row sizing and every column's renderer and editor. It is called again
	 * after each fireTableStructureChanged, because that event makes the JTable rebuild its
	 * columns from the model and drop these settings. Columns are looked up on
	 * itsImageSelectionTable rather than theTable, so the argument must be that same table.
	 */
	public void setColsEditorAndRendrer( JTable theTable )
	{
		theTable.setTableHeader( null ); // to hide column headers
		theTable.setRowHeight( 30 );
		theTable.setIntercellSpacing( new Dimension( 10 , 10 ) );
		theTable.setColumnSelectionAllowed( true );

		// Column 0 holds an empty String in row 0 and Booleans below it, so renderers are
		// registered for both classes. getColumnClass reports String for this column because it
		// looks only at row 0.
		MultiRenderer aMultiRenderer = new MultiRenderer();
		aMultiRenderer.registerRenderer( Boolean.class , theTable
				.getDefaultRenderer( Boolean.class ) );
		aMultiRenderer.registerRenderer( String.class , theTable.getDefaultRenderer( String.class ) );

		TableColumn aCheckBoxColumn = itsImageSelectionTable.getColumnModel().getColumn(
				TBL_CHECKBOX_COLUMN_INDEX );
		aCheckBoxColumn.setCellRenderer( aMultiRenderer );
		JCheckBox aCheckBox = new JCheckBox();
		aCheckBox.setHorizontalAlignment( SwingConstants.CENTER );
		aCheckBoxColumn.setCellEditor( new DefaultCellEditor( aCheckBox ) );  
		aCheckBoxColumn.setPreferredWidth( 30 );

		TableColumn aImgNameColumn = itsImageSelectionTable.getColumnModel().getColumn(
				TBL_IMAGENAME_COLUMN_INDEX );
		aImgNameColumn.setPreferredWidth( 110 );

		TableColumn aComboboxColumn = itsImageSelectionTable.getColumnModel().getColumn(
				TBL_COMBOBOX_COLUMN_INDEX );
		// Each call builds a fresh combo over the same candidate list and replaces
		// itsImageComboBox.
		itsImageComboBox = new AutoComboBox( itsSelectedImageList );
		itsImageComboBox.setPreferredSize( new Dimension( 170 , 20 ) );
		itsImageComboBox.setName( MenuBundle.getValue( "IMAGE_COMBOBOX" ) );
		aComboboxColumn.setPreferredWidth( itsImageComboBox.getPreferredSize().width );
		aComboboxColumn.setCellEditor( new ComboBoxCellEditor( itsImageComboBox ) );
		// Drawing uses its own AutoComboBox, which is set to each cell's value as the cell is
		// painted, separate from the combo used for editing.
		ComboBoxRenderer aComboboxRenderer = new ComboBoxRenderer( itsSelectedImageList );
		aComboboxColumn.setCellRenderer( aComboboxRenderer );

		TableColumn aGrdButtonColumn = itsImageSelectionTable.getColumnModel().getColumn(
				TBL_GRADIENTBUTTON_COLUMN_INDEX );
		// The editor button carries the same Action as the renderer, so clicking a cell in this
		// column runs openImageColorGradientDlg after the editor has stored the row.
		GradientButtonEditor aGrdButtonEditor = new GradientButtonEditor( itsColorGradientAction );
		aGrdButtonColumn.setPreferredWidth( 30 );
		aGrdButtonColumn.setCellEditor( aGrdButtonEditor );
		aGrdButtonColumn.setCellRenderer( new GradientButtonRenderer( itsColorGradientAction ) );

		TableColumn aGrdLabelColumn = itsImageSelectionTable.getColumnModel().getColumn(
				TBL_GRADIENTLABEL_COLUMN_INDEX );
		aGrdLabelColumn.setPreferredWidth( 70 );
		// Column 4 holds the gradient code. It has no editor and changes only through
		// openImageColorGradientDlg.
		aGrdLabelColumn.setCellRenderer( new GradientLabelRenderer() );
	}

	/**
	 * A plain combo editor that also records the row being edited in itsSelectedRow before
	 * delegating to the default behavior.
	 */
	class ComboBoxCellEditor extends DefaultCellEditor
	{

		ComboBoxCellEditor( JComboBox theComboBox )
		{
			super( theComboBox );
		}

		public Component getTableCellEditorComponent( JTable theTable , Object theValue ,
				boolean isSelected , int theRow , int theColumn )
		{
			itsSelectedRow = theRow;

			return super.getTableCellEditorComponent( theTable , theValue , isSelected , theRow ,
					theColumn );
		}
	}

	/**
	 * Draws a combo cell by selecting the cell's value in one shared component and applying either
	 * the table's selection colors or its normal colors.
	 */
	class ComboBoxRenderer extends AutoComboBox implements TableCellRenderer
	{

		public ComboBoxRenderer( ArrayList theItems )
		{
			super( theItems );
		}

		public Component getTableCellRendererComponent( JTable theTable , Object theValue ,
				boolean isSelected , boolean theHasFocus , int theRrow , int theColumn )
		{
			if( isSelected )
			{
				setForeground( theTable.getSelectionForeground() );
				super.setBackground( theTable.getSelectionBackground() );
			}
			else
			{
				setForeground( theTable.getForeground() );
				setBackground( theTable.getBackground() );
			}
			// Select the current value
			setSelectedItem( theValue );
			return this;
		}
	}

	/**
	 * A button that acts as its own cell editor. getTableCellEditorComponent stores the row and
	 * column before the click reaches the button, and the Action then reads itsSelectedRow.
	 * getCellEditorValue returns an empty String, the same value the column already holds.
	 */
	class GradientButtonEditor extends JButton implements TableCellEditor
	{

		public GradientButtonEditor( Action theAction )
		{
			super( theAction );
			super.setText( "" ); // don't show Action name
			super.setPreferredSize( new Dimension( 24 , 24 ) );
		}

		public Component getTableCellEditorComponent( JTable theTable , Object theValue ,
				boolean theIsSelected , int theRow , int theCol )
		{
			itsSelectedRow = theRow;
			itsSelectedColumn = theCol;
			return this;
		}

		public void addCellEditorListener( CellEditorListener theArg )
		{
		}

		public void cancelCellEditing()
		{
		}

		public Object getCellEditorValue()
		{
			return "";
		}

		public boolean isCellEditable( EventObject theArg )
		{
			return true;
		}

		public void removeCellEditorListener( CellEditorListener theArg )
		{
		}

		public boolean shouldSelectCell( EventObject theArg )
		{
			return true;
		}

		public boolean stopCellEditing()
		{
			return true;
		}
	}

	/**
	 * Returns the same button for every row and ignores the cell value.
	 */
	class GradientButtonRenderer extends JButton implements TableCellRenderer
	{

		GradientButtonRenderer( Action theAction )
		{
			super( theAction );
			super.setText( "" ); // don't show Action name
			super.setPreferredSize( new Dimension( 24 , 24 ) );
		}

		public Component getTableCellRendererComponent( JTable theTable , Object theValue ,
				boolean theIsSelected , boolean theHasFocus , int theRow , int theCol )
		{
			return this;
		}
	}

	/**
	 * Turns the gradient code in column 4 into a 256-step color bar. On each paint it reads the
	 * lookup-table file that COLORCODEFILENAMES names for that code.
	 */
	class GradientLabelRenderer implements TableCellRenderer
	{

		public Component getTableCellRendererComponent( JTable theTable , Object theValue ,
				boolean theIsSelected , boolean theHasFocus , int theRow , int theColumn )
		{
			// The value may be an Integer or its text, so it is read via toString. A code outside
			// the range of COLORCODEFILENAMES throws ArrayIndexOutOfBoundsException.
			int aColorCode = Integer.parseInt( theValue.toString() );

			// These are evenly spaced stops from 0 to 1: index 0 gives 0.0, index 128 gives about
			// 0.502, and index 255 gives 1.0.
			float[] aFractions = new float[256];
			for( int aIndex = 0; aIndex < aFractions.length; aIndex++ )
			{
				aFractions[aIndex] = aIndex / 255f;
			}
			Color[] aColorArr = ( Color[] ) null;
			String aFileName = ""; //$NON-NLS-1$
			// The path is user.dir, then the data files folder, then the LUT folder, then the file
			// for this code, joined with the platform file separator.
			aFileName = System.getProperty( "user.dir" ) //$NON-NLS-1$
					+ System.getProperty( "file.separator" ) //$NON-NLS-1$
					+ FileBundle.getValue( "DATA_FILES_FOLDER" ) + System.getProperty( "file.separator" ) //$NON-NLS-1$ //$NON-NLS-2$
					+ MVFileBundle.getValue( "LUT_FILES_FOLDER" ) //$NON-NLS-1$
					+ System.getProperty( "file.separator" ) //$NON-NLS-1$
					+ IAppParameters.COLORCODEFILENAMES[aColorCode];
			aColorArr = ParserColorLUT.parserColor( aFileName );
			return new GradientLabel( "" , aFractions , aColorArr );  //$NON-NLS-1$
		}
	}

	/**
	 * A table model whose data lives in the dialog's itsRowVector and itsColumnVector instead of
	 * DefaultTableModel's own storage. Every override reads those fields.
	 */
	class ImageTableModel extends DefaultTableModel
	{
		/**
		 * The arguments are not stored, and the implicit super() leaves the inherited storage
		 * empty.
		 */
		public ImageTableModel( Vector theRowVector , Vector theColumnVector )
		{
		}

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

		public String getColumnName( int theColumn )
		{
			return itsColumnVector.get( theColumn ).toString();
		}

		public Object getValueAt( int theRow , int theColumn )
		{
			Vector aRow = ( Vector ) itsRowVector.get( theRow );
			return aRow.get( theColumn );
		}

		public Class getColumnClass( int theColumn )
		{
			// Uses the cell in row 0, so it relies on row 0 always existing, which holds because
			// that row can never be removed. This gives String for column 0 and Integer for column
			// 4.
			return getValueAt( 0 , theColumn ).getClass();
		}

		/*
		 * This method sets checkbox as editable if the row is not first,
		 * and the combo box and gradient button columns as editable.
		 */
		public boolean isCellEditable( int theRow , int theColumn )
		{
			// Because row 0's checkbox is locked, the reference row can never enter
			// itsToBeRemovedImgList.
			if( ( ( theColumn == TBL_CHECKBOX_COLUMN_INDEX ) && ( theRow > 0 ) ) || ( theColumn == TBL_COMBOBOX_COLUMN_INDEX ) || // Image Combo Box
					( theColumn == TBL_GRADIENTBUTTON_COLUMN_INDEX ) ) // Gradient Button
			{
				return true;
			}
			return false;
		}

		public void setValueAt( Object theValue , int theRow , int theColumn )
		{
			// Any column can be written here, and the text check below runs on every write. Only
			// values whose text is exactly true or false change itsToBeRemovedImgList.
			Vector aRow = ( Vector ) itsRowVector.get( theRow );
			aRow.set( theColumn , theValue );

			// Add and Remove Row Index in the List 

			String aFirstColumnValue = theValue.toString();
			if( aFirstColumnValue.equals( "true" ) )
			{
				// The contains check stops a row from being listed twice when the same value is
				// set again.
				if( !itsToBeRemovedImgList.contains( Integer.valueOf( theRow ) ) )
				{
					itsToBeRemovedImgList.add( Integer.valueOf( theRow ) );
				}
			}
			else
			{
				if( aFirstColumnValue.equals( "false" ) )
				{
					// theRow is autoboxed to Integer for contains and indexOf. The int returned by
					// indexOf then removes the entry by position.
					if( itsToBeRemovedImgList.contains( theRow ) )
					{
						int toBeRemoved = itsToBeRemovedImgList.indexOf( theRow );
						itsToBeRemovedImgList.remove( toBeRemoved );
					}
				}
			}
			// Keeps the indices ascending, which the Remove handler's offset arithmetic requires.
			Collections.sort( itsToBeRemovedImgList );
			// Every write fires a full data change, so callers do not need to fire one themselves.
			fireTableDataChanged();
		}
	}

	/**
	 * This method open the image color gradiant dlg
	 */
	public void openImageColorGradientDlg()
	{
		// Uses the row last recorded by an editor; the gradient button editor sets it when its
		// cell is clicked.
		int aCurrentColorGradientCode = Integer.parseInt( itsImgSelectionTableModel.getValueAt( 
				itsSelectedRow, TBL_GRADIENTLABEL_COLUMN_INDEX ).toString() );

		ImageColorGradientDlg aImageColorGradientDlg = new ImageColorGradientDlg( itsTopFrame ,
				MenuBundle.getValue( "IMG_COLOR_GRADIENT_DLG_TITLE" ) , aCurrentColorGradientCode );
		
		// A return of 0 is treated as acceptance, the same value this dialog stores in itsOption
		// on OK.
		if( aImageColorGradientDlg.showDlg() == 0 )
		{
			int aSelectedColorGradientCode = aImageColorGradientDlg.getSelectedColorGradientCode();
			if( aCurrentColorGradientCode != aSelectedColorGradientCode )
			{
				// The int is boxed to Integer. Its text is neither true nor false, so the removal
				// list is untouched, and the change event repaints the gradient label.
				itsImgSelectionTableModel.setValueAt( aSelectedColorGradientCode , itsSelectedRow ,
						TBL_GRADIENTLABEL_COLUMN_INDEX );
			}
		}
	}

	/**
	 * This method handles the events occured in this dialog
	 * @param theArg Event type
	 */
	protected void actions( ActionEvent theArg )
	{
		// Each branch compares the event source with one button; an event from any other source
		// does nothing here.
		if( itsAddNewImageBtn == theArg.getSource() )
		{
			// Add a row  
			int aRowCount = itsImageSelectionTable.getRowCount();
			// New row n takes candidate n as its default image, so rows stop at the smaller of the
			// candidate count and MAX_ROW_ALLOWED. For example, with 4 candidates and 2 rows, Add
			// works twice and then disables itself.
			if( ( aRowCount < itsSelectedImageList.size() ) && ( aRowCount < MAX_ROW_ALLOWED ) )
			{
				Vector aNewRow = new Vector();
				aNewRow.add( Boolean.valueOf( false ) ); // CheckBox to select And deselect image
				// The label uses the row index, for example Image 2 for the third row. It is
				// renamed to the bundle text plus the index after the next Remove.
				aNewRow.add( new StringBuilder( "Image " ).append( aRowCount ).toString() );
				aNewRow.add( itsSelectedImageList.get( aRowCount ) );
				aNewRow.add( "" ); // Gradient Button
				aNewRow.add( Integer.valueOf( aRowCount ) ); // color gradient code
				itsRowVector.add( aNewRow );
				itsImgSelectionTableModel.fireTableDataChanged();
				// The structure change makes the table rebuild its columns, so
				// setColsEditorAndRendrer must be called again right after it.
				itsImgSelectionTableModel.fireTableStructureChanged();
				setColsEditorAndRendrer( itsImageSelectionTable );
				pack();

				//If maximum allowed rows or all fetched images are now selected
				//then disable the Add Btn 
				if( ( itsImgSelectionTableModel.getRowCount() >= itsSelectedImageList.size() )
						|| ( itsImgSelectionTableModel.getRowCount() >= MAX_ROW_ALLOWED ) )
				{
					itsAddNewImageBtn.setEnabled( false );
				}
			}

		}
		else if( itsRemoveImgBtn == theArg.getSource() )
		{
			int aImgToBeRemovedIndex = 0;
			int aCounter = 0;

			//Display warning if no images are select
			if( itsToBeRemovedImgList.size() == 0 )
			{
				String aMSGString = MSGBundle.getValue( "SELECT_ATLEAST_ONE_IMAGE_TO_REMOVE" );
				JOptionPane.showMessageDialog( this , aMSGString , //$NON-NLS-1$
						PApplication.APP_TITLE ,
						JOptionPane.ERROR_MESSAGE );
				return;
			}

			//Check that atleast one image is maintained in Table
			int aTotalRowCount = itsImgSelectionTableModel.getRowCount() - itsToBeRemovedImgList.size();
			// aTotalRowCount is the number of rows left after removal. Row 0 cannot be ticked, so
			// at least one row always remains, and a result of 1 would leave only the reference
			// image. For example, 3 rows with rows 1 and 2 ticked gives 1 and is refused.
			if( aTotalRowCount == 1 )
			{
				String aMSGString = MSGBundle
						.getValue( "ONE_SOURCEIMAGE_SHOULD_BE_THERE_REMOVE" );
				JOptionPane.showMessageDialog( this , aMSGString , //$NON-NLS-1$
						PApplication.APP_TITLE ,
						JOptionPane.ERROR_MESSAGE );
				return;
			}

			// Remove a row
			for( int i = 0; i < itsToBeRemovedImgList.size(); i++ )
			{
				// The indices are ascending, and each earlier removal shifts later rows up by one,
				// so each later index is reduced by aCounter, the number of rows already taken
				// out. For example, ticked rows 2 and 4 remove index 2, then 4 - 1 = 3, which is
				// the old row 4.
				if( i == 0 )
				{
					aImgToBeRemovedIndex = Integer.parseInt( itsToBeRemovedImgList.get( i )
							.toString() );
					itsRowVector.remove( aImgToBeRemovedIndex );
				}
				else
				{
					aImgToBeRemovedIndex = Integer.parseInt( itsToBeRemovedImgList.get( i )
							.toString() );
					aImgToBeRemovedIndex = aImgToBeRemovedIndex - aCounter;
					itsRowVector.remove( aImgToBeRemovedIndex );
				}
				aCounter++;
				// The events, column setup and pack run after each single removal, not once at the
				// end.
				itsImgSelectionTableModel.fireTableDataChanged();
				itsImgSelectionTableModel.fireTableStructureChanged();
				// Recall method to render combo box
				setColsEditorAndRendrer( itsImageSelectionTable );
				pack();
			}

			//refresh Col2 Table values
			for( int i = 1; i < itsImgSelectionTableModel.getRowCount(); i++ )
			{
				// Renumbers the source rows 1, 2 and so on in order, while row 0 keeps its
				// reference label. Each call goes through setValueAt, which fires its own change
				// event.
				itsImgSelectionTableModel.setValueAt( MenuBundle.getValue( "SOURCE_IMAGES" ) + i,
						i , TBL_IMAGENAME_COLUMN_INDEX );
			}
			// Every ticked row has just been removed, so the remaining checkboxes are all
			// unticked, and the list is emptied to match.
			itsToBeRemovedImgList.clear();
			// At least one row was removed, so the row count is now below whichever limit disabled
			// Add.
			if( !itsAddNewImageBtn.isEnabled() )
			{
				itsAddNewImageBtn.setEnabled( true );
			}

		}
		else if( itsOkBtn == theArg.getSource() )
		{
			List aImgNameList = new ArrayList();
			List aGradientLabelList = new ArrayList();

			Set aImgNameSet = null;
			Set aGradientLabelSet = null;

			float aCurrentMByZValueOfSelImage=0.0f;
			float aCurrentMByZValueOfNextSelImage=0.0f;
			
			MVNodeDetailInfo aMvNodeDetailInfo = null;
			MVNodeDetailInfo aMvNodeDetailInfoOfNextImage = null;
			// The array is allocated before validation, so a rejected OK still replaces any
			// earlier result with an array of nulls.
			itsSelectedImageNodeDetailInfo = new MVNodeDetailInfo[itsImgSelectionTableModel.getRowCount()];
			//Collect the selected images and color gradients to check for duplicates
			for( int i = 0; i < itsImgSelectionTableModel.getRowCount(); i++ )
			{
				aImgNameList.add( itsImgSelectionTableModel.getValueAt( i , TBL_COMBOBOX_COLUMN_INDEX ) );
				aGradientLabelList.add( itsImgSelectionTableModel.getValueAt( i , TBL_GRADIENTLABEL_COLUMN_INDEX ) );
			}

			// A duplicate shows up as a set smaller than its list. Image cells are compared by the
			// equals and hashCode of ImageCoregisterInfo, and the same candidate picked in two
			// rows is always a duplicate. Gradient codes are Integers, so codes 0, 1, 1 give a set
			// of 2 against a list of 3.
			aImgNameSet = new HashSet( aImgNameList );//Create a Set from Image Name List
			aGradientLabelSet = new HashSet( aGradientLabelList );//Create a Set from Gradient Label Set

			// Compare the List and Set to find out duplicates 
			if( aImgNameList.size() > aImgNameSet.size() )
			{
				JOptionPane.showMessageDialog( this , MSGBundle
						.getValue( "SELECTED_IMAGES_ARE_SAME_ERROR" ) , //$NON-NLS-1$
						PApplication.APP_TITLE , JOptionPane.ERROR_MESSAGE );
				return;
			}
			else if( aGradientLabelList.size() > aGradientLabelSet.size() )
			{
				JOptionPane.showMessageDialog( this , MSGBundle
						.getValue( "COLOR_GRADIENT_OF_SELECTED_IMAGES_ARE_SAME_ERROR" ) ,
						PApplication.APP_TITLE , JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			//Check that M/Z values of two images are not same
			//Check that M/Z range and mode of of two EI images must be different 
			List aListOfEIImages = new ArrayList();
			for( int i = 0; i < itsImgSelectionTableModel.getRowCount(); i++ )
			{
				// Looks up the frame's detail record in the image's map using the image's actual
				// frame key.
				aMvNodeDetailInfo = (MVNodeDetailInfo)((ImageCoregisterInfo) itsImgSelectionTableModel.getValueAt( i , TBL_COMBOBOX_COLUMN_INDEX )).getMVNodeDetailInfoMap().get(((ImageCoregisterInfo) itsImgSelectionTableModel.getValueAt( i , TBL_COMBOBOX_COLUMN_INDEX )).getActualFrameNo());
				// image type 2 is an EI image
				if(aMvNodeDetailInfo.getFrameViewImageType()!=MVNodeDetailInfo.EIIMAGE )
				{
					// A non-EI image is compared with every later row, EI rows included, by exact
					// float equality of the current M/Z. Each later non-EI row repeats this
					// against the rows after it, so every pair whose first member is non-EI is
					// checked once.
					aCurrentMByZValueOfSelImage=aMvNodeDetailInfo.getReConstituteImageInfo().
					getImageDataParameters().getMZCurrentValue();
					for(int j=i+1;j<itsImgSelectionTableModel.getRowCount();j++)
					{
						aMvNodeDetailInfoOfNextImage = (MVNodeDetailInfo)((ImageCoregisterInfo) itsImgSelectionTableModel.getValueAt( j , TBL_COMBOBOX_COLUMN_INDEX )).
						getMVNodeDetailInfoMap().get(((ImageCoregisterInfo) itsImgSelectionTableModel.getValueAt( j , TBL_COMBOBOX_COLUMN_INDEX )).getActualFrameNo());
						aCurrentMByZValueOfNextSelImage = aMvNodeDetailInfoOfNextImage.getReConstituteImageInfo().
						getImageDataParameters().getMZCurrentValue();
						
						if(aCurrentMByZValueOfSelImage==aCurrentMByZValueOfNextSelImage)
						{
							JOptionPane.showMessageDialog( this , MSGBundle
									.getValue( "MBYZ_VALUE_ARE_SAME_OF_SELECTED_IMAGES_ERROR" ) ,
									PApplication.APP_TITLE , JOptionPane.ERROR_MESSAGE );
							return;
						}
					}
				}
				else 
				{
					// An EI image is checked only against earlier EI images. It is refused when
					// its analysis mode, minimum M/Z and maximum M/Z all match one of them; any
					// single difference is enough to pass.
					if(aListOfEIImages.size()!=0)
					{
						for(int aEIImageIndex=0;aEIImageIndex<aListOfEIImages.size();aEIImageIndex++)
						{
							MVNodeDetailInfo aExistingNodeDetailInfo = (MVNodeDetailInfo)aListOfEIImages.get(aEIImageIndex);
							if((aMvNodeDetailInfo.getEIIAnalysisMode()==aExistingNodeDetailInfo.getEIIAnalysisMode())&&
							(aMvNodeDetailInfo.getMinEIIMzValue()==aExistingNodeDetailInfo.getMinEIIMzValue())&&
							(aMvNodeDetailInfo.getMaxEIIMzValue()==aExistingNodeDetailInfo.getMaxEIIMzValue()))
							{
								JOptionPane.showMessageDialog( this , MSGBundle
										.getValue( "SAME_M/Z_RANGE_AND_MODE_FOR_TWO_IMAGES_ERROR" ) ,
										PApplication.APP_TITLE , JOptionPane.ERROR_MESSAGE );
								return;	
							}
						}
					}
					// The image is added after the check, so each EI image is compared only with
					// EI images from earlier rows.
					aListOfEIImages.add(aMvNodeDetailInfo);
				}
			}
			for( int i = 0; i < itsImgSelectionTableModel.getRowCount(); i++ )
			{
				ImageCoregisterInfo aImageCoregisterInfo = (ImageCoregisterInfo) itsImgSelectionTableModel
						.getValueAt( i , TBL_COMBOBOX_COLUMN_INDEX );
				// These are the records held in each ImageCoregisterInfo's map, so the changes
				// below are made on those objects and reach the caller through this array.
				itsSelectedImageNodeDetailInfo[i] = ( MVNodeDetailInfo ) aImageCoregisterInfo
						.getMVNodeDetailInfoMap().get( aImageCoregisterInfo.getActualFrameNo() );

				ImageDataParameters aImageDataParameters = itsSelectedImageNodeDetailInfo[i]
						.getReConstituteImageInfo().getImageDataParameters();
				// Writes the row's gradient code and turns inversion off, so the overlay uses the
				// gradient exactly as chosen in the table.
				aImageDataParameters.setColorGradientCode( Integer.parseInt( itsImgSelectionTableModel
						.getValueAt( i , TBL_GRADIENTLABEL_COLUMN_INDEX ).toString() ) );
				aImageDataParameters.setInvertColorGradient( false );

				ImageEditingParameters aImageEditingParameters = new ImageEditingParameters();
				// The name uses the 1-based display frame number, not the actual frame key; for
				// example, the session name followed by Frame 3.
				aImageEditingParameters.setImageName( aImageCoregisterInfo.getSessionName() + "," + //$NON-NLS-1$
						"Frame" + " " + aImageCoregisterInfo.getFrameNo() ); //$NON-NLS-1$ //$NON-NLS-2$

				// Remove existing ROI in frame, multi2d and multi optical view
				itsSelectedImageNodeDetailInfo[i].setFrameViewROIList( new ArrayList() );
				itsSelectedImageNodeDetailInfo[i].setMultiView2DImageROIList( new ArrayList() );
				itsSelectedImageNodeDetailInfo[i].setMultiViewOpticalImageROIList( new ArrayList() );
				
				/*
				 * Clear any previous overlay data
				 */
				itsSelectedImageNodeDetailInfo[i].setOverlayReConstituteImageInfo( null );
				itsSelectedImageNodeDetailInfo[i].setOverlayImagePath( null );
				itsSelectedImageNodeDetailInfo[i].setOverlayImageEditingParameters( null );
				itsSelectedImageNodeDetailInfo[i].setOverlayImageType( -1 );
				/*
				 * Remove normalization done, if any    
				 */
				if( itsSelectedImageNodeDetailInfo[i].getReConstituteImageInfo()
						.getNormalizedRelativeIntensityList().size() != 0 )
				{
					// Only when some normalized intensities exist is the list emptied and the
					// normalization type reset.
					itsSelectedImageNodeDetailInfo[i].getReConstituteImageInfo()
							.setNormalizedRelativeIntensityList( new ArrayList() );
					itsSelectedImageNodeDetailInfo[i].setNormalizedImageType( MVNodeDetailInfo.NORMALIZED_IMAGE_NON );
				}

				// Sets back the same parameters object that was read from this
				// ReConstituteImageInfo above.
				itsSelectedImageNodeDetailInfo[i].getReConstituteImageInfo().setImageDataParameters(
						aImageDataParameters );
				itsSelectedImageNodeDetailInfo[i].setFrameViewImageEditingParameters( 
						aImageEditingParameters );
			}
			// itsOption 0 marks acceptance before the dialog is disposed, and the caller then
			// reads getImageNodeDetailInfo.
			itsOption = 0;
			this.dispose();
		}
		else if( itsHelpBtn == theArg.getSource() ) // User clicked on Help button
		{
			try
			{
				// The help page is the help file name plus .htm. Any failure to open it is
				// printed, and the dialog stays open.
				HelpDialog aHelpDialog = new HelpDialog( itsTopFrame , itsHelpFileName + ".htm" ); //$NON-NLS-1$
				aHelpDialog.showHelp();
			}
			catch( Exception theExcep )
			{
				theExcep.printStackTrace();
			}
		}
	}

	/**
	 * This method sets the layout for this dialog
	 */
	protected void setLayout()
	{
		// Places the table panel at the top and the buttons at the bottom. Both panels must
		// already exist, so this runs after initializeComponents.
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( itsFrameTypePanel , BorderLayout.NORTH );
		getContentPane().add( itsButtonPanel , BorderLayout.SOUTH );
	}

	/**
	 * This method gets the selected image nodeInfo's
	 * @return MVNodeDetailInfo[]
	 */
	public MVNodeDetailInfo[] getImageNodeDetailInfo()
	{
		// Returns the field itself, not a copy. It is null before any OK, all nulls after a
		// rejected OK, and otherwise one reset record per row, with index 0 the reference image.
		return itsSelectedImageNodeDetailInfo;
	}

}
