package com.braderen.mv.gui;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reads rows of three floats separated by tabs or spaces from a text file, after one header line.
 */
public class ParseXYPair{

    float itsXYPeakValueArr[][];

    public ParseXYPair(String theFile){
        try{                      
            final FileReader aFR = new FileReader(theFile);	         
            final BufferedReader aBufReader = new BufferedReader(aFR);	         
            String aStr = "";
            StringTokenizer aSToken = null;	         
            // skip the header line
            aBufReader.readLine();
            final List aRowList = new ArrayList();
	          
            while((aStr = aBufReader.readLine()) != null){
                final float aValueRow[] = new float[3];
                // Tabs and spaces both separate values, and repeated separators yield no empty
                // tokens.
                aSToken = new StringTokenizer(aStr,"\t ", false);
                while(aSToken.hasMoreTokens()){
                    aValueRow[0] = Float.parseFloat(aSToken.nextToken().trim());
                    aValueRow[1] = Float.parseFloat(aSToken.nextToken().trim());
                    aValueRow[2] = Float.parseFloat(aSToken.nextToken().trim());
                    // Rows whose third value is zero are left out.
                    if(aValueRow[2] == 0.0f)
                        continue;
                    aRowList.add(aValueRow);	                  
                }
            }
            // The result has one entry per kept row.
            itsXYPeakValueArr = new float[aRowList.size()][3];
            for(int i=0;i<aRowList.size();i++){
                itsXYPeakValueArr[i] = (float[])aRowList.get(i);
            }
        }catch(Exception theExcp){
            // Any failure, such as a missing file or an unparsable number, leaves the array null,
            // and the getter then returns null.
            theExcp.printStackTrace();
        }
    }
	
    public float[][] getXYValuePair(){
        return itsXYPeakValueArr;
    }

    public static void main(String[] args) {
        final String aFile = System.getProperty("user.dir") + System.getProperty("file.separator") + "Example_001_001.txt";
        new ParseXYPair(aFile);
    }
	
}
