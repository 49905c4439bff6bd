package com.braderen.mv.gui;

import com.braderen.mv.data.IActivityConstants;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ProjectInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing panel pairing a session toolbar with a single-selection project tree; clicks on tree nodes
 * drive the frame's action state and the enabled state of the shared remove-session action, and
 * load() fills the tree from the image database module.
 */
public class ProjectTreePanel extends JPanel
{
  private TopFrame itsTopFrame = null;
  private JTree itsProjectTree;
  private DefaultTreeModel itsTreeModel;
  private DefaultMutableTreeNode itsRootNode = null;
  private ProjectInfo itsProjectInfo;
  /**
   * Set only by mouse clicks, so it stays null until the first click and does not follow keyboard
   * moves or calls to setSelectionPath.
   */
  private DefaultMutableTreeNode itsSelectedTreeNode;


  public ProjectTreePanel( TopFrame theTopFrame, ProjectInfo theProjectInfo )
  {
    itsTopFrame = theTopFrame;
    itsProjectInfo = theProjectInfo;
    init();
  }

  /**
   * Builds a model whose root carries a project-type MVNodeInfo named after the project; load()
   * later hangs the data-file nodes under this same root.
   */
  private void init()
  {
    MVNodeInfo aNodeInfo = new MVNodeInfo( null,  itsProjectInfo.getProjectName(), 0, -1, MVNodeInfo.PROJECT_NODE );
    DefaultMutableTreeNode aRootNode = new DefaultMutableTreeNode( aNodeInfo );
    itsTreeModel = new DefaultTreeModel( aRootNode );
    itsProjectTree = new JTree( itsTreeModel );

    // Binds Enter to the tree's built-in "toggle" action, so Enter expands or collapses the
    // selected node.
    itsProjectTree.getInputMap().put( KeyStroke.getKeyStroke( "ENTER" ), "toggle" );
    itsProjectTree.setShowsRootHandles( true );
    // This client property is read by the Metal look and feel; other look and feels ignore it.
    itsProjectTree.putClientProperty( "JTree.lineStyle", "Angled" );

    JScrollPane aProjectTreeScrollPane = new JScrollPane( itsProjectTree );
    aProjectTreeScrollPane.setPreferredSize( new Dimension( 250, 350 ) );

    this.setLayout( new BorderLayout() );
    this.add( createTopTitlePanel(), BorderLayout.NORTH );
    this.add( aProjectTreeScrollPane, BorderLayout.CENTER );

    itsProjectTree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
    // At this point the model holds only the root, so row 0 is the root node.
    itsProjectTree.getSelectionModel().setSelectionPath(itsProjectTree.getPathForRow(0));

    ProjectTreeMouseListener aProjectTreeMouseListener = new ProjectTreeMouseListener();
    itsProjectTree.addMouseListener( aProjectTreeMouseListener );
    itsProjectTree.setCellRenderer( new MVTreeCellRenderer());
    // JTree shows no tooltips until registered, and the HTML tooltips built by MVTreeCellRenderer
    // depend on this registration.
    ToolTipManager.sharedInstance().registerComponent( itsProjectTree );

  }

  public JTree getProjectTree()
  {
    return itsProjectTree;
  }

  public DefaultTreeModel getTreeModel()
  {
    return itsTreeModel;
  }

  /**
   * Expands the parent before scrolling so the child row exists in the view; both nodes must
   * belong to this tree's model for the paths to resolve.
   */
  public void setSelectionPath(DefaultMutableTreeNode theParentNode, DefaultMutableTreeNode theNode) {
	  TreePath aParentTreePath = new TreePath(theParentNode.getPath());
	  TreePath aTreePath = new TreePath(theNode.getPath());
	  itsProjectTree.expandPath(aParentTreePath);
	  itsProjectTree.scrollPathToVisible(aTreePath);
	  itsProjectTree.setSelectionPath( aTreePath );
	}

  private class ProjectTreeMouseListener extends MouseInputAdapter
  {
    /**
     * Selects the node nearest the click, hands it to the image window, then sets the action state
     * by node type; for image nodes it also decides whether the remove-session action is enabled,
     * and a double-click on a real row passes the node name to openSelectedImage.
     */
    public void mouseClicked( MouseEvent e )
    {
      itsTopFrame.disposeNonModalDialogs();
      // The closest path is used rather than the exact row, so a click beside or below the rows
      // still selects the nearest node.
      TreePath aSelectedPath = itsProjectTree.getClosestPathForLocation( e.getX(), e.getY() );
      itsProjectTree.setSelectionPath( aSelectedPath );
      itsSelectedTreeNode = (DefaultMutableTreeNode)itsProjectTree.getLastSelectedPathComponent();
      MVNodeInfo aSelectedNodeInfo = (MVNodeInfo)itsSelectedTreeNode.getUserObject();
      // Runs for every node type, before any action state is chosen.
      itsTopFrame.getProjectGUIPanel().addToImageWin( itsTopFrame, aSelectedNodeInfo );
      if( aSelectedNodeInfo.getNodeType() == MVNodeInfo.IMAGE_NODE )
      {
        MVNodeInfo aParentOfSelectedNodeInfo = (MVNodeInfo)( (DefaultMutableTreeNode)itsSelectedTreeNode.getParent() ).getUserObject();
        // a copied source frame is only kept while the selection stays under its parent
        if( aParentOfSelectedNodeInfo.getNodeID() != itsTopFrame.getParentOfCopiedSourceNodeID() )
          itsTopFrame.setCopiedSourceFrameInfo( 0 );

        // Later setActionState calls in this branch replace this baseline state, so the order
        // matters.
        itsTopFrame.setActionState( IActivityConstants.AFTER_SELECTION_OF_IMAGE_NODE );
        // Trace of the cases: a 2D panel with a non-overlay node gives the reconstituted-2D state.
        // A non-optical panel gives the overlay state for overlay nodes and keeps the baseline for
        // other nodes, unless the panel is EI and the node is not an overlay node. An optical
        // panel, or an EI panel with a non-overlay node, gives the optical state.
        if( ( (OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel() ).getImageType() == IAppParameters.IMAGE_TYPE_2D
            && ( aSelectedNodeInfo.getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE && aSelectedNodeInfo.getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE ) )
          itsTopFrame.setActionState( IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED );
        else
        if( ( ( (OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel() ).getImageType() != IAppParameters.IMAGE_TYPE_OPTICAL )
            &&! ( ( (OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel() ).getImageType() == IAppParameters.IMAGE_TYPE_EI
            && !( aSelectedNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE || aSelectedNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE ) ) )
        {
          if( aSelectedNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE || aSelectedNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE )
            itsTopFrame.setActionState( IActivityConstants.MULTIPLE_OVERLAY_PARENT_OR_CHILD_SELECTED );
        }
        else
          itsTopFrame.setActionState( IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED );

        // Counts every child of the selected node's parent, including the selected node itself and
        // any multiple overlay node.
        int aSessionCount = ( (DefaultMutableTreeNode)itsProjectTree.getLastSelectedPathComponent() ).getParent().getChildCount();
        int aMultipeOverlayNodeID = DBModuleFactory.getImageModule().getMultipleOverlayNodeID( aParentOfSelectedNodeInfo.getNodeID() );
        // && binds tighter than ||, so the test reads (ordinary node and few siblings) or
        // normalized node. Example: a folder with no overlay node and 2 children disables removal.
        // A folder with an overlay node needs more than 3 children before removal is enabled,
        // because the overlay node takes one slot.
        if( !( aSelectedNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE || aSelectedNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE )
            && ( ( aMultipeOverlayNodeID == -1 && aSessionCount <= 2 ) || ( aMultipeOverlayNodeID != -1 && aSessionCount <= 3 ) )
              || aSelectedNodeInfo.getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE )
          itsTopFrame.getRemoveSessionAction().setEnabled( false );
        else
          itsTopFrame.getRemoveSessionAction().setEnabled( true );

        // Checks the active frame's node, not aSelectedNodeInfo, and overrides the decision above.
        // The child at index 0 under the overlay parent is never removable. Other children are
        // removable only while the parent holds more than 2 children.
        if( TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE )
        {
          DefaultMutableTreeNode aParentOfSelectedChildNode = (DefaultMutableTreeNode)( (DefaultMutableTreeNode)itsProjectTree.getLastSelectedPathComponent() ).getParent();
          int aReferenceChildID = ( (MVNodeInfo)( (DefaultMutableTreeNode)aParentOfSelectedChildNode.getChildAt( 0 ) ).getUserObject() ).getNodeID();
          int aSelectedChildID = ( (MVNodeInfo)( (DefaultMutableTreeNode)itsProjectTree.getLastSelectedPathComponent() ).getUserObject() ).getNodeID();
          if( aSelectedChildID == aReferenceChildID )
            itsTopFrame.getRemoveSessionAction().setEnabled( false );
          else
          if( aParentOfSelectedChildNode.getChildCount() > 2 ) /* At least two sessions must remain in a multiple overlay image */
            itsTopFrame.getRemoveSessionAction().setEnabled( true );
          else
            itsTopFrame.getRemoveSessionAction().setEnabled( false );
        }
      }
      else
      if( aSelectedNodeInfo.getNodeType() == MVNodeInfo.PROJECT_NODE )
        itsTopFrame.setActionState( IActivityConstants.PROJECTNODE_SELECTED );
      else
      if( aSelectedNodeInfo.getNodeType() == MVNodeInfo.FOLDER_NODE )
        itsTopFrame.setActionState( IActivityConstants.FOLDERNODE_SELECTED );

      // Unlike getClosestPathForLocation, this returns -1 when the click is not on a row, so a
      // double-click on empty space selects the nearest node but does not open it.
      int selRow = itsProjectTree.getRowForLocation( e.getX(), e.getY() );
      if( selRow != -1 && e.getClickCount() == 2 )
      {
        String imageName = ( (MVNodeInfo)itsSelectedTreeNode.getUserObject() ).getName();
        openSelectedImage( imageName );
      }
    }/* mouseClicked() ends */

    public void mousePressed( MouseEvent e )
    {

    }/* mousePressed() ends */

    public void mouseReleased( MouseEvent e )
    {

    }/* mouseReleased() ends */

  }/* class ENDS */

  private void openSelectedImage( String theName )
  {

  }/* openSelectedImage() ends */

  public DefaultMutableTreeNode getSelectedTreeNode()
  {
    return itsSelectedTreeNode;
  }/* getSelectedTreeNode() ends */

  /**
   * Each call appends data-file nodes under the existing root and clears nothing. It returns the
   * node to select first, falling back to the root when the first data file has too few children.
   */
  public DefaultMutableTreeNode load()
  {
    ArrayList aParentNodeList = DBModuleFactory.getImageModule().getParentNodeList();
    int aParentNodeListSize = aParentNodeList.size();
    DefaultMutableTreeNode aTempNode, aImageTreeNode;
    DefaultMutableTreeNode aDefaultSelectedTreeNode = (DefaultMutableTreeNode)itsTreeModel.getRoot();
    for( int i = 0; i < aParentNodeListSize; i++ )
    {
      MVNodeInfo aParentMVNodeInfo = (MVNodeInfo)aParentNodeList.get( i );
      aTempNode = new DefaultMutableTreeNode( aParentMVNodeInfo, true );
      // A data file's children are its sessions; at most one multiple overlay parent among them is
      // moved to index 1 and given its own children.
      ArrayList aChildNodeList = DBModuleFactory.getImageModule().getChildNodeIDList( aParentMVNodeInfo.getNodeID() );
      int aMultipleOverlayNodeIndex = -1;
      // Stops at the first multiple overlay parent, so any later ones stay where they are and are
      // built as leaves.
      for( int aChildIndex = 0; aChildIndex < aChildNodeList.size(); aChildIndex++ )
      {
        MVNodeInfo aChildMVNodeInfo = (MVNodeInfo)aChildNodeList.get( aChildIndex );
        if( aMultipleOverlayNodeIndex == -1 && aChildMVNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE )
        {
          aMultipleOverlayNodeIndex = aChildIndex;
          break;
        }
      }
      ArrayList aMultipleOverlayChildNodeList = null;
      if( aMultipleOverlayNodeIndex != -1 ) // if a multiple overlay session exists for the data file
      {
        // Example: children [A, B, C, M] with M at index 3 become [A, M, B, C]; if M is at index
        // 0, [M, B, C] becomes [B, M, C].
        Object aMultipleOverlayMVNodeInfo = aChildNodeList.remove( aMultipleOverlayNodeIndex );
        aChildNodeList.add( 1, aMultipleOverlayMVNodeInfo );  //move the multiple overlay node to index 1 of the child node list
        // The overlay node's own children are read from the database after the move, using the
        // node now at index 1.
        aMultipleOverlayChildNodeList = DBModuleFactory.getImageModule().getChildNodeIDList( ( (MVNodeInfo)aChildNodeList.get( 1 ) ).getNodeID() );
      }

      for( int j = 0; j < aChildNodeList.size(); j++ )
      {
        MVNodeInfo aChildMVNodeInfo = (MVNodeInfo)aChildNodeList.get( j );
        boolean isMultipleOverlayNodeIndex = false;
        // Only an overlay parent at index 1 is allowed to have children; this same flag also marks
        // its child nodes as allowing children.
        if( aChildMVNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE && j == 1 )
          isMultipleOverlayNodeIndex = true;

        aImageTreeNode = new DefaultMutableTreeNode( aChildMVNodeInfo, isMultipleOverlayNodeIndex );
        /* if the node added is the multiple overlay node, also add its child frames */
        if( isMultipleOverlayNodeIndex )
        {
          for( int aMultipleOverlayChildIndex = 0; aMultipleOverlayChildIndex < aMultipleOverlayChildNodeList.size(); aMultipleOverlayChildIndex++ )
          {
            DefaultMutableTreeNode aMultipleOverlayChildNode = new DefaultMutableTreeNode( aMultipleOverlayChildNodeList.get( aMultipleOverlayChildIndex ), isMultipleOverlayNodeIndex );
            aImageTreeNode.add( aMultipleOverlayChildNode );
          }

        }
        // the first session of the first data file, after any multiple overlay node, is selected by default
        if( ( ( aMultipleOverlayNodeIndex != -1 && ( i == 0 && j == 2 ) ) || ( aMultipleOverlayNodeIndex == -1 && ( i == 0 && j == 1 ) ) ) )
          aDefaultSelectedTreeNode = aImageTreeNode;
        aTempNode.add( aImageTreeNode );
      }/* for( int j = 0 ; j < aChildNodeList.size() ; j++ ) ends */
      ( (DefaultMutableTreeNode)itsTreeModel.getRoot() ).add( aTempNode );
    }/* for( int i = 0 ; i < aParentNodeListSize ; i++ ) ends */

    // Set once, after every data file has been added.
    itsTopFrame.setActionState( IActivityConstants.AFTER_CREATE_NEWPROJECT_OR_AFTEROPEN_PROJECT ); //Since project is with image
    return aDefaultSelectedTreeNode;
  }/* load() ends */

  private class MVTreeCellRenderer extends DefaultTreeCellRenderer
  {
    /**
     * Builds a fresh label for every cell instead of reusing the renderer. Folder nodes get a
     * header-info tooltip, and image nodes get a frame and date tooltip plus an icon.
     */
    public Component getTreeCellRendererComponent( JTree theTree, Object theValue, boolean theSel, boolean theExpanded, boolean theLeaf, int theRow, boolean theHasFocus )
    {
      ProjectTreeCellLabel aLabel = new ProjectTreeCellLabel( theSel );
      // The text comes from the tree's conversion of the node, which for DefaultMutableTreeNode is
      // its user object's toString.
      String aStringValue = theTree.convertValueToText( theValue, theSel, theExpanded, theLeaf, theRow, theHasFocus );
      aLabel.setText( " " + aStringValue + "  " );

      ClassLoader aImageLoader = this.getClass().getClassLoader();
      MVNodeInfo aMVNodeInfo = (MVNodeInfo)( (DefaultMutableTreeNode)theValue ).getUserObject();
      if( aMVNodeInfo.getNodeType() == MVNodeInfo.FOLDER_NODE )
      {
        StringBuffer aSb = new StringBuffer( "<HTML><TABLE><TR><TD>" );
        String aMinMbyZ = "Min (m/z):" + aMVNodeInfo.getDataFileHeaderInfo().getMinMbyZValue();
        String aMaxMbyZ = "Max (m/z):" + aMVNodeInfo.getDataFileHeaderInfo().getMaxMbyZValue();
        String aBinSize = "Initial Bin Size (m/z):" + aMVNodeInfo.getDataFileHeaderInfo().getBinSize();
        String aDataPoints = "Initial Data Points: " + aMVNodeInfo.getDataFileHeaderInfo().getDataPoint();
        String aSpacer = "&nbsp;&nbsp;&nbsp;&nbsp;";
        aSb.append( aMinMbyZ + aSpacer );
        aSb.append( aMaxMbyZ + "<BR>" );
        aSb.append( aBinSize + aSpacer );
        aSb.append( aDataPoints + "<BR>" );

        aSb.append( "</HTML>" );

        aLabel.setToolTipText( aSb.toString() );
        aLabel.setIcon( new ImageIcon( aImageLoader.getResource( "images/MALDIVisionIcon.gif" ) ) );
      }
      else
      if( aMVNodeInfo.getNodeType() == MVNodeInfo.IMAGE_NODE )
      {
        // Queries the database module on every render of an image node, including each repaint.
        Map aMVNodeDetailInfoMap = DBModuleFactory.getImageModule().getChildNodeDetailInfoMap( aMVNodeInfo.getNodeID() );
        boolean isMultipleOverLayImage = false;
        if( aMVNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE )
          isMultipleOverLayImage = true;
        int aColorGradient = 0;
        StringBuffer aSb = new StringBuffer( "<HTML><TABLE><TR><TD>" );
        // The frame total is the map size, so it counts frames with and without reconstitution
        // info.
        String aTotalFrames = "Total Frames:" + aMVNodeDetailInfoMap.size();
        StringBuffer aFrameLabel = new StringBuffer( "" );
        // Frames are numbered in the map's key iteration order.
        Iterator<Integer> aItr = aMVNodeDetailInfoMap.keySet().iterator();

        MVNodeDetailInfo aMVNodeDetailInfo;
        int aFrameCounter = 1;
        while( aItr.hasNext() )
        {
          aMVNodeDetailInfo = (MVNodeDetailInfo)aMVNodeDetailInfoMap.get( (Object)aItr.next() );
          if( aMVNodeDetailInfo.getReConstituteImageInfo() != null )
          {
            aFrameLabel.append( "Frame " + aFrameCounter + "(" + "m/z: " + aMVNodeDetailInfo.getImageDataParameters().getMZCurrentValue() + ")" + "<BR>" );
            // The gradient code is taken only from frame 1, and only when that frame has
            // reconstitution info; otherwise it stays 0 and the icon uses the first LUT file name.
            if( isMultipleOverLayImage && aFrameCounter == 1 )
              aColorGradient = aMVNodeDetailInfo.getReConstituteImageInfo().getImageDataParameters().getColorGradientCode();
          }
          else
            aFrameLabel.append( "Frame " + aFrameCounter + "<BR>" );
          aFrameCounter++;
        }/* while( aItr.hasNext() ) ends */

        String aStrDate;
        // Today's date is the fallback if formatting the stored date throws, for example when it
        // is missing.
        SimpleDateFormat aDateFormat = new SimpleDateFormat( "dd/MM/yyyy" );
        aStrDate = aDateFormat.format( new Date( System.currentTimeMillis() ) );

        try
        {
          aStrDate = aDateFormat.format( aMVNodeInfo.getCreationDate() );
        }catch( Exception e )
        {
        }
        String aCreatedOn = "Created on: " + aStrDate;

        try
        {
          // aStrDate is reused, so if this format fails after the creation date succeeded,
          // "Modified on" shows the creation date.
          aStrDate = aDateFormat.format( aMVNodeInfo.getModificationDate() );
        }catch( Exception e )
        {
        }
        String aModifiedOn = "Modified on: " + aStrDate;

        aSb.append( aTotalFrames + "<BR>" );
        aSb.append( aFrameLabel.toString() );
        aSb.append( aCreatedOn + "<BR>" );
        aSb.append( aModifiedOn );

        aSb.append( "</HTML>" );

        aLabel.setToolTipText( aSb.toString() );
        if( isMultipleOverLayImage )
          aLabel.setIcon( getImageIconForMultipleOverLayImageNodes( aColorGradient ) );
        else
          aLabel.setIcon( new ImageIcon( aImageLoader.getResource( "images/session.gif" ) ) );
      }
      else
        aLabel.setToolTipText( null );

      // Selection colors below override this white foreground for a selected cell.
      if( theHasFocus )
      {
        aLabel.setForeground( Color.white );
      }/* if( theHasFocus ) ends */

      if( theSel )
      {
        // A throwaway JList supplies the look and feel's list selection colors.
        aLabel.setForeground( new JList().getSelectionForeground() );
        aLabel.setBackground( new JList().getSelectionBackground() );
      }/* if( theSel ) ends */
      // Updates the inherited selected field even though the returned component is the new label.
      selected = theSel;
      return ( aLabel );
    }/* getTreeCellRendererComponent() ends */
  }/* MVTreeCellRenderer class ends */

  /**
   * Each button is bound to a TopFrame action, so enabling or disabling an action, as mouseClicked
   * does for remove session, also enables or disables its button.
   */
  private JPanel createTopTitlePanel()
  {
    JPanel aInnerPanel = new JPanel();
    aInnerPanel.setLayout( new BoxLayout( aInnerPanel, BoxLayout.X_AXIS ) );
    aInnerPanel.setBorder( BorderFactory.createEtchedBorder() );

    JButton aButton = createButton( MenuBundle.getValue( "CREATE_NEW_SESSION_BTN" ), itsTopFrame.getStatusBarListener(), itsTopFrame.getCreateSessionAction() );
    aInnerPanel.add( aButton );
    aButton = createButton( MenuBundle.getValue( "RENAME_SESSION_BTN" ), itsTopFrame.getStatusBarListener(), itsTopFrame.getRenameSessionAction() );
    aInnerPanel.add( aButton );
    aButton = createButton( MenuBundle.getValue( "DUPLICATE_SESSION_BTN" ), itsTopFrame.getStatusBarListener(), itsTopFrame.getDuplicateSessionAction() );
    aInnerPanel.add( aButton );
    aButton = createButton( MenuBundle.getValue( "REMOVE_SESSION_BTN" ), itsTopFrame.getStatusBarListener(), itsTopFrame.getRemoveSessionAction() );
    aInnerPanel.add( aButton );
    aButton = createButton( MenuBundle.getValue( "DELETE_DATAFILE_BTN" ), itsTopFrame.getStatusBarListener(), itsTopFrame.getDeleteDataFileAction() );
    // show the action's icon only
    aButton.setText( "" );
    // Added after clearing the text copied from the action, so this button shows only its icon.
    aInnerPanel.add( aButton );
    return aInnerPanel;

  }/* createTopTitlePanel() ends */

  /**
   * setAction copies the action's properties, including any tooltip, so the explicit tooltip is
   * set afterwards to take precedence.
   */
  public JButton createButton( String theActionCommandText, MouseAdapter theStatusBarListener, Action theAction )
  {
    JButton aNewSessionButton = new JButton();
    aNewSessionButton.setAction( theAction );

    aNewSessionButton.setPreferredSize( new Dimension( 24, 24 ) );
    aNewSessionButton.setFocusPainted( false );
    aNewSessionButton.setBorderPainted( false );
    aNewSessionButton.setToolTipText( theActionCommandText );
    aNewSessionButton.setRequestFocusEnabled( false );
    aNewSessionButton.setContentAreaFilled( false );
    aNewSessionButton.addMouseListener( theStatusBarListener );
    return aNewSessionButton;
  }/* createButton() ends */

  /**
   * Paints a 23x18 diagonal gradient from the LUT file chosen by theColorGradient, an index into
   * COLORCODEFILENAMES. The LUT path is user.dir / DATA_FILES_FOLDER / LUT_FILES_FOLDER / file
   * name.
   */
  private ImageIcon getImageIconForMultipleOverLayImageNodes(int theColorGradient) {
	  float[] fractions = new float[256];
	  for (int aIndex = 0; aIndex < fractions.length; aIndex++) {
	      // Gives 256 strictly increasing stops from 0 to 1 (0, 1/255, ..., 1), which
	      // LinearGradientPaint requires. The parsed color array must have the same length, or the
	      // constructor throws IllegalArgumentException.
	      fractions[aIndex] = (float)aIndex/255;
	      }
	  String aFileName1 = System.getProperty("user.dir") +System.getProperty("file.separator") + FileBundle.getValue("DATA_FILES_FOLDER") +
	  System.getProperty("file.separator") + MVFileBundle.getValue("LUT_FILES_FOLDER")+ System.getProperty("file.separator")+ IAppParameters.COLORCODEFILENAMES[theColorGradient];
	  java.awt.Color[] aColor = ParserColorLUT.parserColor(aFileName1);

	  int aWidth = 23;
	  int aHeight = 18;
	  BufferedImage aImage = new BufferedImage(aWidth, aHeight,BufferedImage.TYPE_INT_RGB);
	  java.awt.geom.Point2D startPt = new java.awt.geom.Point2D.Float(0f, 0f);
	  // The end point is the opposite corner, so colors run from top-left to bottom-right.
	  java.awt.geom.Point2D endPt =   new java.awt.geom.Point2D.Float(aWidth, aHeight);
	  aImage.createGraphics();
	  Graphics2D g = (Graphics2D) aImage.getGraphics();
	  LinearGradientPaint lgp =
	  new  LinearGradientPaint(startPt, endPt,
	  fractions, aColor);
	  Graphics2D g2d =  g;
	  Paint anOldPaint = g2d.getPaint();
	  g2d.setPaint(lgp);
	  g2d.fillRect(0,0,aWidth, aHeight);
	  g2d.setPaint(anOldPaint);
	  return new ImageIcon(aImage);
	  }/* getImageIconForMultipleOverLayImageNodes() ends */


}
