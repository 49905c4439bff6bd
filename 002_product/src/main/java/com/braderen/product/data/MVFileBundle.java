package com.braderen.product.data;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Class to provide a list of files and paths used by the application.
 * It also has method to get the value for the corresponding key passed as parameters,
 * from the list.
 * 
 */
public class MVFileBundle extends ListResourceBundle
{
  /**
   * This is loaded the same way as MSGBundle. The string must stay equal to this class's fully
   * qualified name, and a failed lookup stops the class from initializing.
   */
  private static ResourceBundle itsResourceBundle = ResourceBundle.getBundle("com.braderen.product.data.MVFileBundle");

  /**
   * Returns the instance of resource bundle.
   * 
   * @return ResourceBundle
   */

  public static ResourceBundle getRBInstance()
  {
    return itsResourceBundle;
  }

  public static String getValue(String theKey)
  {
    // Values are bare names that the caller resolves against a folder of its own choosing.
    // PROJ_EXT has no leading dot, JWS_FOLDER contains a space, and LAUNCH_TOUR_IMAGE uses '/' as
    // its separator. An unknown key throws MissingResourceException.
    return itsResourceBundle.getString(theKey);
  }

  /**
   * Returns the static file and folder names of type Object array.
   * 
   * @return Object[][]
   */

  @Override
  public Object[][] getContents()
  {
    return itsGenralContents;
  }

  /**
   * The static file and folder names used in the application.
   */

  static final Object[][] itsGenralContents =
  {
    { "ACTIVATION_INFO_FILE",                      "MaldiVision.dat" },
    { "HISTORY_FILE",                              "MVProperties.dat" },
    { "PROJ_EXT",                                 "mvp" },
    { "DEFAULT_PROJ_DIR",                         "MVProjects" },
    { "MV_HELPFILE",                               "MALDIVision.hs" },
    { "JWS_FOLDER",                               "Java Web Start" },
    { "JWS_RESOURCES_FOLDER",                      "resources" },
    { "LAUNCH_TOUR_IMAGE",                         "images/Play_tour.gif" },
    { "OPTICAL_IMAGES_DIR",                        "images" },
    { "LUT_FILES_FOLDER",                          "LUT" },
    { "IMAGING_DATA_FILES_FOLDER",                 "Datafiles" },
  };

}
