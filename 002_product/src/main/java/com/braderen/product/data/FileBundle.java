/*
 * Supplies the fixed strings used to build folder and project paths and help index names as a
 * ListResourceBundle. The static itsResourceBundle is loaded by base name through
 * ResourceBundle.getBundle, and lookups through it end in the table that getContents returns.
 */
package com.braderen.product.data;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class FileBundle extends ListResourceBundle
{
  private static ResourceBundle itsResourceBundle = ResourceBundle
      .getBundle("com.braderen.product.data.FileBundle");
  public FileBundle()
  {
  }

  public static ResourceBundle getRBInstance()
  {
    return itsResourceBundle;
  }

  /**
   * Throws MissingResourceException when theKey is not in the bundle; PApplication relies on keys
   * such as DATA_FILES_FOLDER and DEFAULT_PROJECT.
   */
  public static String getValue(String theKey)
  {
    return itsResourceBundle.getString(theKey);
  }

  public Object[][] getContents()
  {
    return itsGenralContents;
  }

  static final Object[][] itsGenralContents = {
  		{"DATA_FILES_FOLDER", "Data"},
  		{"DEFAULT_PROJECT", "DefaultProject"},
  		{"DEMO_PROJECT", "DemoProject"},
      {"MSI_DATA_FILE_HELP_INDEX", "MSI_Analyze_7_5_Data_Files"},
      {"IMZML_DATA_FILE_HELP_INDEX", "imzML_Data_Files"},
      {"IMAGE_EDITING_TOOLBAR_HELP_INDEX", "Work_with_Tissue_Images"},
      {"PLOT_SPECTRUM_FILE_HELP_INDEX", "Plot_Mass_Spectrum"},
      {"MERGE_ROI_FILE_HELP_INDEX", "Merge_ROI"},
      {"MASS_SPECTRUM_ROI_FILE_HELP_INDEX", "View_Averaged_Mass_Spectrum_for_ROI"},
      {"HISTOGRAM_ROI_FILE_HELP_INDEX", "View_Histogram_for_ROI"},
      {"HISTOGRAM_TISSUE_IMAGE_FILE_HELP_INDEX", "View_Histogram_for_Tissue_Image"},
      {"OUT_FILES_FOLDER", "Output"},
      {"CO_REGISTER_IMAGE_HELP_INDEX", "Co_register_Image"}
  };

}
