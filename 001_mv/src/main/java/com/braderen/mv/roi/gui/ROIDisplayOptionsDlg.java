/*
 * Lets the user choose how ROIs from the frame's ROI manager are drawn on the optical image. The
 * constructor fetches the manager's shared ROI list, derives the default for the display checkbox,
 * builds the widgets, lays them out and packs, in that order, because each step reads fields the
 * one before it set. The ROI table, radio buttons and color swatches start from the first ROI's
 * settings. On OK, the chosen mode and swatch colors go onto every checked ROI, the display flag
 * goes onto all ROIs and the image panel is repainted; Reset returns the widgets to their opening
 * state. The inner table model reads and writes the dialog's own row and column vectors.
 */
package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.MVTopFrame;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Needs a parent frame that is an MVTopFrame and an ROI list holding at least one entry, because
 * the first ROI supplies the initial display mode and colors.
 */
public class ROIDisplayOptionsDlg extends PAbstractDlg {

    /**
     * One Vector per ROI holding a selection Boolean, a one-based serial Integer and the ROI name;
     * the table model edits these vectors in place.
     */
    private Vector itsRowVector;

    /**
     * Three header texts, one per table column; the model takes its column count from this size.
     */
    private Vector itsColumnVector;

    /**
     * Replaced in the constructor by the ROI manager's own list, so changes made on OK act on the
     * ROIs the rest of the frame uses.
     */
    ArrayList itsROIList = new ArrayList();

    JTable itsROIListTable;

    ROIDisplayTableModel itsROIDisplayTableModel;

    JPanel itsROIListPanel;

    JPanel itsDisplayModesPanel;

    JPanel itsColorPanel;

    JPanel itsDisplayROIListPanel;

    JPanel itsButtonPanel;

    JScrollPane itsScrollPane;

    JLabel itsDisplayROIColorLabel;

    JLabel itsDisplayROILabelColorLabel;

    /**
     * Class loader used to find the color button icon.
     */
    protected ClassLoader itsImageLoader;

    JRadioButton itsTransparentColorRBtn;

    JRadioButton itsSolidColorRBtn;

    JRadioButton itsOutLineRBtn;

    JCheckBox itsDisplayROIListCheckBox;

    JButton itsResetButton;

    /**
     * Colors of the first ROI when the dialog opened; Reset paints the swatches back to these.
     */
    Color itsDisplayROIColor;

    Color itsDisplayROILabelColor;

    /**
     * True only when every ROI was displayed on the image at opening; seeds and resets the display
     * checkbox.
     */
    private boolean itsDefaultDisplayRoiOptionSelected = false;
	/**
	 * Parent for the warning shown when OK finds no ROI checked.
	 */
	TopFrame itsTopFrame;


    /**
     * Intializes the new <code>ROIDisplayOptionsDlg</code> instance.
     * @param theTopFrame parent frame
     * @param theTitle dialog title
     */
    public ROIDisplayOptionsDlg(TopFrame theTopFrame, String theTitle) {

        super(theTopFrame, theTitle);
		itsTopFrame = theTopFrame;
        // The cast requires the parent frame to be an MVTopFrame.
        itsROIList = ((MVTopFrame) itsParentFrame).getROIManager().getRoiList();
        itsImageLoader = getClass().getClassLoader();
        // Must run after the list is fetched and before initializeComponents, which copies the
        // computed flag into the checkbox.
        setDefaultDisplayOption();

        initializeComponents();

        setLayout();

        pack();
    }

    public void initializeComponents() {

        super.initializeComponents();

        itsRowVector = new Vector();
        itsColumnVector = new Vector();

        itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_SELECT"));
        itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_SNO"));
        itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_LISTOFROI"));

        // Only the first row starts checked; the serial is the list index plus one, so the ROI at
        // index 2 gets serial 3, which actions later turns back into the index.
        for (int i = 0; i < itsROIList.size(); i++) {
            Vector aRow = new Vector();
            if (i == 0) {
                aRow.add(Boolean.valueOf(true));
                aRow.add((i + 1));
                aRow.add(((Roi) itsROIList.get(i)).getRoiName());
                itsRowVector.add(aRow);
            }
            else if (i > 0) {
                aRow.add(Boolean.valueOf(false));
                aRow.add((i + 1));
                aRow.add(((Roi) itsROIList.get(i)).getRoiName());
                itsRowVector.add(aRow);
            }
        }

        itsROIListPanel = new JPanel();
        itsROIListPanel.setBorder(BorderFactory.createTitledBorder(MSGBundle.getValue("ROI_LIST_PANEL_TITLE")));

        itsROIDisplayTableModel = new ROIDisplayTableModel(itsRowVector, itsColumnVector);
        itsROIListTable = new JTable(itsROIDisplayTableModel) {
            // Columns 0 and 1 take the dialog content pane's background, while the name column
            // keeps the table's own background; all text is drawn black.
            public Component prepareRenderer(TableCellRenderer renderer, int theRowIndex, int theColumnIndex) {
                Component c = super.prepareRenderer(renderer, theRowIndex, theColumnIndex);
                if (theColumnIndex <= 1) {
                    c.setForeground(Color.black);
                    c.setBackground(getContentPane().getBackground());
                }
                else {
                    c.setForeground(Color.black);
                }

                return c;
            }
        };

        // Fixed 21-pixel rows; the scroll pane height below is computed from this value.
        itsROIListTable.setRowHeight(21);
        itsROIListTable.getColumnModel().getColumn(0).setPreferredWidth(55);
        itsROIListTable.getColumnModel().getColumn(1).setPreferredWidth(45);
        itsROIListTable.getColumnModel().getColumn(2).setPreferredWidth(300);

        // With auto-resize off, the preferred widths of 55, 45 and 300 are kept instead of being
        // stretched to the viewport.
        itsROIListTable.getTableHeader().setReorderingAllowed(false);
        itsROIListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        alignCenter(itsROIListTable, 1);

        itsROIListTable.setPreferredScrollableViewportSize(new Dimension(300, 70));
        // The header is removed, so the column names are used only by the model.
        itsROIListTable.setTableHeader(null);
        itsScrollPane = new JScrollPane(itsROIListTable);

        // Six or more ROIs get a fixed 130-pixel-high pane that scrolls; fewer get exactly their
        // rows plus 2 pixels, e.g. three ROIs give 21 * 3 + 2 = 65.
        if (itsROIList.size() >= 6) {
            itsScrollPane.setPreferredSize(new Dimension(420, 130));
        }
        else {
            itsScrollPane.setPreferredSize(new Dimension(420,
                itsROIListTable.getRowHeight() * itsROIList.size() + 2));
        }

        itsROIListPanel.add(itsScrollPane);

        itsDisplayModesPanel = new JPanel();
        itsDisplayModesPanel.setBorder(BorderFactory.createTitledBorder(MSGBundle.getValue("DISPLAY_MODES_PANEL_TITLE")));
        itsDisplayModesPanel.setLayout(new GridLayout(1, 0));

        itsTransparentColorRBtn = new JRadioButton(MenuBundle.getValue("RBTN_TRANSPARENT_COLOR_LABEL"), true);
		itsDisplayModesPanel.add(itsTransparentColorRBtn);
        itsTransparentColorRBtn.setMnemonic(KeyEvent.VK_T);

        itsSolidColorRBtn = new JRadioButton(MenuBundle.getValue("RBTN_SOLID_COLOR_LABEL"));
		itsSolidColorRBtn.setMnemonic(KeyEvent.VK_S);
        itsDisplayModesPanel.add(itsSolidColorRBtn);

        itsOutLineRBtn = new JRadioButton(MenuBundle.getValue("RBTN_OUTLINE_LABEL"));
		itsOutLineRBtn.setMnemonic(KeyEvent.VK_O);
        itsDisplayModesPanel.add(itsOutLineRBtn);

        // The radio buttons start from the first ROI's mode flags; the button group added after
        // this keeps at most one selected once the user clicks.
        itsTransparentColorRBtn.setSelected(((Roi) itsROIList.get(0)).getTransparentColorMode());
        itsSolidColorRBtn.setSelected(((Roi) itsROIList.get(0)).getSolidColorMode());
        itsOutLineRBtn.setSelected(((Roi) itsROIList.get(0)).getOutlineColorMode());
        ButtonGroup aRadioButtonGroup = new ButtonGroup();
        aRadioButtonGroup.add(itsTransparentColorRBtn);
        aRadioButtonGroup.add(itsSolidColorRBtn);
        aRadioButtonGroup.add(itsOutLineRBtn);

        // The icon is loaded through the class loader, so images/color.gif must be on the
        // classpath; both color buttons share it and are sized to it.
        Icon aIcon = new ImageIcon(itsImageLoader.getResource("images/color.gif"));
        JButton aROIColorBtn = new JButton();
        JButton aROILabelColorBtn = new JButton();
        aROIColorBtn.setDefaultCapable(false);
        aROILabelColorBtn.setDefaultCapable(false);

        // The empty, opaque, disabled labels act only as color swatches; their background is what
        // OK copies onto the ROIs.
        itsDisplayROIColorLabel = new JLabel("");
        itsDisplayROIColorLabel.setOpaque(true);
        itsDisplayROIColorLabel.setEnabled(false);
        itsDisplayROILabelColorLabel = new JLabel("");
        itsDisplayROILabelColorLabel.setOpaque(true);
        itsDisplayROILabelColorLabel.setEnabled(false);

        // 1 selects the ROI color, 2 the ROI label color
        aROIColorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent theEvent) {
                chooseColor(1, (JButton) theEvent.getSource());
            }
        }

        );

        aROILabelColorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent theEvent) {
                chooseColor(2, (JButton) theEvent.getSource());
            }
        }

        );

        aROIColorBtn.setIcon(aIcon);
        aROILabelColorBtn.setIcon(aIcon);

        aROIColorBtn.setPreferredSize(new Dimension(aIcon.getIconWidth(), aIcon.getIconHeight()));
        aROILabelColorBtn.setPreferredSize(new Dimension(aIcon.getIconWidth(), aIcon.getIconHeight()));

        // Swatches are as wide as the icon and half as tall, so a 16 by 16 icon gives 16 by 8.
        itsDisplayROIColorLabel.setPreferredSize(new Dimension(aIcon.getIconWidth(), aIcon.getIconHeight() / 2));
        itsDisplayROILabelColorLabel.setPreferredSize(new Dimension(aIcon.getIconWidth(), aIcon.getIconHeight() / 2));

        // Kept in fields, not just applied to the swatches, so Reset can restore them after the
        // user picks other colors.
        itsDisplayROIColor = ((Roi) itsROIList.get(0)).getRoiColor();
        itsDisplayROILabelColor = ((Roi) itsROIList.get(0)).getRoiLabelColor();

        itsDisplayROIColorLabel.setForeground(itsDisplayROIColor);
        itsDisplayROIColorLabel.setBackground(itsDisplayROIColor);
        itsDisplayROILabelColorLabel.setForeground(itsDisplayROILabelColor);
        itsDisplayROILabelColorLabel.setBackground(itsDisplayROILabelColor);
        itsColorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel aROIColorLbl = new JLabel(MenuBundle.getValue("LABEL_ROI_COLOR"));
		aROIColorLbl.setLabelFor(aROIColorBtn);
        aROIColorLbl.setDisplayedMnemonic(KeyEvent.VK_C);
        itsColorPanel.add(aROIColorLbl);
        itsColorPanel.add(itsDisplayROIColorLabel);
        itsColorPanel.add(aROIColorBtn);
        itsColorPanel.add(new JLabel("       "));        
        JLabel aROILabelColorLbl = new JLabel(MenuBundle.getValue("LABEL_ROI_LABEL_COLOR"));
		aROILabelColorLbl.setLabelFor(aROILabelColorBtn);
        aROILabelColorLbl.setDisplayedMnemonic(KeyEvent.VK_L);
        itsColorPanel.add(aROILabelColorLbl);
        itsColorPanel.add(itsDisplayROILabelColorLabel);
        itsColorPanel.add(aROILabelColorBtn);
        itsColorPanel.setBorder(BorderFactory.createTitledBorder(MSGBundle.getValue("COLOR_PANEL_TITLE")));
        itsDisplayROIListPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        itsDisplayROIListCheckBox = new JCheckBox(MenuBundle.getValue("CHKBOX_DISPLAY_ROI_LIST_LABEL"), true);
		itsDisplayROIListCheckBox.setMnemonic(KeyEvent.VK_D);
	    // The true passed above is overridden here by the flag computed from all ROIs.
	    itsDisplayROIListCheckBox.setSelected(itsDefaultDisplayRoiOptionSelected);
        itsDisplayROIListPanel.add(itsDisplayROIListCheckBox);
        itsButtonPanel = new JPanel();
        itsButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        itsButtonPanel.add(itsOkBtn);
        itsButtonPanel.add(itsCancelBtn);
        // The Reset button is registered with the inherited itsBtnListener; actions picks it out
        // by comparing the event source with this field.
        itsResetButton = new JButton(MenuBundle.getValue("BTN_RESET_LABEL"));
        itsResetButton.addActionListener(itsBtnListener);
        itsButtonPanel.add(itsResetButton);
    }

    /**
     * Serializes the two colors in order, ROI color first and label color second, so a reader must
     * read them back in that order; an IOException is ignored.
     */
    private void writeColor(String theFilePath, Color theDisplayROIColor, Color theDisplayROILabelColor) {

        try {

            ObjectOutput aColorOut = new ObjectOutputStream(new FileOutputStream(theFilePath));

            aColorOut.writeObject(theDisplayROIColor);
            aColorOut.writeObject(theDisplayROILabelColor);
            aColorOut.close();
        }
        catch (IOException e) { }
    }

    /**
     * Shows a color chooser and applies the chosen color to the matching preview label.
     * @param theChoice ROI color (1) or ROI Label color (2)
     * @param theSrcBtn source button
     */
    private void chooseColor(int theChoice, JButton theSrcBtn) {

        // Only a choice other than 1 or 2 leaves this black placeholder, which the second switch
        // then ignores.
        Color aColor = new Color(0, 0, 0);
        // The chooser opens on fixed red or yellow rather than on the swatch's current color.
        Color aInitialRoiColor = java.awt.Color.red;
        Color aInitialRoiLabelColor = java.awt.Color.yellow;

        switch (theChoice) {
        	
        	case 1: {            		
            	aColor = JColorChooser.showDialog(theSrcBtn, MSGBundle.getValue("COLOR_CHOOSER_DLG_TITLE"),
						aInitialRoiColor);
				break;
			}

			case 2: {
            	aColor = JColorChooser.showDialog(theSrcBtn, MSGBundle.getValue("COLOR_CHOOSER_DLG_TITLE"),
						aInitialRoiLabelColor);
            	break;
            }

			default: {
				break;
			}
        }

        // JColorChooser.showDialog returns null when the user cancels, in which case the swatch
        // keeps its color.
        if (null != aColor) {
            switch (theChoice) {
            	
				case 1: {
                	itsDisplayROIColorLabel.setBackground(aColor);
                	itsDisplayROIColorLabel.setForeground(aColor);
					break;
				}

				case 2: {
                	itsDisplayROILabelColorLabel.setBackground(aColor);
                	itsDisplayROILabelColorLabel.setForeground(aColor);
                	break;
				}

				default: {
					break;
				}
            }
        }

    }

    /**
     * Dispatches on event source: OK applies the settings, Reset restores the opening state, and
     * any other source does nothing here.
     */
    protected void actions(ActionEvent theEvent) {
        if (itsOkBtn == theEvent.getSource()) {
            itsROIDisplayTableModel.fireTableDataChanged();
            List aTempList = new ArrayList();
            for (int i = 0; i < itsROIDisplayTableModel.getDataVector().size(); i++) {
                Vector aVector = (Vector) itsROIDisplayTableModel.getRowDataVector().get(i);
                // The Boolean in column 0 is compared through its string form, and each checked
                // row contributes its one-based serial from column 1.
                String aFirstColumnValue = aVector.get(0).toString();                
                if (aFirstColumnValue.equals("true")) {
                    aTempList.add(aVector.get(1));                    
                }
            }

            // With no row checked the user gets a warning and the dialog stays open with nothing
            // changed.
            if (aTempList.isEmpty()) {
                JOptionPane.showMessageDialog(itsTopFrame,
                    MSGBundle.getValue("SELECT_ATLEAST_ONE_ROI"), PApplication.APP_TITLE, JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Walks the serials from last to first and subtracts one to get the list index; with
            // rows 1 and 3 checked, the list [1, 3] yields index 2 and then index 0.
            for (int i = 0; i < aTempList.size(); i++) {                                
                Roi aRoi = (Roi) itsROIList.get((((Integer) aTempList.get(aTempList.size() -
                    (i + 1))).intValue()) - 1);
                // Every checked ROI gets the same mode flags and the swatch backgrounds, which
                // hold the user's latest color choice rather than the saved opening colors.
                aRoi.setTransparentColorMode(itsTransparentColorRBtn.isSelected());
                aRoi.setSolidColorMode(itsSolidColorRBtn.isSelected());
                aRoi.setOutlineColorMode(itsOutLineRBtn.isSelected());
                aRoi.setRoiLabelColor(itsDisplayROILabelColorLabel.getBackground());
                aRoi.setRoiColor(itsDisplayROIColorLabel.getBackground());
                // Transparent mode gets the translucent alpha, solid and outline both get the
                // opaque one; if no radio button is selected the alpha is left as it was.
                if (itsTransparentColorRBtn.isSelected()) {
                    aRoi.setAlphaValue(Roi.TRANSLUCENT_ALPHA_VALUE);
                }
                else if (itsSolidColorRBtn.isSelected() || itsOutLineRBtn.isSelected()) {
                    aRoi.setAlphaValue(Roi.OPAQUE_ALPHA_VALUE);
                }
            }            
            
            // The display checkbox applies to every ROI, whether checked in the table or not.
            for (int i = 0; i < itsROIList.size(); i++) {
                Roi aRoi = (Roi) itsROIList.get(i);
                aRoi.setDisplayRoiOnImage(itsDisplayROIListCheckBox.isSelected());
            }
            itsOption = 0;

            // Repaints the optical image panel so the new modes and colors show before the dialog
            // closes.
            itsParentFrame.getProjectGUIPanel().getOpticalImagePanel().repaint();
            dispose();
        }
        // RESET Button Handling
        else {            
        	if (itsResetButton == theEvent.getSource()) {
	            for (int i = 0; i < itsROIDisplayTableModel.getDataVector().size(); i++) {
	            	Vector aVector = (Vector)
						itsROIDisplayTableModel.getRowDataVector().get(i);
	                String aFirstColumnValue = aVector.get(0).toString();
	                // Row 0 is checked again and the rest unchecked, matching the state built in
	                // initializeComponents; each setValueAt fires a table data change.
	                if (i == 0) {
	                    itsROIListTable.getModel().setValueAt(true, 0, 0);
	                }
	                else {
	                    itsROIListTable.getModel().setValueAt(false, i, 0);
	                }
	            }            
	            // Selecting the transparent button makes the button group clear the other two,
	            // regardless of the first ROI's original mode.
	            itsTransparentColorRBtn.setSelected(true);
	            itsDisplayROIColorLabel.setForeground(itsDisplayROIColor);
	            itsDisplayROIColorLabel.setBackground(itsDisplayROIColor);
	            itsDisplayROILabelColorLabel.setForeground(itsDisplayROILabelColor);
	            itsDisplayROILabelColorLabel.setBackground(itsDisplayROILabelColor);
	            // Nothing here touches the ROIs; the reset state only takes effect if the user
	            // then presses OK.
	            itsDisplayROIListCheckBox.setSelected(itsDefaultDisplayRoiOptionSelected);
	        }
        }
    }

    /**
     * BoxLayout on the Y axis keeps the panels in the order they are added, with separators above
     * and below the display checkbox panel.
     */
    protected void setLayout() {
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(itsROIListPanel);
        getContentPane().add(itsDisplayModesPanel);
        getContentPane().add(itsColorPanel);
        getContentPane().add(new JSeparator(JSeparator.HORIZONTAL));
        getContentPane().add(itsDisplayROIListPanel);
        getContentPane().add(new JSeparator(JSeparator.HORIZONTAL));
        getContentPane().add(itsButtonPanel);
    }

    /**
     * Replaces the column's renderer with a centered DefaultTableCellRenderer; the table's
     * prepareRenderer override still sets its colors. Here it centers the serial number column.
     */
    public void alignCenter(JTable theTable, int theColumn) {

        JLabel aLabel = null;
        DefaultTableCellRenderer aCenterRenderer = new DefaultTableCellRenderer();
        aCenterRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        theTable.getColumnModel().getColumn(theColumn).setCellRenderer(aCenterRenderer);
    }

    /**
     * Table model for the ROI display dialog, backed by the dialog's row and column vectors.
     */
    class ROIDisplayTableModel extends DefaultTableModel {

        /**
         * The arguments are not stored; the overridden methods read the outer itsRowVector and
         * itsColumnVector directly.
         */
        public ROIDisplayTableModel(Vector theRowVector, Vector theColumnVector) { }

        public int getColumnCount() {
            return itsColumnVector.size();
        }

        public int getRowCount() {
            return itsRowVector.size();
        }

        public Vector getRowDataVector() {
            return itsRowVector;
        }

        public String getColumnName(int theColumn) {
            return itsColumnVector.get(theColumn).toString();
        }

        public Object getValueAt(int theRow, int theColumn) {
            Vector aRow = (Vector) itsRowVector.get(theRow);
            return aRow.get(theColumn);
        }

        /**
         * The class comes from row 0, so column 0 reports Boolean and JTable shows it as a
         * checkbox; this needs at least one row.
         */
        public Class getColumnClass(int theColumn) {
            return getValueAt(0, theColumn).getClass();
        }

        /**
         * Only the selection checkboxes can be edited; serials and names are read-only.
         */
        public boolean isCellEditable(int theRow, int theColumn) {
            if (theColumn == 0) {
                return true;
            }
            return false;
        }

        /**
         * Writes into the shared row vector, which actions reads on OK, and fires a full data
         * change so the table redraws.
         */
        public void setValueAt(Object theValue, int theRow, int theColumn) {
            Vector aRow = (Vector) itsRowVector.get(theRow);
            aRow.set(theColumn, theValue);
            fireTableDataChanged();
        }
    }


    /**
     * Returns the roi list
     * @return itsROIList
     */
    public ArrayList getROIList() {

        // Returns the same list object the dialog edits, which is the ROI manager's list.
        return itsROIList;
    }


    /**
     * Sets the default display option for Roi List
     */
    public void setDefaultDisplayOption() {

        // Stops at the first ROI not shown on the image, leaving the flag false; the flag becomes
        // true only if all ROIs are shown, and also for an empty list.
        for (int k = 0; k < itsROIList.size(); k++) {
            Roi aRoi = (Roi) itsROIList.get(k);
            if (!aRoi.isDisplayRoiOnImage()) {
                return;
            }
        }
        itsDefaultDisplayRoiOptionSelected = true;
    }
}
