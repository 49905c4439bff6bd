package com.braderen.mv.data;

import java.io.Serializable;

/**
 * This class maintains the parameters for an Image Data.
 * 
 */
public class ImageDataParameters implements Serializable
{

	/**
	 *  Serial version id.
	 */
	private static final long serialVersionUID = 7231033696064049863L;

	/**
	 * The maximum number of digits for display text. 
	 */
	private int itsMZMaxDigit = 15;

	/**
	 * The current value of m/z. 
	 */
	private float itsMZCurrentValue;

	/**
	 * The min value of m/z. 
	 */
	private float itsMZMinValue;

	/**
	 * The max value of m/z. 
	 */ 
	private float itsMZMaxValue;

	/**
	 * The default value of m/z. 
	 */
	private float itsMZDefaultValue;

	/**
	 * The current value of bin size. 
	 */
	private float itsBinSizeCurrentvalue;

	/**
	 * The min value of bin size. 
	 */
	private float itsBinSizeMinValue;

	/**
	 * The max value of bin size. 
	 */
	private float itsBinSizeMaxValue;

	/**
	 * The default value of bin size. 
	 */
	private float itsBinSizeDefaultValue;

	/**
	 * The maximum number of digits for display text. 
	 */
	private int itsBinSizeMaxDigit = 9;

	/**
	 * The total datapoints count. 
	 */
	private int itsDataPointsCount;

	/**
	 * The last traversed  m/z value. 
	 */
	private float itsLastTraversedMbyZValue;

	/**
	 * The last traversed  m/z index. 
	 */
	private int itsLastTraversedMbyZIndex;

	/**
	 * The maximum m/z index. 
	 */
	private int itsMbyZMaxIndex;

	/**
	 * The is single forward action enable flag. 
	 */
	private boolean isSingleForwardActionEnable;

	/**
	 * The is double forward action enable flag. 
	 */
	private boolean isDoubleForwardActionEnable;

	/**
	 * The is single backward action enable flag. 
	 */
	private boolean isSingleBackwardActionEnable;

	/**
	 * The is double backward action enable flag. 
	 */
	private boolean isDoubleBackwardActionEnable;

	/**
	 * The current value of higher intensity. 
	 */
	private int itsHighIntensityCurrentValue ;

	/**
	 * The min value of higher intensity. 
	 */
	public static final int HIGH_INTENSITY_MIN_VALUE =1 ;

	/**
	 * The max value of higher intensity. 
	 */
	public static final int HIGH_INTENSITY_MAX_VALUE = 100;

	/**
	 * The current value of lower intensity. 
	 */
	private int itsLowIntensityCurrentValue ;

	/**
	 * The min value of lower intensity. 
	 */
	public static final int LOW_INTENSITY_MIN_VALUE = 1;

	/**
	 * The max value of lower intensity. 
	 */
	public static final int LOW_INTENSITY_MAX_VALUE = 100;

	/**
	 * The highest intensity for all m/z value. 
	 */
	private float itsHighestIntensityForAllMbyZValues;

	/**
	 * The actual highest intensity for all m/z value. 
	 */
	private float itsHighestIntensityForAllMbyZValuesOriginal;

	/**
	 * The highest intensity for current m/z value. 
	 */
	private float itsHighestIntensityForCurrentMbyZValue;

	/**
	 * The current selected image color gradient code.
	 */
	int itsColorGradientCode = 0;

	/**
	 * Flag to keep track of overlaid image color gradient invert flag
	 */
	boolean isInvertColorGradient = false;

	/**
	 * Flag to keep track of whether the overlaid image is floating
	 */
	boolean isFloatingOverlaidImage = false;

	/**
	 * The overlay mode of transparent image
	 */
	public static final float TRANSPARENT_ALPHA_VALUE = 0.4f;

	/**
	 * The overlay mode of solid image
	 */
	public static final float SOLID_ALPHA_VALUE = 1f;
	
	/**
	 * The default overlay display mode
	 */
	private float itsOverlayDisplayMode = TRANSPARENT_ALPHA_VALUE;

	/**
	 * @return the itsOverlayDisplayMode
	 */
	public float getOverlayDisplayMode() {
		return itsOverlayDisplayMode;
	}

	/**
	 * @param theOverlayDisplayMode the OverlayDisplayMode to set
	 */
	public void setOverlayDisplayMode(float theOverlayDisplayMode) {
		// The expected values are TRANSPARENT_ALPHA_VALUE (0.4) or SOLID_ALPHA_VALUE (1), but any
		// float is stored as given.
		this.itsOverlayDisplayMode = theOverlayDisplayMode;
	}

	/**
	 * Default Constructor
	 */
	public ImageDataParameters()
	{

	}

	/**
	 * Constructor, 
	 * Initial values are the values from current image data displayed  
	 * @param theMZCurrentValue	the current m/z value
	 * @param theMZMinValue  	the min m/z value
	 * @param theMZMaxValue  	the max m/z value
	 * @param theBinSizeCurrentvalue  	the current bin size
	 * @param theDataPointsCurrentValue  	the total number of data points
	 * @param theHighestIntensityForAllMbyZValues  	the highest intensity at all m/z points
	 * @param theHighestIntensityForCurrentMbyZValue  	the highest intensity at current m/z point
	 * @param theLastTraversedMByZMaxIndex  	the maximum m/z index
	 */
	public ImageDataParameters(float theMZCurrentValue, float theMZMinValue, float theMZMaxValue,float theBinSizeCurrentvalue,
			int theDataPointsCurrentValue,float theHighestIntensityForAllMbyZValues,float theHighestIntensityForCurrentMbyZValue, int theLastTraversedMByZMaxIndex)
	{
		itsMZCurrentValue = theMZCurrentValue;
		// The starting m/z value doubles as the last traversed value and as the default that the
		// value can be reset to.
		itsLastTraversedMbyZValue = theMZCurrentValue;
		itsMZMinValue = theMZMinValue;
		itsMZMaxValue  = theMZMaxValue;
		itsMZDefaultValue = theMZCurrentValue;

		// The bin size range is fixed at 0..2 and starts at 0. A bin size of 0 is what lets
		// setLastTraversedMbyZIndex derive the navigation flags from the index.
		itsBinSizeMinValue = 0;
		itsBinSizeMaxValue = 2;
		itsBinSizeCurrentvalue = 0;
		itsBinSizeDefaultValue = itsBinSizeCurrentvalue;

		itsDataPointsCount = theDataPointsCurrentValue;

		//This is used to display the image aligned to left side during initial load. 
		itsHighestIntensityForAllMbyZValues = theHighestIntensityForAllMbyZValues;
		itsHighestIntensityForAllMbyZValuesOriginal = theHighestIntensityForAllMbyZValues;
		setHighestIntensityForCurrentMbyZValue(theHighestIntensityForCurrentMbyZValue);

		// Traversal starts at index 0, so both backward actions start disabled.
		itsLastTraversedMbyZIndex = 0;
		itsMbyZMaxIndex = theLastTraversedMByZMaxIndex;

		isSingleBackwardActionEnable= false;
		isDoubleBackwardActionEnable= false;

		// With a max index of 0, both forward actions are off. With a max index of 1, only single
		// forward is on. Above that, both are on.
		if(itsLastTraversedMbyZIndex == itsMbyZMaxIndex){
			isSingleForwardActionEnable= false;
			isDoubleForwardActionEnable= false;
		}else if(itsLastTraversedMbyZIndex == itsMbyZMaxIndex -1){
			isSingleForwardActionEnable= true;
			isDoubleForwardActionEnable= false;
		}else{
			isSingleForwardActionEnable= true;
			isDoubleForwardActionEnable= true;
		}

		//No images at all ...then disable navigation
		if(itsMbyZMaxIndex == - 1){
			isSingleForwardActionEnable= false;
			isDoubleForwardActionEnable= false;
		}

	}

	/**
	 * @return the itsMZMaxDigit
	 */
	public int getMZMaxDigit() {
		return itsMZMaxDigit;
	}

	/**
	 * @param theMZMaxDigit the MZMaxDigit to set
	 */
	public void setMZMaxDigit(int theMZMaxDigit) {
		this.itsMZMaxDigit = theMZMaxDigit;
	}

	/**
	 * @return the itsMZCurrentValue
	 */
	public float getMZCurrentValue() {
		return itsMZCurrentValue;
	}

	/**
	 * @param theMZValueCurrentValue the itsMZCurrentValue to set
	 */
	public void setMZCurrentValue(float theMZValueCurrentValue) {
		this.itsMZCurrentValue = theMZValueCurrentValue;
	}

	/**
	 * @return the itsMZMinValue
	 */
	public float getMZMinValue() {
		return itsMZMinValue;
	}

	/**
	 * @param theMZMinValue the itsMZMinValue to set
	 */
	public void setMZMinValue(float theMZMinValue) {
		this.itsMZMinValue = theMZMinValue;
	}

	/**
	 * @return the itsMZMaxValue
	 */
	public float getMZMaxValue() {
		return itsMZMaxValue;
	}

	/**
	 * @param theMZMaxValue the itsMZMaxValue to set
	 */
	public void setMZMaxValue(float theMZMaxValue) {
		this.itsMZMaxValue = theMZMaxValue;
	}

	/**
	 * @return the itsMZDefaultValue
	 */
	public float getMZDefaultValue() {
		return itsMZDefaultValue;
	}

	/**
	 * @param theMZDefaultValue the itsMZDefaultValue to set
	 */
	public void setMZDefaultValue(float theMZDefaultValue) {
		itsMZDefaultValue = theMZDefaultValue;
	}

	/**
	 * @return the itsBinSizeCurrentvalue
	 */
	public float getBinSizeCurrentvalue() {
		return itsBinSizeCurrentvalue;
	}

	/**
	 * @param theBinSizeCurrentvalue the itsBinSizeCurrentvalue to set
	 */
	public void setBinSizeCurrentvalue(float theBinSizeCurrentvalue) {
		this.itsBinSizeCurrentvalue = theBinSizeCurrentvalue;
	}

	/**
	 * @return the itsBinSizeMinValue
	 */
	public float getBinSizeMinValue() {
		return itsBinSizeMinValue;
	}

	/**
	 * @param theBinSizeMinValue the itsBinSizeMinValue to set
	 */
	public void setBinSizeMinValue(float theBinSizeMinValue) {
		this.itsBinSizeMinValue = theBinSizeMinValue;
	}

	/**
	 * @return the itsBinSizeMaxValue
	 */
	public float getBinSizeMaxValue() {
		return itsBinSizeMaxValue;
	}

	/**
	 * @param theBinSizeMaxValue the itsBinSizeMaxValue to set
	 */
	public void setBinSizeMaxValue(float theBinSizeMaxValue) {
		this.itsBinSizeMaxValue = theBinSizeMaxValue;
	}

	/**
	 * @return the itsBinSizeDefaultValue
	 */
	public float getBinSizeDefaultValue() {
		return itsBinSizeDefaultValue;
	}

	/**
	 * @param theBinSizeDefaultValue the itsBinSizeDefaultValue to set
	 */
	public void setBinSizeDefaultValue(float theBinSizeDefaultValue) {
		this.itsBinSizeDefaultValue = theBinSizeDefaultValue;
	}

	/**
	 * @return the itsBinSizeMaxDigit
	 */
	public int getBinSizeMaxDigit() {
		return itsBinSizeMaxDigit;
	}

	/**
	 * @param theBinSizeMaxDigit the itsBinSizeMaxDigit to set
	 */
	public void setBinSizeMaxDigit(int theBinSizeMaxDigit) {
		this.itsBinSizeMaxDigit = theBinSizeMaxDigit;
	}

	/**
	 * @return the itsDataPointsCount
	 */
	public int getDataPointsCount() {
		return itsDataPointsCount;
	}

	/**
	 * @param theDataPointsCount the itsDataPointsCount to set
	 */
	public void setDataPointsCount(int theDataPointsCount) {
		this.itsDataPointsCount = theDataPointsCount;
	}

	/**
	 * @return the itsLastTraversedMbyZValue
	 */
	public float getLastTraversedMbyZValue() {
		return itsLastTraversedMbyZValue;
	}

	/**
	 * @param theLastTraversedMbyZValue the itsLastTraversedMbyZValue to set
	 */
	public void setLastTraversedMbyZValue(float theLastTraversedMbyZValue) {
		this.itsLastTraversedMbyZValue = theLastTraversedMbyZValue;
	}

	/**
	 * @return the itsHighestIntensityForAllMbyZValues
	 */
	public float getHighestIntensityForAllMbyZValues() {
		return itsHighestIntensityForAllMbyZValues;
	}

	/**
	 * @param theHighestIntensityForAllMbyZValues the itsHighestIntensityForAllMbyZValues to set
	 */
	public void setHighestIntensityForAllMbyZValues(
			float theHighestIntensityForAllMbyZValues) {
		// This overwrites both the working and the original overall maximum. The high and low
		// levels are not recomputed until a current peak is set again.
		this.itsHighestIntensityForAllMbyZValues = theHighestIntensityForAllMbyZValues;
		this.itsHighestIntensityForAllMbyZValuesOriginal = theHighestIntensityForAllMbyZValues;
	}

	/**
	 * @return the itsHighestIntensityForCurrentMbyZValue
	 */
	public float getHighestIntensityForCurrentMbyZValue() {
		return itsHighestIntensityForCurrentMbyZValue;
	}

	/**
	 * @param theHighestIntensityForCurrentMbyZValue the itsHighestIntensityForCurrentMbyZValue to set
	 */
	public void setHighestIntensityForCurrentMbyZValue(
			float theHighestIntensityForCurrentMbyZValue) {
		// The original overall maximum is restored before the 1% test, so each call starts from
		// the unscaled value and an earlier rescale does not carry over. For this reason the
		// constructor must assign the original (235) before calling this setter (236).
		this.itsHighestIntensityForCurrentMbyZValue = theHighestIntensityForCurrentMbyZValue;
		itsHighestIntensityForAllMbyZValues = itsHighestIntensityForAllMbyZValuesOriginal;
		
		
		//For displaying the top left image aligned to left side if itsHighestIntensityForCurrentMbyZValue is less than 1% of itsHighestIntensityForAllMbyZValuesOriginal
		if(itsHighestIntensityForCurrentMbyZValue != 0.0f &&((itsHighestIntensityForCurrentMbyZValue / itsHighestIntensityForAllMbyZValues ) < .01)){
			itsHighestIntensityForAllMbyZValues = 2* itsHighestIntensityForCurrentMbyZValue;
		}
			
		// The high level is the current peak as a percentage of the overall maximum, rounded up.
		// For example, a current peak of 2501 against 10000 gives ceil(25.01) = 26.
		itsHighIntensityCurrentValue = (int)Math.ceil(((100 * itsHighestIntensityForCurrentMbyZValue)/itsHighestIntensityForAllMbyZValues));
		// Every new current peak resets the low level to 0.
		itsLowIntensityCurrentValue = 0;
	}
	
	/**
	 * Updates the high intensity level like setHighestIntensityForCurrentMbyZValue, but keeps the low intensity value
	 * @param theHighestIntensityForCurrentMbyZValue the highest intensity used to compute the high intensity level
	 */
	public void updateHighestIntensityForCurrentMbyZValue(
			float theHighestIntensityForCurrentMbyZValue) {

		//For displaying the top left image aligned to left side if itsHighestIntensityForCurrentMbyZValue is less than 1% of itsHighestIntensityForAllMbyZValues
		if(itsHighestIntensityForCurrentMbyZValue != 0.0f &&((itsHighestIntensityForCurrentMbyZValue / itsHighestIntensityForAllMbyZValues ) < .01)){
			itsHighestIntensityForAllMbyZValues = 2* itsHighestIntensityForCurrentMbyZValue;
		}

		// Only the high level changes here; the low level is kept as it was.
		itsHighIntensityCurrentValue = (int)Math.ceil(((100 * theHighestIntensityForCurrentMbyZValue)/itsHighestIntensityForAllMbyZValues));
	}
	
	
	/**
	 * @param theLowestIntensityForCurrentMbyZValue the lowest intensity used to compute the low intensity level
	 */
	public void setLowestIntensityForCurrentMbyZValue(
						float theLowestIntensityForCurrentMbyZValue) {
		// The low level is scaled against the overall maximum as it stands, which may be the
		// rescaled value rather than the original. For example, a lowest intensity of 10 against
		// 100 gives ceil(10) = 10.
		itsLowIntensityCurrentValue = (int)Math.ceil(((100 * theLowestIntensityForCurrentMbyZValue)/itsHighestIntensityForAllMbyZValues));
	}

	/**
	 * @return the itsHighIntensityCurrentValue
	 */
	public int getHighIntensityCurrentValue() {
		return itsHighIntensityCurrentValue;
	}

	/**
	 * @param theHighIntensityCurrentValue the itsHighIntensityCurrentValue to set
	 */
	public void setHighIntensityCurrentValue(int theHighIntensityCurrentValue) {
		// There is no clamping to HIGH_INTENSITY_MIN_VALUE..HIGH_INTENSITY_MAX_VALUE. Any int is
		// stored as given.
		this.itsHighIntensityCurrentValue = theHighIntensityCurrentValue;
	}

	/**
	 * @return the itsLowIntensityCurrentValue
	 */
	public int getLowIntensityCurrentValue() {
		return itsLowIntensityCurrentValue;
	}

	/**
	 * @param theLowIntensityCurrentValue the itsLowIntensityCurrentValue to set
	 */
	public void setLowIntensityCurrentValue(int theLowIntensityCurrentValue) {
		// There is no clamping to LOW_INTENSITY_MIN_VALUE..LOW_INTENSITY_MAX_VALUE. Any int is
		// stored as given.
		this.itsLowIntensityCurrentValue = theLowIntensityCurrentValue;
	}

	/**
	 * @return H
	 */
	public float getH()
	{

		// This turns the high percentage back into an intensity. For example, a level of 50
		// against an overall maximum of 100 gives 50.
		float aH = ((itsHighIntensityCurrentValue * itsHighestIntensityForAllMbyZValues  )/100);
		return aH;
	}

	/**
	 * @return TH
	 */
	public float getTH()
	{

		float aH = getH();
		// This maps H onto 0..255 relative to the current peak. For example, an H of 50 with a
		// current peak of 50 gives 255. After a 1% rescale, the level of 50 always gives 127.5.
		float aTH = (aH* 255) /itsHighestIntensityForCurrentMbyZValue ;

		// When the current peak is 0, the division above yields Infinity or NaN, so the result is
		// forced to 0.
		if(itsHighestIntensityForCurrentMbyZValue == 0.0f) aTH = 0.0f;
		return aTH;
	}

	/**
	 * @return L
	 */
	public float getL()
	{

		// This turns the low percentage back into an intensity against the same overall maximum
		// that getH uses.
		float aL = ((itsLowIntensityCurrentValue * itsHighestIntensityForAllMbyZValues  )/100);
		return aL;
	}

	/**
	 * 
	 * @return TLo
	 */
	public float getTLo()
	{

		float aL = getL();
		// This maps L onto 0..255 relative to the current peak, the same way getTH maps H.
		float aTLo = (aL* 255) /itsHighestIntensityForCurrentMbyZValue ;

		// When the current peak is 0, the division gives Infinity or NaN, so the result is forced
		// to 0 here as well.
		if(itsHighestIntensityForCurrentMbyZValue == 0.0f) aTLo = 0.0f;
		return aTLo;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{

		// Gradient, overlay and index fields are not included in this text.
		String aStr = "\nImage Data Parameters \n";
		aStr += "  itsLastTraversedMbyZValue  "+itsLastTraversedMbyZValue;
		aStr += "  itsMZCurrentValue  "+itsMZCurrentValue;
		aStr += "  itsMZMinValue  "+itsMZMinValue;
		aStr += "  itsMZMaxValue  "+itsMZMaxValue;
		aStr += "  itsMZDefaultValue  "+itsMZDefaultValue;
		aStr += "  itsBinSizeCurrentvalue  "+itsBinSizeCurrentvalue;
		aStr += "  itsBinSizeMinValue  "+itsBinSizeMinValue;
		aStr += "  itsBinSizeMaxValue  "+itsBinSizeMaxValue;
		aStr += "  itsBinSizeDefaultValue  "+itsBinSizeDefaultValue;
		aStr += "  itsDataPointsCount  "+itsDataPointsCount;
		aStr += "  itsHighestIntensityForAllMbyZValues  "+itsHighestIntensityForAllMbyZValues;
		aStr += "  itsHighestIntensityForCurrentMbyZValue  "+itsHighestIntensityForCurrentMbyZValue;

		aStr += "  itsHighIntensityCurrentValue  "+itsHighIntensityCurrentValue;
		aStr += "  itsLowIntensityCurrentValue  "+itsLowIntensityCurrentValue;

		aStr += "  isSingleForwardActionEnable  "+isSingleForwardActionEnable;
		aStr += "  isDoubleForwardActionEnable  "+isDoubleForwardActionEnable;
		aStr += "  isDoubleBackwardActionEnable  "+isDoubleBackwardActionEnable;
		aStr += "  isSingleBackwardActionEnable  "+isSingleBackwardActionEnable;

		return aStr;

	}

	/**
	 * @return the itsColorGradientCode
	 */
	public int getColorGradientCode() {
		return itsColorGradientCode;
	}

	/**
	 * @param theColorGradientCode the itsColorGradientCode to set
	 */
	public void setColorGradientCode(int theColorGradientCode) {
		this.itsColorGradientCode = theColorGradientCode;
	}

	/**
	 * @return the isInvertColorGradient
	 */
	public boolean isInvertColorGradient() {
		return isInvertColorGradient;
	}

	/**
	 * @param theInvertColorGradient the isInvertColorGradient to set
	 */
	public void setInvertColorGradient(boolean theInvertColorGradient) {
		this.isInvertColorGradient = theInvertColorGradient;
	}

	/**
	 * @return the itsLastTraversedMbyZIndex
	 */
	public int getLastTraversedMbyZIndex() {
		return itsLastTraversedMbyZIndex;
	}

	/**
	 * @return the itsMbyZMaxIndex
	 */
	public int getMbyZMaxIndex() {
		return itsMbyZMaxIndex;
	}

	/**
	 * @param theLastTraversedMbyZIndex the itsLastTraversedMbyZIndex to set
	 */
	public void setLastTraversedMbyZIndex(int theLastTraversedMbyZIndex) {
		// The flags are computed from the last traversed m/z value, the max m/z value and the max
		// index as they stand. Set those before calling this method.
		this.itsLastTraversedMbyZIndex = theLastTraversedMbyZIndex;

		// The enable flags are only derived from the index when the bin size is 0. With any other
		// bin size, all four directions are enabled.
		if(itsBinSizeCurrentvalue == 0.0f){

			// Double backward needs at least two steps behind the index, so it is enabled from
			// index 2 on. Single backward needs one step, so it is enabled from index 1 on.
			if(itsLastTraversedMbyZIndex<2){
				isDoubleBackwardActionEnable= false;
			}else{
				isDoubleBackwardActionEnable= true;
			}

			if(itsLastTraversedMbyZIndex<1){
				isSingleBackwardActionEnable= false;
			}else{
				isSingleBackwardActionEnable= true;
			}

			if(itsLastTraversedMbyZIndex == itsMbyZMaxIndex){
				//At the last index, single forward stays enabled until the max m/z value is reached
				if(itsLastTraversedMbyZValue  == itsMZMaxValue){
					isSingleForwardActionEnable= false;
				}else{
					isSingleForwardActionEnable= true;
				}
				isDoubleForwardActionEnable= false;
			}else if(itsLastTraversedMbyZIndex  == itsMbyZMaxIndex -1){
				isSingleForwardActionEnable= true;
				isDoubleForwardActionEnable= false;
			}else{
				isSingleForwardActionEnable= true;
				isDoubleForwardActionEnable= true;
			}
		}else{
			isSingleForwardActionEnable= true;
			isDoubleForwardActionEnable= true;
			isSingleBackwardActionEnable= true;
			isDoubleBackwardActionEnable= true;
		}

	}

	/**
	 * @param theMbyZMaxIndex the itsMbyZMaxIndex to set
	 */
	public void setMbyZMaxIndex(int theMbyZMaxIndex) {
		// This does not recompute the forward flags. They change only on the next
		// setLastTraversedMbyZIndex call.
		this.itsMbyZMaxIndex = theMbyZMaxIndex;
	}


	/**
	 * @return the isDoubleBackwardActionEnable
	 */
	public boolean isDoubleBackwardActionEnable() {
		return isDoubleBackwardActionEnable;
	}


	/**
	 * @return the isDoubleForwardActionEnable
	 */
	public boolean isDoubleForwardActionEnable() {
		return isDoubleForwardActionEnable;
	}



	/**
	 * @return the isSingleBackwardActionEnable
	 */
	public boolean isSingleBackwardActionEnable() {
		return isSingleBackwardActionEnable;
	}


	/**
	 * @return the isSingleForwardActionEnable
	 */
	public boolean isSingleForwardActionEnable() {
		return isSingleForwardActionEnable;
	}

	/**
	 * @return the isFloatingOverlaidImage
	 */
	public boolean isFloatingOverlaidImage() {
		return isFloatingOverlaidImage;
	}

	/**
	 * @param theFloatingOverlaidImage the isFloatingOverlaidImage to set
	 */
	public void setFloatingOverlaidImage(boolean theFloatingOverlaidImage) {
		this.isFloatingOverlaidImage = theFloatingOverlaidImage;
	}

	// used in handling overlay case. 
	private int itsInitialTraversedMbyZIndex ;
	
	/**
	 * Method to set initial traversed m/z index
	 * @param theInitialTraversedMbyZIndex
	 */
	public void setInitialTraversedMbyZIndex(int theInitialTraversedMbyZIndex){
		// setLastTraversedMbyZIndex does not read this value, so setting it has no effect on the
		// navigation flags.
		this.itsInitialTraversedMbyZIndex = theInitialTraversedMbyZIndex;
	}
	
	/**
	 * Method to get initial traversed m/z index
	 * @return itsInitialTraversedMbyZIndex
	 */
	public int getInitialTraversedMbyZIndex(){
		return itsInitialTraversedMbyZIndex;
	}
	
}
