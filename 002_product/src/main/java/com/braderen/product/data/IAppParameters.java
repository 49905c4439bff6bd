package com.braderen.product.data;

/**
 * To Provide the General Parameters used in the application across its GUI files, BusinessObjects and Utilities.
 * 
 */
public interface IAppParameters
{
  /**
   * Fields of an interface are implicitly public, static and final, so the final written on some
   * of them below changes nothing. Each int value is a compile-time constant copied into the
   * callers' bytecode, so changing one needs those callers recompiled.
   */
  int       HISTORY_ITEMS        = 4;

  /**
   * The columns size required for the Taskbar in Windows Operating System.
   */
  int       TASKBAR_SIZE_WIN     = 25;

  /**
   * The columns size required for the Taskbar in Mac Operating System.
   */
  int       TASKBAR_SIZE_MAC     = 0;
  int       BASE                 = 0;

  /**
   * Represents the identifiers used to identify the operating system the application runs on.
   */
  int       WIN_OS               = 1;
  int       MAC_OS               = 2;
  int       LINUX_OS             = 3;

  /**
   * Represents various index related to different type of multi view action pane tabs.
   */
  final int MULTIVIEW2DIMAGEINDEX            = 0;
  final int MULTIVIEW3DIMAGEINDEX            = 1;
  final int MULTIVIEWOPTICALIMGAEINDEX       = 2;
  final int MULTIVIEWPLOTSPECTRUMINDEX       = 3;
  final int MULTIVIEWSHOWALLOPTIONSELECTED   = 4;
  final int FRAMEVIEWSHOWALLOPTIONSELECTED   = 100;



  /**
   * The file-format, image-type and view-index groups each start at 0, so the same number means
   * different things in different groups. Compare a value only with constants from its own group.
   */
  final int MSI_FILE_FORMAT                     = 0;
  final int IMZML_FILE_FORMAT                   = 1;
  final int IMZML_CONVERTED_TO_MSI_FILE_FORMAT  = 2;

  final int IMAGE_TYPE_2D                       = 0;
  final int IMAGE_TYPE_3D                       = 1;
  final int IMAGE_TYPE_OPTICAL                  = 2;
  final int IMAGE_TYPE_EI                       = 3;

  /**
   * maximum node name length restriction in the project tree
   */
  int       MAX_NODENAME_LENGTH  = 50;
  byte      DEFAUL_COLOR_CODE    = 0;
   /**
    * COLORCODENAMES and COLORCODEFILENAMES are parallel: index i of one pairs with index i of the
    * other, and both hold 35 entries. Add, remove or reorder entries in both at once. The
    * file-name list uses '_' where the display name has a space or '-', e.g. "Cyan Hot" and
    * "Cyan_Hot". The array references are final, but any caller can still overwrite the elements.
    */
   String[]    COLORCODENAMES         =  {"Grays", "Red", "Green", "Blue", "Cyan", "Magenta", "Yellow", "rgb-blue", "rgb-green", "rgb-red", "Cyan Hot",
      "Sepia", "Ice", "Green Fire blue","Phase", "Fire", "Orange Hot", "Rainbow RGB", "Red Hot", "Royal", "siemens", "Smart", "Cool",
      "Gyr_Centre", "Yellow Hot", "Amber", "16_Colors", "20_Colors", "32_Colors", "Hue", "iman", "Pastel", "6-shades", "vivid", "Spectrum"};

   String[]    COLORCODEFILENAMES     =  {"Grays", "Red", "Green", "Blue", "Cyan", "Magenta", "Yellow", "rgb_blue", "rgb_green", "rgb_red", "Cyan_Hot",
      "Sepia", "Ice", "Green_Fire_blue","Phase", "Fire", "Orange_Hot", "Rainbow_RGB", "Red_Hot", "Royal", "siemens", "Smart", "Cool",
      "Gyr_Centre", "Yellow_Hot", "Amber", "16_Colors", "20_Colors", "32_Colors", "Hue", "iman", "Pastel", "6_shades", "vivid", "Spectrum"};


   // plot spectrum modes
   int PLOTSPECTRUMZOOMMODE             = 0;
   int PLOTSPECTRUMEXTRACTIONIMAGEMODE  = 1;
   int PLOTSPECTRUMSCROLLMZMODE         = 2;
   
   int INCREMENT_SINGLE_OPEREATION      = 0;
   int INCREMENT_DOUBLE_OPEREATION      = 1;
   int DECREMENT_SINGLE_OPEREATION      = 2;
   int DECREMENT_DOUBLE_OPEREATION      = 3;
   
   // types of ExtractIonImage tool
   int EII_MEAN_ANALYSIS_MODE     = 0;
   int EII_MAXIMUM_ANALYSIS_MODE  = 1;
   int EII_PEAKSHIFT_ANALYSIS_MODE  = 2;
}
