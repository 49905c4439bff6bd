/*
 * Displays a given panel in its own dialog, optionally with Export and Print buttons beneath it.
 * The constructor stores the panel and flags, builds the buttons and lays them out, then packs the
 * dialog and wires Escape and window closing to closeDialog. Button presses reach actions, which
 * picks a 3D or a general export or print routine on the parent TopFrame by comparing the dialog
 * title with the bundle's 3D title. Printing the 3D view uses get3DBufferedImage, which takes a
 * screen capture of the panel's on-screen area.
 */
package com.braderen.mv.gui;

import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.utility.AbstractDlg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <pre>
 *  Class Name:   SeparateMaximizeDialog.java
 *  Description: 
 *  This class shows the Image panel or Analysis 3D display panel.
 * </pre>
 */
public class SeparateMaximizeDialog extends AbstractDlg {

    JPanel itsComponent;
    private JButton itsExportBtn;
    private JButton itsPrintBtn;
    private boolean isHighResolutionDlg = false;
    private String itsTitle = "";

    public SeparateMaximizeDialog(JFrame theParent, String theTitle, JPanel theComponent, final boolean isHighResolutionImageDlg, final boolean isResizable) {
        super(theParent, theTitle);
        try {
            // Switches the application-wide look and feel to the system one; any failure is
            // ignored and the current look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        itsComponent = theComponent;
        isHighResolutionDlg = isHighResolutionImageDlg;
        itsTitle = theTitle;
        setResizable(isResizable);
        initializeComponents();
        setLayout();
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent theKeyEvent) {
                if (theKeyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    closeDialog();
                }
            }
        });
        // Packing after setLayout sizes the dialog to the preferred size of the panel plus the
        // button row, when that row is present.
        pack();
        if (isResizable) {
            setResizable(isResizable);
        }
        addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent theEvent) {
                closeDialog();
            }
        });
    }

    protected void initializeComponents() {
        super.initializeComponents();
        itsExportBtn = new JButton(MenuBundle.getValue("EXPORT_BTN_LABEL"));
        itsExportBtn.addActionListener(itsBtnListener);
        itsPrintBtn = new JButton(MenuBundle.getValue("PRINT_BTN_LABEL"));
        itsPrintBtn.addActionListener(itsBtnListener);
    }

    protected void actions(final ActionEvent theEvent) {
        // The parent must be a TopFrame or the casts below throw ClassCastException, and the title
        // must equal the 3D title exactly for the 3D routines to be chosen.
        if (itsExportBtn == theEvent.getSource()) {
            if (itsTitle.equals(MenuBundle.getValue("3D_IMAGE_TITLE"))) {
                ((TopFrame) getParent()).getExportAndPrintManager().export3DImage(itsComponent, true);
            } else {
                ((TopFrame) getParent()).getExportAndPrintManager().exportSelectedImage(itsComponent, true);
            }
        } else if (itsPrintBtn == theEvent.getSource()) {
            if (itsTitle.equals(MenuBundle.getValue("3D_IMAGE_TITLE"))) {
                ((TopFrame) getParent()).getExportAndPrintManager().print3DImage(get3DBufferedImage());
            } else {
                ((TopFrame) getParent()).getExportAndPrintManager().printImage(itsComponent, true);
            }
        }
    }

    protected void setLayout() {
        JPanel aMainPanel = new JPanel(new BorderLayout());
        aMainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Added without a constraint, so the panel fills the BorderLayout centre while the
        // optional button row takes the south edge.
        aMainPanel.add(itsComponent);
        getContentPane().add(aMainPanel);
        if (isHighResolutionDlg) {
            add(getBtnPanel(), BorderLayout.SOUTH);
        }
    }

    private JPanel getBtnPanel() {
        JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        aBtnPanel.add(itsExportBtn);
        aBtnPanel.add(itsPrintBtn);
        return aBtnPanel;
    }

    public BufferedImage get3DBufferedImage() {
        // Called outside the try, so it throws IllegalComponentStateException if the panel is not
        // showing on screen.
        Point a3DPanelLoc = itsComponent.getLocationOnScreen();
        // The capture is inset 7 pixels on the left, top and right and 29 at the bottom, so a 400
        // by 300 panel at (100, 50) gives a 386 by 264 capture starting at (107, 57).
        Rectangle a3DImageRect = new Rectangle(a3DPanelLoc.x + 7, a3DPanelLoc.y + 7, itsComponent.getWidth() - 14, itsComponent.getHeight() - 36);
        BufferedImage a3DBufferedImage = null;
        try {
            Robot aRobot = new Robot();
            a3DBufferedImage = aRobot.createScreenCapture(a3DImageRect);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return a3DBufferedImage;
    }
}
