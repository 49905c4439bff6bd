/*
 * Keeps the list of committed regions of interest (ROIs) for an optical image panel, plus one
 * draft ROI that mouse handlers build while the draw dialog is open. createROISelectionDlg opens
 * the dialog. createNewRoi, createNewFreeRoi and the move methods shape the draft, and
 * addRoisToList names it, appends it to the list and clears it. drawRoi paints the list, then the
 * draft. When inversion was requested by invertRoiSelection, drawRoi also replaces the whole list
 * with one arbitrary-shape ROI. Rotation, flip, shift and zoom are forwarded to each ROI by type.
 * Masking ties the spectrum crosshair to the ROIs through updateCrossHairAndPlotSpectrumData.
 */
package com.braderen.mv.roi.manager;

import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.roi.gui.ArbitraryShapeRoi;
import com.braderen.mv.roi.gui.CircleRoi;
import com.braderen.mv.roi.gui.FreeRoi;
import com.braderen.mv.roi.gui.OvalRoi;
import com.braderen.mv.roi.gui.PointRoi;
import com.braderen.mv.roi.gui.ROIDisplayOptionsDlg;
import com.braderen.mv.roi.gui.ROIDrawDlg;
import com.braderen.mv.roi.gui.ROIMergeDlg;
import com.braderen.mv.roi.gui.ROIRemoveDlg;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.mv.roi.gui.RoiRenameDlg;
import com.braderen.mv.roi.gui.SplineRoi;
import com.braderen.mv.roi.gui.SquareRoi;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Every list element is cast to Roi, so only Roi objects may be put into itsRoiList.
 */
public class ROIManager {

	protected MVTopFrame itsTopFrame;

	protected OpticalImagePanel itsOpticalImagePanel;

	/**
	 * Created by createROISelectionDlg; methods that read it first check isRoiDrawDlgOpened,
	 * except moveHandle, whose caller must ensure a dialog exists.
	 */
	private ROIDrawDlg itsROIDrawDlg;

	/**
	 * Draft ROI being drawn; null when nothing is in progress. It is cleared by addRoisToList and
	 * killPreviousRoi.
	 */
	private Roi itsRoi;

	private boolean isFreeRoiSelected;

	private boolean isSplineRoiSelected;

	/**
	 * While true, createROISelectionDlg does nothing; addRoisToList resets it, and so can
	 * setRoiDrawDlgOpened.
	 */
	private boolean isRoiDrawDlgOpened = false;

	boolean isUpdateRoiSelection;

	/**
	 * True only for the duration of the setCoordinates calls in moveRoi and moveHandle.
	 */
	boolean isHandleMovedOnImage;

	private ArrayList itsRoiList = new ArrayList();

	public ROIManager(MVTopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel) {
		itsTopFrame = theTopFrame;
		itsOpticalImagePanel = theOpticalImagePanel;
	}

	/**
	 * Stores the caller's list object itself, so ROIs added, removed or merged here are seen by
	 * whoever passed it.
	 */
	public ROIManager(MVTopFrame theTopFrame, ArrayList theRoiList,
			OpticalImagePanel theOpticalImagePanel) {
		itsTopFrame = theTopFrame;
		itsRoiList = theRoiList;
		itsOpticalImagePanel = theOpticalImagePanel;
	}

	/**
	 * A second request while a dialog is already marked open keeps the existing dialog and action
	 * state.
	 */
	public void createROISelectionDlg() {
		if (!isRoiDrawDlgOpened) {
			itsROIDrawDlg = new ROIDrawDlg(itsTopFrame, MSGBundle.getValue("DRAW_ROI_DLG_TITLE"));
			isRoiDrawDlgOpened = true;
			itsTopFrame.setActionState(IActivityConstants.BEFORE_DRAW_ANY_ROI);
		}
	}

	/**
	 * Committed ROIs are painted before the draft so the draft lies on top; the inversion overlay,
	 * if any, comes last.
	 */
	public void drawRoi(Graphics2D theGraphics) {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				if (null != aRoi) {
					// Committed ROIs use their own stored navigation type and size and pass true,
					// while the draft below uses the dialog's current values and passes false.
					aRoi.draw(theGraphics, aRoi.getNevigationType(), aRoi.getROISize(), true);
				}
			}
		}
		if (itsRoi != null && isRoiDrawDlgOpened) {
			itsRoi.draw(theGraphics, itsROIDrawDlg.getNevigationType(),
					itsROIDrawDlg.getROISize(), false);
		}
		boolean aInvertSelection = itsOpticalImagePanel.isInvertSelected();
		if (aInvertSelection) {
			// This replaces the list and clears the invert flag, so the inversion is built on one
			// paint only.
			createArbitraryShapeRoi(theGraphics);

			// With masking on and a spectrum being analysed, the crosshair is pulled back inside
			// the region. A null result is reported as no scan in the region unless the crosshair
			// already lies inside an ROI.
			if (TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked()) {
				if (null != itsTopFrame.getMVImageManager().getPlotSpectrumDlg()) {
					if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg()
							.isAnalysingPlotSpectrum()) {
						SpecificScanDataInfo aSpecificScanDataInfo = updateCrossHairAndPlotSpectrumData();
						if (aSpecificScanDataInfo == null && !isCrossHairOnRoi())
							itsTopFrame.getMVImageManager().showNoScanInRegionMessage();
					}
				}
			}
		}
	}

	/**
	 * Returns the scan data for a crosshair position inside an ROI, moving the panel's crosshair
	 * there, or null when no such scan is found. It first tries the centre of the first ROI. Next
	 * it tries the first ROI point with a valid scan number. Last, if the chosen position lies
	 * outside its ROI, it walks that ROI's points.
	 */
	public SpecificScanDataInfo updateCrossHairAndPlotSpectrumData() {
		boolean isPlotSpectrumOpened = false;
		if (null != itsTopFrame.getMVImageManager().getPlotSpectrumDlg()) {
			if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()) {
				isPlotSpectrumOpened = true;
				// While analysing, a crosshair already on an ROI is left alone; an empty list also
				// counts as on an ROI, which keeps the get(0) below from running while analysing.
				if (isCrossHairOnRoi()) {
					return null;
				}
			}
		}

		DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo()
				.getDataFileHeaderInfo();

		// A scale below 1 is treated as 1, so scan coordinates are never multiplied by zero or a
		// negative factor; a scale of 0 gives 1, and 3 stays 3.
		int aInitialScaleAtLoading = Math.max(1, itsOpticalImagePanel.getInitialScaleAtLoading());
		Point aOnScreenCrossHairPosition = null, aOffScreenCrossHairPosition = null;
		int aSpectrumScanNum = 0;
		SpecificScanDataInfo aSpecificScanDataInfo = null;
		Roi aROIwithData;
		// Reaching this line needs at least one ROI in the list. The crosshair starts at the
		// centre of the first ROI's bounding box; bounds spanning x 10 to 30 give centre x 20.
		aROIwithData = (Roi) itsRoiList.get(0);
		aOnScreenCrossHairPosition = new Point(
				(int) aROIwithData.getROIShape().getBounds2D().getCenterX(), (int) aROIwithData
						.getROIShape().getBounds2D().getCenterY());

		aSpecificScanDataInfo = itsOpticalImagePanel
				.getSpecificScanDataInfoFromScreenCoordinates(
						(int) aROIwithData.getROIShape().getBounds2D().getCenterX(),
						(int) aROIwithData.getROIShape().getBounds2D().getCenterY());
		// The points are scanned in list order. The first point whose scan number is between 1 and
		// getScanCount wins; the inner break ends the point loop and the check after it ends the
		// ROI loop.
		if (aSpecificScanDataInfo == null) {
			// no scan at the centre of the first ROI: look for any ROI point that has a scan
			for (int aROIIndex = 0; aROIIndex < itsRoiList.size(); aROIIndex++) {
				Roi aRoi = (Roi) itsRoiList.get(aROIIndex);
				List aPointsList = aRoi.getROIPointsList();
				for (int aPointIndex = 0; aPointIndex < aPointsList.size(); aPointIndex++) {
					Point aRoiPoint = (Point) aPointsList.get(aPointIndex);
					int aScanNum = aDataFileHeaderInfo.getScanNumber((int) aRoiPoint.getX(),
							(int) aRoiPoint.getY());
					if (aScanNum >= 1 && aScanNum <= aDataFileHeaderInfo.getScanCount()) {
						aSpectrumScanNum = aScanNum;
						aROIwithData = aRoi;
						break;
					}
				}
				if (aSpectrumScanNum >= 1 && aSpectrumScanNum <= aDataFileHeaderInfo.getScanCount())
					break;
			}
			// Zero means no ROI point hit a scan. The plot dialog is closed if it was analysing,
			// and null is returned.
			if (aSpectrumScanNum == 0) {
				if (isPlotSpectrumOpened)
					itsTopFrame.getMVImageManager().getPlotSpectrumDlg().dispose();
				return null;
			}
			aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanDataInfo(
					aDataFileHeaderInfo, aSpectrumScanNum);
			// Scan coordinates are scaled to off-screen pixels; scan x 5 at scale 2 gives 10.
			// Rotation and flip are then undone, and the point is mapped to the screen.
			aOffScreenCrossHairPosition = new Point((aSpecificScanDataInfo.getXCordinate())
					* aInitialScaleAtLoading, (aSpecificScanDataInfo.getYCordinate())
					* aInitialScaleAtLoading);

			aOffScreenCrossHairPosition = itsOpticalImagePanel
					.getPointBeforeRotationAndFlip(aOffScreenCrossHairPosition);

			aOnScreenCrossHairPosition = itsOpticalImagePanel
					.getScreenPoint(aOffScreenCrossHairPosition);
		}

		// A bounding-box centre can fall outside a concave or hollow shape. In that case each ROI
		// point is converted the same way, and the first one that lands inside is used; if none
		// does, the last point tried is kept.
		if (!(aROIwithData.getROIShape().contains(aOnScreenCrossHairPosition))) {
			List aROIwithDataPointsList = aROIwithData.getROIPointsList();
			for (int aROIwithDataIndex = 0; aROIwithDataIndex < aROIwithDataPointsList.size(); aROIwithDataIndex++) {
				Point aRoiwithDataPoint = (Point) aROIwithDataPointsList.get(aROIwithDataIndex);
				aOffScreenCrossHairPosition = new Point(aRoiwithDataPoint.x * aInitialScaleAtLoading,
						aRoiwithDataPoint.y * aInitialScaleAtLoading);

				aOffScreenCrossHairPosition = itsOpticalImagePanel
						.getPointBeforeRotationAndFlip(aOffScreenCrossHairPosition);

				aOnScreenCrossHairPosition = itsOpticalImagePanel
						.getScreenPoint(aOffScreenCrossHairPosition);

				if (aROIwithData.getROIShape().contains(aOnScreenCrossHairPosition))
					break;
			}
			// The scan is looked up again at the final screen position; null here returns without
			// moving the crosshair.
			aSpecificScanDataInfo = itsOpticalImagePanel.getSpecificScanDataInfoFromScreenCoordinates(aOnScreenCrossHairPosition.x, aOnScreenCrossHairPosition.y);
			if (aSpecificScanDataInfo == null)
				return null;
			aSpectrumScanNum = aSpecificScanDataInfo.getScanNo();
		}
		// The crosshair position is stored on the panel in screen coordinates, but the spectrum
		// display is updated only while the plot is analysing.
		itsOpticalImagePanel.setPlotSpectrumX((int) aOnScreenCrossHairPosition.getX());
		itsOpticalImagePanel.setPlotSpectrumY((int) aOnScreenCrossHairPosition.getY());
		if (isPlotSpectrumOpened) {
			itsOpticalImagePanel.updateSpectrumStatusAndPlotInfo(aSpecificScanDataInfo);
		}
		return aSpecificScanDataInfo;
	}

	/**
	 * Each known type replaces the draft with a new ROI anchored at the click. A spline instead
	 * keeps its draft across clicks, so every click after the first adds a vertex until the draft
	 * is committed or discarded.
	 */
	public void createNewRoi(int theXCoordinate, int theYCoordinate) {
		if (isRoiDrawDlgOpened) {
			if (itsROIDrawDlg.getSelectedRoiType() == Roi.OVALROI) {
				itsRoi = new OvalRoi(theXCoordinate, theYCoordinate, itsTopFrame,
						itsOpticalImagePanel);
			}
			if (itsROIDrawDlg.getSelectedRoiType() == Roi.SQUAREROI) {
				itsRoi = new SquareRoi(theXCoordinate, theYCoordinate, itsTopFrame,
						itsOpticalImagePanel);
			}
			if (itsROIDrawDlg.getSelectedRoiType() == Roi.CIRCLEROI) {
				itsRoi = new CircleRoi(theXCoordinate, theYCoordinate, itsTopFrame,
						itsOpticalImagePanel);
			}
			if (itsROIDrawDlg.getSelectedRoiType() == Roi.POINTROI) {
				itsRoi = new PointRoi(theXCoordinate, theYCoordinate, itsTopFrame,
						itsOpticalImagePanel);
			}
			if (itsROIDrawDlg.getSelectedRoiType() == Roi.SPLINEROI) {
				if (itsRoi == null) {
					itsRoi = new SplineRoi(theXCoordinate, theYCoordinate, itsTopFrame,
							itsOpticalImagePanel);
				} else {
					((SplineRoi) itsRoi).addPoint(theXCoordinate, theYCoordinate);
				}
			}
		}
	}

	public void createNewFreeRoi(int theXCoordinate, int theYCoordinate,
			ArrayList thePointsList) {
		// type 0 is the free-hand ROI
		if ((isRoiDrawDlgOpened) && (itsROIDrawDlg.getSelectedRoiType() == Roi.FREEROI)) {
			// An empty point list leaves the current draft unchanged.
			if (thePointsList.size() != 0) {
				itsRoi = new FreeRoi(theXCoordinate, theYCoordinate, itsTopFrame, thePointsList,
						itsOpticalImagePanel);
			}
		}
	}

	public void setFreeROISelected(boolean theFreeROISelected) {
		isFreeRoiSelected = theFreeROISelected;
	}

	public boolean isFreeROISelected() {
		return isFreeRoiSelected;
	}

	public void renameRoi() {
		RoiRenameDlg aRenameRoiDlg = new RoiRenameDlg(itsTopFrame, MSGBundle
				.getValue("RENAME_ROI_DLG_TITLE"));

		// A result of 0 from showDlg is taken as confirmation; any other result leaves the ROI
		// list untouched.
		if (aRenameRoiDlg.showDlg() == 0) {
			TopFrame.ACTIVE_FRAME.updateROIList(aRenameRoiDlg.getROIList());
		}
	}

	public void displayOptionsRoi() {
		ROIDisplayOptionsDlg aROIDisplayOptions = new ROIDisplayOptionsDlg(itsTopFrame,
				MSGBundle.getValue("DISPLAY_ROI_OPTIONS_DLG_TITLE"));

		if (aROIDisplayOptions.showDlg() == 0) {
			TopFrame.ACTIVE_FRAME.updateROIList(aROIDisplayOptions.getROIList());
		}
	}

	public void removeRoi() {
		ROIRemoveDlg aROIRemoveDlg = new ROIRemoveDlg(itsTopFrame, MSGBundle
				.getValue("REMOVE_ROI_DLG_TITLE"));

		// After the frame is given the edited list, masking is removed if this manager's list has
		// become empty.
		if (aROIRemoveDlg.showDlg() == 0) {
			TopFrame.ACTIVE_FRAME.updateROIList(aROIRemoveDlg.getROIList());
			itsTopFrame.setActionState(IActivityConstants.AFTER_REMOVE_ROI);
			if (itsRoiList.size() == 0) {
				itsOpticalImagePanel.performUnMasking();
			}
		}
	}

	/**
	 * Commits the draft ROI under the first free generated name and closes the drawing state.
	 */
	public void addRoisToList() {
		if (itsRoi != null) {
			// circle, square and oval ROIs of zero size are not added
			if ((itsRoi.getROISize() == 0) && ((itsRoi.getRoiType() == Roi.CIRCLEROI)
					|| (itsRoi.getRoiType() == Roi.SQUAREROI) || (itsRoi.getRoiType() == Roi.OVALROI))) {
				// The draft and the open-dialog flag are kept here, so the user can keep resizing
				// the same shape.
				return;
			}
		}
		if (itsRoi != null) {
			// A spline with two or fewer polygon points is not committed; it is discarded, the
			// dialog is marked closed and the panel is repainted to erase it.
			if ((itsRoi.getRoiType() == Roi.SPLINEROI)
					&& ((((SplineRoi) itsRoi).getPolygonPoints() <= 2))) {
				itsRoi = null;
				isRoiDrawDlgOpened = false;
				itsOpticalImagePanel.repaint();
				return;
			}
			// The name is the bundle prefix followed by a counter starting at the panel's ROI
			// count. Names are compared case-insensitively against every listed ROI, and the
			// counter rises until one is free. With count 3 and prefix+3 already taken, prefix+4
			// is used and the panel count becomes 5.
			int aRoiCount = itsOpticalImagePanel.getRoiCount();
			while (true) {

				String aName = MenuBundle.getValue("ROI_NAME_PREFIX") + aRoiCount;
				boolean isFound = false;
				for (int k = 0; k < itsRoiList.size(); k++) {
					Roi aRoi = (Roi) itsRoiList.get(k);
					if (aRoi.getRoiName().equalsIgnoreCase(aName)) {
						isFound = true;
						break;
					}
				}
				if (!isFound) {
					itsRoi.setRoiName(MenuBundle.getValue("ROI_NAME_PREFIX") + aRoiCount);
					itsRoiList.add(itsRoi);
					aRoiCount++;
					itsOpticalImagePanel.setRoiCount(aRoiCount);
					// The point list is calculated once the ROI has its final name and is in the
					// list.
					itsRoi.calculateROIPointsList();
					itsRoi = null;
					isRoiDrawDlgOpened = false;
					itsOpticalImagePanel.repaint();
					itsTopFrame.getProjectGUIPanel().getOpticalImagePanel().repaint();
					// The frame receives the updated list only after the draft has been cleared.
					TopFrame.ACTIVE_FRAME.updateROIList(itsRoiList);
					break;
				}
				aRoiCount++;
			}
		}
	}

	public ArrayList getRoiList() {
		return itsRoiList;
	}

	public boolean isUpdateRoiSelection() {
		return isUpdateRoiSelection;
	}

	public void setUpdateRoiSelection(boolean theUpdateRoiSelection) {
		isUpdateRoiSelection = theUpdateRoiSelection;
	}

	public boolean isHandleMovedOnImage() {
		return isHandleMovedOnImage;
	}

	/**
	 * Needs a non-null draft ROI; the flag brackets the move so code checking isHandleMovedOnImage
	 * during setCoordinates sees true.
	 */
	public void moveRoi(int theX, int theY) {
		isHandleMovedOnImage = true;
		itsRoi.setCoordinates(theX, theY);
		isHandleMovedOnImage = false;
	}

	public void moveHandle(int theX, int theY) {
		isHandleMovedOnImage = true;
		itsRoi.setCoordinatesForHandleMove(theX, theY);
		// The dialog's size field is updated to follow the draft's new size after the handle drag.
		itsROIDrawDlg.setRoiSize(itsRoi.getROISize());
		isHandleMovedOnImage = false;
	}

	/**
	 * Acts only on a spline draft while the dialog is open. The point at the position is selected
	 * before it is moved, and the initial polygon is rebuilt after the move.
	 */
	public void moveHandleForSplineRoi(int theX, int theY) {
		if ((isRoiDrawDlgOpened)
				&& (itsROIDrawDlg.getSelectedRoiType() == Roi.SPLINEROI)) {
			if (itsRoi != null) {
				((SplineRoi) itsRoi).selectPoint(theX, theY);
				((SplineRoi) itsRoi).setPoint(theX, theY);
				((SplineRoi) itsRoi).updateInitialPolygon();
				itsOpticalImagePanel.repaint();
			}
		}
	}

	/**
	 * Only circle, oval and square drafts are tested; other types, a closed dialog or no draft
	 * give false.
	 */
	public boolean isClickedAtCentreOfRoi(int theX, int theY) {
		if (isRoiDrawDlgOpened) {
			if (itsRoi != null) {
				if ((itsROIDrawDlg.getSelectedRoiType() == Roi.CIRCLEROI)
						|| (itsROIDrawDlg.getSelectedRoiType() == Roi.OVALROI)
						|| (itsROIDrawDlg.getSelectedRoiType() == Roi.SQUAREROI)) {
					return itsRoi.isClickedAtCentreOfRoi(theX, theY);
				}
			}
		}
		return false;
	}

	public boolean isclickedOnHandleOfRoi(int theX, int theY) {
		if (isRoiDrawDlgOpened) {
			if (itsRoi != null) {
				if ((itsROIDrawDlg.getSelectedRoiType() == Roi.CIRCLEROI)
						|| (itsROIDrawDlg.getSelectedRoiType() == Roi.OVALROI)
						|| (itsROIDrawDlg.getSelectedRoiType() == Roi.SQUAREROI)) {
					return itsRoi.isclickedOnHandleOfRoi(theX, theY);
				}
			}
		}
		return false;
	}

	/**
	 * Drops the draft without touching the open-dialog flag, then repaints so the draft
	 * disappears.
	 */
	public void killPreviousRoi() {
		if (itsRoi != null) {
			itsRoi = null;
		}
		itsOpticalImagePanel.repaint();
	}

	public void setRoiDrawDlgOpened(boolean theRoiDrawDlgOpened) {
		isRoiDrawDlgOpened = theRoiDrawDlgOpened;
	}

	/**
	 * Prepares an inversion without changing the list yet. The background becomes the whole image
	 * area, and the first ROI's colours, alpha, modes and name are copied onto the panel. The next
	 * drawRoi builds the inverted ROI from these values; an empty list does nothing.
	 */
	public void invertRoiSelection() {
		if (itsRoiList.size() != 0) {
			itsOpticalImagePanel.setInvertSelected(true);
			createTheBackgroundForInvert();

			Roi aFirstRoi = (Roi) itsRoiList.get(0);

			itsOpticalImagePanel.setInversionRoiColor(aFirstRoi.getRoiColor());
			itsOpticalImagePanel.setAlphaValue(aFirstRoi.getAlphavalue());
			itsOpticalImagePanel.setInvertRoiLabelColor(aFirstRoi.getRoiLabelColor());

			itsOpticalImagePanel.setTransparentColorMode(aFirstRoi.getTransparentColorMode());
			itsOpticalImagePanel.setOutlineColorMode(aFirstRoi.getOutlineColorMode());
			itsOpticalImagePanel.setSolidColorMode(aFirstRoi.getSolidColorMode());
			itsOpticalImagePanel.setRoiName(aFirstRoi.getRoiName());
			itsOpticalImagePanel.repaint();
		}
	}

	public void updateRoiForFlipping(double theImageEdge, boolean isImageFlippedHorizantaly) {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				// Arbitrary-shape ROIs flip by direction alone, while all other types also need
				// the image edge to mirror about.
				if (aRoi.getRoiType() == Roi.ARBITRARYSHAPEROI) {
					((ArbitraryShapeRoi) aRoi).updateArbtShapeRoiFlipping(isImageFlippedHorizantaly);
				} else
					aRoi.updateRoiForFlipping(theImageEdge, isImageFlippedHorizantaly);
			}
		}

	}

	public void updateRoiShift(double theXShiftValue, double theYShiftValue) {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				// Only arbitrary-shape ROIs receive the shift; the other types are not moved by
				// this call.
				if (aRoi.getRoiType() == Roi.ARBITRARYSHAPEROI) {
					((ArbitraryShapeRoi) aRoi).updateRoiShift(theXShiftValue, theYShiftValue);
				}
			}
		}
	}

	public void updateRoiZoom(double theNewMag) {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				aRoi.updateRoiZoom(theNewMag);
			}
		}
	}

	/**
	 * Only arbitrary-shape and free ROIs keep a previous off-screen state, so other types are
	 * skipped.
	 */
	public void calculatePreviousOffScreen() {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				if (aRoi.getRoiType() == Roi.ARBITRARYSHAPEROI) {
					((ArbitraryShapeRoi) aRoi).calculatePreviousOffScreen();
				} else {
					if (aRoi.getRoiType() == Roi.FREEROI) {
						((FreeRoi) aRoi).calculatePreviousOffScreen();
					}
				}
			}
		}
	}

	/**
	 * The panel's shape becomes a new Area covering the whole image; createArbitraryShapeRoi later
	 * fills it with the inversion colour.
	 */
	private void createTheBackgroundForInvert() {
		itsOpticalImagePanel.setShape(new Area(itsOpticalImagePanel.getImageArea()));
	}

	/**
	 * True when some ROI contains the spectrum crosshair, and also when the list is empty.
	 */
	private boolean isCrossHairOnRoi() {
		for (int i = 0; i < itsRoiList.size(); i++) {
			Roi aROI = (Roi) itsRoiList.get(i);
			if (aROI.getROIShape().contains(itsOpticalImagePanel.getPlotSpectrumX(),
					itsOpticalImagePanel.getPlotSpectrumY())) {
				return true;
			}
		}
		// This empty-list case makes drawRoi and performROIMasking skip the no-scan message, and
		// makes updateCrossHairAndPlotSpectrumData return null early while analysing.
		return itsRoiList.size() == 0;
	}

	/**
	 * AlphaComposite.getInstance accepts alpha only from 0.0 to 1.0 and throws
	 * IllegalArgumentException otherwise, so ROI alpha values must stay in that range.
	 */
	private AlphaComposite makeComposite(float alpha) {
		int type = AlphaComposite.SRC_OVER;
		return (AlphaComposite.getInstance(type, alpha));
	}

	/**
	 * Replaces every committed ROI with one arbitrary-shape ROI built from the panel's background
	 * area and the look stored by invertRoiSelection.
	 */
	private void createArbitraryShapeRoi(Graphics2D theGraphics) {
		// The centre of each existing ROI is collected before the list is cleared, since the new
		// ROI keeps these centres.
		ArrayList aCenterPointList = new ArrayList();
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				Point aPoint = new Point(aRoi.getCenterXCoOrdinate(), aRoi.getCenterYCoOrdinate());
				aCenterPointList.add(aPoint);
			}
		}

		Color aInversionColor = itsOpticalImagePanel.getInversionRoiColor();
		Color aInversionROILabelColor = itsOpticalImagePanel.getInvertRoiLabelColor();
		float aAlphaValue = itsOpticalImagePanel.getAlphaValue();
		boolean isTransperantColorMode = itsOpticalImagePanel.getTransparentColorMode();
		boolean isOutlineColorMode = itsOpticalImagePanel.getOutlineColorMode();
		boolean isSolidColorMode = itsOpticalImagePanel.getSolidColorMode();
		String aRoiName = itsOpticalImagePanel.getRoiName();
		Roi aArbitraryShapeRoi = new ArbitraryShapeRoi(0, 0, itsTopFrame, itsOpticalImagePanel);
		aArbitraryShapeRoi.setAlphaValue(aAlphaValue);
		aArbitraryShapeRoi.setRoiColor(aInversionColor);
		aArbitraryShapeRoi.setRoiLabelColor(aInversionROILabelColor);
		aArbitraryShapeRoi.setTransparentColorMode(isTransperantColorMode);
		aArbitraryShapeRoi.setOutlineColorMode(isOutlineColorMode);
		aArbitraryShapeRoi.setSolidColorMode(isSolidColorMode);
		aArbitraryShapeRoi.setAngleOfRotation(itsOpticalImagePanel.getCurrentAngle());

		theGraphics.setPaint(aInversionColor);
		theGraphics.setComposite(makeComposite(aAlphaValue));
		Area aShape = itsOpticalImagePanel.getShape();
		theGraphics.setComposite(makeComposite(aAlphaValue));
		// The area is filled at the stored alpha, with SRC_OVER compositing over what is already
		// drawn.
		theGraphics.fill(aShape);
		((ArbitraryShapeRoi) aArbitraryShapeRoi).setShape(aShape);
		((ArbitraryShapeRoi) aArbitraryShapeRoi).setCenterPointList(aCenterPointList);
		((ArbitraryShapeRoi) aArbitraryShapeRoi).calculatePreviousOffScreen();
		// The inverted ROI becomes the only element of the list.
		itsRoiList.clear();
		int aRoiCount = 1;
		itsOpticalImagePanel.setRoiCount(aRoiCount);
		aArbitraryShapeRoi.setRoiName(aRoiName);
		// Clearing the invert flag here stops later paints from rebuilding the inversion.
		itsOpticalImagePanel.setInvertSelected(false);
		itsRoiList.add(aArbitraryShapeRoi);
		((ArbitraryShapeRoi) aArbitraryShapeRoi).calculateROIPointsList();
		TopFrame.ACTIVE_FRAME.updateROIList(itsRoiList);
		aRoiCount++;
		// The count goes from 1 to 2, so the next committed ROI is named starting at counter 2.
		itsOpticalImagePanel.setRoiCount(aRoiCount);
		itsOpticalImagePanel.repaint();
		itsTopFrame.setEnableStateForROIActions(true);
	}

	/**
	 * Applies a new rotation to every ROI, using the transform for the current angle. The change
	 * in angle is current minus previous when neither or both flips are set. Exactly one flip
	 * reverses the direction, so 360 minus current is used instead; current 90 with previous 0
	 * gives 90 unflipped and 270 with one flip.
	 */
	public void updateRoiForRotate(AffineTransform aRotatedTransform, int theCurrentAngle,
			boolean isRotateRight) {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				int aRotationalAngle;
				if (((!aRoi.isFlippedHorizontal()) && (!aRoi.isFlippedVertical()))
						|| ((aRoi.isFlippedHorizontal()) && (aRoi.isFlippedVertical()))) {
					aRotationalAngle = theCurrentAngle - (aRoi.getPreviousAngleOfRotation());
				} else {
					aRotationalAngle = (360 - theCurrentAngle)
							- (aRoi.getPreviousAngleOfRotation());
				}
				// Arbitrary shapes get the absolute angle, adjusted for the flip state, and rotate
				// by direction instead of using the delta.
				if (aRoi.getRoiType() == Roi.ARBITRARYSHAPEROI) {
					if (((!aRoi.isFlippedHorizontal()) && (!aRoi.isFlippedVertical()))
							|| ((aRoi.isFlippedHorizontal()) && (aRoi.isFlippedVertical()))) {
						aRoi.setAngleOfRotation(theCurrentAngle);
					} else {
						aRoi.setAngleOfRotation(360 - theCurrentAngle);
					}
					((ArbitraryShapeRoi) aRoi).updateRoiForRotation(isRotateRight);
				} else {
					if (aRoi.getRoiType() == Roi.SPLINEROI) {
						aRoi.setAngleOfRotation(aRotationalAngle);
						// Each initial spline vertex is mapped back through the inverse of the
						// previous initial transform and then through the new transform. The
						// vertex is selected by its original coordinates before being moved.
						for (int j = 0; j < ((SplineRoi) aRoi).getInitialPolygon().npoints; j++) {
							Point2D aPointBeforeRotation = new Point(
									((SplineRoi) aRoi).getInitialPolygon().xpoints[j],
									((SplineRoi) aRoi).getInitialPolygon().ypoints[j]);
							try {
								aPointBeforeRotation = aRoi
										.getPreviousInitialTransform().inverseTransform(
												aPointBeforeRotation, null);
							} catch (NoninvertibleTransformException e) {
							}
							AffineTransform at1 = new AffineTransform(aRotatedTransform);
							Point2D rotated = at1.transform(aPointBeforeRotation, null);
							((SplineRoi) aRoi).selectInitialPoint(
									((SplineRoi) aRoi).getInitialPolygon().xpoints[j],
									((SplineRoi) aRoi).getInitialPolygon().ypoints[j]);
							((SplineRoi) aRoi).setPoint((int) rotated.getX(), (int) rotated.getY());
						}
					} else {
						if (aRoi.getRoiType() == Roi.FREEROI) {
							aRoi.setAngleOfRotation(aRotationalAngle);
							List aPointListBeforeRotation = ((FreeRoi) aRoi).getInitialPointsList();
							List aPointListAfterRotation = new ArrayList();
							for (int j = 0; j < aPointListBeforeRotation.size(); j++) {
								Point2D aPointBeforeRotation = new Point(((Point) aPointListBeforeRotation
										.get(j)).x, ((Point) aPointListBeforeRotation
										.get(j)).y);
								try {
									aPointBeforeRotation = aRoi
											.getPreviousInitialTransform().inverseTransform(
													aPointBeforeRotation, null);
								} catch (NoninvertibleTransformException e) {
								}
								AffineTransform at1 = new AffineTransform(aRotatedTransform);
								Point2D rotated = at1.transform(aPointBeforeRotation, null);
								// Casting to int truncates toward zero, so a rotated x of 12.9
								// becomes 12 and -0.7 becomes 0.
								Point aPointAfterRotation = new Point((int) rotated.getX(),
										(int) rotated.getY());
								aPointListAfterRotation.add(aPointAfterRotation);
							}
							((FreeRoi) aRoi).updatePointList(aPointListAfterRotation);
						} else {
							// Other types are rotated by their centre only: the initial centre
							// goes through the same inverse and forward mapping.
							aRoi.setAngleOfRotation(aRotationalAngle);
							Point2D aPointBeforeRotation = new Point(aRoi
									.getInitialCenterXCoOrdinate(), aRoi
									.getInitialCenterYCoOrdinate());
							try {
								aPointBeforeRotation = aRoi
										.getPreviousInitialTransform().inverseTransform(
												aPointBeforeRotation, null);
							} catch (NoninvertibleTransformException e) {
							}
							AffineTransform at1 = new AffineTransform(aRotatedTransform);
							Point2D rotated = at1.transform(aPointBeforeRotation, null);
							aRoi.setCenterXCoOrdinate((int) rotated.getX());
							aRoi.setCenterYCoOrdinate((int) rotated.getY());
						}
					}
				}
			}
		}
	}

	/**
	 * Same angle and per-type point mapping as updateRoiForRotate, except arbitrary shapes are
	 * rotated straight to the absolute angle (360 minus current with one flip) rather than by
	 * direction.
	 */
	public void rotateRoi(AffineTransform aRotatedTransform, int theCurrentAngle) {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi aRoi = (Roi) itsRoiList.get(i);
				int aRotationalAngle;
				if (((!aRoi.isFlippedHorizontal()) && (!aRoi.isFlippedVertical()))
						|| ((aRoi.isFlippedHorizontal()) && (aRoi.isFlippedVertical()))) {
					aRotationalAngle = theCurrentAngle - (aRoi.getPreviousAngleOfRotation());
				} else {
					aRotationalAngle = (360 - theCurrentAngle)
							- (aRoi.getPreviousAngleOfRotation());
				}
				if (aRoi.getRoiType() == Roi.ARBITRARYSHAPEROI) {
					if (((!aRoi.isFlippedHorizontal()) && (!aRoi.isFlippedVertical()))
							|| ((aRoi.isFlippedHorizontal()) && (aRoi.isFlippedVertical()))) {
						((ArbitraryShapeRoi) aRoi).rotateRoi(theCurrentAngle);
					} else {
						((ArbitraryShapeRoi) aRoi).rotateRoi(360 - theCurrentAngle);
					}
				} else {
					if (aRoi.getRoiType() == Roi.SPLINEROI) {
						aRoi.setAngleOfRotation(aRotationalAngle);
						for (int j = 0; j < ((SplineRoi) aRoi).getInitialPolygon().npoints; j++) {
							Point2D aPointBeforeRotation = new Point(
									((SplineRoi) aRoi).getInitialPolygon().xpoints[j],
									((SplineRoi) aRoi).getInitialPolygon().ypoints[j]);
							try {
								aPointBeforeRotation = aRoi
										.getPreviousInitialTransform().inverseTransform(
												aPointBeforeRotation, null);
							} catch (NoninvertibleTransformException e) {
							}
							AffineTransform at1 = new AffineTransform(aRotatedTransform);
							Point2D rotated = at1.transform(aPointBeforeRotation, null);
							((SplineRoi) aRoi).selectInitialPoint(
									((SplineRoi) aRoi).getInitialPolygon().xpoints[j],
									((SplineRoi) aRoi).getInitialPolygon().ypoints[j]);
							((SplineRoi) aRoi).setPoint((int) rotated.getX(), (int) rotated.getY());
						}
					} else {
						if (aRoi.getRoiType() == Roi.FREEROI) {
							aRoi.setAngleOfRotation(aRotationalAngle);
							List aPointListBeforeRotation = ((FreeRoi) aRoi).getInitialPointsList();
							List aPointListAfterRotation = new ArrayList();
							for (int j = 0; j < aPointListBeforeRotation.size(); j++) {
								Point2D aPointBeforeRotation = new Point(((Point) aPointListBeforeRotation
										.get(j)).x, ((Point) aPointListBeforeRotation
										.get(j)).y);
								try {
									aPointBeforeRotation = aRoi
											.getPreviousInitialTransform().inverseTransform(
													aPointBeforeRotation, null);
								} catch (NoninvertibleTransformException e) {
								}
								AffineTransform at1 = new AffineTransform(aRotatedTransform);
								Point2D rotated = at1.transform(aPointBeforeRotation, null);
								Point aPointAfterRotation = new Point((int) rotated.getX(),
										(int) rotated.getY());
								aPointListAfterRotation.add(aPointAfterRotation);
							}
							((FreeRoi) aRoi).updatePointList(aPointListAfterRotation);
						} else {
							aRoi.setAngleOfRotation(aRotationalAngle);
							Point2D aPointBeforeRotation = new Point(aRoi
									.getInitialCenterXCoOrdinate(), aRoi
									.getInitialCenterYCoOrdinate());
							try {
								aPointBeforeRotation = aRoi
										.getPreviousInitialTransform().inverseTransform(
												aPointBeforeRotation, null);
							} catch (NoninvertibleTransformException e) {
							}
							AffineTransform at1 = new AffineTransform(aRotatedTransform);
							Point2D rotated = at1.transform(aPointBeforeRotation, null);
							aRoi.setCenterXCoOrdinate((int) rotated.getX());
							aRoi.setCenterYCoOrdinate((int) rotated.getY());
						}
					}
				}
			}
		}
	}

	public ROIDrawDlg getROIDrawDlg() {
		return itsROIDrawDlg;
	}

	public boolean isRoiDrawDlgOpened() {
		return isRoiDrawDlgOpened;
	}

	public void calculatePointsInsideRoi() {
		if (itsRoiList.size() != 0) {
			for (int i = 0; i < itsRoiList.size(); i++) {
				Roi roi = (Roi) itsRoiList.get(i);

			}
		}
	}

	/**
	 * Unites the ROIs chosen in the merge dialog into one arbitrary-shape ROI. The first selected
	 * ROI supplies its colours, alpha, modes and name. At least one ROI must be selected.
	 */
	public void mergeRoi() {
		ROIMergeDlg aROIMergeDlg = new ROIMergeDlg(itsTopFrame, MSGBundle
				.getValue("MERGE_ROI_DLG_TITLE"));

		if (aROIMergeDlg.showDlg() == 0) {
			if (itsRoiList.size() != 0) {
				ArrayList aRoiToBeMerged = new ArrayList();
				aRoiToBeMerged = aROIMergeDlg.getSelectedROIList();
				Area aMergedArea = new Area();
				for (int aRoiIndex = 0; aRoiIndex < aRoiToBeMerged.size(); aRoiIndex++) {
					// Area.add forms the union, so overlapping parts count once in the merged
					// shape.
					aMergedArea.add(((Roi) aRoiToBeMerged.get(aRoiIndex)).getROIShape());
				}

				Roi aFirstRoi = (Roi) aRoiToBeMerged.get(0);

				Roi aArbitraryShapeRoi = new ArbitraryShapeRoi(0, 0, itsTopFrame,
						itsOpticalImagePanel);
				Color aInversionColor = aFirstRoi.getRoiColor();
				Color aInversionROILabelColor = aFirstRoi.getRoiLabelColor();
				float aAlphaValue = aFirstRoi.getAlphavalue();
				boolean isTransperantColorMode = aFirstRoi.getTransparentColorMode();
				boolean isOutlineColorMode = aFirstRoi.getOutlineColorMode();
				boolean isSolidColorMode = aFirstRoi.getSolidColorMode();
				((ArbitraryShapeRoi) aArbitraryShapeRoi).setShape(aMergedArea);
				aArbitraryShapeRoi.setAlphaValue(aAlphaValue);
				aArbitraryShapeRoi.setRoiColor(aInversionColor);
				aArbitraryShapeRoi.setRoiLabelColor(aInversionROILabelColor);
				aArbitraryShapeRoi.setTransparentColorMode(isTransperantColorMode);
				aArbitraryShapeRoi.setOutlineColorMode(isOutlineColorMode);
				aArbitraryShapeRoi.setSolidColorMode(isSolidColorMode);
				aArbitraryShapeRoi.setRoiName(aFirstRoi.getRoiName());
				aArbitraryShapeRoi.setAngleOfRotation(itsOpticalImagePanel.getCurrentAngle());
				((ArbitraryShapeRoi) aArbitraryShapeRoi).calculatePreviousOffScreen();
				// If the list's first ROI was merged, the new ROI takes index 0, so the first ROI
				// still drives inversion looks and the crosshair's starting centre. Otherwise the
				// new ROI is appended at the end.
				if (aRoiToBeMerged.contains(itsRoiList.get(0))) {
					itsRoiList.removeAll(aRoiToBeMerged);
					itsRoiList.add(0, aArbitraryShapeRoi);
				} else {
					itsRoiList.removeAll(aRoiToBeMerged);
					itsRoiList.add(aArbitraryShapeRoi);
				}
				((ArbitraryShapeRoi) aArbitraryShapeRoi).calculateROIPointsList();
				// The counter becomes one past the new size; merging 3 of 5 ROIs leaves 3 and sets
				// 4.
				itsOpticalImagePanel.setRoiCount(itsRoiList.size() + 1);
				itsOpticalImagePanel.repaint();
				TopFrame.ACTIVE_FRAME.updateROIList(itsRoiList);
			}
			itsTopFrame.setEnableStateForROIActions(true);
		}
	}

	/**
	 * Turns masking on in the active frame's editing parameters and pushes them to this frame.
	 * While a spectrum is being analysed, it then places the crosshair inside an ROI as drawRoi
	 * does, and repaints the active frame's selected panel.
	 */
	public void performROIMasking() {
		OpticalImagePanel aOpticalImagePanel = (OpticalImagePanel) TopFrame.ACTIVE_FRAME
				.getSelectedPanel();

		ImageEditingParameters aImageEditingParameters = TopFrame.ACTIVE_FRAME
				.getImageEditingParameters();

		aImageEditingParameters.setROIMasked(true);

		itsTopFrame.setImageParameters(aImageEditingParameters);

		if (TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked()) {
			if (null != itsTopFrame.getMVImageManager().getPlotSpectrumDlg()) {
				if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg()
						.isAnalysingPlotSpectrum()) {
					SpecificScanDataInfo aSpecificScanDataInfo = updateCrossHairAndPlotSpectrumData();
					if (aSpecificScanDataInfo == null && !isCrossHairOnRoi())
						itsTopFrame.getMVImageManager().showNoScanInRegionMessage();
				}
			}
		}
		
		// The repaint targets the panel selected in the active frame, which may differ from this
		// manager's own panel.
		aOpticalImagePanel.repaint();
	}

}
