package com.braderen.mv.data;

/**
 * Shared GUI values. The file chooser ids run consecutively from 1001 to 1012 and must stay
 * distinct so each chooser type can be told apart.
 */
public class GUIConstants
{
    
    /*
     * File chooser types  		
     */ 
	public static final int NEW_PROJECT_FILECHOOSER		=1001;
    public static final int OPEN_PROJECT_FILECHOOSER	=1002;    
    public static final int	OPEN_IMZMLDATA_FILECHOOSER	=1003;
    public static final int OPEN_IMGDATA_FILECHOOSER	=1004;
    public static final int OPEN_OPTICALIMAGE_FILECHOOSER	=1005;
    public static final int EXPORT_IMAGE_FILECHOOSER	=1006;
    public static final int	SAVE_IMAGESTACK_FILECHOOSER	=1007;
    public static final int EXPORT_PLOTSPECTURM_FILECHOOSER=1008;
    public static final int EXPORT_HISTOGRAM_FILECHOOSER	=1009;
    public static final int EXPORT_SPECTRUM_DATA_LIST_FILECHOOSER	=1010;
    public static final int EXPORT_HISTOGRAM_DATA_LIST_FILECHOOSER	=1011;
    public static final int EXPORT_STATISTICS_OF_ROIs_FILECHOOSER	=1012;
    
    /* 
     * Tab Index 
     * Tab 0 :TIC Image
     * Tab 1:Plot Spectrum
     * 
    */
    
    public static final int TIC_TAB_INDEX				=0;
    /**
     * Tab indexes follow the tab order listed in the comment above.
     */
    public static final int PLOT_SPECTRUM_TAB_INDEX	    =1;
    
    /*
     * Top panel border values
     */ 
    public static final int TOP_PANEL_BORDER_X1		    =12;
    
    public static final int TOP_PANEL_BORDER_Y1			=5;
    
    public static final int TOP_PANEL_BORDER_X2		    =5;
    
    public static final int TOP_PANEL_BORDER_Y2			=5;
    
    /*
     * ROI panel constants
     */
    public static final int LIST_OF_ROI_COLUMN_WIDTH		=3000;
    
    public static final int ROI_SCROLLPANE_WIDTH		=300;

    public static final int ROI_SCROLLPANE_HEIGHT		=330;
    
    public static final int MERGE_ROIS_SCROLLPANE_WIDTH	=355;

    /*
     * To hold the column index of Table of list of ROI  in GUI   
     */
    public static final int TABLE_FIRST_COLUMN_INDEX	=0;
    
    public static final int TABLE_SECOND_COLUMN_INDEX	=1;
    
    public static final int TABLE_THIRD_COLUMN_INDEX	=2;    

    /**
     * Row and column indexes are zero-based.
     */
    public static final int TABLE_FIRST_ROW_INDEX	=0;    
    
    /*
     * To hold ROI List table rowheight ...  
     */
    public static final int TABLE_ROW_HEIGHT	=21;
    
    /*
	 *  Values of TRUE FALSE in FIRST col of table 
	 */
	
    public static final String TBL_FIRST_COLUMN_VALUE_FALSE = "false";
    
    /**
     * These are the string forms Boolean.toString produces, so they compare directly with
     * converted boolean values.
     */
    public static final String TBL_FIRST_COLUMN_VALUE_TRUE = "true";
    
    
    
}
