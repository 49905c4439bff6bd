/*
 * Supplies the English display text for the menus, dialogs, tabs, labels and file filters of an
 * imaging and spectrum user interface, as a ListResourceBundle keyed by constant-style strings.
 * When the class is initialized, a static block asks ResourceBundle.getBundle for the bundle named
 * after this class, using the default locale, and keeps the result in one shared static field. The
 * two static accessors both read that field: getRBInstance returns the bundle itself, and getValue
 * resolves one key to its text. A lookup goes from getString into ListResourceBundle, which builds
 * its key map from the table returned by getContents the first time any key is requested.
 */
package com.braderen.product.data;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * MenuBundle.java
 * <p>
 * The methods in this class access the language resource bundle for pulling
 * the menu item names.
 * </p>
 */
public class MenuBundle extends ListResourceBundle {

    /**
     * Empty entry point that gives the class a runnable main. Running it only triggers class
     * initialization, so the static block still loads the bundle. A missing bundle would therefore
     * fail here before the empty body runs.
     */
    public static void main(final String argv[]) {
        // Do nothing
    }

    /**
     * The single bundle shared by every static accessor. It is assigned once, during class
     * initialization, and is never reassigned afterwards. Because it is resolved for the locale
     * that is the default at that moment, changing the default locale later has no effect on the
     * text that getRBInstance and getValue return.
     */
    private static ResourceBundle itsResourceBundle;

    static {
        // getBundle resolves the base name to this class or, for a non-English default locale, to
        // a subclass that uses the same base name plus a locale suffix, falling back to this class
        // itself. It creates the chosen class through its public no-argument constructor, so that
        // constructor must remain public and take no arguments. If no bundle can be found,
        // getBundle throws MissingResourceException, which surfaces as an
        // ExceptionInInitializerError and leaves the class unusable. Static initializers run in
        // textual order, so this block runs before the table field below is assigned. No key
        // lookup may therefore happen inside this block, because getContents would still return
        // null here.
        itsResourceBundle = ResourceBundle.getBundle("com.braderen.product.data.MenuBundle");
    }

    /**
     * Instantiates a new menu resources.
     */
    public MenuBundle() {
    }

    /**
     * Gets the language resource bundle.
     *
     * @return the Resource bundle
     */
    public static ResourceBundle getRBInstance() {
        // Returns the same shared instance on every call. It creates no new bundle, and the
        // instance is already fully loaded because class initialization completes before any
        // static method can run. Callers that use this bundle and callers of getValue see
        // identical text for the same key, because both read the same object.
        return itsResourceBundle;
    }

    /**
     * Gets the text value for the key.
     *
     * @param keyName the key name
     * @return the text value
     */
    public static String getValue(final String keyName) {
        // getString searches this bundle and then its parent chain. It throws
        // MissingResourceException for an unknown key, NullPointerException for a null key, and
        // ClassCastException if the stored value is not a String. Every value in the table below
        // is a String, so only the first two cases apply to this table. The text comes back
        // exactly as stored, including any leading or trailing spaces. For example,
        // "NOP_FIELD_STATISTICS" yields " No. of Pixels" with its leading space, and
        // "FIRST_AVG_PLOT_SPECTRUM_TITLE" yields text that ends in a space.
        return itsResourceBundle.getString(keyName);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.ListResourceBundle#getContents()
     */
    @Override
    public Object[][] getContents() {
        // ListResourceBundle calls this method once per bundle instance, when the first lookup on
        // that instance builds its key map. Each row must be a key String followed by a non-null
        // value; a null key or value makes that build throw NullPointerException. When a key
        // appears twice, the later row replaces the earlier one in the map. For example,
        // "DIALOG_BUTTON_OK" is listed first as "OK" and later as "Ok", so lookups return "Ok".
        // Likewise "PLOT_SPECTRUM_TITLE" returns "Plot Spectrum", without the two leading spaces
        // of its first entry. The escape in "MM_LBL" is the superscript two, so that label reads
        // as square millimetres.
        return itsGenralContents;
    }

    /**
     * The Constant itsGenralContents.
     */
    static final Object[][] itsGenralContents = { 
             /**************** General **************/

                {"DIALOG_BUTTON_OK", "OK"  },
                { "REPLACE_BTN", "Replace" },
                {"DIALOG_BUTTON_CANCEL", "Cancel" },
                {"DIALOG_BUTTON_HELP", "Help" },
                {"VIEW_LOG","Message Log"},
            /**************** Menu Contents **************/

                { "FILE_MENU", "File" },
                { "EDIT_MENU", "Edit" },
                { "VIEW_MENU", "View" },
                { "IMAGE_MENU", "Image" },
                { "ROI_MENU", "ROI" },
                { "ANALYZE_MENU", "Analyze" },
                { "ONLINE_MENU","Online"},
                { "HELP_MENU", "Help" },

             /**************** Sub Menu Contents **************/

               { "NEW_MENU", "New" },
               { "OPEN_MENU", "Open" },
               { "FLIP_MENU", "Flip" },
               { "ROTATE_MENU", "Rotate" },
               { "COLORGRADIENT_MENU",  "Color Gradient..."},

      /**************** File Menu **************/

               { "FILE_NEWPROJECT_MENU", "Project..." },
               { "FILE_OPENPROJECT_MENU", "Project..." },
               { "FILE_OPENIMAGINGDATA_MENU", "Imaging Data File" },
               { "FILE_OPENMSIDATA_MENU", "MSI Data..." },
               { "FILE_OPENIMZMLDATA_MENU", "imzML" },
               { "FILE_CLOSEPROJECT_MENU", "Close Project"},
               { "FILE_SAVE_PRJ_AS_MENU", "Save Project As..."},
               { "FILE_IMPORTIMAGE_MENU", "Import Optical Image" },
               { "FILE_EXPORT_MENU", "Export" },
               { "FILE_EXPORT_IMAGE_MENU", "Image" },
               { "FILE_EXPORT_IMAGESTACK_MENU", "Image Stack" },
               { "FILE_REVERT_MENU", "Revert" },
               { "FILE_PRINT_MENU", "Print" },
               { "FILE_EXIT_MENU", "Quit" },

      /**************** Edit Menu **************/

                { "EDIT_COPY_MENU", "Copy" },
                { "EDIT_PASTE_MENU", "Paste"},
                { "EDIT_PASTE_SPECIFIC_SCAN_MENU", "Specific Scan"},
                { "EDIT_CLEARIMAGE_MENU","Clear Image"},
                { "EDIT_DELETEDATAFILE_MENU","Delete Imaging Data File"},

      /**************** View Menu **************/

                { "VIEW_DEFAULTIMAGE_MENU", "Default Image" },
                { "VIEW_HIGHRESOLUTIONIMAGE_MENU", "High Resolution Image"},
                { "VIEW_FILEPROPERTIES_MENU", "Properties" },
                { "EDIT_CLEAROVERLAY_MENU","Clear Overlay"},
                { "VIEW_CROSSHAIR_MENU", "Cross Hair" },
                { "VIEW_PIXELINFORMATION_MENU", "Pixel Information" },
                { "VIEW_PIXELDISTANCE_MENU", "Pixel Distance" },

      /**************** Image Menu **************/

                { "IMAGE_ZOOM_MENU", "Zoom" },
                { "IMAGE_FLIPVERTICAL_MENU", "Vertical" },
                { "IMAGE_FLIPHORIZONTAL_MENU", "Horizontal" },
                { "IMAGE_ROTATECLOCKWISE_MENU", "Clockwise" },
                { "IMAGE_ROTATEANTICLOCKWISE_MENU", "Anticlockwise" },
                { "IMAGE_COLORGRADIENTSELECT_MENU", "Select..." },
                { "IMAGE_COLORGRADIENTINVERTCOLOR_MENU", "Invert Color" },
                { "IMAGE_TEXTORIMAGECOLOR_MENU", "Label Color" },
                { "ROI_DRAW_MENU","Draw"},

      /**************** ROI Menu **************/
                { "ROI_INVERTSELECTION_MENU", "Invert Selection" },
                { "ROI_RENAMELABEL_MENU", "Rename Label" },
                { "ROI_DISPLAYOPTIONS_MENU","Display Options"},
                { "ROI_MERGE_MENU", "Merge" },
                { "ROI_REMOVE_MENU", "Remove" },
                { "ROI_MASKING_MENU", "Masking"},

       /**************** Analyze Menu **************/

                { "ANALYZE_PLOT_SPECTRUM_MENU", "Plot Spectrum" },
                
         /**************** Tab Contents **************/

                { "TOTAL_ION_CHROMATOGRAM_TAB", "Total Ion Chromatogram" },
                { "PLOT_SPECTRUM_TAB", "Plot Spectrum" },
                { "PLOT_SPECTRUM_TITLE", "  Plot Spectrum" },
                { "FILE_CH_TOOLTIP", "Create New Project" },
                { "NEW_PROJECT_TITLE", "New Project" },
                { "NEW_PRJ_FILE_CH_LBL", "Create" },
                { "OPEN_PROJECT_TITLE", "Open Project" },
                { "IMZML_FILES", "imzML Files" },
                { "IMG_FILES", "img Files" },
                { "IMAGE_FILES", "Tab Delimited Image Files" },
                { "OPEN_IMZML_FILE_TITLE", "Open imzML File" },
                { "OPEN_IMG_FILE_TITLE", "Open img File" },
                { "OPEN_OPTICAL_IMAGE_FILE_TITLE", "Import Optical Image" },
                { "EXORT_IMAGESTACK_FILE_TITLE", "Export Image Stack" },
                { "PROGRESS_BAR_DLG_TITLE", "Loading Imaging Data" },
                { "FREE_ROI_RADIOBTN", "Free" },
                { "SQUARE_ROI_RADIOBTN", "Square" },
                { "CIRCLE_ROI_RADIOBTN", "Circle" },
                { "POINT_ROI_RADIOBTN", "Point" },
                { "OVAL_ROI_RADIOBTN", "Oval" },
                { "SPLINE_ROI_RADIOBTN", "Spline" },
                { "NONE_NEVIGATION_RADIOBTN", "None" },
                { "CROSSHAIR_NEVIGATION_RADIOBTN", "Crosshair" },
                { "DBL_CROSS_NEVIGATION_RADIOBTN", "DblCross" },
                { "DIALOG_BUTTON_OK","Ok"},
                { "ROI_TYPE_BORDER", "Type" },
                { "ROI_NEVIGATION_BORDER", "Navigation" },
                { "SPECIFY_ROI_SIZE", "Specify ROI Size:"},
                { "MM_LBL", "mm\u00B2"},
                { "ROI_NAME_PREFIX", "R " },
                { "IMAGE_FILE_PROPERTIES_DLG_TITLE", "Imaging Data File Properties" },
                { "VIEW_FILE_PROPERTIES_DLG_TITLE", "Properties" },
                { "DIALOG_UPDATE_BTN", "Update" },
                { "UPDATE_FILE_PROPERIES_ACTION", "Update" },
                { "DIALOG_RESET_BTN", "Reset" },
                { "RESET_FILE_PROPERIES_ACTION", "Reset" },
                { "FILENAME_LBL", "File Name" },
                { "MINIMUM_MBYZ_LBL", "Minimum m/z" },
                { "MAXIMUM_MBYZ_LBL", "Maximum m/z" },
                { "BIN_SIZE_LBL", "Bin Size (m/z)" },
                { "DATA_POINTS_LBL", "Data Points" },
                { "DATA_SIZE_LBL", "Data Size" },
                { "IMAGE_DIMENSION", "Dimensions" },
                { "TBL_COLUMNNAME_SELECT", "Select" },
                { "TBL_COLUMNNAME_SNO", "S.No." },
                { "TBL_COLUMNNAME_LISTOFROI", "List of ROI" },
                { "BTN_SELECT_ALL_TXT", "Select all" },
                { "BTN_DESELECT_ALL_TXT", "Deselect all" },
                { "FRAME_Mode", "Frame" },
                { "MULTI_DIMENSIONAL_MODE", "Multi-Dimensional" },
                { "OVERLAY_MODE", "Image Overlay" },
                { "COLOR_GRADIANT_LABEL", "Color gradient : B-W Linear" },
                { "SELECTEDCOLOR_SCHEME", "Color gradient : " },
                { "MIN_INTENSITY_LABEL", "Minimum Intensity" },
                { "LOW_LABEL", "Low" },
                { "HIGH_LABEL", "High" },
                { "MAX_INTENSITY_LABEL", "Maximum Intensity" },
                { "TWO_DIMENSIONAL_IMAGE", "Two Dimensional Image Only" },
                { "THREE_DIMENSIONAL_IMAGE", "Three Dimensional Image Only" },
                { "OPTICAL_IMAGE", "Optical Image Only" },
                { "PLOT_SPECTRUM", "Plot Spectrum Only" },
                { "VIEW_ALL", "View All" },
                { "MZ_LABEL", "m/z" },
                { "BIN_SIZE_LABEL", "Bin Size (m/z)" },
                { "DA_LABEL", "Da " },
                { "DATA_POINTS_LABEL", "Data Points" },
                { "ZOOM_VALUE_LABEL", "Zoom Value (%)" },
                { "DOR_LABEL", "Degree of Rotation" },
                { "IMG_COORDINATE_LABEL", "Image Co-ordinates" },
                { "X_LABEL", "X:" },
                { "Y_LABEL", "Y:" },
                { "Z_LABEL", "Z:" },
                { "RBTN_REC_IMAGE", "Reconstituted Image" },
                { "RBTN_OPTICAL_IMG", "Optical Image" },
                { "MULTI_DIM_MODE_VIEW_TAB", "Multi-Dimension" },
                { "FRAME_MODE_VIEW_TAB", "Frame" },
                { "EXPORT_BTN_LABEL", "Export" },
                { "PRINT_BTN_LABEL", "Print" },
                { "IMZML_FILE_PROPERTIES_BORDER_TITLE","imZML File Properties" },
                { "MSI_FILE_PROPERTIES_BORDER_TITLE","MSI File Properties" },
                { "RBTN_TRANSPARENT_COLOR_LABEL","Transparent Color" },
                { "RBTN_SOLID_COLOR_LABEL","Solid Color" },
                { "RBTN_OUTLINE_LABEL","Outline"},
                { "LABEL_ROI_COLOR","ROI Color"},
                { "LABEL_ROI_LABEL_COLOR","ROI Label Color"},
                { "CHKBOX_DISPLAY_ROI_LIST_LABEL","Display ROI List on Tissue Image"},
                { "BTN_RESET_LABEL","Reset"},
                { "CREATE_NEW_SESSION_BTN","Create new session"},
                { "RENAME_SESSION_BTN","Rename session"},
                { "DUPLICATE_SESSION_BTN","Duplicate Session"},
                { "REMOVE_SESSION_BTN","Remove Session" },
                { "DELETE_DATAFILE_BTN","Delete Imaging Data File" },
                { "IMG_LABEL_COLOR_DLG_TITLE","Choose Color" },
                { "CHKBOX_DISPLAY_IMG_LABEL","Display Tissue Image Label" },
                { "IMG_COLOR_GRADIENT_DLG_TITLE","Select Color Gradient" },
                { "IMG_CLR_GRADIENT_PANEL_TITLE","Color Gradient Options" },
                { "BTN_DONE_NAME", "Done" },
                { "SELECTEDCLR_GRADIENT_LABEL","Selected color Gradient"},
                { "SAVE_IMAGE", "Save" },
                { "JPEG_FILES", "JPEG Image Files" },
                { "JPG_FILE_EXT", "jpg" },
                { "JPEG_FILE_EXT", "jpeg" },
                { "TIFF_FILES", "TIFF Image Files" },
                { "TIFF_FILE_EXT", "tiff" },
                { "TIF_FILE_EXT", "tif" },
                { "DEFAULT_NAME_OF_IMG", "untitled" },
                { "2D_IMAGE_TITLE", "Two Dimensional Image" },
                { "3D_IMAGE_TITLE", "Three Dimensional Image" },
                { "OPTICAL_IMAGE_TITLE", "Optical Image" },
                { "PLOT_SPECTRUM_TITLE", "Plot Spectrum" },
                { "OVERLAY_IMAGE_TITLE", "Image Overlay" },
                { "STANDARD_COMPOUND_IMAGE_TITLE", "Standard Compound" },
                { "NORMALIZED_SPATIAL_DISTRIBUTION_IMAGE_TITLE", "Normalized Spatial Distribution" },
                { "ANGLE_TEXTFIELD", "angle" },
                { "X_CORD_TEXTFIELD", "xCord" },
                { "Y_CORD_TEXTFIELD", "yCord" },  
                { "Z_CORD_TEXTFIELD", "zCord" },
                { "ZOOM_TEXTFIELD", "zoom" },
                { "MZ_TEXT_FIELD", "m/z field" },
                { "EXPORT_RANGE_DIALOG_TITLE", "Select m/z Range" },
                { "EXPORT_RANGE_PARAMETERS_BORDER_TITLE", "m/z Range Parameters" },
                { "UPDATE_PRJ_TITLE", "Updating..." },
                { "HELP_CONTENTS_ITEM", "Contents" },
                { "HIDE_TOP_INTENSITY_M/Z_LABEL", "Hide m/z value labels" },
                { "SHOW_TOP_INTENSITY_M/Z_LABEL", "Show m/z value labels" },
                { "ANALYZE_PLOT_SPECTRUM_OF_ROI_MENU", "Plot Spectrum of ROI" },
                { "DISPLAY_MODELS_PANEL_BORDER", "Display Modes" },
                { "RELATIVE_INTENSITY_RBTN", "Relative Intensity" },
                { "ABSOLUTE_INTENSITY_RBTN", "Absolute Intensity" },
                { "WINDOW_ONE", "Window 1" },
                { "WINDOW_TWO", "Window 2" },
                { "EXPORT_SPECTRUM_BTN_LBL", "Export Spectrum" },
                { "EXPORT_STATISTICS_BTN_LBL", "Export Statistics" },
                { "HELP_BTN_LBL", "Help" },
                { "FIRST_AVG_PLOT_SPECTRUM_TITLE", "Averaged Plot Spectrum Of " },
                { "SECOND_AVG_PLOT_SPECTRUM_TITLE", "Averaged Plot Spectrum Of" },
                { "SUPERIMPOSED_PLOT_SPECTRUM_TITLE", "Superimposed Plot Spectrum of ROIs" },
                { "FILE_FIELD_STATISTICS", " File" },
                { "SESSION_FIELD_STATISTICS", " Session" },
                { "FRAME_FIELD_STATISTICS", " Frame" },
                { "ROI_FIELD_STATISTICS", " Region of Interest" },
                { "STATISTICS_FIELD_STATISTICS", " Statistics" },
                { "NOP_FIELD_STATISTICS", " No. of Pixels" },
                { "MEAN_FIELD_STATISTICS", " Mean" },
                { "MEDIAN_FIELD_STATISTICS", " Median" },
                { "SD_FIELD_STATISTICS", " Standard Deviation " },
                { "MININTENSITY_FIELD_STATISTICS", " Min. Intensity" },
                { "MAXINTENSITY_FIELD_STATISTICS", " Max. Intensity" },
                { "SUMINTENSITY_FIELD_STATISTICS", " Sum Intensity" },
                { "ANALYZE_ROI_PLOT_SPECTRUM_MENU", "Plot Spectrum of ROI" },
                { "HISTOGRAM_MENU", "Histogram" },
                { "HISTOGRAM_MODE_RADIOBTN", "Histogram" },
                { "CUMULATIVE_PROB_MODE_RADIOBTN", "Cumulative Probability" },
                { "EXPORT_HISTOGRAM_BTN_LABEL", "Export Histogram" },
                { "DISPLAY_MODES_BORDER", "Display Modes" },
                { "EXPORT_DATAFILE_BTN_LABEL", "Export Data File" },
                { "HISTOGRAM_TITLE", "Histogram" },
                { "NUMBER_OF_BINS_LABEL", "Number of bins" },
                { "HISTOGRAM_OF_ROI_MENU", "Histogram of ROI" },
                { "HISTOGRAM_RBTN", "Histogram" },
                { "CUMULATIVE_PROBABILITY_RBTN", "Cumulative Probability" },
                { "EXPORT_HISTOGRAM_BTN_LBL", "Export Histogram" },
                { "EXPORT_DATAFILE_BTN_LBL", "Export Data File" },
                { "M_BY_Z_FIELD_STATISTICS", " m/z" },
                { "FIRST_HISTOGRAM_TITLE", "Histogram Of " },
                { "SECOND_HISTOGRAM_TITLE", "Histogram Of" },
                { "SUPERIMPOSED_HISTOGRAM_TITLE", "Superimposed Histogram of ROIs" },
                { "ZOOM_SPECTRUM_BTN_LBL", "Zoom Spectrum" },
                { "SCROLL_MZ_BTN_LBL", "Scroll m/z" },
                { "SPECTRUM_MODES_BORDER_TITLE", "Action" },
                { "INTENSITY_AXIS_LBL", "Intensity" },
                { "ABUNDANCE_AXIS_LBL", "Abundance" },
                { "PROBABILITY_AXIS_LBL", "Probability" },
                { "RELATIVE_INTENSITY_RANGE_AXIS_LBL", "Relative Intensity" },
                { "EXPORT_SPECTRUM_LIST_BTN_LBL", "Export Spectrum List" },
                { "TEXT_FILE", "Text File" },
                { "EXCEL_FILE", "MS Excel" },
                { "EXPORT_HISTOGRAM_DATA_PROG_BAR_DLG_TITLE", "Export Data File" },
                { "EXPORT_HISTOGRAM_DATA_PROG_LBL", "Exporting..." },
                { "OUTPUT_EXTENSION_XLS", "xls" },
                { "EXPORT_XLS_FILE_FILTER", "MS Excel" },
                { "OUTPUT_EXTENSION_TEXT", "txt" },
                { "EXPORT_TEXT_FILE_FILTER", "Text File" },
                { "HISTOGRAM_DATA_LBL", "Histogram Data" },
                { "HTML_FILES", "HTML File" },
                { "XLS_FILES", "MS Excel" },
                { "CSV_FILES", "CSV File" },
                { "HTML_FILE_EXT", "html" },
                { "XLS_FILE_EXT", "xls" },
                { "CSV_FILE_EXT", "csv" },
                { "BIN_SIZE_TXT", " Bin Size" },
                { "HTM_FILE_EXT", "htm" },
                { "EXCELSHEET_STATISTICS_OF_ROI_LBL", "Statistics of ROI Data" },
                { "EXTRACT_ION_IMAGE_BTN_LBL", "Extract Ion Image" },
                { "EXTRACT_ION_IMAGE_DLG_TITLE", "Extract Ion Image" },
                { "EXTRACT_ION_IMAGE_TITLE", "Extracted Ion Image" },
                { "MEAN_ANALYSIS_MODE", "Mean" },
                { "MAXIMUM_ANALYSIS_MODE", "Maximum"},
                { "PEAKSHIFT_ANALYSIS_MODE", "Peak Shift"},
                { "NEW_SESSION_OUTPUT_OPTION", "New Session"},
                { "ANALYSIS_MODE_COMBO_LBL", "Analysis Mode"},
                { "OUTPUT_WINDOW_COMBO_LBL", "Output Window"},
                { "LOCK_MZ_SCROLLING_LABEL","Lock m/z"},
                { "UNLOCK_MZ_SCROLLING_LABEL","Scroll m/z"},
                { "IMAGE_MANAGEOVERLAY_MENU", "Manage Overlay" },
                { "IMAGE_MULTIPLE_OVERLAY_MENU", "Multiple Overlay" },
                { "IMAGE_COREGISTER_MENU", "Coregister" },
                { "FRAME_TYPE", "Type" },
                { "TARGET_IMAGE", "Target Image" },
                { "IMAGE_TO_BE_COREGISTERED", "Image to be Coregistered" },
                { "CHANGE_IMAGE_COORDINATES_TITLE","Change Image Co-ordinates" },
                { "SHIFT_HORIZONATALLY_LBL","Shift Horizontally" },
                { "SHIFT_VERTICALLY_LBL","Shift Vertically" },
                { "ROTATE_IMAGE_TITLE","Rotate Image" },
                { "ROTATE_CLOCKWISE_LBL","Clockwise" },
                { "ROTATE_ANTICLOCKWISE_LBL","Anti-Clockwise" },
                { "VALUE_LBL","Value:" },
                { "ROTATE_DEGREE_LBL","Deg" },
                { "CHANGE_IMAGE_SIZE_TITLE","Change Image Size" },
                { "KEEP_RATIO_LBL","Keep Ratio" },
                { "CHNAGE_SIZE_MM_LBL","mm" },
                { "RESET_BTN_LBL","Reset" },
                { "ROTATE_BTN_LBL","Rotate" },

                { "DISPLAY_MODE_TITLE","Display Mode" },
                { "VIEW_GRID_CHECKBOX","View Grid" },
                { "USE_MARKER_LBL","Use marker to specify common locations" },
                { "DONE_BTN","Done" },
                { "ORIGINAL_RBTN_LBL","Original" },
                { "BICOLOR_RBTN_LBL","Bicolor" },
                { "OPTIONS_TITLE","Options" },
                { "SET_MARKER_TITLE","Set Marker Position" },
                { "TAG_OVERLAY_CHECKBOX_LBL","Tag Overlay" },
                { "IMAGE_OVERLAY_DEFAULT_TAG_TXT","Image Overlay" },
                { "SHIFT_HORIZONTALLY","Shift Horizontally" },
                { "SHIFT_VERTICALLY","Shift Vertically" },
                { "RECONSTITUTE_IMAGE_TYPE", "Reconstituted" },
                { "EII_IMAGE_TYPE", "EII" },
                { "OPTICAL_IMAGE_TYPE", "Optical" },
                { "MULTIPLE_OVERLAY_NODE_NAME", "Multiple Overlay" },
                
               /****************** Multiple image overlay panel *******************/

                { "TBL_COLUMNNAME_IMAGETYPE", "Image Type" },               
                { "TBL_COLUMNNAME_COMBOBOX", "Combo" },               
                { "TBL_COLUMNNAME_COLOR_GBTN", "GButton" },               
                { "TBL_COLUMNNAME_COLOR_GBALEL", "GLabel" },               
                { "IMAGE_COMBOBOX", "Selected Image" },               
                { "REMOVE_IMG_BTN", "Remove Image" },               
                { "ADD_NEW_IMG_BTN", "Add New Image" },               
                { "REFERENCE_IMAGE", "Reference Image" },               
                { "SOURCE_IMAGES", "Image "} 
    };

}
