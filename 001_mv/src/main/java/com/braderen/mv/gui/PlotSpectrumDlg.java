package com.braderen.mv.gui;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.help.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class creates a dialog box to display spectrum scan.
 */
public class PlotSpectrumDlg extends PAbstractDlg {

    /**
     * Holds the current selected scan.
     */
    private int itsSpectrumScanNum;

    /**
     * Stores the spectrum peak data information
     */
    private List itsSpecificScanDataInfo;

    /**
     * Holds the spectrum panel (plotted graph).
     */
    private SpectrumPanel itsSpectrumPanel;

    /**
     * Status bar of the plot spectrum.
     */
    private JLabel itsStatusBar;

    /**
     * Export button.
     */
    private JButton itsExportBtn;

    /**
     * Print Button
     */
    private JButton itsPrintBtn;

    /**
     * Enlarge button to enlarge to full screen.
     */
    private JButton itsEnlargeBtn;

    /**
     * Zoom button to implement zooming function.
     */
    private JButton itsZoomSpectrumBtn;

    /**
     * Mode button to implement scrolling mz function.
     */
    private JButton itsScrollMzBtn;

    /**
     * Mode button to implement ion image function.
     */
    private JButton itsExtractIonImageBtn;

    /**
     * Flag is set when plot spectrum is analysed.
     */
    private boolean isAnalysingPlotSpectrum;

    /**
     * Reference to the Top frame.
     */
    private TopFrame itsTopFrame;

    /**
     * Reference of the selected Action Mode
     */
    private int itsSelectedActionMode = IAppParameters.PLOTSPECTRUMZOOMMODE;

    /**
     * Help file location variable
     */
    public String itsHelpFileName = "";

    /**
     * This button exports the data list of the plotted spectrum.
     */
    private JButton itsExportSpectrumListBtn;

    /**
     * Holds the on-screen cross hair position.
     */
    private Point itsOnScreenCrossHairPosition;

    /**
     * Constructor. Initializes all the variables.
     *
     * @param theTopFrame               TopFrame
     * @param theSpectrumScanNum        Scan Number of the Spectrum.
     * @param theSpecificScanDataInfo   Data Information of the current Scan
     * @param theOnScreenCrossHairPoint On screen crosshair position.
     */
    public PlotSpectrumDlg(TopFrame theTopFrame, int theSpectrumScanNum,
                           List theSpecificScanDataInfo,
                           Point theOnScreenCrossHairPoint) {

        super(theTopFrame, MenuBundle.getValue("PLOT_SPECTRUM_TITLE"));

        itsTopFrame = theTopFrame;
        itsSpectrumScanNum = theSpectrumScanNum;

        // The spectrum panel takes a list holding one entry per scan data list, so the single scan
        // is wrapped in a one-element list.
        List aScansPeakList = new ArrayList();
        aScansPeakList.add(theSpecificScanDataInfo);

        /* Spectrum peak infomration */
        itsSpecificScanDataInfo = aScansPeakList;

        /* On screen crosshair position*/
        itsOnScreenCrossHairPosition = theOnScreenCrossHairPoint;

        /* Initialize all the variables. */
        init();

        addWindowListener
                (
                        new WindowAdapter() {

                            /**
                             * Invoked when a window has been opened.
                             * Passes the crosshair position to the OpticalImagePanel,
                             * restores the selected action mode and
                             * disables the plot spectrum action.
                             */
                            public void windowOpened(WindowEvent theEvent) {
                                // This flag arms the hand-back in updateActiveFrameState. If the
                                // dialog closes without ever opening, nothing is written back to
                                // the active frame.
                                isAnalysingPlotSpectrum = true;

                                // This assumes the selected panel is a non-null OpticalImagePanel
                                // when the dialog opens. Any other type fails the cast, and a null
                                // panel fails at repaint.
                                OpticalImagePanel aOpticalImagePanel =
                                        (OpticalImagePanel)
                                                itsTopFrame.getMVImageManager().
                                                        getSelectedPanel();

                                /* Sets the plot spectrum position on the OpticalImagePanel */
                                if (itsOnScreenCrossHairPosition != null) {
                                    // The cross hair point is stored as a double and is truncated
                                    // to whole pixels here.
                                    aOpticalImagePanel.setPlotSpectrumX((int) itsOnScreenCrossHairPosition.getX());
                                    aOpticalImagePanel.setPlotSpectrumY((int) itsOnScreenCrossHairPosition.getY());
                                }
                                aOpticalImagePanel.repaint();

                                // On tab 1 the dialog adopts the mode of the multi view. Modes are
                                // 0 zoom, 1 extract ion image and 2 scroll mz, matching the values
                                // set in actions.
                                if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW) {
                                    /* Take over the action mode of the multi view plot spectrum. */
                                    itsSelectedActionMode =
                                            TopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode();

                                    if (itsSelectedActionMode == IAppParameters.PLOTSPECTRUMSCROLLMZMODE) {

                                        // The lock state must be copied before the branch below,
                                        // because it decides whether the cross hair is recreated
                                        // or only shown.
                                        itsSpectrumPanel.setMzScrollingLocked(
                                                TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().isMzScrollingLocked());

                                        // Blue marks the mode button that is active.
                                        itsScrollMzBtn.setBackground(Color.BLUE);
                                        itsScrollMzBtn.grabFocus();

                                        if (TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().
                                                isMzScrollingLocked()) {

                                            // When scrolling is locked, the cross hair is placed
                                            // at the multi view's marker, so both charts start at
                                            // the same point.
                                            itsSpectrumPanel.createCrossHair(
                                                    TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().
                                                            getMarkerChartX(),
                                                    TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().
                                                            getMarkerChartY());

                                        } else {
                                            itsSpectrumPanel.setCrossHairOnChartVisibility(true);
                                        }
                                        // The pop-up menu is rebuilt after the mode state is set,
                                        // as actions does after every mode change.
                                        itsSpectrumPanel.initializeChartPopUpMenu();
                                    } else if (itsSelectedActionMode == IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE) {
                                        itsExtractIonImageBtn.setBackground(Color.BLUE);
                                        itsExtractIonImageBtn.grabFocus();
                                    } else if (itsSelectedActionMode == IAppParameters.PLOTSPECTRUMZOOMMODE) {
                                        itsZoomSpectrumBtn.setBackground(Color.BLUE);
                                    }

                                    // The chart panel keeps its own copy of the mode and must be
                                    // told about the adopted one.
                                    itsSpectrumPanel.getChartPanel().
                                            setSelectedActionMode(itsSelectedActionMode);

                                } else {
                                    // Outside tab 1 the mode stays at its initial 0, which is
                                    // zoom.
                                    itsZoomSpectrumBtn.setBackground(Color.BLUE);
                                }
                                // This stays disabled while the dialog is open.
                                // updateActiveFrameState enables it again only for tab 0 with
                                // image type 0.
                                itsTopFrame.getPlotSpectraAction().setEnabled(false);
                            }

                            /**
                             * Invoked when a window is in the process of being closed.
                             */
                            public void windowClosing(WindowEvent theEvent) {
                                updateActiveFrameState();
                            }

                            /**
                             * Invoked when a window has been closed.
                             */
                            public void windowClosed(WindowEvent theEvent) {
                                updateActiveFrameState();
                            }
                        }
                );

        /*Initializes the components.*/
        setLayout();
        // The minimum size is set before pack so the packed size is at least 550 by 400.
        setMinimumSize(new Dimension(550, 400));
        pack();

        // On tab 1 the modality set by the base class is kept. Elsewhere the dialog is modeless,
        // so the frame stays usable.
        if (TopFrame.ACTIVE_FRAME.getSelectedTab() != MVInternalFrame.MULTIDIMENSIONAL_VIEW) {
            setModal(false);
        }

        setResizable(true);
    }

    /**
     * This method is used to update active frame state while
     * closing teh Plot Spectrum Dialog Box.
     */
    protected void updateActiveFrameState() {

        // Both windowClosing and windowClosed call this method, so it can run twice for one close.
        // The flag set in windowOpened is cleared here, which makes the second call return early
        // and hands the state back only once.
        if (!isAnalysingPlotSpectrum) {
            return;
        }
        isAnalysingPlotSpectrum = false;

        // Without a selected panel, nothing is repainted or handed back, but the flag is still
        // cleared.
        if (itsTopFrame.getMVImageManager().getSelectedPanel() != null) {

            /* Ion image panel */
            itsTopFrame.getMVImageManager().getSelectedPanel().repaint();

            /* Enable the PlotSpectrum action when tab 0 is selected and the image type is 0.*/
            if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW &&
                    ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).
                            getImageType() == IAppParameters.IMAGE_TYPE_2D) {
                // The cast above assumes the active frame's selected panel is an OpticalImagePanel
                // whenever tab 0 is selected.
                itsTopFrame.getPlotSpectraAction().setEnabled(true);
            }

            // Tab 1 gets the dialog's final mode back, mirroring what windowOpened took over.
            if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW) {
                /* Hand the selected action mode back to the multi view plot spectrum. */
                if (itsSelectedActionMode == IAppParameters.PLOTSPECTRUMSCROLLMZMODE) {

                    // The lock state chosen in the dialog goes back before the branch below reads
                    // it.
                    TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().
                            setMzScrollingLocked(itsSpectrumPanel.isMzScrollingLocked());

                    TopFrame.ACTIVE_FRAME.getScrollMzPlotSpectrumMultiViewBtn().setBackground(Color.BLUE);
                    TopFrame.ACTIVE_FRAME.getZoomPlotSpectrumMultiViewBtn().setBackground(
                            TopFrame.ACTIVE_FRAME.getDefaultBackGroundColor());
                    TopFrame.ACTIVE_FRAME.getEIIPlotSpectrumMultiViewBtn().setBackground(
                            TopFrame.ACTIVE_FRAME.getDefaultBackGroundColor());
                    TopFrame.ACTIVE_FRAME.getScrollMzPlotSpectrumMultiViewBtn().grabFocus();

                    // A locked cross hair is recreated at the dialog's marker so the multi view
                    // continues from the same point.
                    if (itsSpectrumPanel.isMzScrollingLocked()) {
                        TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().
                                createCrossHair(itsSpectrumPanel.getMarkerChartX(), itsSpectrumPanel.getMarkerChartY());
                    } else {
                        TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().setCrossHairOnChartVisibility(true);
                    }
                    TopFrame.ACTIVE_FRAME.setPlotSpectrumMultiViewSelectedActionMode(itsSelectedActionMode);
                } else if (TopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode() != itsSelectedActionMode) {

                    if (itsSelectedActionMode == IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE) {
                        TopFrame.ACTIVE_FRAME.getScrollMzPlotSpectrumMultiViewBtn().setBackground(
                                TopFrame.ACTIVE_FRAME.getDefaultBackGroundColor());
                        TopFrame.ACTIVE_FRAME.getZoomPlotSpectrumMultiViewBtn().setBackground(
                                TopFrame.ACTIVE_FRAME.getDefaultBackGroundColor());
                        TopFrame.ACTIVE_FRAME.getEIIPlotSpectrumMultiViewBtn().setBackground(Color.BLUE);
                        TopFrame.ACTIVE_FRAME.getEIIPlotSpectrumMultiViewBtn().grabFocus();

                    } else if (itsSelectedActionMode == IAppParameters.PLOTSPECTRUMZOOMMODE) {
                        TopFrame.ACTIVE_FRAME.getScrollMzPlotSpectrumMultiViewBtn().setBackground(
                                TopFrame.ACTIVE_FRAME.getDefaultBackGroundColor());
                        TopFrame.ACTIVE_FRAME.getEIIPlotSpectrumMultiViewBtn().setBackground(
                                TopFrame.ACTIVE_FRAME.getDefaultBackGroundColor());
                        TopFrame.ACTIVE_FRAME.getZoomPlotSpectrumMultiViewBtn().setBackground(Color.BLUE);
                        TopFrame.ACTIVE_FRAME.getZoomPlotSpectrumMultiViewBtn().grabFocus();
                    }

                    // Zoom and extract ion image do not use the cross hair, as in actions, so it
                    // is hidden.
                    TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().setCrossHairOnChartVisibility(false);
                    TopFrame.ACTIVE_FRAME.setPlotSpectrumMultiViewSelectedActionMode(itsSelectedActionMode);
                }

                // This runs for every tab 1 close, so the menu and chart mode match the mode just
                // handed back.
                TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().initializeChartPopUpMenu();
                TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView().getChartPanel().
                        setSelectedActionMode(itsSelectedActionMode);
            }
        }
    }

    /**
     * This method initializes all the variables
     */
    private void init() {

        /*Initializing the components*/
        super.initializeComponents();

        /* Help file location variable */
        itsHelpFileName = FileBundle.getValue("PLOT_SPECTRUM_FILE_HELP_INDEX");

        /*The charting panel to display the spectrum.*/
        itsSpectrumPanel = new SpectrumPanel(itsTopFrame,
                itsSpectrumScanNum + "",
                itsSpecificScanDataInfo, Color.RED);

        // This field is read only by init, which runs once from the constructor. After the panel
        // is built, the panel holds the data and this dialog drops its own reference.
        itsSpecificScanDataInfo = null;

        /* Status Bar.*/
        itsStatusBar = new JLabel(itsSpectrumPanel.getScanInformation(itsSpectrumScanNum));

        /* Initializing the export button.*/
        itsExportBtn = new JButton(MenuBundle.getValue("EXPORT_SPECTRUM_BTN_LBL"));
        itsExportBtn.setMnemonic('X');
        itsExportBtn.addActionListener(itsBtnListener);

        /* Initializing the print button.*/
        itsPrintBtn = new JButton(MenuBundle.getValue("PRINT_BTN_LABEL"));
        itsPrintBtn.addActionListener(itsBtnListener);
        itsPrintBtn.setMnemonic('P');

        /* Initializing the enlarge button.*/
        itsEnlargeBtn = new JButton("Enlarge");
        itsEnlargeBtn.addActionListener(itsBtnListener);
        itsEnlargeBtn.setMnemonic('E');

        /* Export Spectrum List Button*/
        itsExportSpectrumListBtn = new JButton(MenuBundle.getValue("EXPORT_SPECTRUM_LIST_BTN_LBL"));
        itsExportSpectrumListBtn.setMnemonic('L');
        itsExportSpectrumListBtn.addActionListener(itsBtnListener);

        /* Image Loader */
        ClassLoader aImageLoader = getClass().getClassLoader();

        /* Extract Ion Image Button. */
        itsExtractIonImageBtn = new JButton(MenuBundle.getValue("EXTRACT_ION_IMAGE_BTN_LBL"));
        // The icons are loaded from the class path, and each image must be present there.
        Icon aIcon = new ImageIcon(aImageLoader.getResource("images/ExtractIonImage.gif"));
        itsExtractIonImageBtn.setIcon(aIcon);
        itsExtractIonImageBtn.setMnemonic('I');
        itsExtractIonImageBtn.addActionListener(itsBtnListener);

        /* Zoom Spectrum Button. */
        itsZoomSpectrumBtn = new JButton(MenuBundle.getValue("ZOOM_SPECTRUM_BTN_LBL"));
        aIcon = new ImageIcon(aImageLoader.getResource("images/PlotSpecturmZoom.gif"));
        itsZoomSpectrumBtn.setIcon(aIcon);
        // The zoom and scroll mz buttons copy the extract ion image button's preferred size, so
        // all three mode buttons match. That button must be built first.
        itsZoomSpectrumBtn.setPreferredSize(itsExtractIonImageBtn.getPreferredSize());
        itsZoomSpectrumBtn.setMnemonic('Z');
        itsZoomSpectrumBtn.addActionListener(itsBtnListener);

        /* Scroll Mz Button. */
        itsScrollMzBtn = new JButton(MenuBundle.getValue("SCROLL_MZ_BTN_LBL"));
        aIcon = new ImageIcon(aImageLoader.getResource("images/ScrollMz.gif"));
        itsScrollMzBtn.setIcon(aIcon);
        itsScrollMzBtn.setPreferredSize(itsExtractIonImageBtn.getPreferredSize());
        itsScrollMzBtn.setMnemonic('S');
        itsScrollMzBtn.addActionListener(itsBtnListener);

        /* Disable scroll mz and ion image modes for node session types 3 and 4.*/
        if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE ||
                TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE) {
            itsScrollMzBtn.setEnabled(false);
            itsExtractIonImageBtn.setEnabled(false);
        }
    }

    /**
     * Lays out the components of the dialog.
     */
    protected void setLayout() {
        add(getPlotSpectrumModesPanel(), BorderLayout.NORTH);
        itsSpectrumPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        add(itsSpectrumPanel, BorderLayout.CENTER);

        // On tab 1 the bottom panel is left out, so the status bar and the enlarge, export, print
        // and help buttons are not shown.
        if (TopFrame.ACTIVE_FRAME.getSelectedTab() != MVInternalFrame.MULTIDIMENSIONAL_VIEW) {
            add(getBtnPanel(), BorderLayout.SOUTH);
        }
    }

    /**
     * This method returns the plot spectrum modes panel that has components
     * for the functionality of the plot spectrum.
     *
     * @return The plot spectrum modes panel.
     */
    private JPanel getPlotSpectrumModesPanel() {

        JPanel aModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        /* Creating a compound border.*/
        aModePanel.setBorder(
                BorderFactory.createCompoundBorder
                        (
                                BorderFactory.createEmptyBorder(5, 10, 0, 10),
                                BorderFactory.createTitledBorder(MenuBundle.getValue("SPECTRUM_MODES_BORDER_TITLE"))));

        aModePanel.add(itsZoomSpectrumBtn);
        aModePanel.add(Box.createHorizontalStrut(20));
        aModePanel.add(itsExtractIonImageBtn);
        aModePanel.add(Box.createHorizontalStrut(20));
        aModePanel.add(itsScrollMzBtn);

        return aModePanel;
    }

    /**
     * This method returns the panel that has the components of the dialog
     * intended to be put at the bottom side.
     *
     * @return Panel of the bottom side of the dialog.
     */
    private JPanel getBtnPanel() {

        JPanel aPanel = new JPanel(new BorderLayout());
        JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel aLBLPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        aLBLPanel.add(itsStatusBar);

        aBtnPanel.add(itsEnlargeBtn);
        aBtnPanel.add(itsExportSpectrumListBtn);
        aBtnPanel.add(itsExportBtn);
        aBtnPanel.add(itsPrintBtn);
        aBtnPanel.add(itsHelpBtn);

        aPanel.add(aBtnPanel, BorderLayout.EAST);
        aPanel.add(aLBLPanel, BorderLayout.WEST);

        return aPanel;
    }

    /**
     * Gets the spectrum panel (plotted graphed).
     *
     * @return The spectrum panel.
     */
    public SpectrumPanel getSpectrumPanel() {
        return itsSpectrumPanel;
    }

    /**
     * Sets the spectrumPanel.
     *
     * @param theSpectrumPanel Sets the spectrumPanel.
     */
    public void setSpectrumPanel(SpectrumPanel theSpectrumPanel) {
        itsSpectrumPanel = theSpectrumPanel;
    }

    /**
     * Returns true if plot spectrum is analysed.
     *
     * @return Returns true if plot spectrum is analysed.
     */
    public boolean isAnalysingPlotSpectrum() {
        return isAnalysingPlotSpectrum;
    }

    /**
     * Sets the isAnalysingPlotSpectrum flag to true
     * if plot spectrum is analysed.
     *
     * @param theAnalysingPlotSpectrum true if plot spectrum is being operated.
     */
    public void setAnalysingPlotSpectrum(boolean theAnalysingPlotSpectrum) {
        // Setting this to false before a close makes both close callbacks skip the hand-back.
        isAnalysingPlotSpectrum = theAnalysingPlotSpectrum;
    }

    /**
     * Sets the Specific Scan Data Info
     * of the Current Scan.
     *
     * @param theSpecificScanDataInfo Scan Data Information of the Curernt Scan
     */
    public void setSpecificScanDataInfo(List theSpecificScanDataInfo) {

        // This wraps the list the same way as the constructor does. The panel built in init is not
        // rebuilt from it.
        List aScansPeakList = new ArrayList();
        aScansPeakList.add(theSpecificScanDataInfo);
        itsSpecificScanDataInfo = aScansPeakList;
    }

    /**
     * Sets the Specdtrum Scan Number
     *
     * @param theSpectrumScanNum Spectrum Scan Number.
     */
    public void setSpectrumScanNum(int theSpectrumScanNum) {
        // Only later reads see the new number, such as the default file name for the exported
        // list. The status bar text was computed once in init.
        itsSpectrumScanNum = theSpectrumScanNum;
    }

    /**
     * @return Returns the selected action mode.
     */
    public int getSelectedActionMode() {
        return itsSelectedActionMode;
    }

    /**
     * This method performs the operations corresponding to the
     * buttons of the dialog.
     *
     * @param theEvent Action event object.
     */
    public void actions(ActionEvent theEvent) {

        /*Case: the export button*/
        if (itsExportBtn == theEvent.getSource()) {
            // The spectrum panel's status bar is set to the scan before the export call runs. This
            // is the panel's label, not the dialog's label.
            itsSpectrumPanel.getStatusBar().setText(" Scan No. " + itsSpectrumPanel.getSpectrumName());

            /*Export plot spectrum on the dialog.*/
            itsTopFrame.getExportAndPrintManager().exportPlotSpectrum();
        }

        /*Case: the print button*/
        else if (itsPrintBtn == theEvent.getSource()) {
            itsSpectrumPanel.getStatusBar().setText(" Scan No. " + itsSpectrumPanel.getSpectrumName());

            /*Print plot spectrum on the dialog.*/
            itsTopFrame.getExportAndPrintManager().printPlotSpectrum(itsSpectrumPanel);
        }

        /*Case: the enlarge button*/
        else if (itsEnlargeBtn == theEvent.getSource()) {
            Dimension aScreenDim = Toolkit.getDefaultToolkit().getScreenSize();
            // This fills the screen except for the taskbar strip. For example, a 1920 by 1080
            // screen with a 40-pixel taskbar gives a dialog of 1920 by 1040.
            setSize(new Dimension(aScreenDim.width, aScreenDim.height - PApplication.TASKBAR_SIZE));
            setLocation(0, 0);
        }

        /*Export Spectrum List Button Data. */
        else if (itsExportSpectrumListBtn == theEvent.getSource()) {

            /*Default file name.*/
            String aDefaultFileName = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName() +
                    "_(" +
                    TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue() +
                    ")_(# " + itsSpectrumScanNum + ")";

            /*Exporting the plotted spectrum data list.*/
            itsTopFrame.getExportAndPrintManager().exportPlotSpectrumDataList(aDefaultFileName,
                    itsSpectrumPanel.getChartPanel().getChart().getXYPlot().getDataset());
        }

        /*Case: the zoom plotSpectrum button.*/
        else if (itsZoomSpectrumBtn == theEvent.getSource()) {
            itsSpectrumPanel.setCrossHairOnChartVisibility(false);
            itsZoomSpectrumBtn.setBackground(Color.BLUE);
            // The print button's background serves as the default colour for the mode buttons that
            // are not selected.
            itsScrollMzBtn.setBackground(itsPrintBtn.getBackground());
            itsExtractIonImageBtn.setBackground(itsPrintBtn.getBackground());
            // The field and the chart panel must be kept in step, since updateActiveFrameState
            // hands this field back.
            itsSelectedActionMode = IAppParameters.PLOTSPECTRUMZOOMMODE;
            itsSpectrumPanel.getChartPanel().setSelectedActionMode(itsSelectedActionMode);

            /* Initialize Chart Pop-up Menu for Zoom PlotSpectrum. */
            itsSpectrumPanel.initializeChartPopUpMenu();
        }

        /*Case: the scrollMz plotSpectrum button.*/
        else if (itsScrollMzBtn == theEvent.getSource()) {
            itsScrollMzBtn.setBackground(Color.BLUE);
            itsZoomSpectrumBtn.setBackground(itsPrintBtn.getBackground());
            itsExtractIonImageBtn.setBackground(itsPrintBtn.getBackground());
            // The mode is set before the cross hair is shown and before the pop-up menu is
            // rebuilt.
            itsSelectedActionMode = IAppParameters.PLOTSPECTRUMSCROLLMZMODE;
            itsSpectrumPanel.getChartPanel().setSelectedActionMode(itsSelectedActionMode);
            itsSpectrumPanel.setCrossHairOnChartVisibility(true);

            /* Initialize Chart Pop-up Menu for Scroll Mz PlotSpectrum. */
            itsSpectrumPanel.initializeChartPopUpMenu();
        }

        /* Case: the Extract Ion Image button. */
        else if (itsExtractIonImageBtn == theEvent.getSource()) {
            itsSpectrumPanel.setCrossHairOnChartVisibility(false);
            itsExtractIonImageBtn.setBackground(Color.BLUE);
            itsScrollMzBtn.setBackground(itsPrintBtn.getBackground());
            itsZoomSpectrumBtn.setBackground(itsPrintBtn.getBackground());
            itsSelectedActionMode = IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE;
            itsSpectrumPanel.getChartPanel().setSelectedActionMode(itsSelectedActionMode);

            /* Initialize Chart Pop-up Menu for Extract Ion Image. */
            itsSpectrumPanel.initializeChartPopUpMenu();
        }

        /* Case: the help button. */
        else if (itsHelpBtn == theEvent.getSource()) {
            try {
                // The help name is stored without an extension, so ".htm" is appended here.
                // Failures are printed and do not reach the caller.
                HelpDialog aHelpDialog = new HelpDialog(itsTopFrame, itsHelpFileName + ".htm");
                aHelpDialog.showHelp();
            } catch (Exception theExcep) {
                theExcep.printStackTrace();
            }
        }
    }

    /**
     * Returns the status bar.
     *
     * @return The status bar.
     */
    public JLabel getStatusBar() {
        return itsStatusBar;
    }
}
