package com.braderen.product.utility;

import com.braderen.product.data.FileBundle;
import com.braderen.product.data.MVFileBundle;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * Builds a 256-entry colour table from a text file.
 */
public class ParserColorLUT {

  
  public static Color[] parserColor( String theFile) {
    Color [] aRGBColorArr = new Color[256];
    try {
      FileReader aFR = new FileReader(theFile);
      BufferedReader aBufReader = new BufferedReader(aFR); 
      String aStr = "";
      //skipping 2 header lines
      aBufReader.readLine();
      aBufReader.readLine();
      int aIndex = 0;
      while ((aStr = aBufReader.readLine()) != null) {
        StringTokenizer aSToken = new StringTokenizer(aStr, "\t ", false);      
        while (aSToken.hasMoreTokens()) {
          int aVal = Integer.parseInt(aSToken.nextToken().trim());
          int aRed =  Integer.parseInt(aSToken.nextToken().trim());
          int aGreen = Integer.parseInt(aSToken.nextToken().trim());
          int aBlue = Integer.parseInt(aSToken.nextToken().trim());
          aRGBColorArr[aIndex] = new Color(aRed, aGreen, aBlue);
          aIndex++;
          // 256 entries fill the table.
          if (aIndex == 256)
            break;
        } 
      }
      return aRGBColorArr;      
    }
    catch (Exception theExcp) {     
      System.out.println("File not found Exception " + theFile);
    
    }

    // Grey ramp fallback: entry i is (i, i, i), so entry 128 is (128, 128, 128).
    for (int aIndex = 0; aIndex < aRGBColorArr.length; aIndex ++) {
      aRGBColorArr[aIndex] = new Color(aIndex, aIndex, aIndex);
    }   
  
    return aRGBColorArr;
  }  
  public static void main(String [] theArgs ) {
    String aFile = System.getProperty("user.dir")+System.getProperty("file.separator")+FileBundle.getValue("DATA_FILES_FOLDER")+System.getProperty("file.separator")+MVFileBundle.getValue("LUT_FILES_FOLDER")+System.getProperty("file.separator")+"Fire.txt";
    
    ParserColorLUT.parserColor(aFile);
  }
}
