/*
 * A dialog that lists every ROI held by the parent frame's ROI manager with a check box, and
 * removes the checked ones from that list when OK is pressed. The ROIs are shown in two tables
 * that read the same row data through RemoveROITableModel. The row-header table shows the check
 * box and serial number, and the main table shows only the name. The two tables share a selection
 * model and are kept in step while scrolling. Check-box edits go through setValueAt, which also
 * enables or disables the Select All and Deselect All buttons. actions then reads the shared rows
 * to decide what to remove.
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ROIRemoveDlg extends PAbstractDlg
{
    /**
     * Maximum widths for the row-header table's check-box column (55) and serial-number column
     * (45).
     */
    public static final int TBL_FIRST_COLUMN_WIDTH = 55;
    public static final int TBL_SECOND_COLUMN_WIDTH = 45;

    /**
     * Shared row data for both tables, one Vector per ROI in list order holding a Boolean check
     * state, a 1-based Integer serial number and the ROI name.
     */
    private Vector itsRowVector;
    private Vector itsColumnVector;

    /**
     * Replaced in the constructor by the list from getRoiList; the OK action removes entries from
     * this same list object.
     */
    ArrayList itsROIList = new ArrayList();
    JTable itsMainTable;
    JTable itsRowHeaderTable;
    JScrollPane itsScrollPane;
    RemoveROITableModel itsRemoveROITableModel;
    JPanel itsTopPanel;
    JButton itsSelectAllButton, itsDeselectAllButton;

    /**
     * Scratch list that setValueAt fills with each row's check state as a string and empties again
     * before it returns.
     */
    List itsCheckBoxStateList = new ArrayList();
    TopFrame itsTopFrame;

    /**
     * The parent frame must be an MVTopFrame, because its ROI manager supplies the list.
     */
    public ROIRemoveDlg(TopFrame theTopFrame, String theTitle)
    {
        super(theTopFrame, theTitle);
        itsTopFrame = theTopFrame;
        itsROIList = ((MVTopFrame) itsParentFrame).getROIManager().getRoiList();
        // The list must be set first, because initializeComponents builds one row per ROI;
        // setLayout in turn places the scroll pane and buttons that initializeComponents creates.
        initializeComponents();
        setLayout();
        pack();
    }

    public void initializeComponents()
    {
        super.initializeComponents();
        itsScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        itsScrollPane.setPreferredSize(new Dimension(300, 330));

        itsRowVector = new Vector();
        Vector aRow;
        itsColumnVector = new Vector();
        itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_SELECT"));
        itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_SNO"));
        itsColumnVector.add(MenuBundle.getValue("TBL_COLUMNNAME_LISTOFROI"));

        // Rows are built in list order, so row i holds the ROI at index i and serial number i + 1;
        // the OK action relies on this to turn serials back into list indices.
        for (int i = 0; i < itsROIList.size(); i++)
        {
            aRow = new Vector();
            // Only the first ROI starts checked. For example, three ROIs give the states true,
            // false, false.
            if (i == 0)
            {
                aRow.add(true);
                aRow.add(new Integer(i + 1));
                aRow.add(((Roi) itsROIList.get(i)).getRoiName());
                itsRowVector.add(aRow);
            }
            else if (i > 0)
            {
                aRow.add(false);
                aRow.add(new Integer(i + 1));
                aRow.add(((Roi) itsROIList.get(i)).getRoiName());
                itsRowVector.add(aRow);
            }
        }

        itsTopPanel = new JPanel();
        itsTopPanel.setBorder(BorderFactory.createEmptyBorder(12, 5, 5, 5));
        // Columns reach this model in model order through createDefaultColumnsFromModel, and the
        // two flags drop the first two columns (check box and serial). The flags are never reset,
        // so only the first pass filters columns.
        TableColumnModel aMainTableColumnModel = new DefaultTableColumnModel()
        {
            boolean aFirstColumn = true;
            boolean aSecondColumn = false;

            public void addColumn(TableColumn theTableColumn)
            {
                if (aFirstColumn)
                {
                    aFirstColumn = false;
                    aSecondColumn = true;
                    return;
                }
                if (aSecondColumn)
                {
                    aSecondColumn = false;
                    return;
                }
                // only the ROI name column is shown in the main table
                theTableColumn.setMinWidth(3000);
                super.addColumn(theTableColumn);
            }
        };

        // The constructor arguments are ignored; the model reads the dialog's itsRowVector and
        // itsColumnVector directly, so both tables see the same rows.
        itsRemoveROITableModel = new RemoveROITableModel(itsRowVector, itsColumnVector);
        itsMainTable = new JTable(itsRemoveROITableModel, aMainTableColumnModel);
        itsMainTable.setRowHeight(21);
        itsMainTable.getTableHeader().setBackground(Color.gray);
        Dimension aScrollPaneDimention = itsScrollPane.getPreferredSize();
        // The preferred height works out to max(rowCount × 21, 330). For example, 5 ROIs give 105,
        // which is padded to 330, while 20 ROIs give 420. The width of 3000 matches the name
        // column's minimum width.
        if (itsMainTable.getRowHeight() * itsROIList.size() > aScrollPaneDimention.height)
        {
            itsMainTable.setPreferredSize(new Dimension(3000, itsMainTable.getRowHeight() * itsROIList.size()));
        }
        else
        {
            int aTableWeightMargin = aScrollPaneDimention.height - itsMainTable.getRowHeight() * itsROIList.size();
            itsMainTable.setPreferredSize(new Dimension(3000, aTableWeightMargin
                    + itsMainTable.getRowHeight() * itsROIList.size()));
        }
        itsMainTable.getTableHeader().setReorderingAllowed(false);
        // A JTable built with an explicit column model does not create its columns automatically,
        // so this call adds them through the filtering addColumn.
        itsMainTable.createDefaultColumnsFromModel();

        // Keeps only the first two model columns, capped at the width constants; the third column
        // (the name) falls through both branches and is never added.
        TableColumnModel aRowHeaderTableColumnModel = new DefaultTableColumnModel()
        {
            boolean aFirstColumn = true;
            boolean aSecondColumn = false;

            public void addColumn(TableColumn theTableColumn)
            {
                if (aFirstColumn)
                {
                    theTableColumn.setMaxWidth(TBL_FIRST_COLUMN_WIDTH);
                    super.addColumn(theTableColumn);
                    aFirstColumn = false;
                    aSecondColumn = true;
                }
                else if (aSecondColumn)
                {
                    theTableColumn.setMaxWidth(TBL_SECOND_COLUMN_WIDTH);
                    super.addColumn(theTableColumn);
                    aSecondColumn = false;

                }
            }
        };

        itsRowHeaderTable = new JTable(new RemoveROITableModel(itsRowVector, itsColumnVector), aRowHeaderTableColumnModel);
        itsRowHeaderTable.setRowHeight(21);
        itsRowHeaderTable.getTableHeader().setBackground(Color.gray);
        // Uses >= where the main table uses >, but both branches give the same max(rowCount × 21,
        // 330) height.
        if (itsMainTable.getRowHeight() * itsROIList.size() >= aScrollPaneDimention.height)
        {
            itsRowHeaderTable.setPreferredSize(new Dimension(3000, itsMainTable.getRowHeight() * itsROIList.size()));
        }
        else
        {
            int aTableHeight = aScrollPaneDimention.height - itsMainTable.getRowHeight() * itsROIList.size();
            itsRowHeaderTable.setPreferredSize(new Dimension(3000, itsMainTable.getRowHeight() * itsROIList.size()
                    + aTableHeight));
        }
        itsRowHeaderTable.createDefaultColumnsFromModel();

        // Model column 1 is the serial number; the column model holds it at index 1 because only
        // the first two columns were added.
        alignCenter(itsRowHeaderTable, 1);
        // With a shared selection model, selecting a row in either table highlights the same row
        // in the other.
        itsMainTable.setSelectionModel(itsRowHeaderTable.getSelectionModel());
        Color aBackColor = itsTopPanel.getBackground();
        itsRowHeaderTable.setBackground(aBackColor);
        itsRowHeaderTable.setCellSelectionEnabled(true);
        itsRowHeaderTable.getTableHeader().setReorderingAllowed(false);
        JViewport aViewport = new JViewport();
        aViewport.setView(itsRowHeaderTable);
        aViewport.setPreferredSize(itsRowHeaderTable.getMaximumSize());
        // The scroll pane scrolls the row header along with the main view. This listener covers
        // the reverse direction, moving the vertical scroll bar when the row header's own view
        // position changes.
        aViewport.addChangeListener(new RowHeaderAndMainTableSynchronizerChangeListener());

        // With auto-resize off, the 3000-wide name column keeps its width and the scroll pane
        // scrolls horizontally.
        itsMainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        itsScrollPane.getViewport().add(itsMainTable);
        itsScrollPane.setRowHeader(aViewport);
        itsScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, itsRowHeaderTable.getTableHeader());

        itsSelectAllButton = new JButton(MenuBundle.getValue("BTN_SELECT_ALL_TXT"));
        // Both buttons are registered with the inherited itsBtnListener; actions tells them apart
        // by the event source.
        itsSelectAllButton.addActionListener(itsBtnListener);
        itsDeselectAllButton = new JButton(MenuBundle.getValue("BTN_DESELECT_ALL_TXT"));
        itsDeselectAllButton.addActionListener(itsBtnListener);

    }

    /**
     * Replaces the column's renderer with a centred DefaultTableCellRenderer. theColumn is an
     * index into the table's column model, not the data model.
     */
    public void alignCenter(JTable theTable, int theColumn)
    {
        JLabel aLabel = null;
        DefaultTableCellRenderer aCenterRenderer = new DefaultTableCellRenderer();
        aCenterRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        theTable.getColumnModel().getColumn(theColumn).setCellRenderer(aCenterRenderer);

    }

    /**
     * This method intercepts the user action.
     * 
     * @param theEvent
     *            ActionEvent object indicating the user action.
     */
    protected void actions(ActionEvent theEvent)
    {
        if (itsOkBtn == theEvent.getSource())
        {
            itsRemoveROITableModel.fireTableDataChanged();
            // Stopping the editor commits a check box still being edited, so the loop below reads
            // its final state.
            if (itsRowHeaderTable.isEditing())
            {
                itsRowHeaderTable.getCellEditor().stopCellEditing();
            }
            List aTempList = new ArrayList();
            // The row count equals the list size, because the rows were built from this list. An
            // empty list gives 0 == 0, so OK only shows the warning.
            int aInitialCount = itsROIList.size();
            int aCount = 0;
            for (int i = 0; i < itsRemoveROITableModel.getDataVector().size(); i++)
            {
                Vector aVector = (Vector) itsRemoveROITableModel.getRowDataVector().get(i);
                String aFirstColumnValue = aVector.get(0).toString();
                // Check states are compared as the strings "true" and "false". Checked rows
                // contribute their 1-based serial number, so aTempList is in ascending order.
                if (aFirstColumnValue.equals("false"))
                {
                    aCount++;
                }
                else if (aFirstColumnValue.equals("true"))
                {
                    aTempList.add(aVector.get(1));
                }
            }

            // Every row is unchecked, so nothing is removed and the dialog stays open.
            if (aInitialCount == aCount)
            {
                JOptionPane
                        .showMessageDialog(itsTopFrame, MSGBundle.getValue("SELECT_ATLEAST_ONE"),
                                PApplication.APP_TITLE, JOptionPane.WARNING_MESSAGE);

            }
            else
            {
                for (int i = 0; i < aTempList.size(); i++)
                {

                    // Serials are removed from last to first so that earlier indices stay valid.
                    // For example, checked serials 2 and 4 remove index 3 and then index 1.
                    itsROIList.remove(((Integer) aTempList.get(aTempList.size() - (i + 1))).intValue() - 1);
                }

                // Both branches set the count to the number of remaining ROIs plus one; for
                // example, 3 left gives 4, and none left gives 1.
                if (itsROIList.size() == 0)
                {
                    int aInitialRoiCount = 1;
                    itsParentFrame.getProjectGUIPanel().getOpticalImagePanel().setRoiCount(aInitialRoiCount);
                }
                else
                {
                    itsParentFrame.getProjectGUIPanel().getOpticalImagePanel().setRoiCount(itsROIList.size() + 1);
                }

                // itsOption is set to 0 only on this successful removal path, just before the
                // image panel is repainted and the dialog closes.
                itsOption = 0;
                ((MVTopFrame) itsParentFrame).getProjectGUIPanel().getOpticalImagePanel().repaint();

                dispose();
            }
        }

        else if (itsSelectAllButton == theEvent.getSource())
        {
            // Any pending edit is committed before the rows are overwritten.
            if (itsRowHeaderTable.isEditing())
            {
                itsRowHeaderTable.getCellEditor().stopCellEditing();
            }
            // Writing through the row-header model's setValueAt updates the shared rows and runs
            // its button logic. The refresh and button state below run once per row, so they end
            // with Select All disabled and Deselect All enabled.
            for (int i = 0; i < itsRemoveROITableModel.getDataVector().size(); i++)
            {
                Vector aVector = (Vector) itsRemoveROITableModel.getRowDataVector().get(i);
                String aFirstColumnValue = aVector.get(0).toString();
                if (!aFirstColumnValue.equals("true"))
                {
                    itsRowHeaderTable.getModel().setValueAt(true, i, 0);
                }
                itsRemoveROITableModel.fireTableDataChanged();
                itsSelectAllButton.setEnabled(false);
                itsDeselectAllButton.setEnabled(true);
                itsCheckBoxStateList.clear();
            }
            return;
        }

        else if (itsDeselectAllButton == theEvent.getSource())
        {
            if (itsRowHeaderTable.isEditing())
            {
                itsRowHeaderTable.getCellEditor().stopCellEditing();
            }
            // Clears every checked row through the row-header model. The button state is then
            // forced once after the loop: Select All enabled and Deselect All disabled.
            for (int i = 0; i < itsRemoveROITableModel.getDataVector().size(); i++)
            {
                Vector aVector = (Vector) itsRemoveROITableModel.getRowDataVector().get(i);
                String aFirstColumnValue = aVector.get(0).toString();
                if (!aFirstColumnValue.equals("false"))
                {
                    itsRowHeaderTable.getModel().setValueAt(false, i, 0);
                }
            }
            itsRemoveROITableModel.fireTableDataChanged();
            itsSelectAllButton.setEnabled(true);
            itsDeselectAllButton.setEnabled(false);
            itsCheckBoxStateList.clear();
            return;
        }

    }

    /**
     * This method is used to set the layout of all the components in this GUI.
     */
    protected void setLayout()
    {
        // The scroll pane goes in the north and the button bar in the south; pack in the
        // constructor sizes the dialog around them.
        getContentPane().add(GetRoiRemoveTopPanel(), BorderLayout.NORTH);
        getContentPane().add(getRoiRemoveBottomPanel(), BorderLayout.SOUTH);
    }

    public JPanel GetRoiRemoveTopPanel()
    {

        JPanel aGetRoiTopPanel = new JPanel(new BorderLayout());

        // JPanel's default FlowLayout keeps the scroll pane at its 300×330 preferred size, inside
        // a 12-pixel top border.
        itsTopPanel.add(itsScrollPane);

        aGetRoiTopPanel.add(itsTopPanel, BorderLayout.NORTH);

        return aGetRoiTopPanel;
    }

    public JPanel getRoiRemoveBottomPanel()
    {
        JPanel aBottomPanel = new JPanel();
        aBottomPanel.setLayout(new FlowLayout());
        aBottomPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.black, Color.gray));
        aBottomPanel.add(itsOkBtn);
        aBottomPanel.add(itsCancelBtn);
        aBottomPanel.add(itsSelectAllButton);
        aBottomPanel.add(itsDeselectAllButton);
        return aBottomPanel;

    }

    /**
     * Table model backed by the dialog's shared row and column vectors instead of
     * DefaultTableModel's own storage. Two instances exist, one per table, and a change made
     * through either is seen by both.
     */
    class RemoveROITableModel extends DefaultTableModel
    {
        public RemoveROITableModel(Vector theRowVector, Vector theColumnVector)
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

        public String getColumnName(int theColumn)
        {
            return itsColumnVector.get(theColumn).toString();
        }

        public Object getValueAt(int theRow, int theColumn)
        {
            Vector aRow = (Vector) itsRowVector.get(theRow);
            return aRow.get(theColumn);
        }

        /**
         * Column classes come from the first row: column 0 is Boolean, which JTable shows as a
         * check box, and column 1 is Integer.
         */
        public Class getColumnClass(int theColumn)
        {
            return getValueAt(0, theColumn).getClass();
        }

        /**
         * Only the check-box column can be edited; the serial and name cells are read-only.
         */
        public boolean isCellEditable(int theRow, int theColumn)
        {

            if (theColumn == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Stores the value in the shared row, then sets the buttons from the states of all rows.
         * When no row is checked, Deselect All is disabled. When every row is checked, Select All
         * is disabled. A mix enables both. With a single row, the opposite button is also enabled
         * explicitly.
         */
        public void setValueAt(Object theValue, int theRow, int theColumn)
        {
            Vector aRow = (Vector) itsRowVector.get(theRow);
            TableModel model = itsMainTable.getModel();
            aRow.set(theColumn, theValue);

            // The main table's model reads the same itsRowVector, so this collects the state just
            // written along with all other rows.
            for (int i = 0; i < model.getRowCount(); i++)
            {
                itsCheckBoxStateList.add(model.getValueAt(i, 0).toString().trim());
            }
            if (!itsCheckBoxStateList.contains("true"))
            {
                // A size of 1 means the table has exactly one row. With several rows all
                // unchecked, only Deselect All is changed and Select All keeps its state.
                if (itsCheckBoxStateList.size() == 1)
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
            }
            else if (!itsCheckBoxStateList.contains("false"))
            {
                // All rows are checked. With several rows, only Select All is disabled and
                // Deselect All keeps its state.
                if (itsCheckBoxStateList.size() == 1)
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
                // A mix of checked and unchecked rows means either button has work to do.
                itsSelectAllButton.setEnabled(true);
                itsDeselectAllButton.setEnabled(true);
                itsCheckBoxStateList.clear();
            }
            fireTableDataChanged();
        }
    }

    /**
     * Mirrors the row-header viewport's vertical position onto the scroll pane's vertical scroll
     * bar, so the main table follows when the row header scrolls by itself.
     */
    private class RowHeaderAndMainTableSynchronizerChangeListener implements ChangeListener
    {
        public void stateChanged(ChangeEvent theEvent)
        {
            JViewport aViewport = (JViewport) theEvent.getSource();
            JScrollPane aScrollPane = (JScrollPane) aViewport.getParent();
            // The viewport's parent is the scroll pane because setRowHeader added it there; only
            // the y coordinate is copied.
            aScrollPane.getVerticalScrollBar().setValue(aViewport.getViewPosition().y);
        }
    }

    /**
     * Returns the same list object that the OK action removed entries from.
     */
    public ArrayList getROIList()
    {
        return itsROIList;
    }

}
