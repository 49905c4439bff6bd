/*
 * Loads an image data set made of three sibling files sharing one base name: a binary header
 * giving the m/z count and the X and Y pixel counts, an m/z axis file, and an intensity file
 * holding one block of intensities per pixel. Callers must run t2mParser, which first runs
 * hdrParser, before imgParser, because imgParser relies on the counts, coordinate arrays and m/z
 * values those two leave in fields. imgParser walks the pixels row by row and either writes debug
 * text files or hands each scan to the database modules, keeping a compact summary per scan in a
 * map. A second pass reads every scan back and stores intensities scaled to 0..255 against the
 * per-m/z maximum over all scans. Each step prints and swallows its errors, so a failed step can
 * leave later steps working on default or partly set fields.
 */
package com.braderen.mv.parser;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.manager.PreProcessingDataAnalyzer;
import com.braderen.mv.parser.utility.ParserUtility;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.Debug;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.input.SwappedDataInputStream;

public class ImgFileParserDataInput {
	/**
	 * Paths derived in the constructor: the .img path as given, .hdr and .t2m siblings sharing its
	 * base name, and a temp folder beside it for debug output.
	 */
	String itsInputHDRFile = "";
	String itsInputIMGFile = "";
	String itsInputT2MFile = "";
	String itsOutputDir = "";
	/**
	 * m/z axis read by t2mParser, one float per m/z index; scan 1's record is given this array.
	 */
	private float[] itsMbyZValues;
	/**
	 * 1-based X and Y of each pixel, indexed by scan number minus one; hdrParser allocates them at
	 * X count times Y count and imgParser fills them.
	 */
	private short[] itsXCordinate;
	private short[] itsYCordinate;
	/**
	 * Intensities of the pixel currently being read; allocated anew for each pixel, handed to that
	 * scan's record, then set to null.
	 */
	private float[] itsIntensityValues;
	/**
	 * Number of m/z values per pixel, taken from dim[1] of the header and lowered by t2mParser
	 * when the .img file is too short to hold that many.
	 */
	int itsMbyZCount = 0;
	short itsXCount = 0;
	short itsYCount = 0;
	int itsScanCount = 0;
	/**
	 * Scan number to compact SpecificScanDataInfo summary; the LinkedHashMap keeps scans in the
	 * order imgParser reads them.
	 */
	Map itsSpecificScanDataInfoMap = new LinkedHashMap();
	ProgressBarModel itsPrgBarModel;
	/**
	 * When true, the parsers write text dumps under the temp folder instead of storing scans, and
	 * imgParser never touches its analyzer.
	 */
	boolean isDebug = false;
	/**
	 * Bytes per m/z value in the .t2m file.
	 */
	int DATA_SIZE_MZ = 4 ;
	/**
	 * Bytes per intensity in the .img file; 2 until hdrParser reads data type 8, which makes it 4.
	 */
	int DATA_SIZE_INTENSITY = 2;
	/**
	 * With 4-byte intensities, chooses float decoding over integer decoding in imgParser; nothing
	 * in this class sets it, so it stays false unless set from outside.
	 */
	boolean isIntensityContainsDecimalValue = false;
	private final static byte IMG_INT_16_DATA_TYPE = 4;
	private final static byte IMG_INT_32_DATA_TYPE = 8;
	/**
	 * Intensity range over all scans, reset to 0 by imgParser; because both start at 0, the
	 * minimum stays 0 unless a negative value appears and the maximum stays 0 unless a positive
	 * one does.
	 */
	private float itsMinIntensityValue = 0;
	private float itsMaxIntensityValue = 0;
	
	/**
	 * Cuts the name at its last dot, so "a/b.img" gives "a/b.hdr" and "a/b.t2m"; a name with no
	 * dot makes substring throw. A path with no parent folder yields a temp path starting with the
	 * text "null".
	 */
	public ImgFileParserDataInput(String theFileName, ProgressBarModel thePrgBarModel)
	{
		itsInputIMGFile = theFileName;
		itsOutputDir = new File(theFileName).getParent() + System.getProperty("file.separator") + "temp";
		theFileName = theFileName.substring(0, theFileName.lastIndexOf("."));
		itsInputHDRFile = theFileName + ".hdr";
		itsInputT2MFile = theFileName + ".t2m";
		itsPrgBarModel = thePrgBarModel;
	}


	/**
	 * Reads the header field by field through SwappedDataInputStream, which reads each multi-byte
	 * value little-endian. Every field must be read in file order even when unused, because the
	 * next field's position depends on it. Only dim[1..3] and the data type are kept, in
	 * itsMbyZCount, itsXCount, itsYCount and DATA_SIZE_INTENSITY.
	 */
	public void hdrParser() 
	{
		FileInputStream aHDRFileIS = null;
		try {
			SwappedDataInputStream aSwappedDataInputStreamForHDR = null;
			BufferedWriter aBufferedWriter = null;
			FileWriter aFileWriter = null;
			
			aHDRFileIS = new FileInputStream(itsInputHDRFile);
			
			aSwappedDataInputStreamForHDR = new SwappedDataInputStream(aHDRFileIS);
			// The debug dump goes to hdr_output.txt in the temp folder, which is created here if
			// missing.
			if(isDebug)
			{
				File aFileforOutputFolder = new File(itsOutputDir);
				if(!aFileforOutputFolder.exists())
					aFileforOutputFolder.mkdir();
				aFileWriter = new FileWriter(new File(aFileforOutputFolder, "hdr_output.txt"));
				aBufferedWriter = new BufferedWriter(aFileWriter);
			}
			
			//1. header_key:
			int sizeof_hdr = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("key.sizeof_hdr " + sizeof_hdr + "\n");
			char[] data_type = new char[10];
			for(int k = 0; k < data_type.length; k++)
				data_type[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("key.data_type " + new String(data_type) + "\n");
			char[] db_name = new char[18];
			for(int k=0; k < db_name.length; k++)
				db_name[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("key.db_name " + new String(db_name) + "\n");
			int extents = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("key.extents " + extents + "\n");
			short session_error = aSwappedDataInputStreamForHDR.readShort();
			if(isDebug)
				aBufferedWriter.write("key.session_error " + session_error + "\n");
			char regular = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("key.regular " + regular + "\n");
			char hkey_un0 = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("key.hkey_un0 " + hkey_un0 + "\n");

			// 2. image dimension:
			short[] dim = new short[8];
			// dim[1] becomes the m/z count and dim[2], dim[3] the X and Y pixel counts; the other
			// entries are only logged.
			for(int k = 0; k < dim.length; k++)
			{
				dim[k] = aSwappedDataInputStreamForHDR.readShort();
				if(isDebug)
					aBufferedWriter.write("dim[" + k + "] " + dim[k] + "\n");
			}
			// Rejects non-positive counts before they size any array. The long cast keeps large
			// products from overflowing int, and the size check uses the intensity size in effect
			// before the data type field below is read, which is 2 on a first call.
			if(dim[1] <= 0 || dim[2] <= 0 || dim[3] <= 0)
				throw new IOException("Invalid image dimensions in " + itsInputHDRFile);
			if((long)dim[2] * dim[3] * DATA_SIZE_INTENSITY > new File(itsInputIMGFile).length())
				throw new IOException("Image dimensions exceed the size of " + itsInputIMGFile);
			itsMbyZCount = dim[1];
			itsXCount = dim[2];
			itsYCount = dim[3];
			if(isDebug)
				aBufferedWriter.write("MbyZCount " + itsMbyZCount + " XCount  " + itsXCount +  "  YCount  " + itsYCount);
			char[] vox_units = new char[4];
			for(int k = 0; k < vox_units.length; k++)
				vox_units[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("dim.vox_units " + new String(vox_units) + "\n");
			char[] cal_units = new char[8];
			for(int k = 0; k < cal_units.length; k++)
				cal_units[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("dim.cal_units " + new String(cal_units) + "\n");
			short unused1 = aSwappedDataInputStreamForHDR.readShort();
			if(isDebug)
				aBufferedWriter.write("unused1 " + unused1 + "\n");
			short datatype = aSwappedDataInputStreamForHDR.readShort();
			if(isDebug)
				aBufferedWriter.write("dim.datatype (Voxel data type)" + datatype + "\n");
			// Type 8 gives 4-byte intensities and type 4 gives 2-byte ones; the decimal flag does
			// not change the size here, only the decoding in imgParser. Any other type leaves the
			// size as it was.
			if(datatype == IMG_INT_32_DATA_TYPE)
			{
				if(isIntensityContainsDecimalValue)
				{
					DATA_SIZE_INTENSITY = 4;
				}
				else
				{
					DATA_SIZE_INTENSITY = 4;
				}
					
			}
			else if(datatype == IMG_INT_16_DATA_TYPE)
			{
				DATA_SIZE_INTENSITY = 2;
			}
			short bitpix = aSwappedDataInputStreamForHDR.readShort();
			if(isDebug)
				aBufferedWriter.write("dim.bitpix " + bitpix + "\n");
			short dim_un0 = aSwappedDataInputStreamForHDR.readShort();
			if(isDebug)
				aBufferedWriter.write("dim.dim_un0 " + dim_un0 + "\n");
			float[] pixdim = new float[8];
			for(int k = 0; k < pixdim.length; k++)
			{
				pixdim[k] = aSwappedDataInputStreamForHDR.readFloat();
				if(isDebug)
					aBufferedWriter.write("dim.pixdim[" + k + "] " + pixdim[k] + "\n");
			}
			float vox_offset = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.vox_offset " + vox_offset + "\n");
			float funused1 = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.funused1 " + funused1 + "\n");
			float funused2 = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.funused2 " + funused2 + "\n");
			float funused3 = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.funused3 " + funused3 + "\n");
			float cal_max = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.cal_max " + cal_max + "\n");
			float cal_min = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.cal_min " + cal_min + "\n");
			float compressed = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.compressed " + compressed + "\n");
			float verified = aSwappedDataInputStreamForHDR.readFloat();
			if(isDebug)
				aBufferedWriter.write("dim.verified " + verified + "\n");
			int glmax = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("dim.glmax " + glmax + "\n");
			int glmin = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("dim.glmin " + glmin + "\n");
			
			// 3. data history:
			char[] descrip = new char[80];
			for(int k = 0; k < descrip.length; k++)
				descrip[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.descrip" + new String(descrip) + "\n");
			char[] aux_file = new char[24];
			for(int k = 0; k < aux_file.length; k++)
				aux_file[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.aux_file" + new String(aux_file) + "\n");
			byte orient = aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.orient" + orient + "\n");
			char[] originator = new char[10];
			for(int k = 0; k < originator.length; k++)
			{
				originator[k] = (char)aSwappedDataInputStreamForHDR.readByte();
				if(isDebug)
					aBufferedWriter.write("hist.originator[" + k + "]=" + originator[k] + "\n");
			}
			char[] generated = new char[10];
			for(int k = 0; k < generated.length; k++)
				generated[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.generated" + new String(generated) + "\n");
			char[] scannum = new char[10];
			for(int k = 0; k < scannum.length; k++)
				scannum[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.scannum" + new String(scannum) + "\n");
			char[] patient_id = new char[10];
			for(int k = 0; k < patient_id.length; k++)
				patient_id[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.patient_id" + new String(patient_id) + "\n");
			char[] exp_date = new char[10];
			for(int k = 0; k < exp_date.length; k++)
				exp_date[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.exp_date" + new String(exp_date) + "\n");
			char[] exp_time = new char[10];
			for(int k = 0; k < exp_time.length; k++)
				exp_time[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.exp_time" + new String(exp_time) + "\n");
			char[] hist_un0 = new char[3];
			for(int k = 0; k < hist_un0.length; k++)
				hist_un0[k] = (char)aSwappedDataInputStreamForHDR.readByte();
			if(isDebug)
				aBufferedWriter.write("hist.hist_un0" + new String(hist_un0) + "\n");
			int views = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.views " + views + "\n");
			int vols_added = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.vols_added " + vols_added + "\n");
			int start_field = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.start_field " + start_field + "\n");
			int field_skip = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.field_skip " + field_skip + "\n");
			int omax = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.omax " + omax + "\n");
			int omin = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.omin " + omin + "\n");
			int smax = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.smax " + smax + "\n");
			int smin = aSwappedDataInputStreamForHDR.readInt();
			if(isDebug)
				aBufferedWriter.write("hist.smin " + smin + "\n");
			
			// In debug mode the streams are closed here; the finally block closes the file stream
			// again in every mode, and closing a FileInputStream twice has no effect.
			if(isDebug)
			{
				aBufferedWriter.close();
				aFileWriter.close();
				
				aSwappedDataInputStreamForHDR.close();
				aHDRFileIS.close();
			}

				// These lines go to Debug.println in every mode, not only when isDebug is set.
				Debug.println("MbyZCount " + itsMbyZCount + " XCount  " + itsXCount +  "  YCount  " + itsYCount);
				Debug.println("dim.datatype (Voxel data type) " + datatype);
				Debug.println("DATA_SIZE_MZ " + DATA_SIZE_MZ);
				Debug.println("DATA_SIZE_INTENSITY " + DATA_SIZE_INTENSITY);
				Debug.println("isIntensityContainsDecimalValue " + isIntensityContainsDecimalValue);
			
		} catch (Exception e) 
		{
			// A read past the end of the header, a missing file or a failed dimension check ends
			// up here; the error is only printed and the method returns normally.
			e.printStackTrace();
		}
		
		finally
		{
			if(aHDRFileIS != null)
				try { aHDRFileIS.close(); } catch (IOException e) { }
		}
		// Runs even after an error, sizing the arrays from whatever counts were set, 0 by 0 if the
		// dimensions were never read. Example: X 100 and Y 50 give 5000 entries each.
		itsXCordinate = new short[itsXCount * itsYCount];
		itsYCordinate = new short[itsXCount * itsYCount];
	}

	/**
	 * Parses the header first, then reads the m/z axis as itsMbyZCount groups of 4 bytes, each
	 * turned into a float by ParserUtility.arr2float.
	 */
	public void t2mParser() 
	{
		hdrParser();
		long aTimerStartTime = System.currentTimeMillis();
		int aNegativeValueCount = 0;
		int aSingleIntensityValueSizeInBytes = DATA_SIZE_INTENSITY;
		FileInputStream aT2MFileIS = null;
		try 
		{
			aT2MFileIS = new FileInputStream(itsInputT2MFile);

			DataInputStream aDataInputStream = new DataInputStream(aT2MFileIS);
			long aIMGFileLength = new File(itsInputIMGFile).length();
			// Intensities per pixel that the .img file can hold. Example: 10,000,000 bytes with X
			// 100, Y 50 and 2-byte intensities gives 10,000,000 / 10,000 = 1000, so a header m/z
			// count of 1200 is lowered to 1000. An X or Y of 0 divides by zero; that is caught
			// below and leaves itsMbyZValues unchanged.
			int aTotalIntensityValuesCount = (int)(aIMGFileLength / (itsXCount * itsYCount * aSingleIntensityValueSizeInBytes));

			if(aTotalIntensityValuesCount < itsMbyZCount)
				itsMbyZCount = aTotalIntensityValuesCount;

			itsMbyZValues = new float[itsMbyZCount];
			byte aByteMbyZValues[] = new byte[itsMbyZCount * DATA_SIZE_MZ];

			// The whole axis is requested in one read call into a buffer of m/z count times 4
			// bytes.
			aDataInputStream.read(aByteMbyZValues);

			int k = 0;
			for(int j = 0; j < aByteMbyZValues.length; j+=DATA_SIZE_MZ)
			{
				byte highByte = aByteMbyZValues[j];
				byte lowByte = aByteMbyZValues[j+1];
				byte thirdByte = aByteMbyZValues[j+2];
				byte fourthByte = aByteMbyZValues[j+3];
				// Each 4-byte group is copied into its own array because arr2float is called with
				// offset 0.
				byte aByteMbyZArr[] = new byte[DATA_SIZE_MZ];
				for(int p = 0; p < aByteMbyZArr.length; p++)
					aByteMbyZArr[p] = aByteMbyZValues[j + p];

				itsMbyZValues[k] = ParserUtility.arr2float(aByteMbyZArr, 0);

				if(itsMbyZValues[k] < 0)
					aNegativeValueCount++;
				k++;
			}

			aDataInputStream.close();
			aT2MFileIS.close();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(aT2MFileIS != null)
				try { aT2MFileIS.close(); } catch (IOException e) { }
		}
	}

	//FIXME: remove hardcoded max value 255
	public void imgParser(PreProcessingDataAnalyzer thePreProcessingDataAnalyzer, ProgressBarModel thePrgBarModel) 
	{
		// Needs t2mParser to have run. Reads pixels with Y outer and X inner, so scan n is X =
		// (n-1) mod XCount + 1 and Y = (n-1) / XCount + 1; with XCount 3, scan 6 is X 3, Y 2. Each
		// pixel consumes itsMbyZCount intensities of DATA_SIZE_INTENSITY bytes in sequence.
		itsPrgBarModel = thePrgBarModel;
		long aTimerStartTime = System.currentTimeMillis();
		aTimerStartTime = System.currentTimeMillis();

		int aZeroValueScanCount = 0;
		FileInputStream aIMGFileIS = null;
		try 
		{
			int aScanNo = 0;
			BufferedWriter aBufferedWriter = null;
			FileWriter aFileWriter = null;
			File aFileforOutputFolder = null;
			File aFileForResult = null;

			// Debug mode first writes index.txt, listing each scan number with its 1-based X and Y
			// in the same order as the main loop.
			if(isDebug)
			{
				aFileforOutputFolder = new File(itsOutputDir);
				if(!aFileforOutputFolder.exists())
					aFileforOutputFolder.mkdir();
				aFileWriter = new FileWriter(new File(aFileforOutputFolder, "index.txt"));
				aBufferedWriter = new BufferedWriter(aFileWriter);
				aBufferedWriter.write("Scan \t X \t Y \n");
				aScanNo = 0;
				for(int i= 0; i < itsYCount; i++)
				{
					for(int j = 0; j < itsXCount; j++)
					{
						aScanNo++;
						aBufferedWriter.write(aScanNo + "\t" + (j + 1) + "\t" + (i + 1) + "\n");
					}
				}
				aBufferedWriter.close();
			}

			// No header bytes are skipped, so the first pixel's block starts at byte 0 of the .img
			// file.
			aIMGFileIS = new FileInputStream(itsInputIMGFile);
			DataInputStream aDataInputStreamForIMG = new DataInputStream(aIMGFileIS);

			itsMinIntensityValue = 0;
			itsMaxIntensityValue = 0;

			aScanNo = 0;
			float aMinMbyZValue = 0;
			float aMaxMbyZValue = 0;
			int aNegativeValueCount = 0;
			// Running maximum of each m/z index over all scans; the second pass uses it as the
			// full-scale reference.
			float aMByZWiseMaxIntensityValues[] = new float[itsMbyZCount];

			int aCurrentScanNo = 1;
			
			for(short i=0; i < itsYCount; i++)
			{
				for(short j=0; j < itsXCount; j++)
				{
					aScanNo++;
					itsXCordinate[aScanNo-1] = (short)(j+1);
					itsYCordinate[aScanNo-1] = (short)(i+1);

					// The shown counter starts at 1 and advances after every even scan, so scans 1
					// to 4 display 1, 1, 2, 2; the second pass carries on from the value left
					// here.
					itsPrgBarModel.setMessage("Loading scan " + (aCurrentScanNo)  + " out of " + itsXCount * itsYCount);
					if(aScanNo % 2 == 0)
						aCurrentScanNo += 1;
					

					itsIntensityValues = new float[itsMbyZCount];

					if(isDebug)
					{
						aFileForResult = new File(aFileforOutputFolder, "Sp_" + aScanNo + ".txt");
						aFileWriter = new FileWriter(aFileForResult);
						aBufferedWriter = new BufferedWriter(aFileWriter);
						aBufferedWriter.write("X \t Y \n");
						aBufferedWriter.write(itsXCordinate[aScanNo-1] + "\t" +itsYCordinate[aScanNo-1] + "\n");
						aBufferedWriter.write("m/z values: \t intensity: \n");
					}
					int k = 0;
					// One pixel's block is requested in one read call, after which the stream sits
					// at the next pixel's block.
					byte aByteIntensityValues[] = new byte[itsMbyZCount * DATA_SIZE_INTENSITY];
					aDataInputStreamForIMG.read(aByteIntensityValues);

					int aZeroValueCount = 0;
					for(int x = 0; x < aByteIntensityValues.length; x+=DATA_SIZE_INTENSITY)
					{
						byte highByte = aByteIntensityValues[x];
						byte lowByte = aByteIntensityValues[x+1];
						byte aByteIntensityArr[] = new byte[DATA_SIZE_INTENSITY];
						for(int p = 0; p < aByteIntensityArr.length; p++)
							aByteIntensityArr[p] = aByteIntensityValues[x + p];
						
						// hdrParser sets no size other than 2 or 4; for size 4 the decimal flag
						// chooses float or int decoding.
						if(DATA_SIZE_INTENSITY == 2)
						{
							itsIntensityValues[k] = ParserUtility.readShort(aByteIntensityArr[0], aByteIntensityArr[1]);
						}
						else if(DATA_SIZE_INTENSITY == 4 && isIntensityContainsDecimalValue)
						{
							itsIntensityValues[k] = ParserUtility.arr2float(aByteIntensityArr, 0);
						}
						else if(DATA_SIZE_INTENSITY == 4 && !isIntensityContainsDecimalValue)
						{
							itsIntensityValues[k] = ParserUtility.arr2int(aByteIntensityArr, 0);
						}
						
						// Treats 2-byte values as unsigned: a negative result from readShort such
						// as -1 becomes 65535, and -32768 becomes 32768.
						if(DATA_SIZE_INTENSITY == 2 && itsIntensityValues[k] < 0)
						itsIntensityValues[k] = 65536 + itsIntensityValues[k];

						if(itsIntensityValues[k] < 0)
						{
							aNegativeValueCount++;
						}
						if(itsIntensityValues[k] == 0)
							aZeroValueCount++;
						// The global range is tracked here only without preprocessing; with it,
						// the range comes from the analyzer after each scan. Checking isDebug
						// first keeps a null analyzer from being called in debug mode.
						if(!isDebug && !thePreProcessingDataAnalyzer.isPreProcessingRequired())
						{
							if(itsIntensityValues[k] > itsMaxIntensityValue)
								itsMaxIntensityValue = itsIntensityValues[k];
							if(itsIntensityValues[k] < itsMinIntensityValue)
								itsMinIntensityValue = itsIntensityValues[k];
						}
						
							k++;
					}

						if(isDebug)
						{
							for(k = 0; k < itsMbyZCount; k++)
								aBufferedWriter.write(itsMbyZValues[k] + "\t"  + itsIntensityValues[k] + "\n");
						}
						if(!isDebug)
						{
							// Only scan 1's record gets the full m/z axis, and the analyzer may
							// replace the record with a preprocessed one before it is stored under
							// the data file number.
							SpecificScanDataInfo aSpecificScanData = new SpecificScanDataInfo();
							aSpecificScanData.setScanNo(aScanNo);
							aSpecificScanData.setXCordinate(itsXCordinate[aScanNo-1]);
							aSpecificScanData.setYCordinate(itsYCordinate[aScanNo-1]);
							if(aScanNo == 1)
								aSpecificScanData.setMbyZValues(itsMbyZValues);
							aSpecificScanData.setIntensityValues(itsIntensityValues);
							if(thePreProcessingDataAnalyzer.isPreProcessingRequired())
							{
								aSpecificScanData = thePreProcessingDataAnalyzer.getPreProcessedSpecificScanData(aScanNo, aSpecificScanData);
								itsMinIntensityValue = thePreProcessingDataAnalyzer.getMinIntensityValue();
								itsMaxIntensityValue = thePreProcessingDataAnalyzer.getMaxIntensityValue();
							}

							DBModuleFactory.getImageModule().addSpecificScanInfo(thePreProcessingDataAnalyzer.getDataFileHeaderInfo().getDataFileNo(),aSpecificScanData);

							// Folds the stored record's intensities into the per-m/z maxima, so
							// with preprocessing on, the preprocessed values are the ones
							// compared.
							for(int aIntensityIndex = 0; aIntensityIndex < aSpecificScanData.getIntensityValues().length; aIntensityIndex++)
							{
								if(aMByZWiseMaxIntensityValues[aIntensityIndex] < aSpecificScanData.getIntensityValues()[aIntensityIndex])
									aMByZWiseMaxIntensityValues[aIntensityIndex] = aSpecificScanData.getIntensityValues()[aIntensityIndex];

							}

							// From scan 1, the first and last m/z values become the range kept in
							// every later summary, and the header info records one m/z count for
							// all scans; this relies on scan 1's record still carrying its m/z
							// array.
							if(aScanNo == 1)
							{
								aMinMbyZValue = aSpecificScanData.getMbyZValues()[0];
								aMaxMbyZValue = aSpecificScanData.getMbyZValues()[aSpecificScanData.getMbyZValues().length - 1];

								thePreProcessingDataAnalyzer.getDataFileHeaderInfo().setScanWiseMbyZCount(new int[]{aSpecificScanData.getMbyZValues().length});
							}

							// Keep only a compact summary in memory: m/z range and first intensity
							float aFirstIntensityValue = 0;
							if(aSpecificScanData.getIntensityValues().length > 0)
								aFirstIntensityValue = aSpecificScanData.getIntensityValues()[0];

							// After storage, the record kept in the map holds only a two-value m/z
							// range and one intensity, so memory per scan does not grow with the
							// m/z count.
							aSpecificScanData.setMbyZValues(new float[]{aMinMbyZValue, aMaxMbyZValue});
							aSpecificScanData.setIntensityValues(new float[]{aFirstIntensityValue});
							itsSpecificScanDataInfoMap.put(aScanNo, aSpecificScanData);

						}
						itsIntensityValues = null;
					if(isDebug)
						aBufferedWriter.close();

				}
			}
			// Normal mode only: writes the per-m/z maxima, then reads each scan back from the data
			// file module and writes its intensities scaled to 0..255. It loops up to the header's
			// scan count and expects the map to hold a summary for every scan number in that
			// range.
			if(!isDebug)
			{
				DataFileHeaderInfo aDataFileHeaderInfo = thePreProcessingDataAnalyzer.getDataFileHeaderInfo();

				DBModuleFactory.getDataFileModule().openInputStream();
				DBModuleFactory.getDataFileModule().writeIntensityMaximum(aMByZWiseMaxIntensityValues);
				for(int aScan = 1; aScan <= aDataFileHeaderInfo.getScanCount(); aScan++)
				{
					itsPrgBarModel.setMessage("Loading scan "+ (aCurrentScanNo) + " out of " + aDataFileHeaderInfo.getScanCount());
					if(aScan % 2 == 0)
						aCurrentScanNo += 1;
					
					float aIntensityValues[] = DBModuleFactory.getDataFileModule().getIntensityValues(aDataFileHeaderInfo, aScan);
					// Scale each intensity against the m/z-wise maximum to the range 0..255
					byte aRelativeIntensityValues[] = new byte[aIntensityValues.length];
					for(int aIntensityIndex = 0; aIntensityIndex < aIntensityValues.length; aIntensityIndex++)
					{
						// Example: intensity 50 with m/z maximum 200 gives round(50 * 255 / 200) =
						// round(63.75) = 64. A maximum of 0 yields 0 instead of a division.
						// Results from 128 to 255 turn negative in the byte cast, 255 becoming -1,
						// so only the bit pattern carries the unsigned value.
						if(aMByZWiseMaxIntensityValues[aIntensityIndex] == 0)
							aRelativeIntensityValues[aIntensityIndex] = 0;
						else
							aRelativeIntensityValues[aIntensityIndex] =  (byte)(Math.round((aIntensityValues[aIntensityIndex] * 255) / (aMByZWiseMaxIntensityValues[aIntensityIndex])));
						// Only the first scaled intensity is copied into the in-memory summary,
						// matching the single intensity it keeps.
						if(aIntensityIndex == 0)
						{
							SpecificScanDataInfo aSSDInfo = (SpecificScanDataInfo)itsSpecificScanDataInfoMap.get(aScan);
							aSSDInfo.setRelativeIntensityValues(new byte[]{aRelativeIntensityValues[aIntensityIndex]});
						}
					}
					DBModuleFactory.getDataFileModule().writeIntensityRelative(aRelativeIntensityValues);
				}
			}
		} catch (Exception e) 
		{
			// Any failure, from a short file to a database error, is printed and the method
			// returns normally, keeping the scans already stored.
			e.printStackTrace();
		}
		finally
		{
			if(aIMGFileIS != null)
				try { aIMGFileIS.close(); } catch (IOException e) { }
		}
	}

	/**
	 * The m/z count after any lowering by t2mParser, equal to the length of getMbyZValues once
	 * that parse has succeeded.
	 */
	public int getMbyZArrayLength()
	{
		return itsMbyZCount;
	}

	public float[] getMbyZValues()
	{
		return itsMbyZValues;
	}

	/**
	 * @return <Integer, SpecificScanDataInfo>
	 */
	public Map getSpecificScanDataInfoMap()
	{
		// Values are the trimmed summaries built by imgParser, not full spectra; the field itself
		// is returned, so changes the caller makes show up here too.
		return itsSpecificScanDataInfoMap;
	}

	public short[] getXCordinate()
	{
		// Returns the array itself; entry n-1 holds the 1-based X of scan n.
		return itsXCordinate;
	}

	public short[] getYCordinate()
	{
		return itsYCordinate;
	}

	public float getMaxIntensityValue()
	{
		// Meaningful only after imgParser: without preprocessing it is the raw maximum over all
		// pixels, and with preprocessing it is the analyzer's value after the last scan.
		return itsMaxIntensityValue;
	}
	public float getMinIntensityValue()
	{
		return itsMinIntensityValue;
	}
	public short getXCount()
	{
		return itsXCount;
	}
	public short getYCount()
	{
		return itsYCount;
	}

	public static void main(String[] args) 
	{
		// Debug run: because isDebug is set, imgParser writes text dumps and never calls its
		// analyzer, which is why null can be passed.
		ProgressBarModel aPrgBarModel = new ProgressBarModel();
		String aInputIMGFile = "D:\\Exchange\\MALDIVision\\SampleData\\TS\\MSI _files\\08072013DDscantimes 10.img";
		ImgFileParserDataInput aImgFileParserDataInput = new ImgFileParserDataInput(aInputIMGFile, aPrgBarModel);
		aImgFileParserDataInput.isDebug = true;
		aImgFileParserDataInput.t2mParser();
		aImgFileParserDataInput.imgParser(null, aPrgBarModel);
	}
}
