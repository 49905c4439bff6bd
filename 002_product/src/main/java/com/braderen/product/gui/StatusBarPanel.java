/*
 * Status bar made of three bevelled labels: a general status text in the centre and, at the east,
 * a panel holding the search status text with a mode icon to its right. Widths follow the screen
 * width and heights follow the search label's height. Callers change the texts and the mode icon
 * through the setters or through the labels the getters return.
 */
package com.braderen.product.gui;

import com.braderen.product.data.MSGBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusBarPanel extends JPanel {
  private JLabel itsStatusBarLbl = new JLabel(MSGBundle.getValue("READY"));
  private JLabel itsSearchStatusLbl = new JLabel(" ");
  private JLabel itsModeLbl;

    public StatusBarPanel() {
     String aImageDirStr = System.getProperty("file.separator");

     ClassLoader itsImageLoader = getClass().getClassLoader();

      // The icon is loaded as a resource through the class loader, so it must be on the classpath
      // under images/.
      ImageIcon aIcon = new ImageIcon(itsImageLoader.getResource("images/MALDIVisionIcon.gif"));
      itsModeLbl = new JLabel(aIcon);

      int aWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

      // With a 1920-pixel-wide screen, aStatusWidth is 640, which gives the status label 610
      // pixels and the search label 645 pixels of width.
      int aStatusWidth = aWidth/3;
      itsStatusBarLbl.setPreferredSize(new Dimension(aStatusWidth-30,itsSearchStatusLbl.getPreferredSize().height+5));
      itsSearchStatusLbl.setPreferredSize(new Dimension(aStatusWidth+5,itsSearchStatusLbl.getPreferredSize().height+5));
      // This reads the search label's height after it was raised by 5. If that label's own height
      // is h, the status and search labels get h+5 and the mode label gets h+10.
      itsModeLbl.setPreferredSize(new Dimension(itsModeLbl.getPreferredSize().width+5,itsSearchStatusLbl.getPreferredSize().height+5));
      setLayout(new BorderLayout());

      JPanel aSearchPanel = new JPanel(new BorderLayout());

      aSearchPanel.add(itsSearchStatusLbl,BorderLayout.CENTER);

      aSearchPanel.setPreferredSize(new Dimension(aSearchPanel.getPreferredSize().width, itsStatusBarLbl.getPreferredSize().height));

      JPanel aModelPanel = new JPanel();

      aModelPanel.add(itsModeLbl);

      // A Swing component has only one parent, so adding the mode label here takes it out of
      // aModelPanel.
      aSearchPanel.add(itsModeLbl,BorderLayout.EAST);

      itsModeLbl.setBorder(BorderFactory.createLoweredBevelBorder());

      itsStatusBarLbl.setBorder(BorderFactory.createLoweredBevelBorder());
      itsSearchStatusLbl.setBorder(BorderFactory.createLoweredBevelBorder());
      add(itsStatusBarLbl,BorderLayout.CENTER);
      add(aSearchPanel,BorderLayout.EAST);

      setVisible(true);

    }

    public void setModeImage(String theImage, String theToolTip) {
        // The string is treated as an image file path, not as a classpath resource like the
        // constructor's icon.
        itsModeLbl.setIcon(new ImageIcon(theImage));
    
      itsModeLbl.setToolTipText(theToolTip);
    }

    public void setModeImage(Icon theImage, String theToolTip)   {
       itsModeLbl.setIcon(theImage);
       itsModeLbl.setToolTipText(theToolTip);

   }

    public JLabel getStatusBarLbl() {
      return itsStatusBarLbl;
    }

    public JLabel getModeLbl() {
      return itsModeLbl;
    }

    public void setStatusBarLbl(String theStatus)
    {
      itsStatusBarLbl.setText(theStatus);
    }

    public JLabel getSearchStatusBarLbl() {
      return itsSearchStatusLbl;
    }

    public void setSearchStatusBarLbl(String theStatus) {
      itsSearchStatusLbl.setText(theStatus);
    }
}
