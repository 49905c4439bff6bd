package com.braderen.product.utility;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.ReConstituteImageInfo;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Contains the Utility Methods for the Product Application
 *
 */
public class Utility {
	/**
	 * Creates a copy of the passed object 
	 * @param theObj Object which is to be cloned
	 * @return Cloned Object
	 */
	public static Object createCopyOfObject(Object theObj){
		// A deep copy made by serializing and then deserializing, so every object reachable from
		// theObj must be Serializable. Any failure prints the trace and returns null.
		try{			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(theObj);
			//end of serializing the object
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			Object deepCopy = ois.readObject();					
			//end of cloning of object
			return deepCopy;
		}
		catch(Exception theExcep){
			theExcep.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Create and write the Buffered Image Object from the specified Re-Constituted Image Information Object into the png file.
	 * @param theFilePath Specifies the png file path in which the image will be written.
	 * @param aReConstituteImageInfo Re-Constituted Image Information Object from which the image Is to created 
	 */
	public static void writeImageToFile(String theFilePath,ReConstituteImageInfo aReConstituteImageInfo){
		try{
			//creating image
			BufferedImage bi = MVImageManager.createImage(aReConstituteImageInfo);
			            // Save as PNG
		    File outputfile = new File(theFilePath+".png");
		    ImageIO.write(bi, "png", outputfile);
		    bi = null;
		    outputfile = null;
		}catch(IOException ie)
		{
		}
	}
	/**
	 * Method to create the Coordinate File 
	 * @param theReConstituteImageInfo Object of Re-Constitute Image Information 
	 */
	public static void createCoordinateFile(ReConstituteImageInfo theReConstituteImageInfo)
	{
	
		// The file is relative to the working directory. An existing file is left untouched, so
		// only the first call writes it.
		File aFile=new File("Coordinates.txt");					
		if (aFile.exists())		//creates the new file only once						
			return;				
		//writing coordinates of the image is file		
		BufferedWriter aBW=null;		
		try
		{
			aBW=new BufferedWriter(new FileWriter("Coordinates.txt"));
			// The header is followed by one tab-separated line per coordinate, each starting with
			// a newline, so the file has no trailing newline. Errors are ignored.
			aBW.write("X" + "\t" + "Y" + "\t"+ "R.I.");
			for(int aScanIndex=0; aScanIndex < theReConstituteImageInfo.getImageCoordinateList().size(); aScanIndex++)
			{
				ImageCoordinate aImageCoordinate=(ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex);
				int aX=aImageCoordinate.getXCoordinate();				
				int aY=aImageCoordinate.getYCoordinate();				
				int aColor = aImageCoordinate.getRelativeIntensity();
				aBW.write("\n"+aX+"\t"+aY+"\t"+aColor);								
			}
			
			aBW.close();
		}
		catch (Exception theExcep)
		{
			
		}
		
	}
	
	/**
	 * Method to copy the File in specified Target Path
	 * @param theSourceFilePath Source path of the file
	 * @param theTargetFilePath Target path of the file
	 * @return File Object
	 */
	public static File copyFile(String theSourceFilePath, String theTargetFilePath){
		File aSourceFile = new File(theSourceFilePath);
		File aTargetFile = new File(theTargetFilePath);
		
		// Any existing target is overwritten. Copying uses 1024-byte chunks until read returns -1.
		FileInputStream aFileInputStream = null;
		FileOutputStream aFileOutputStream = null;
		try{
			aFileInputStream = new FileInputStream(aSourceFile);
			aFileOutputStream = new FileOutputStream(aTargetFile);
			byte abuffer[] = new byte[1024];
			int alength;
			while((alength = aFileInputStream.read(abuffer)) != -1){
				aFileOutputStream.write(abuffer, 0, alength);
			}
			aFileInputStream.close();
			aFileOutputStream.close();
			return aTargetFile;
		}
		catch(Exception theException){
			theException.printStackTrace();
		}
		finally{
			try{
				if(aFileInputStream != null){
					aFileInputStream.close();
				}
			}catch(IOException ex){
				ex.printStackTrace();
			}
			try{
				if(aFileOutputStream != null){
					aFileOutputStream.close();
				}
			}catch(IOException ex){
				ex.printStackTrace();
			}
		}
		
		
		
		// The target File is returned even when copying failed.
		return aTargetFile;
	}
	
	/**
	 * Saves the image into the selected file, using the file extension as image format
	 * @param theSelectedFile File in which the image is written
	 * @param theBufferedImage Image to be saved
	 */
	public static void saveImage(File theSelectedFile, BufferedImage theBufferedImage){
		try{
			String aFileName = theSelectedFile.getName();
			// The format is the text after the last dot. With no dot, lastIndexOf gives -1, so the
			// whole name is used. ImageIO.write returns false rather than throwing when no writer
			// matches.
			String aImageType = aFileName.substring(aFileName.lastIndexOf(".") + 1);
			ImageIO.write(theBufferedImage, aImageType, theSelectedFile);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param theImageDataParameters  Object of ImageDataParameters
	 * @param theIntensityValues intensity values of an m/z
	 * @return float[] relative intenisty value of an m/z
	 */
	public static float[] convertIntensityIntoRealtiveIntensityValues(ImageDataParameters theImageDataParameters,float[] theIntensityValues){

		// The input must not be empty, because the last element of the sorted copy is read. The
		// copy keeps the caller's array from being reordered.
		float[] aRelativeIntensityValues = new float[theIntensityValues.length]; //new float array created 
		System.arraycopy(theIntensityValues,0,aRelativeIntensityValues,0,theIntensityValues.length);
		Arrays.sort(aRelativeIntensityValues); //sorting the intensity array 
		
		//converting the intensities into relative intensities 
		float aMaxSumIntensityInAllScan = aRelativeIntensityValues[theIntensityValues.length -1];
		// The sort only finds the maximum. Output keeps the input order because each value is read
		// from the unsorted input. For example, {10, 40, 20} with max 40 gives {63.75, 255,
		// 127.5}. If the maximum is 0, every value becomes 0.
		for(int i=0;i<theIntensityValues.length;i++){
			if(aMaxSumIntensityInAllScan == 0){
				aRelativeIntensityValues[i] = 0;
			}
			else{
				aRelativeIntensityValues[i] = (theIntensityValues[i]*255f)/aMaxSumIntensityInAllScan;
			}
		}
		theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxSumIntensityInAllScan);
		return aRelativeIntensityValues;
	}
	
	/**
	 * 
	 * @param theImageDataParameters Instance of the ImageDataParameters
	 * @param theIntensityValues intensity values of an m/z
	 * @return byte[] relative intensity value of an m/z
	 */
	public static byte[] convertIntensityIntoRelativeIntensityValuesBytes(ImageDataParameters theImageDataParameters,float[] theIntensityValues){
		
		byte[] aRelativeIntensityValues = new byte[theIntensityValues.length]; //new byte array created 
		float [] aIntensityValuestemp=new float[theIntensityValues.length]; 
		System.arraycopy(theIntensityValues, 0, aIntensityValuestemp, 0, theIntensityValues.length);
		Arrays.sort(aIntensityValuestemp); //sorting the intensity array 
		
		float aMaxSumIntensityInAllScan = aIntensityValuestemp[aIntensityValuestemp.length -1];
		for(int i=0;i<theIntensityValues.length;i++){
			if(aMaxSumIntensityInAllScan == 0){
				aRelativeIntensityValues[i] = 0;
			}
			else{
				aRelativeIntensityValues[i] = (byte)((theIntensityValues[i]*255f)/aMaxSumIntensityInAllScan);
			}
		}
		theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxSumIntensityInAllScan);
		return aRelativeIntensityValues;
	}
	
	/**
	 * Converts the specified BufferedImage into grayScale Image
	 * @param theBufferedimage Source BufferedImage
	 * @return BufferedImage Greyscale Image
	 */
	public static BufferedImage convertToGrayscale(BufferedImage theBufferedimage) {

		int w = theBufferedimage.getWidth();
		int h = theBufferedimage.getHeight();
		// Drawing onto a TYPE_BYTE_GRAY image converts the colours to gray.
		BufferedImage aGrayScaleimage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics g = aGrayScaleimage.getGraphics();
		g.drawImage(theBufferedimage, 0, 0, null);
		
		return aGrayScaleimage;
	}
	
	/**
	 * 
	 * @param theImageDataParameters Parameters holding the current low/high intensity values and the highest intensity (Mk)
	 * @param theRelativeIntensity initial relative intensity value stored in DB
	 * @return relatve intenisty value updated after modifying Low Intenisty, high Intensity and Highest Intenisty(Mk) of a Scan
	 */
	public static short getUpdatedRelativeIntensity(ImageDataParameters theImageDataParameters,short theRelativeIntensity){
		
		short aUpdatedRelativeIntensity=0;
		int Hi = theImageDataParameters.getHighIntensityCurrentValue();
		int Lo = theImageDataParameters.getLowIntensityCurrentValue();
		float H = theImageDataParameters.getH();
		float L = theImageDataParameters.getL();
		// Mk is the highest intensity that was saved when the relative values were computed.
		float Mk = theImageDataParameters.getHighestIntensityForCurrentMbyZValue();
		
		// An empty or inverted low/high window blanks every pixel.
		if(Lo >= Hi){
			aUpdatedRelativeIntensity = 0;
		}
		else{
			// RI*Mk/255 turns the stored 0..255 value back into an intensity on the Mk scale,
			// which is then compared with L and H. For example, RI 128 and Mk 1000 give about 502.
			// With L 100 and H 800 that falls between them, so the result is (1000*128)/800 = 160.
			if((theRelativeIntensity*Mk)/255 <= L){
				aUpdatedRelativeIntensity = 0;		
			}
			else {
				if((theRelativeIntensity*Mk)/255 >= H){
					aUpdatedRelativeIntensity = 255;
				}
				else{
					aUpdatedRelativeIntensity = (short)((Mk*theRelativeIntensity)/H);
				}
			}		
		}
		return aUpdatedRelativeIntensity;
	}
	
	/**
	 * Converts the signed byte to short
	 * @param theByte Source Byte
	 * @return equivalent short for the given signed byte
	 */
	public static short byteToshort(byte theByte){
		if( theByte < 0)
		   return (short) (256 + theByte);
		return theByte;
	}
	
	/**
	 * Method to write the given HSSFWorkbook into the specified XLS file 
	 * @param theOutPutFile XLS File in which the given HSSFWorkbook is written 
	 * @param theWorkBook HSSFWorkbook to be written 
	 */
	public static void writeXLSFile(File theOutPutFile, HSSFWorkbook theWorkBook){
		FileOutputStream aFileOutPutStream = null;
		try {
			aFileOutPutStream = new FileOutputStream(theOutPutFile);
			theWorkBook.write(aFileOutPutStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Flushing and closing happen even when writing failed.
			try{
				if(aFileOutPutStream != null){
					aFileOutPutStream.flush();
					aFileOutPutStream.close();
				}
			}catch(IOException ex){
				ex.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Method to Update the Relative values of Target Image for given Formula1
	 * @param theBaseReConstituteImageInfo Re-Constituted Image Information of Base Image 
	 * @param theTargetReConstituteImageInfo Re-Constituted Image Information of Target Image 
	 */
	public static void updateForNormalizedImageFormula1(
			ReConstituteImageInfo theBaseReConstituteImageInfo,
			ReConstituteImageInfo theTargetReConstituteImageInfo) {
		System.err.println("$$$$$$$$$$$$$$ FORMAULA 1 $$$$$$$$$$$$$$$$$$$$$$$$$$$$4");
		System.out.println("Inside updateForNormalizedImage  of Utility");
		List aTargetNormalizedRIList=new ArrayList();
		List aTargetICList = theTargetReConstituteImageInfo.getImageCoordinateList();
		for(int k=0;k<aTargetICList.size();k++){				
			short aTargetRelativeIntensity=((ImageCoordinate)aTargetICList.get(k)).getRelativeIntensity();						
			float aTargetHighestIntensityForCurrentMbyZValue=theTargetReConstituteImageInfo.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
			float aBaseHighestIntensityForCurrentMbyZValue=theBaseReConstituteImageInfo.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();						
			 // Scales the target value by the ratio of target Mk to base Mk. For example, RI 200,
			 // target Mk 500 and base Mk 1000 give 100. Results above 255 are capped.
			 aTargetRelativeIntensity=(short) Math.min((aTargetRelativeIntensity*aTargetHighestIntensityForCurrentMbyZValue)/(aBaseHighestIntensityForCurrentMbyZValue), 255f);			 
			 if(aTargetRelativeIntensity>255){
				 aTargetRelativeIntensity = 255;
			 }
			 aTargetNormalizedRIList.add(aTargetRelativeIntensity);
			 System.err.println("Original RI "+((ImageCoordinate)aTargetICList.get(k)).getRelativeIntensity()+" Updated Target RI = " +aTargetNormalizedRIList.get(k)+" Target Mk "+aTargetHighestIntensityForCurrentMbyZValue+"Base Mk "+aBaseHighestIntensityForCurrentMbyZValue);
		}
		theTargetReConstituteImageInfo.setNormalizedRelativeIntensityList(aTargetNormalizedRIList);
		
	}
	/**
	 * Method to Update the Relative values of Target Image for given Formula2
	 * @param theBaseReConstituteImageInfo Re-Constituted Image Information of Base Image 
	 * @param theTargetReConstituteImageInfo Re-Constituted Image Information of Target Image 
	 */
	public static void updateForNormalizedImage(ReConstituteImageInfo theBaseReConstituteImageInfo,
		ReConstituteImageInfo theTargetReConstituteImageInfo) {
		short aTargetNormalizedRelativeIntensity;
		List aTargetNormalizedRIList = new ArrayList();
		List aTargetICList = theTargetReConstituteImageInfo.getImageCoordinateList();
		List aBaseICList= theBaseReConstituteImageInfo.getImageCoordinateList();
		short aBaseRelativeIntensity;
		
				
		float aTargetHighestIntensityForCurrentMbyZValue=theTargetReConstituteImageInfo.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
		float aBaseHighestIntensityForCurrentMbyZValue=theBaseReConstituteImageInfo.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();	
		
		// The base list must have at least as many entries as the target list, matched by index.
		// Each ratio is kept as a float until rescaling.
		for(int k=0;k<aTargetICList.size();k++){
			aBaseRelativeIntensity=((ImageCoordinate)aBaseICList.get(k)).getRelativeIntensity();
			aTargetNormalizedRelativeIntensity=((ImageCoordinate)aTargetICList.get(k)).getRelativeIntensity();
			float aTargetRatio;
			if(aBaseRelativeIntensity!=0){
				aTargetRatio=(aTargetNormalizedRelativeIntensity*aTargetHighestIntensityForCurrentMbyZValue)/(aBaseRelativeIntensity*aBaseHighestIntensityForCurrentMbyZValue);
			}
			else{
				aTargetRatio=0;
			}
			 
			 aTargetNormalizedRIList.add(aTargetRatio);
		}
		// Each entry is a Float because the floats were boxed when added, so this cast holds. An
		// empty target list makes Collections.max throw.
		float aTargetNormalizedRelativeIntensityMax=(Float)Collections.max(aTargetNormalizedRIList);
		
		// Rescales so the largest ratio maps to 255. For example, ratios {2, 1, 0} become {255,
		// 127, 0]. If every ratio is 0, every entry stays 0.
		for(int k=0;k<aTargetNormalizedRIList.size();k++){
			float aTargetRatio=(Float)aTargetNormalizedRIList.get(k);
			if(aTargetNormalizedRelativeIntensityMax!=0){
				aTargetNormalizedRelativeIntensity=(short) (aTargetRatio*(255)/aTargetNormalizedRelativeIntensityMax);
			}			
			else{
				aTargetNormalizedRelativeIntensity=0;
			}
			aTargetNormalizedRIList.set(k, aTargetNormalizedRelativeIntensity);
		}
		
		theTargetReConstituteImageInfo.setNormalizedRelativeIntensityList(aTargetNormalizedRIList);
	}
}
