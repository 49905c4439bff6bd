package com.braderen.product.data;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class provides the information for the data/image which is a reconstituted image, an optical image
 * or an EII image.
 * It holds the view information for Frame View, MultiView 2D, MultiView 3D and MultiView optical images:
 * image editing parameters and ROI - Region of Interest lists.
 * It also holds the overlay image information and the normalized image type.
*/

public class MVNodeDetailInfo implements Serializable 
{
	/**
	 * Keep this value unchanged so that instances serialized earlier can still be read back;
	 * changing it makes deserialization of stored objects fail.
	 */
	private static final long serialVersionUID = 5484626737063024475L;
	
	/**
	 * Reconstitute image Type.
	 */
	public static final int RECONSTITUTEDIMAGE = 0;     // 0
	
	/**
	 *  Imported Image Type.
	 */
	public static final int OPTICALIMAGE = 1;   		// 1
	
	/**
	 * EII image type.
	 * 
	 */
	public static final int EIIMAGE = 2;                // 2
	
	
	/**
	 * Reconstitute image information.
	 * 
	 */
	private ReConstituteImageInfo itsReConstituteImageInfo;
	
	/**
	 * Frame view image type.
	 */
	private int itsFrameViewImageType ;
	
	/**
	 * Image path.
	 */
	private String itsFrameViewOpticalImagePath;

	/**
	 * MultiView 2D  image path.
	 */
	private String itsMultiView2DImagePath;
	
	/**
	 * MultiView 3D image path.
	 */
	private String itsMultiView3DImagePath;
	
	
	/**
	 * MultiView  image path.
	 */
	private String itsMultiViewOpticalImagePath;
	
	/**
	 * ImageEditing Parameters.
	 */
	private ImageEditingParameters itsFrameViewImageEditingParameters  ;
	
	
	/**
	 * ImageEditing Parameters.
	 */
	private ImageEditingParameters itsMultiView2DImageEditingParameters  ;

	
	/**
	 * ImageEditing Parameters.
	 */
	private ImageEditingParameters itsMultiView3DImageEditingParameters  ;
	
	
	/**
	 * ImageEditing Parameters.
	 */
	private ImageEditingParameters itsMultiViewOpticalImageEditingParameters  ;
	
	/**
	 * Region of interest list.
	 */
	private ArrayList itsFrameViewROIList = new ArrayList();
	

	/**
	 * Region of interest list.
	 */
	private ArrayList itsMultiView2DImageROIList = new ArrayList();
	
	
	/**
	 * Region of interest list.
	 */
	private ArrayList itsMultiViewOpticalImageROIList = new ArrayList();
	

	
    /**
     * Stays 0 until setEIImageProperties is called.
     */
    private float itsMinEIIMzValue;
    
    private float itsMaxEIIMzValue;
    
    /**
     * Null until setEIImageProperties runs. It is set to an empty string when the frame view type
     * is not EIIMAGE.
     */
    private String itsEIIAnalysisModeName;
    
    private int  itsEIIAnalysisMode;
    
    /**
	 * Overlay Image path.
	 */
	private String itsOverlayImagePath = null;
	
	/**
	 * OverlayReconstitue Image Info.
	 */
	private ReConstituteImageInfo  itsOverlayReConstituteImageInfo = null;
	
	/**
	 * OverlayImage EditingParameters.
	 */
	private ImageEditingParameters itsOverlayImageEditingParameters = null;
	
	/**
	 * -1 means no overlay type has been set, which keeps it apart from the type constants 0 to 2.
	 */
	private int itsOverlayImageType = -1;
	
	/**
	 * Normalized image type
	 * 
	 */
	private int itsNormalizedImageType;
	
	  
    /**
     * Constructor
     * @param theReConstituteImageInfo  ReconstitueImageInfo
     * @param imageName String
     */
    public MVNodeDetailInfo(ReConstituteImageInfo theReConstituteImageInfo, String imageName)
    {
	    // For a reconstituted image, all three view editing parameter objects carry the same image
	    // name.
	    itsFrameViewImageType = RECONSTITUTEDIMAGE;
	    itsReConstituteImageInfo = theReConstituteImageInfo;
	    
	    // Each view gets its own ImageEditingParameters instance, so editing one view does not
	    // change another.
	    itsFrameViewImageEditingParameters = new ImageEditingParameters(imageName);
	    itsMultiView2DImageEditingParameters = new ImageEditingParameters(imageName);
	    itsMultiView3DImageEditingParameters = new ImageEditingParameters(imageName);
	    // initialize must run in every constructor. setMultiViewOpticalImagePath relies on the
	    // optical editing parameters it creates.
	    initialize();
    }
	
    /**
	 * Constructor
	 * @param theOpticalImagePathFrameView  String
	 * @param imageName String
	 */
	public MVNodeDetailInfo(String theOpticalImagePathFrameView, String imageName)
	{
		itsFrameViewImageType = OPTICALIMAGE;
		// An empty ReConstituteImageInfo is created so that getImageDataParameters and
		// setImageDataParameters do not hit a null for optical images.
		itsReConstituteImageInfo = new ReConstituteImageInfo(new ImageDataParameters());
		this.itsFrameViewOpticalImagePath = theOpticalImagePathFrameView;
		itsFrameViewImageEditingParameters = new ImageEditingParameters(imageName); 
		// Unlike the reconstituted constructor, the MultiView 2D and 3D parameters are created
		// without an image name here.
		itsMultiView2DImageEditingParameters = new ImageEditingParameters();
		itsMultiView3DImageEditingParameters = new ImageEditingParameters();
		initialize();
	}
	
    /**
     * Initialize.
     */
    private void initialize() 
    {
    	// This must be non-null before setMultiViewOpticalImagePath is called, because that method
    	// dereferences it.
    	itsMultiViewOpticalImageEditingParameters = new ImageEditingParameters();
    	
    	// After construction, every ROI list is a fresh, empty list owned by this object.
    	itsFrameViewROIList = new ArrayList();
    	itsMultiView2DImageROIList = new ArrayList();
    	itsMultiViewOpticalImageROIList = new ArrayList();
	}

	/**
     * Returns ImageDataParameters of ReconstitueImage object present in this class 
     * @return ImageDataParameters
     */
    public ImageDataParameters getImageDataParameters(){
    	// Delegates to the held info. This throws NullPointerException if setReConstituteImageInfo
    	// was given null.
    	return itsReConstituteImageInfo.getImageDataParameters();
    }
    
    /**
     * Sets the ImageDataParameters of ReConstituteImageInfo.
     * @param theImageDataParameters ImageDataParameters
     */
    public void setImageDataParameters(ImageDataParameters theImageDataParameters)
    {
    	// This writes into the held ReConstituteImageInfo. Any other holder of that same instance
    	// sees the change.
    	itsReConstituteImageInfo.setImageDataParameters(theImageDataParameters);
	}
    
    /**
     * Returns the Reconstitute object info.
     * @return ReConstituteImageInfo
     */
	public ReConstituteImageInfo getReConstituteImageInfo() {
		return itsReConstituteImageInfo;
	}

	/**
	 * Sets the Reconstitute image info.
	 * @param reConstituteImageInfo ReConstituteImageInfo
	 */
	public void setReConstituteImageInfo(ReConstituteImageInfo reConstituteImageInfo) {
		itsReConstituteImageInfo = reConstituteImageInfo;
	}
	
	/**
	 * Returns the Frame Opticalimage path of the mv image.
	 * @return String
	 */
	public String getFrameViewOpticalImagePath() {
		return itsFrameViewOpticalImagePath;
	}

	/**
	 * Sets the frame optical image path.
	 * @param frameViewOpticalImagePath String
	 */
	public void setFrameViewOpticalImagePath(String frameViewOpticalImagePath) {
		itsFrameViewOpticalImagePath = frameViewOpticalImagePath;
	}
	/**
	 * Returns the MultiView optical imagepath.
	 * @return String
	 */
	public String getMultiViewOpticalImagePath() 
	{
		return itsMultiViewOpticalImagePath;
	}
	/**
	 * Sets the optical MV image path and the image name of its editing parameters.
	 * @param multiViewOpticalImagePath String
	 * @param imagename String
	 */

	public void setMultiViewOpticalImagePath(String multiViewOpticalImagePath, String imagename) 
	{
		itsMultiViewOpticalImagePath = multiViewOpticalImagePath;
		// The path and the name are updated together. This throws NullPointerException if
		// setMultiViewOpticalImageEditingParameters was given null.
		itsMultiViewOpticalImageEditingParameters.setImageName(imagename);
	}

	
	/**
	 * Returns the Image editing parameters.
	 * @return ImageEditingParameters
	 */
	public ImageEditingParameters getFrameViewImageEditingParameters() {
		// Returns the held instance itself, so changes made by the caller apply to this object.
		return itsFrameViewImageEditingParameters;
	}
	/**
	 * Sets the image editing parameters.
	 * @param frameViewImageEditingParameters ImageEditingParameters
	 */
	public void setFrameViewImageEditingParameters(ImageEditingParameters frameViewImageEditingParameters) 
	{
		itsFrameViewImageEditingParameters = frameViewImageEditingParameters;
	}
	
	/**
	 * Returns the Image editing parameters.
	 * @return ImageEditingParameters
	 */
	public ImageEditingParameters getMultiView2DImageEditingParameters() {
		return itsMultiView2DImageEditingParameters;
	}
	/**
	 * Sets the image editing parameters.
	 * @param multiView2DImageEditingParameters ImageEditingParameters
	 */
	public void setMultiView2DImageEditingParameters(ImageEditingParameters multiView2DImageEditingParameters) 
	{
		itsMultiView2DImageEditingParameters = multiView2DImageEditingParameters;
	}
	
	/**
	 * Returns the Image editing parameters.
	 * @return ImageEditingParameters
	 */
	public ImageEditingParameters getMultiView3DImageEditingParameters() 
	{
		return itsMultiView3DImageEditingParameters;
	}
	/**
	 * Sets the image editing parameters.
	 * @param multiView3DImageEditingParameters ImageEditingParameters
	 */

	public void setMultiView3DImageEditingParameters(ImageEditingParameters multiView3DImageEditingParameters) 
	{
		itsMultiView3DImageEditingParameters = multiView3DImageEditingParameters;
	}
	
	/**
	 * Returns the Image editing parameters.
	 * @return ImageEditingParameters
	 */
	public ImageEditingParameters getMultiViewOpticalImageEditingParameters() 
	{
		return itsMultiViewOpticalImageEditingParameters;
	}
	/**
	 * Sets the image editing parameters.
	 * @param multiViewOpticalImageEditingParameters ImageEditingParameters
	 */

	public void setMultiViewOpticalImageEditingParameters(ImageEditingParameters multiViewOpticalImageEditingParameters) 
	{
		itsMultiViewOpticalImageEditingParameters = multiViewOpticalImageEditingParameters;
	}
  
	
	/**
	 * Returns the ROI list
	 * @return ArrayList
	 */

	public ArrayList getFrameViewROIList() 
	{
		// Returns the live list, not a copy. ROIs added by the caller become part of this object's
		// state.
		return itsFrameViewROIList;
	}
	
	/**
	 * Sets the ROI list.
	 * @param theFrameviewROIList ArrayList
	 */
	public void setFrameViewROIList(ArrayList theFrameviewROIList)
	{
		// The given list is stored by reference. Passing null leaves getFrameViewROIList returning
		// null.
		itsFrameViewROIList = theFrameviewROIList;
	}

	/**
	 * Returns the ROI list
	 * @return ArrayList
	 */

	public ArrayList getMultiView2DImageROIList() 
	{
		return itsMultiView2DImageROIList;
	}
	
	/**
	 * Sets the ROI list.
	 * @param theMultiViewROIList ArrayList
	 */
	public void setMultiView2DImageROIList(ArrayList theMultiViewROIList)
	{
		itsMultiView2DImageROIList = theMultiViewROIList;
	}

	
	
	/**
	 * Returns the ROI list
	 * @return ArrayList
	 */

	public ArrayList getMultiViewOpticalImageROIList()
	{
		return itsMultiViewOpticalImageROIList;
	}
	
	/**
	 * Sets the ROI list.
	 * @param theMultiViewROIList ArrayList
	 */
	public void setMultiViewOpticalImageROIList(ArrayList theMultiViewROIList)
	{
		itsMultiViewOpticalImageROIList = theMultiViewROIList;
	}
	
	/**
	 * Returns the frame view image type.
	 * @return int
	 */
	public int getFrameViewImageType() {
		return itsFrameViewImageType;
	}

	/**
	 * Sets the frame view image type.
	 * @param theFrameViewImageType FrameViewImageType
	 */
	public void setFrameViewImageType(int theFrameViewImageType) {
		// Set this to EIIMAGE before calling setEIImageProperties, otherwise the analysis mode
		// name is cleared.
		itsFrameViewImageType = theFrameViewImageType;
	}
	/**
	 * Returns max EII mz value
	 * @return  float
	 */
	public float getMaxEIIMzValue() {
		return itsMaxEIIMzValue;
	}
	
    /**
     * Returns min EII mz value.
     * @return float
     */
	public float getMinEIIMzValue() {
		return itsMinEIIMzValue;
	}
	
	/**
	 * Returns name of analysis mode used.
	 * @return String
	 */
	public String getEIIAnalysisModeName() {
		return itsEIIAnalysisModeName;
	}
	
	/**
	 * Returns the Analysis mode type.
	 * @return int
	 */
	public int getEIIAnalysisMode() {
		return itsEIIAnalysisMode;
	}
	/**
	 * Sets EIIs data properties.
	 * 
	 * @param theMinMzValue float
	 * @param theMaxMzValue float
	 * @param theEIIMode int
	 */

	public void setEIImageProperties(float theMinMzValue,float theMaxMzValue,int theEIIMode)
	{
		// The m/z range and the mode are stored whatever the image type. No check is made that the
		// minimum is below the maximum.
		itsMinEIIMzValue = theMinMzValue;
		itsMaxEIIMzValue = theMaxMzValue;
		itsEIIAnalysisMode = theEIIMode;
		// The mode name is resolved only for EII frame view images; for all other types it becomes
		// an empty string.
		if(itsFrameViewImageType != EIIMAGE)
		{
			itsEIIAnalysisModeName = "";
			return;
		}
		// Mode 0 maps to mean, 1 to maximum and 2 to peak shift. Any other value leaves the
		// previous name in place.
		if(theEIIMode  == 0)
		{
			// The name comes from MenuBundle, so it follows the resource text rather than a fixed
			// string.
			itsEIIAnalysisModeName = MenuBundle.getValue("MEAN_ANALYSIS_MODE");
		}
		else if(theEIIMode == 1)
		{
			itsEIIAnalysisModeName = MenuBundle.getValue("MAXIMUM_ANALYSIS_MODE");
		}
		else if(theEIIMode == 2 )
		{
			itsEIIAnalysisModeName = MenuBundle.getValue("PEAKSHIFT_ANALYSIS_MODE");
		}
	}
	/**
	 * Returns the ImageEditingParameter of the overlay Image.
	 * @return ImageEditingParameter
	 */
	public ImageEditingParameters getOverlayImageEditingParameters() 
	{
		return itsOverlayImageEditingParameters;
	}
	/**
	 * Sets the ImageEditingParameter.
	 * @param theOverlayImageEditingParameters ImageEditingPrameter
	 */
	public void setOverlayImageEditingParameters(ImageEditingParameters theOverlayImageEditingParameters) 
	{
		itsOverlayImageEditingParameters = theOverlayImageEditingParameters;
	}
	/**
	 * Returns the Overlay image path.
	 * @return String
	 */
	public String getOverlayImagePath() 
	{
		return itsOverlayImagePath;
	}
	/**
	 * Sets the Overlay image path .
	 * @param theOverlayImageFile String
	 */
	public void setOverlayImagePath(String theOverlayImageFile) 
	{
		this.itsOverlayImagePath = theOverlayImageFile;
		
	}
	
	/**
	 * Returns the overlay Reconstitute Image info.
	 * @return ReConstituteImageInfo
	 */
    
	public ReConstituteImageInfo getOverlayReConstituteImageInfo() 
	{
		return itsOverlayReConstituteImageInfo;
	}
	 /**
	  * Sets Reconstitute image info
	  * 
	  * @param theOverlayReConstituteImageInfo ReConstituteImageInfo
	  */
	public void setOverlayReConstituteImageInfo(ReConstituteImageInfo theOverlayReConstituteImageInfo) 
	{
		this.itsOverlayReConstituteImageInfo = theOverlayReConstituteImageInfo;
	}
	/**
	 * Returns Overlay image type.
	 * @return int
	 */
	public int getOverlayImageType() {
		return itsOverlayImageType;
	}
	/**
	 * Sets overlay image type
	 * 
	 * @param theOverlayImageType int
	 */
	public void setOverlayImageType(int theOverlayImageType) {
		itsOverlayImageType = theOverlayImageType;
	}

	/**
	 * The field defaults to 0, so a new detail info reports NORMALIZED_IMAGE_NON until set
	 * otherwise.
	 */
	public static final int NORMALIZED_IMAGE_NON = 0;
	public static final int NORMALIZED_IMAGE_STANDARD_COMPOUND = 1;
	public static final int NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION = 2;
	
	public int getNormalizedImageType() {
		return itsNormalizedImageType;
	}

	public void setNormalizedImageType(int theNormalizedImageType) {
		this.itsNormalizedImageType = theNormalizedImageType;
	}
}
