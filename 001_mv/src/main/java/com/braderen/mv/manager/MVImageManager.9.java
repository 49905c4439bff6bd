package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.gui.ImageCoregisterDlg;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.OverlayMultipleImagesInputDlg;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;
import com.braderen.product.utility.Utility;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Coordinates coregistration, pasting and multiple overlay images for the active frame, using the
 * top frame for project, session and tree access.
 */
public class MVImageManager {

	/**
	 * itsTopFrame is the reference to TopFrame
	 **/
	private TopFrame itsTopFrame = null;

	/**
	 * add coregistered image in session
	 * 
	 * @param theImageCoregisterDlg
	 */
	public void addCoregisteredImage(ImageCoregisterDlg theImageCoregisterDlg) {
		// set target node detail info object
		MVNodeDetailInfo aBackGroundImageNodeDetailInfo = theImageCoregisterDlg.getTargetNodeDetailInfo();

		// count frames in current session
		int aFrameCountInSession = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size();

		// create new session if current session has three frames or its session type does not accept the
		// coregistered image
		if (aFrameCountInSession == 3
				|| (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == 2
						&& aBackGroundImageNodeDetailInfo
								.getFrameViewImageType() == 0)
				|| TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == 3) {

			// A new session is started when the current one already holds three frames, when a
			// session of type 2 receives a target of image type 0, or when the session type is 3.
			itsTopFrame.getProjectManager().createNewSession();
		}
		// get source image node detail info object

		MVNodeDetailInfo aOverlayImageNodeDetailInfo = theImageCoregisterDlg.getSourceNodeDetailInfo();
		// set overlayImageDetailInfo in back ground image

		aBackGroundImageNodeDetailInfo.setOverlayReConstituteImageInfo(
				aOverlayImageNodeDetailInfo.getReConstituteImageInfo());
		// make floatingOverlaidImage flag of source image as true
		aOverlayImageNodeDetailInfo.getReConstituteImageInfo().getImageDataParameters().setFloatingOverlaidImage(true);
		// add overlay optical image path
		aBackGroundImageNodeDetailInfo.setOverlayImagePath(aOverlayImageNodeDetailInfo.getFrameViewOpticalImagePath());
		// add overlay image type (optical or reconstitute)
		aBackGroundImageNodeDetailInfo.setOverlayImageType(aOverlayImageNodeDetailInfo.getFrameViewImageType());

		// add parameters of target ( backGround image node)
		aBackGroundImageNodeDetailInfo.setFrameViewImageEditingParameters(
				theImageCoregisterDlg.getTargetOpticalImagePanel().getImageParameters());

		// add parameters of floating image( source image node)
		aBackGroundImageNodeDetailInfo.setOverlayImageEditingParameters(theImageCoregisterDlg.getTargetOpticalImagePanel()
				.getFloatingImagePanelTobeOverlay().getImageParameters());

		// copy optical images if frame view type is optical or overlay type is optical
		if (aBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == 1
				|| aBackGroundImageNodeDetailInfo
						.getOverlayImageType() == 1) {
			// Runs only when the background or the overlay image is optical (type 1). It rewrites
			// the stored paths to the copied file names, so it must finish before the node info is
			// handed to the frame below.
			saveSourceOpticalAndOverlayOpticalImage(aBackGroundImageNodeDetailInfo);
		}

		// show coregistered image into image panel
		TopFrame.ACTIVE_FRAME.addCoregisteredImageInFrameMode(aBackGroundImageNodeDetailInfo);

		// check frame count coregistration limit after push coregistered image
		int aPanelCount = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size();

		// Expects the first component of the bottom frame-view panel to be an
		// ImageParametersPanel; any other component makes this cast throw ClassCastException.
		ImageParametersPanel aFrameParameterPanel = (ImageParametersPanel) TopFrame.ACTIVE_FRAME.getBottomPanelFrameView()
				.getComponent(0);
		// disable add new button and image type switching once the session holds three frames
		if (aPanelCount < 3) {
			// Fewer than three frames remain below the session limit checked above, so adding and
			// type switching stay available.
			aFrameParameterPanel.getAddNewButton().setEnabled(true);
			aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(true);
			aFrameParameterPanel.getOpticalImageRBtn().setEnabled(true);

		}
		else {
			aFrameParameterPanel.getAddNewButton().setEnabled(false);
			aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
			aFrameParameterPanel.getOpticalImageRBtn().setEnabled(false);
		}
		if (aBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == 1) {
			// Type 1 (optical) sets action state 8 and type 0 sets 9; any other type leaves the
			// action state unchanged.
			itsTopFrame.setActionState(8);
		}
		else if (aBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == 0) {
			itsTopFrame.setActionState(9);
		}
	}

	/**
	 * Copies the optical background and overlay images into the project's optical image folder.
	 * 
	 * @param theBackGroundImageNodeDetailInfo
	 */
	public void saveSourceOpticalAndOverlayOpticalImage(MVNodeDetailInfo theBackGroundImageNodeDetailInfo) {
		// create optical folder from project path and save source and overlay image in folder
		String aOpticalImageFolderPath = itsTopFrame.getProjectManager().getProjectInfo()
				.getProjectPath() + System.getProperty("file.separator") + itsTopFrame.getProjectManager()
						.getProjectInfo().getProjectName() + System.getProperty("file.separator")
						+ MVFileBundle.getValue("OPTICAL_IMAGES_DIR");
		File aOpticalImagesFolder = new File(aOpticalImageFolderPath);
		if (!aOpticalImagesFolder.exists()) {
			// mkdir creates only the last directory, so the project folder must already exist.
			aOpticalImagesFolder.mkdir();
		}

		int aNextImageNumber = 1;
		String aFileFormat = null;

		// copy source image into project folder
		if (theBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == 1) {

			String aSourceFilePath = theBackGroundImageNodeDetailInfo.getFrameViewOpticalImagePath();
			if (aOpticalImagesFolder.listFiles() != null) {
				// Numbers follow the count of entries already in the folder, e.g. four entries
				// give image_5. Every entry counts, not just images. If listFiles returns null,
				// the number stays at 1.
				aNextImageNumber = aOpticalImagesFolder.listFiles().length + 1;
			}

			// The extension keeps its dot, e.g. "scan.tif" gives ".tif". A path with no dot makes
			// lastIndexOf return -1 and substring throw.
			aFileFormat = aSourceFilePath.substring(aSourceFilePath.lastIndexOf("."), aSourceFilePath.length());
			// set target optical image path
			String aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_"
					+ aNextImageNumber + aFileFormat;
			// The stored optical path is resolved inside the optical folder, so it must be a name
			// relative to that folder.
			aSourceFilePath = aOpticalImageFolderPath + System.getProperty("file.separator")
					+ aSourceFilePath;
			// copy file into project folder
			Utility.copyFile(aSourceFilePath, aTargetFilePath);

			// From here on the background image is known only by its new name inside the optical
			// folder.
			theBackGroundImageNodeDetailInfo.setFrameViewOpticalImagePath("image_" + aNextImageNumber + aFileFormat);

		}

		// copy overlay image into project folder
		if (theBackGroundImageNodeDetailInfo
				.getOverlayImageType() == 1) {

			String aOverlaySourceFilePath = theBackGroundImageNodeDetailInfo.getOverlayImagePath();

			aFileFormat = aOverlaySourceFilePath.substring(aOverlaySourceFilePath.lastIndexOf("."),
					aOverlaySourceFilePath.length());
			// Counted again after the background copy, so the overlay gets the next number, e.g.
			// image_5 then image_6, provided the first copy added a file.
			if (aOpticalImagesFolder.listFiles() != null) {
				aNextImageNumber = aOpticalImagesFolder.listFiles().length + 1;
			}
			// set target optical image path
			String aTargetOverlayFilePath = aOpticalImageFolderPath + System.getProperty("file.separator")
					+ "image_" + aNextImageNumber + aFileFormat;

			aOverlaySourceFilePath = aOpticalImageFolderPath + System.getProperty("file.separator")
					+ aOverlaySourceFilePath;
			// copy file into project folder
			Utility.copyFile(aOverlaySourceFilePath, aTargetOverlayFilePath);

			theBackGroundImageNodeDetailInfo.setOverlayImagePath("image_" + aNextImageNumber + aFileFormat);
		}
	}

	/**
	 * Creates a new object of AlphaComposite type (that is used in Graphics2D setComposite) with the desired alpha.
	 * Convenient for calling repeatedly.
	 */
	public static AlphaComposite makeComposite(float alpha) {
		// SRC_OVER draws the source over what is already there, weighted by alpha. getInstance
		// throws IllegalArgumentException when alpha lies outside 0 to 1.
		int type = AlphaComposite.SRC_OVER;
		return (AlphaComposite.getInstance(type, alpha));
	}

	/**
	 * Shows no scan in region message, if mask contain no scan
	 */
	public void showNoScanInRegionMessage() {
		Runnable aRunnableThread = new Runnable() {
			@Override
			public void run() {
				// The dialog is queued on the event dispatch thread, so the plot action below is
				// re-enabled at once rather than when the dialog closes.
				JOptionPane.showMessageDialog(MVImageManager.this.itsTopFrame, MSGBundle.getValue("NO_SCAN_IN_MASK_ROI_ERROR"),
						PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
			}
		};
		EventQueue.invokeLater(aRunnableThread);
		itsTopFrame.getPlotSpectraAction().setEnabled(true);
	}

	/**
	 * Pastes a copied image into the active frame, creating a new session when the frame limit is reached.
	 * 
	 * @param theCopiedSourceNodeID
	 * @param theCopiedSourceFrameNumber
	 * @param theCopiedSourceMVNodeDetailInfo
	 */
	public void pasteImage(int theCopiedSourceNodeID, int theCopiedSourceFrameNumber,
			MVNodeDetailInfo theCopiedSourceMVNodeDetailInfo) {
		// return if source image copied from default frame
		if (theCopiedSourceFrameNumber == 0) {
			// Frame number 0 is the default frame, so a copy taken from it is never pasted.
			System.out.println("nnnnn if 2772 ");
			return;
		}
		// return if source image copied from active frame
		else if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID() == theCopiedSourceNodeID
				&& theCopiedSourceFrameNumber == TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber()) {
			System.out.println("nnnnn if 2784 ");
			return;
		}
		else {
			boolean isReconstituteImageCopied = false;

			if (theCopiedSourceMVNodeDetailInfo
					.getFrameViewImageType() == 0) {

				isReconstituteImageCopied = true;

			}

			// checks whether maximum frame limit reached
			boolean isFrameToBeRemove = false;
			// The frame-removal flag passed here is always false.
			boolean isAllowToPaste = TopFrame.ACTIVE_FRAME.validateReconstituteImageCounts(
					TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber(), isFrameToBeRemove,
					isReconstituteImageCopied);

			// if maximum frame limit reached
			if (!isAllowToPaste) {
				String aMSGString = null;
				// if any single image is selected
				if (TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size() != 3) {
					aMSGString = MSGBundle.getValue("SINGLE_RECONSTITUE_IMAGE_CANNOT_DELETE_ERROR")
							+ MSGBundle.getValue("CREATE_NEW_FRAME_TO_PASTE_PART");
					// Below three frames nothing can be replaced, so the paste is refused.
					JOptionPane.showMessageDialog(this.itsTopFrame, aMSGString, PApplication.APP_TITLE,
							JOptionPane.ERROR_MESSAGE);
					return;

				}
				else {

					// if all coregistered images are selected
					aMSGString = MSGBundle.getValue("PASTE_IN_SESSION_WITH_MAXIMUM_NUMBER_OF_FRAME_ERROR");
					// At three frames the user may move the paste into a new session. Answering no
					// abandons the paste.
					if (JOptionPane.showConfirmDialog(this.itsTopFrame, aMSGString, PApplication.APP_TITLE,
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						// create new session
						this.itsTopFrame.getProjectManager().createNewSession();

						// create mvNode detail info with attributes
						MVNodeDetailInfo aMVNodeDetailInfo = new MVNodeDetailInfo(
								(ReConstituteImageInfo) Utility
										.createCopyOfObject(theCopiedSourceMVNodeDetailInfo.getReConstituteImageInfo()),
								TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName());

						// update frame number from database
						int aNextFrameNumber = DBModuleFactory.getImageModule()
								.nextFrameNumber(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID());
						// The frame number comes from the database. The frame is added to the map,
						// selected and made visible before it is stored, and the paste below then
						// targets it.
						TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().put(aNextFrameNumber, aMVNodeDetailInfo);
						TopFrame.ACTIVE_FRAME.setFrameViewSelectedFrameNumber(aNextFrameNumber);
						TopFrame.ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().add(aNextFrameNumber);

						// add image node detail info into database
						DBModuleFactory.getImageModule().addNodeDetailInfo(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID(),
								aNextFrameNumber, aMVNodeDetailInfo);
					}
					else {
						return;
					}
				}
			}
		}
		// Reached only when the paste was allowed or a new session has been prepared for it.
		TopFrame.ACTIVE_FRAME.pasteSpecificScanInFrameMode(theCopiedSourceNodeID, theCopiedSourceFrameNumber,
				theCopiedSourceMVNodeDetailInfo);
	}

	/**
	 * Opens the dialog for selecting images to overlay and adds the resulting multiple overlay node to the project tree.
	 */
	public void openMultipleOverlayDlg() {

		// Becomes false as soon as any source has image type 0. Type 2 results only when no source
		// is type 0, otherwise type 0.
		boolean isAllEIImages = true;
		ReConstituteImageInfo aMultipleOverlayReConstituteImageInfo = null;

		OverlayMultipleImagesInputDlg aOverlayMultipleImagesInputDlg = new OverlayMultipleImagesInputDlg(this.itsTopFrame,
				MSGBundle.getValue("SELECT_OVERLAYMULTIPLEIMG_DLG_TITLE"));
		int aResult = aOverlayMultipleImagesInputDlg.showDlg();

		if (aResult == JOptionPane.OK_OPTION) {
			MVNodeDetailInfo[] aSourceMVNodeDetailInfoArray = aOverlayMultipleImagesInputDlg.getImageNodeDetailInfo();
			ReConstituteImageInfo[] aReConstituteImageInfoArray = new ReConstituteImageInfo[aSourceMVNodeDetailInfoArray.length];

			for (int aIndex = 0; aIndex < aSourceMVNodeDetailInfoArray.length; aIndex++) {
				if ((isAllEIImages)
						&& ((aSourceMVNodeDetailInfoArray[aIndex]
								.getFrameViewImageType() == 0))) {
					isAllEIImages = false;
				}
				aReConstituteImageInfoArray[aIndex] = aSourceMVNodeDetailInfoArray[aIndex].getReConstituteImageInfo();
			}

			// All sources are combined scan by scan, so they must share the scan count of the
			// first one.
			aMultipleOverlayReConstituteImageInfo = prepareMultipleOverlayReConstituteImageInfo(aReConstituteImageInfoArray);

			int aImageType;

			if (isAllEIImages) {
				aImageType = 2;
			}
			else {
				aImageType = 0;
			}

			itsTopFrame.getProjectManager().addMultipleOverlayNodeInProjectTree(aMultipleOverlayReConstituteImageInfo,
					aImageType, aSourceMVNodeDetailInfoArray);
			itsTopFrame.setActionState(13);
		}
	}

	/**
	 * Draws the multiple overlay image, colouring each scan with the colour table of its source image.
	 * 
	 * @param theReConstituteImageInfo
	 * @return the drawn image
	 */
	public static BufferedImage createMultipleOverlayImage(ReConstituteImageInfo theReConstituteImageInfo) {

		// Width and height are the largest x and y coordinates. An empty list leaves both at 0,
		// and the BufferedImage constructor then throws IllegalArgumentException.
		int aScanCount = theReConstituteImageInfo.getImageCoordinateList().size();
		int aWidth = 0;
		int aTempX = 0;
		int aHeight = 0;
		int aTempY = 0;

		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			aTempX = ((ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex)).getXCoordinate();

			if (aWidth < aTempX) {
				aWidth = aTempX;
			}
			aTempY = ((ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex)).getYCoordinate();

			if (aHeight < aTempY) {
				aHeight = aTempY;
			}
		}

		BufferedImage aMultipleOverlayImage = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);

		aMultipleOverlayImage.createGraphics();

		Graphics2D aMultipleOverlayGraphics = (Graphics2D) aMultipleOverlayImage.getGraphics();
		aMultipleOverlayGraphics.setColor(Color.BLACK);

		// A new TYPE_INT_RGB image starts all zero, which is black, so the unfilled last row and
		// column are black too.
		aMultipleOverlayGraphics.fillRect(0, 0, aWidth - 1, aHeight - 1);

		ImageCoordinate aImageCoordinate;

		short aColor;
		byte aColorCode;

		// Caches each colour table by code, so every table file is parsed once per call.
		Map aColorCodeAndColorArrMap = new TreeMap();
		Color[] aColorArr;
		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			aImageCoordinate = (ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex);
			aColor = aImageCoordinate.getRelativeIntensity();
			aColorCode = theReConstituteImageInfo.getMultipleOverlayColorCodeArray()[aScanIndex];

			aColorArr = null;

			if (!aColorCodeAndColorArrMap.containsKey(aColorCode)) {
				// Table files are read relative to the working directory. The colour code must be
				// a valid index into COLORCODEFILENAMES.
				String aFileName = System.getProperty("user.dir") + System.getProperty(
						"file.separator") + FileBundle.getValue("DATA_FILES_FOLDER")
						+ System.getProperty("file.separator") + MVFileBundle.getValue("LUT_FILES_FOLDER")
						+ System.getProperty("file.separator") + IAppParameters.COLORCODEFILENAMES[aColorCode];

				aColorArr = ParserColorLUT.parserColor(aFileName);

				aColorCodeAndColorArrMap.put(aColorCode, aColorArr);
			}
			else {
				aColorArr = (Color[]) aColorCodeAndColorArrMap.get(aColorCode);
			}

			// Intensity 0 is always drawn black. Any other intensity indexes the table directly,
			// so it must be below the table length.
			if (aColor == 0) {
				aMultipleOverlayGraphics.setColor(new Color(0, 0, 0));
			}
			else {
				aMultipleOverlayGraphics.setColor(aColorArr[aColor]);
			}
			// draw single pixel
			aMultipleOverlayGraphics.fillRect(aImageCoordinate.getXCoordinate() - 1,
					aHeight - aImageCoordinate.getYCoordinate(), 1, 1);

		}

		return aMultipleOverlayImage;

	}

	/**
	 * Builds the overlay info by taking, for every scan, the image with the highest relative intensity.
	 * 
	 * @param theReConstituteImageInfoArray
	 * @return the combined reconstitute image info
	 */
	public ReConstituteImageInfo prepareMultipleOverlayReConstituteImageInfo(
			ReConstituteImageInfo[] theReConstituteImageInfoArray) {

		int aScanCount = theReConstituteImageInfoArray[0].getImageCoordinateList().size();

		short[] aScanWiseRIArray = new short[aScanCount];

		int[] aScanWiseImageIndexOfMaxRI = new int[aScanCount];

		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			// Starting at -1 lets an intensity of 0 still choose an image. The strict comparison
			// keeps the earliest image on ties, e.g. intensities 5, 7, 7 choose index 1 with 7.
			short aMaxRI = -1;
			int aMaxRIImageIndex = 0;

			for (int aImageIndex = 0; aImageIndex < theReConstituteImageInfoArray.length; aImageIndex++) {
				short aTempMaxRI = ((ImageCoordinate) theReConstituteImageInfoArray[aImageIndex].getImageCoordinateList().get(aScanIndex))
						.getRelativeIntensity();
				if (aMaxRI < aTempMaxRI) {
					aMaxRI = aTempMaxRI;
					aMaxRIImageIndex = aImageIndex;
				}

			}
			aScanWiseRIArray[aScanIndex] = aMaxRI;
			aScanWiseImageIndexOfMaxRI[aScanIndex] = aMaxRIImageIndex;

		}

		List aMultipleOverlayCoordinateList = new ArrayList();

		ImageCoordinate aImageCoordinate;

		byte[] aScanWiseColorCode = new byte[aScanCount];

		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			// The winning image supplies the coordinate, the adjustment of its intensity and the
			// colour code of that scan.
			aImageCoordinate = (ImageCoordinate) Utility.createCopyOfObject((ImageCoordinate) theReConstituteImageInfoArray[aScanWiseImageIndexOfMaxRI[aScanIndex]].getImageCoordinateList().get(aScanIndex));

			short aRelativeIntensity = aScanWiseRIArray[aScanIndex];

			ImageDataParameters aImageDataParameters = theReConstituteImageInfoArray[aScanWiseImageIndexOfMaxRI[aScanIndex]].getImageDataParameters();

			aRelativeIntensity = Utility.getUpdatedRelativeIntensity(aImageDataParameters, aRelativeIntensity);
			aImageCoordinate.setRelativeIntensity(aRelativeIntensity);

			// The gradient code is stored as a byte per scan and is later used as the index for
			// the colour-table file.
			aScanWiseColorCode[aScanIndex] = (byte) aImageDataParameters.getColorGradientCode();

			aMultipleOverlayCoordinateList.add(aImageCoordinate);

		}

		// Default parameters are enough here because colours come from the per-scan code array
		// instead.
		ReConstituteImageInfo aMultipleOverlayReConstituteImageInfo = new ReConstituteImageInfo(new ImageDataParameters(),
				aMultipleOverlayCoordinateList);

		aMultipleOverlayReConstituteImageInfo.setMultipleOverlayColorCodeArray(aScanWiseColorCode);

		return aMultipleOverlayReConstituteImageInfo;

	}

	/**
	 * Rebuilds and stores the reconstitute info of a multiple overlay node from its child nodes.
	 * 
	 * @param theMultipleOverlayNodeID
	 */
	public void updateMultipleOverlayReconstituteInfo(int theMultipleOverlayNodeID) {
		// get list of all overlayed node info
		List aMultipleOverlayChildList = DBModuleFactory.getImageModule().getChildNodeIDList(theMultipleOverlayNodeID);
		ReConstituteImageInfo[] aReConstituteImageInfoArray = new ReConstituteImageInfo[aMultipleOverlayChildList.size()];
		MVNodeInfo aMultipleOverlayChildInfo;
		// Frame 1 is read from every child and is also the frame rewritten on the overlay node.
		int aKeyFrameNum = 1;
		for (int aChildIndex = 0; aChildIndex < aMultipleOverlayChildList.size(); aChildIndex++) {
			aMultipleOverlayChildInfo = (MVNodeInfo) aMultipleOverlayChildList.get(aChildIndex);

			Map aMultipleOverlayChildDeatailInfoMap = DBModuleFactory.getImageModule()
					.getChildNodeDetailInfoMap(aMultipleOverlayChildInfo.getNodeID());

			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) aMultipleOverlayChildDeatailInfoMap.get(aKeyFrameNum);

			aReConstituteImageInfoArray[aChildIndex] = aMVNodeDetailInfo.getReConstituteImageInfo();

		}

		ReConstituteImageInfo aUpdatedReConstituteImageInfo = prepareMultipleOverlayReConstituteImageInfo(
				aReConstituteImageInfoArray);

		// The overlay node is taken as the parent of the selected tree node, so a child of that
		// overlay must be selected when this runs.
		DefaultMutableTreeNode aSelectedNode = (DefaultMutableTreeNode) itsTopFrame.getProjectGUIPanel()
				.getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();

		MVNodeInfo aMultipleOverlayNodeInfo = (MVNodeInfo) ((DefaultMutableTreeNode) aSelectedNode.getParent())
				.getUserObject();

		MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) DBModuleFactory.getImageModule()
				.getChildNodeDetailInfoMap(aMultipleOverlayNodeInfo.getNodeID()).get(aKeyFrameNum);

		aMVNodeDetailInfo.setReConstituteImageInfo(aUpdatedReConstituteImageInfo);
		aMultipleOverlayNodeInfo.getMVNodeDetailInfoMap().put(aKeyFrameNum, aMVNodeDetailInfo);

		// The in-memory map is updated first, then the same frame is written to the database.
		DBModuleFactory.getImageModule().updateNodeDetailInfo(aMultipleOverlayNodeInfo, aKeyFrameNum);

	}

}
