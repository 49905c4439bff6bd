/*
 * Supplies the user-facing message text for the application as a key-to-string table, served
 * through the standard java.util resource bundle lookup. The static array at the end of the class
 * holds the key/value pairs, and getContents hands that array to ListResourceBundle, which answers
 * key lookups from it. One bundle is loaded when the class is initialized and kept in a static
 * field, so getRBInstance and getValue both read from that shared instance. Many values are
 * sentence fragments with deliberate leading or trailing spaces or newlines, meant to be joined
 * with other keys or with runtime values. For example, "Value less than " followed by 0.5 and then
 * " is not available." reads "Value less than 0.5 is not available."
 */
package com.braderen.product.data;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Class to provide a list of Error Messages in form of Key-Value pair
 * to be presented to the user for various user operations and invalid inputs.
 * It also has method to get the value for the corresponding key passed as parameters,
 * from the list of resource string
 *
 */

public class MSGBundle extends ListResourceBundle
{

  /**
   * ResourceBundle.getBundle uses the default Locale and this class's own fully qualified name as
   * the base name, so the lookup resolves to an MSGBundle instance created through its implicit
   * public no-argument constructor. Static fields are initialized in textual order, so
   * itsGenralContents, declared further down, is still null while this line runs. Nothing in this
   * initializer may query the bundle, or the lookup would read a null table. If loading fails, the
   * class fails to initialize, and every later use of MSGBundle throws.
   */
  private static ResourceBundle itsResourceBundle = ResourceBundle.getBundle("com.braderen.product.data.MSGBundle");

  /**
   * Returns the instance of resource bundle.
   *
   * @return ResourceBundle
   */

   public static ResourceBundle getRBInstance()
   {
    // Returns the same bundle object on every call, the one built during class initialization,
    // rather than doing a fresh lookup. Callers therefore see the default Locale as it was when
    // the class was first loaded, even if the default changes afterwards.
    return itsResourceBundle;
   }

   /**
    * Convenience lookup that takes a key from the table below and returns its text; for example,
    * "ERROR_MSG_TITLE" gives "Error" and "BKUP_PRJ_SUFFIX" gives "_old". Keys are matched exactly
    * and case-sensitively, so "Error_Msg_Title" would not be found.
    */
   public static String getValue(String theKey)
   {
    // getString throws MissingResourceException when the key is not in the bundle or its parents,
    // and NullPointerException for a null key. It throws ClassCastException if the stored value is
    // not a String. Every value in this table is a String literal, so that last case arises only
    // if a non-string entry is added to the array.
    return itsResourceBundle.getString(theKey);
   }

  /**
   * Returns the static messages in of type Object array.
   *
   * @return Object[][]
   */

  @Override
  public Object[][] getContents()
  {
    // Returns the shared static array itself, not a copy, so every instance of this class serves
    // the same key/value pairs. Each inner array must hold exactly a String key followed by its
    // value, which is the layout ListResourceBundle expects from getContents.
    return itsGenralContents;
  }

  /**
   * The static messages to be used in the application to present to the user for various
   * operations and invalid inputs.
   */

  static final Object[][] itsGenralContents = {

  {"READY","Ready"},
  {"RESEND_CONFIRM","Would you like to resend the query?"},
  {"PROJECT_NOT_VALID1","cannot read this project."},
  {"PROJECT_NOT_VALID3","Some of the supporting files are missing."},
  {"OPEN_PRJ_TITLE", "Opening..."},
  {"OPEN_PRJ_MSG", "Opening Project..."},
  {"CLOSE_PRJ_TITLE","Closing Project..."},
  {"CLOSE_PRJ_MSG","Saving..."},
  {"CLOSE_PROJECT","Do you want to close "},
  {"PROJECT_NOT_FOUND1","cannot reopen the last project.Either its location "},
  {"PROJECT_NOT_FOUND2","has changed or some of the supporting files are missing."},
  {"DUPLICATE_PROJECT","A project with the name you specified already exists. Specify a different project name."},
  {"INVALID_PRJ_NAME","cannot create project"},
  {"UPDATE_PRJ_MSG1","Project"},
  {"UPDATE_PRJ_MSG2","must be converted to be "},
  {"UPDATE_PRJ_MSG3","version format."},
  {"UPDATE_PRJ_MSG4","The original project will be backed up as"},
  {"UPDATE_PRJ_MSG5","Do you want to update the project?"},
  {"CANNOT_UPDATE_PRJ_MSG1","Project"},
  {"CANNOT_UPDATE_PRJ_MSG2"," created using "},
  {"CANNOT_UPDATE_PRJ_MSG3","or earlier cannot be converted."},
  {"CANNOT_UPDATE_PRJ_MSG4","Please write to "},
  {"CANNOT_UPDATE_PRJ_MSG5","support@vendor.example for assistance."},
  {"UPDATE_PRJ","Updating project..."},
  {"NOT_UPDATE_HIGHER_PRJ_MSG1","This project"},
  {"NOT_UPDATE_HIGHER_PRJ_MSG2","was created using"},
  {"NOT_UPDATE_HIGHER_PRJ_MSG3","The"},
  {"NOT_UPDATE_HIGHER_PRJ_MSG4","does not support the projects created in"},
  {"NOT_UPDATE_MAC_PRJ_MSG1","This project"},
  {"NOT_UPDATE_MAC_PRJ_MSG2","was created on another platform."},
  {"NOT_UPDATE_MAC_PRJ_MSG3","The"},
  {"NOT_UPDATE_MAC_PRJ_MSG4","does not support the projects created on another platform."},
  {"BKUP_PRJ_SUFFIX","_old"},
  {"FILE_NOT_FOUND"," not found."},
  {"DEACTIVATED_IN_DEMO","This function is not available in Demo mode."},
  {"DEACTIVATED_IN_EVAL","This function is not available in Evaluation mode."},
  {"PROJECT_FILE_VERSION_INCOMPATIBLE","The action cannot be executed due to inconsistencies in program resources."},

  /** PBTiMAGEFILECHOOSER FILE TOOLBAR TOOLTIPS **/
  {"TOOLTIP_FILE_NEWPROJECT","New Project"},
  {"TOOLTIP_FILE_OPENPROJECT","Open Project"},
  {"TITLE_SAVE_AS_DIALOG","Save Project As"},
  {"PRJ_FILE_EXSIST"," project already exists."},
  {"PRJ_FILE_NOT_EXSIST","Project not exists"},
  {"TOOLTIP_OPEN_OPTICAL_IMAGE","Open Optical Image"},
  {"TOOLTIP_OPEN_MSI_FILE","Open MSI File"},
  {"TOOLTIP_OPEN_IMZML_FILE","Open imzML File"},
  {"TOOLTIP_EXPORT_IMAGE","Export Image"},
  {"TOOLTIP_EXPORT_IMAGE_STACK","Export Image Stack"},
  {"TOOLTIP_COPY_IMAGE","Copy Image"},
  {"TOOLTIP_PASTE_IMAGE","Paste Image"},
  {"TOOLTIP_CLEAR_IMAGE","Clear Image"},
  {"TOOLTIP_ZOOM_TO_ORIGINAL","Zoomed To Original"},
  {"TOOLTIP_VIEW_FILE_PROPERTIES","View File Properties"},
  {"TOOLTIP_DRAW_ROI","Draw ROI"},
  {"TOOLTIP_HELP_CONTENTS","Help Contents"},

  /** PBTiMAGEFILECHOOSER PLAY BACK TOOLBAR COMPONENTS  **/
  {"BTN_DOUBLE_PLAY_BACK_TOOL_TIP","Change m/z by <<"},
  {"BTN_SINGLE_PLAY_BACK_TOOL_TIP","Change m/z by <"},
  {"BTN_SINGLE_PLAY_FORWORD_TOOL_TIP","Change m/z by >"},
  {"BTN_DOUBLE_PLAY_FORWORD_TOOL_TIP","Change m/z by >>"},
  {"BTN_EDIT_TOOL_TIP","Edit Bin Size"},
  {"BTN_OK_TOOL_TIP","OK"},
  {"BTN_PLOT_SPECTRUM_TOOL_TIP","Plot Spectrum"},
  {"BTN_DEFAULT_TOOL_TIP","Set Default value"},
  {"BTN_ADDNEW_TOOL_TIP","Add new Frame"},

  /** PBTiMAGEFILECHOOSER IMAGE ANALYSIS TOOLBAR TOOLTIPS  **/
  {"TOOLTIP_SELECT_COLOR_GRADIENT","Select Color Gradient"},
  {"TOOLTIP_INVERT_SELECTED_COLOR_GRADIENT","Invert Selected Color Gradient"},
  {"TOOLTIP_SELECT_TEXT_COLOR","Select Text Color"},
  {"TOOLTIP_FLIP_HORIZONTALLY","Flip Horizontally"},
  {"TOOLTIP_FLIP_VERTICALLY","Flip Vertically"},
  {"TOOLTIP_ROTATE_ANTI-CLOCKWISE","Rotate Anti-Clockwise"},
  {"TOOLTIP_ROTATE_CLOCKWISE","Rotate Clockwise"},
  {"TOOLTIP_SHIFT_RIGHT","Shift Right"},
  {"TOOLTIP_SHIFT_LEFT","Shift Left"},
  {"TOOLTIP_SHIFT_UP","Shift Up"},
  {"TOOLTIP_SHIFT_DOWN","Shift Down"},
  {"TOOLTIP_ZOOM_IN","Zoom In"},
  {"TOOLTIP_ZOOM_OUT","Zoom Out"},
  {"TOOLTIP_SHIFT_TO_CENTRE","Shift to centre"},

  /** PBTiMAGEFILECHOOSER FILE TOOLBAR STATUSBAR MSGS **/
  {"STATUSBAR_SHIFT_CENTRE","Shifts image to centre"},
  {"STATUSBAR_NEWPROJECT","Creates a new project"},
  {"STATUSBAR_OPENPROJECT","Opens a project"},
  {"STATUSBAR_OPEN_OPTICAL_IMAGE","Opens an optical image"},
  {"STATUSBAR_OPEN_MSI_FILE","Opens a MSI file"},
  {"STATUSBAR_OPEN_IMZML_FILE","Opens an imzML file"},
  {"STATUSBAR_EXPORT_IMAGE","Exports selected image"},
  {"STATUSBAR_EXPORT_IMAGE_STACK","Exports image stack"},
  {"STATUSBAR_COPY_IMAGE","Copy the image"},
  {"STATUSBAR_PASTE_IMAGE","Paste the image"},
  {"STATUSBAR_CLEAR_IMAGE","Clear the image"},
  {"STATUSBAR_ZOOM_TO_ORIGINAL","Reset the zoomed image to original"},
  {"STATUSBAR_VIEW_FILE_PROPERTIES","View file properties"},
  {"STATUSBAR_DRAW_ROI","Draw region of interest"},
  {"STATUSBAR_HELP","Displays help contents"},

  /** PBTiMAGEFILECHOOSER IMAGE ANALYSIS TOOLBAR STATUSBAR MSGS **/
  {"STATUSBAR_FLIP_HORIZONTALLY","Flips image horizontally"},
  {"STATUSBAR_FLIP_VERTICALLY","Flips image vertically"},
  {"STATUSBAR_ROTATE_ANTI-CLOCKWISE","Rotates image anti-clockwise"},
  {"STATUSBAR_ROTATE_CLOCKWISE","Rotates image clockwise"},
  {"STATUSBAR_SHIFT_RIGHT","Shifts image towards right"},
  {"STATUSBAR_SHIFT_LEFT","Shifts image towards left"},
  {"STATUSBAR_SHIFT_UP","Shifts image upwards"},
  {"STATUSBAR_SHIFT_DOWN","Shifts image downwards"},
  {"STATUSBAR_ZOOM_IN","Zooms in the image"},
  {"STATUSBAR_ZOOM_OUT","Zooms out the image"},
  {"STATUSBAR_SELECT_COLOR_GRADIENT","Select Color Gradient"},
  {"STATUSBAR_INVERT_SELECTED_COLOR_GRADIENT","Invert selected Color Gradient"},
  {"STATUSBAR_SELECT_TEXT_COLOR","Select Text Color"},

  /** PBTiMAGEFILECHOOSER PLAY BACK TOOLBAR STATUSBAR MSGS **/
  {"STATUSBAR_CHANGE_MBYZ_DOUBLEPLAYBACK","Decreases m/z value to the second previous m/z value."},
  {"STATUSBAR_CHANGE_MBYZ_SINGLEPLAYBACK","Decreases m/z value to the previous m/z value."},
  {"STATUSBAR_CHANGE_MBYZ_SINGLEPLAYFORWARD","Increases m/z value to the next m/z value."},
  {"STATUSBAR_CHANGE_MBYZ_DOUBLEPLAYFORWARD","Increases m/z value to the second next m/z value."},
  {"STATUSBAR_EDIT_BINSIZE","Edits bin size (m/z) within a range of 0.0 to 2.0"},
  {"STATUSBAR_UPDATE_BINSIZE","Lock the bin size"},
  {"STATUSBAR_PLOTSPECTRUM","Plots mass spectrum"},
  {"STATUSBAR_DEFAULT_IMAGE","Resets to default image"},
  {"STATUSBAR_ADD_NEW_FRAME","Adds new frame for a reconstituted tissue image or an optical image"},

  /** PBTiNAVIGATOR STATUSBAR MSGS **/
  {"STATUSBAR_CREATE_NEW_SESSION","Creates new session"},
  {"STATUSBAR_RENAME_SESSION","Renames selected session"},
  {"STATUSBAR_DUPLICATE_SESSION","Creates a copy of existing session"},
  {"STATUSBAR_REMOVE_SESSION","Deletes the selected session"},
  {"STATUSBAR_DELETE_DATAFILE","Deletes the selected imaging data file"},

  //  TITLES OF DIFFERENT DIALOGS IN APPLICATION
  {"DRAW_ROI_DLG_TITLE","Draw Region of Interest"},
  {"REMOVE_ROI_DLG_TITLE","Remove ROI"},
  {"RENAME_ROI_DLG_TITLE","Rename ROI"},
  {"DISPLAY_ROI_OPTIONS_DLG_TITLE","ROI Display Options"},
  {"BLANK_NOT_ALLOW_MSG","Please enter a valid ROI name."},
  {"ROI_NAME_EXIST_AT","ROI Name already exist on S.No "},
  {"SELECT_ATLEAST_ONE","Please select at least one ROI to remove!!"},
  {"NO_PLOT_SPECTRUM","No plot spectrum to be display for selected scan number"},
  {"ROI_LIST_PANEL_TITLE","ROI List"},
  {"DISPLAY_MODES_PANEL_TITLE","Display Modes"},
  {"COLOR_PANEL_TITLE","Color Picker"},
  {"COLOR_CHOOSER_DLG_TITLE","Choose Color"},
  {"HDR_AND_T2M_FILE_MISSING", "Unable to import data. Valid header file and parameters missing."},
  {"HDR_FILE_MISSING", "Unable to import data. Valid header file missing."},
  {"SUPPORTED_FILE_MISSING", "Unable to import data. Valid parameters missing."},
  {"SELECT_ATLEAST_ONE_ROI","Please select at least one ROI!!"},
  {"CONFIRMATION_MSG_TITLE","Confirm File Replace"},
  {"CONFIRMATION_FOLDER_REPLACE_MSG_TITLE","Confirm Folder Replace"},
  {"EXPORT_IMAGE_DLG_TITLE","Export Image"},
  {"REPLACE_IMAGE","\n File already exists. Would you like to replace the existing file ?"},
  {"REPLACE_IMAGE_FOLDER","\n Folder already exists. Would you like to replace the existing folder ?"},
  {"ERROR_MSG_IMPORTIMAGE","Image does not exist"},
  {"ERROR_MSG_TITLE","Error"},
  {"EXPORT_PLOTSPECTRUM_DLG_TITLE","Export Plot Spectrum"},
  {"NO_LESS_VALUE_ERROR_PART1","Value less than "},
  {"NOT_AVAILABLE_ERROR_PART"," is not available."},
  {"NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1","Value between "},
  {"NO_GREATER_VALUE_ERROR_PART1", "Value greater than " },
  {"EMPTY_RENAMED_SESSION_ID_ERROR", "Please enter a valid Session name." },
  {"DESIRED_RENAMED_SESSION_ID_EXIST_ERROR", "Session name already exists. Please enter a new name." },
  {"SESSION_ID_LENGTH_EXCEEDS_ERROR", "Session name should be less than 50 characters." },
  {"IMAGE_STACK_ERROR_MSG_TITLE", "Image Stack" },
  {"IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_1", "The selected m/z range contains " },
  {"IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_2A", "Only the first " },
  {"IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_2B", " images are exported." },
  {"IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_3", "Valid Range:" },
  {"IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_4", "Minimum m/z: " },
  {"IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_5", "Maximum m/z: " },
  {"SINGLE_RECONSTITUE_IMAGE_CANNOT_DELETE_ERROR", "A session should contain at least one reconstituted image." },
  {"DELETE_IMAGING_DATA_FILE_1","Do you want to delete the "},
  {"DELETE_IMAGING_DATA_FILE_2"," imaging data file ?"},
  {"EXPORT_HISTOGRAM_DLG_TITLE", "Export Histogram"},
  {"ANALYZE_PLOT_SPECTRUM_OF_ROI_TITLE", "Plot Spectrum of ROI"},
  {"MERGE_ROI_DLG_TITLE", "Merge ROI"},
  {"SELECT_ATLEAST_TWO_ROI", "Please select at least two ROIs."},
  {"ANALYZE_PLOT_HISTOGRAM_OF_ROI_TITLE", "Histogram of ROI"},
  {"EXPORT_PLOT_SPECTRUM_DATA_LIST_DLG_TITLE","Export Plot Spectrum Data List"},
  {"NO_PLOT_SPECTRUM_FOR_ROI", "No spectrum to be display for selected ROI"},
  {"NO_HISTOGRAM_FOR_ROI", "No histogram to be display for selected ROI"},
  {"EXPORT_HISTOGRAM_DATA_LIST_DLG_TITLE", "Export Histogram"},
  {"EXPORT_STATISTICS_DLG_TITLE", "Export Statistics"},
  {"CONFIRMATION_IMAGE_REPLACE_MSG_TITLE","Confirm Image Replace"},
  {"IMAGE_IN_EII_OUTPUT_WINDOW_EXIST_ERROR","Selected output window already contains an image, \n Do you want to overwrite it with extract ion image?"},
  {"CREATE_NEW_FRAME_TO_PASTE_PART","\nCreate a new frame to paste the image."},
  {"PASTE_IN_SESSION_WITH_MAXIMUM_NUMBER_OF_FRAME_ERROR","Only 3 frames are allowed in a session with one mandatory frame for the reconstituted image. \nWould you like to paste the image in a new session?"},
  {"SELECT_COREG_FRAMES_DLG_TITLE","Select Coregistration Frames"},
  {"COREGISTER_IMAGE_DLG","Coregister Image"},
  {"NO_SCAN_IN_MASK_ROI_ERROR","There are no scans in the selected region." },
  {"SAME_TARGET_SOURCE_FRAME_SELECTED_ERROR","The target image and image to be co-registered cannot be the same." },
  {"MANAGE_OVERLAY_DLG_TITLE","Manage Overlay"},
  {"COREGISTER_TWO_OPTICAL_TYPE_IMAGES_ERROR","The two images selected for co-registration are optical.\nPlease select one MALDI and one optical image."},
  {"EMPTY_OVERLAY_TAG_ERROR","Please enter a custom tag."},
  {"SELECT_OVERLAYMULTIPLEIMG_DLG_TITLE","Multiple Image Overlay"},
  {"SELECTED_IMAGES_ARE_SAME_ERROR","Please select different images."},
  {"COLOR_GRADIENT_OF_SELECTED_IMAGES_ARE_SAME_ERROR","Please select images with different color gradients."},
  {"COLOR_CODE_SELECTED_ALREADY_IN_USE_ERROR","This color gradient is already selected. Please select a different one."},
  {"MBYZ_VALUE_ARE_SAME_OF_SELECTED_IMAGES_ERROR","Please select images of different m/z values"},
  {"SELECT_ATLEAST_ONE_IMAGE_TO_REMOVE","Please select at least one image."},
  {"ONE_SOURCEIMAGE_SHOULD_BE_THERE_REMOVE","At least one image in addition to the reference image is required for overlay."},
  {"SAME_M/Z_RANGE_AND_MODE_FOR_TWO_IMAGES_ERROR", "EI images with the same m/z range and analysis mode cannot be overlaid."},
  };

}
