package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import java.util.List;
import javax.swing.tree.DefaultMutableTreeNode;

public class MVImageManager {    
    private TopFrame itsTopFrame = null;

    /**
     * Recolors every scan of the selected node's parent overlay whose code equals
     * theCurrentColorGradientCode, then stores the result. A node must be selected and have a
     * parent.
     */
    public void updateMultipleOverlayColorCodeArray(int theCurrentColorGradientCode, byte theSelectedColorGradientCode) {
        DefaultMutableTreeNode aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
        // Only key frame 1 is read and updated.
        int aKeyFrameNum = 1;

        MVNodeInfo aMultipleOverlayNodeInfo = (MVNodeInfo)((DefaultMutableTreeNode)aSelectedNode.getParent()).getUserObject();
        MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo)DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(aMultipleOverlayNodeInfo.getNodeID()).get(aKeyFrameNum);
        
        byte[] aScanWiseColorCodeArray = aMVNodeDetailInfo.getReConstituteImageInfo().getMultipleOverlayColorCodeArray();
        
        for(int aScanIndex = 0; aScanIndex < aScanWiseColorCodeArray.length; aScanIndex++) {
            // The byte is sign-extended before the comparison, so only codes from -128 to 127 can
            // match.
            if(aScanWiseColorCodeArray[aScanIndex] == theCurrentColorGradientCode) {
                aScanWiseColorCodeArray[aScanIndex] = theSelectedColorGradientCode;
            }
        }
        
        // The array was changed in place, and this stores it back on the detail info.
        aMVNodeDetailInfo.getReConstituteImageInfo().setMultipleOverlayColorCodeArray(aScanWiseColorCodeArray);
        aMultipleOverlayNodeInfo.getMVNodeDetailInfoMap().put(aKeyFrameNum, aMVNodeDetailInfo);
        
        DBModuleFactory.getImageModule().updateNodeDetailInfo(aMultipleOverlayNodeInfo, aKeyFrameNum);
    }
    
    /**
     * Recomputes parent overlay intensities from the selected child's, for scans whose code is the
     * active frame's gradient.
     */
    public void updateMultipleOverlayColorContrast() {
        int aCurrentColorGradientCode = TopFrame.ACTIVE_FRAME.getImageDataParameters().getColorGradientCode();
        
        DefaultMutableTreeNode aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
        int aKeyFrameNum = 1;

        MVNodeInfo aMultipleOverlayNodeInfo = (MVNodeInfo)((DefaultMutableTreeNode)aSelectedNode.getParent()).getUserObject();
        MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo)DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(aMultipleOverlayNodeInfo.getNodeID()).get(aKeyFrameNum);
        List aMultipleOverlayCoordinateList = aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList();

        ReConstituteImageInfo aSelectedMultipleOverlayChildReConstituteImageInfo = ((MVNodeDetailInfo)((MVNodeInfo)aSelectedNode.getUserObject()).getMVNodeDetailInfoMap().get(aKeyFrameNum)).getReConstituteImageInfo();
        List aSelectedMultipleOverlayChildCoordinateList = aSelectedMultipleOverlayChildReConstituteImageInfo.getImageCoordinateList();
        ImageDataParameters aImageDataParameters = aSelectedMultipleOverlayChildReConstituteImageInfo.getImageDataParameters();
        
        byte[] aScanWiseColorCodeArray = aMVNodeDetailInfo.getReConstituteImageInfo().getMultipleOverlayColorCodeArray();
        
        for(int aScanIndex = 0; aScanIndex < aScanWiseColorCodeArray.length; aScanIndex++) {
            // The color code array, the child list and the overlay list are all indexed by scan,
            // so they must have the same length and order.
            if(aScanWiseColorCodeArray[aScanIndex] == aCurrentColorGradientCode) {
                ImageCoordinate aChildImageCoordinate = (ImageCoordinate)aSelectedMultipleOverlayChildCoordinateList.get(aScanIndex);
                
                short aRelativeIntensity = aChildImageCoordinate.getRelativeIntensity();
                // Scales the child intensity using the child's own image parameters.
                aRelativeIntensity = Utility.getUpdatedRelativeIntensity(aImageDataParameters, aRelativeIntensity);

                ImageCoordinate aParentImageCoordinate = (ImageCoordinate)aMultipleOverlayCoordinateList.get(aScanIndex);
                // Removes the coordinate by object and reinserts it at aScanIndex, so it keeps its
                // scan position and the list size does not change.
                aMultipleOverlayCoordinateList.remove(aParentImageCoordinate);

                aParentImageCoordinate.setRelativeIntensity(aRelativeIntensity);
                aMultipleOverlayCoordinateList.add(aScanIndex, aParentImageCoordinate);
            }
        }
        
        aMultipleOverlayNodeInfo.getMVNodeDetailInfoMap().put(aKeyFrameNum, aMVNodeDetailInfo);
        
        // Persists the changes only after the map entry is replaced.
        DBModuleFactory.getImageModule().updateNodeDetailInfo(aMultipleOverlayNodeInfo, aKeyFrameNum);
    }
    
    public float[] getAbsoluteIntensityForMZIndexRange(ImageDataParameters theImageDataParameters, DataFileHeaderInfo theDataFileHeaderInfo) {
        int aLastTraversedIndex = theImageDataParameters.getLastTraversedMbyZIndex();
        int aInitialTraversedIndex = theImageDataParameters.getInitialTraversedMbyZIndex();
        
        int aValidMZStartIndex = aLastTraversedIndex;
        int aValidMZEndIndex = aLastTraversedIndex;
        
        // With a zero bin size the range is only the last traversed index. Otherwise the two
        // indices are ordered, e.g. initial 10 and last 4 give 4..10. Equal indices give a single
        // index.
        if (theImageDataParameters.getBinSizeCurrentvalue() != 0.0f) {
            if(aLastTraversedIndex > aInitialTraversedIndex) {
                aValidMZStartIndex = aInitialTraversedIndex;
                aValidMZEndIndex = aLastTraversedIndex;
            }
            else if(aLastTraversedIndex < aInitialTraversedIndex) {
                aValidMZStartIndex = aLastTraversedIndex;
                aValidMZEndIndex = aInitialTraversedIndex;
            }
        }

        float[] aAbsoluteIntennsityArray = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRange(theDataFileHeaderInfo, aValidMZStartIndex, aValidMZEndIndex);
        
        return aAbsoluteIntennsityArray;
    }
}
