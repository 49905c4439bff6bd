/*
 * Reads an image stored as three sibling files that share a base name: a header (.hdr), a list of
 * float m/z values (.t2m) and the intensity data (.img). All three are read through
 * SwappedDataInputStream, so multi-byte values are taken as little-endian. imgParser drives the
 * work: hdrParser takes the m/z count and the X and Y grid size from the header, dumps the fields
 * to text and sizes the arrays, and t2mParser fills the shared m/z axis. imgParser then reads each
 * scan's intensities and stores them as SpecificScanDataInfo objects keyed by scan number. Text
 * output goes to an output3 folder beside the input, and the getters return the results after
 * imgParser finishes.
 */
package com.braderen.mv.parser;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.toolkit300.data.ProgressBarModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.SwappedDataInputStream;

public class ImgFileParserSwapped {

	/*** Input HDR File **/
	String itsInputHDRFile = "";
	
	/*** Input IMG File **/
	String itsInputIMGFile = "";
	
	/*** Input T2M File **/ 
	String itsInputT2MFile = "";
	
	/*** Output Directory **/
	String itsOutputDir = "";


	private int[] itsMbyZLength = new int[30000];
	/**
	 * One m/z axis shared by all scans; the same array reference is handed to every
	 * SpecificScanDataInfo.
	 */
	private float[] itsMbyZValues;
	/**
	 * The 30000-element starting sizes are replaced in hdrParser by arrays of XCount * YCount
	 * entries, one per scan.
	 */
	private int[] itsXCordinate = new int[30000];

	private int[] itsYCordinate = new int[30000];

	/**
	 * A fresh array is made for each scan, so every stored scan keeps its own intensities.
	 */
	private float[] itsIntensityValues; 

	private byte[] itsByteValueForUID = new byte[20];
	
	/**
	 * These counts come from the header's dim entries, and itsMbyZCount can grow in t2mParser; all
	 * start at 0 until hdrParser runs.
	 */
	int itsMbyZCount = 0;
	int itsXCount = 0;
	int itsYCount = 0;
	int itsScanCount = 0;

	Map itsSpecificScanSpectrumInfoMap = new HashMap();
	/**
	 * Maps the 1-based scan number, boxed as Integer, to that scan's data; only imgParser fills
	 * it.
	 */
	Map itsSpecificScanDataInfoMap = new HashMap();
	ProgressBarModel itsPrgBarModel;
	
	/**
	 * When true, imgParser writes one Sp_<scan>.txt file per scan holding its coordinates and its
	 * m/z and intensity pairs.
	 */
	boolean isDebug = true;

	public ImgFileParserSwapped(final String theFileName, final ProgressBarModel thePrgBarModel) {
		itsInputIMGFile = theFileName;
		// For /data/a.img the header is /data/a.hdr, the m/z file /data/a.t2m and the output
		// folder /data/output3. The file name must contain a dot, or substring throws.
		itsOutputDir = new File(theFileName).getParent() + System.getProperty("file.separator") + "output3";
		String aBaseFileName = theFileName.substring(0, theFileName.lastIndexOf("."));
		itsInputHDRFile = aBaseFileName + ".hdr";
		itsInputT2MFile = aBaseFileName + ".t2m";
		itsPrgBarModel = thePrgBarModel;
	}

	/**
	 * The order of reads is the header layout itself, so adding or dropping a read shifts every
	 * later field.
	 */
	public void hdrParser() {
		FileInputStream aHDRFileIS = null;
		BufferedWriter aBufferedWriter = null;
		try {
			aHDRFileIS = new FileInputStream(itsInputHDRFile);
			SwappedDataInputStream aSwappedDataInputStreamForHDR = new SwappedDataInputStream(aHDRFileIS);
			File aFileforOutputFolder = new File(itsOutputDir);
			if(!aFileforOutputFolder.exists()) 
				aFileforOutputFolder.mkdir();
			FileWriter aFileWriter = new FileWriter(new File(aFileforOutputFolder, "hdr_output.txt"));
			aBufferedWriter = new BufferedWriter(aFileWriter);
			int sizeof_hdr = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("sizeof_hdr " + sizeof_hdr + "\n");
			// Text fields are read one byte per char with no charset decoding, and some are read
			// only to move past them.
			char data_type[] =  new char[10];
			for(int k=0; k<data_type.length; k++){
				data_type[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			aBufferedWriter.write("data_type " + (new String(data_type)) + "\n");
			char db_name[] =  new char[18];
			for(int k=0; k<db_name.length; k++){
				db_name[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			int extents = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("extents " + extents + "\n");
			short session_error = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("session_error " + session_error + "\n");
			char regular = (char) aSwappedDataInputStreamForHDR.readByte();
			aBufferedWriter.write("regular " + regular + "\n");
			char hkey_un0 = (char) aSwappedDataInputStreamForHDR.readByte();
			aBufferedWriter.write("hkey_un0 " + hkey_un0 + "\n");
			short dim[] = new short[8];
			for(int k =0; k<dim.length; k++){
				dim[k] = aSwappedDataInputStreamForHDR.readShort();
				aBufferedWriter.write("dim[" + k  + "] " + dim[k] + "\n");
			}
			// For example, dim values 3000, 50 and 40 mean 3000 m/z values per scan on a 50 by 40
			// grid, which is 2000 scans.
			itsMbyZCount = dim[1];
			itsXCount = dim[2];
			itsYCount = dim[3];
			short unused8 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("unused8 " + unused8 + "\n");
			short unused9 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("unused9 " + unused9 + "\n");
			short unused10 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("unused10 " + unused10 + "\n");
			short unused11 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("unused11 " + unused11 + "\n");
			short unused12 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("unused12 " + unused12 + "\n");
			short unused13 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("unused13 " + unused13 + "\n");
			short unused14 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("unused14 " + unused14 + "\n");
			short datatype = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("datatype " + datatype + "\n");
			short bitpix = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("bitpix " + bitpix + "\n");
			short dim_un0 = aSwappedDataInputStreamForHDR.readShort();
			aBufferedWriter.write("dim_un0 " + dim_un0 + "\n");
			float pixdim[] = new float[8];
			for(int k =0; k<pixdim.length; k++){
				pixdim[k] = aSwappedDataInputStreamForHDR.readFloat();
				aBufferedWriter.write("pixdim[" + k  + "] " + pixdim[k] + "\n");
			}
			float vox_offset = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("vox_offset " + vox_offset + "\n");
			float funused1 = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("funused1 " + funused1 + "\n");
			float funused2 = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("funused2 " + funused2 + "\n");
			float funused3 = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("funused3 " + funused3 + "\n");
			float cal_max = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("cal_max " + cal_max + "\n");
			float cal_min = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("cal_min " + cal_min + "\n");
			float compressed = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("compressed " + compressed + "\n");
			float verified = aSwappedDataInputStreamForHDR.readFloat();
			aBufferedWriter.write("verified " + verified + "\n");
			int glmax = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("glmax " + glmax + "\n");
			int glmin = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("glmin " + glmin + "\n");
			char descrip[] = new char[80];
			for(int k=0; k<descrip.length; k++){
				descrip[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char aux_file[] = new char[24];
			for(int k=0; k<aux_file.length; k++){
				aux_file[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char orient = (char) aSwappedDataInputStreamForHDR.readByte();
			char originator[] = new char[10];
			for(int k=0; k<originator.length; k++){
				originator[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char generated[] = new char[10];
			for(int k=0; k<generated.length; k++){
				generated[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char scannum[] = new char[10];
			for(int k=0; k<scannum.length; k++){
				scannum[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char patient_id[] = new char[10];
			for(int k=0; k<patient_id.length; k++){
				patient_id[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char exp_date[] = new char[10];
			for(int k=0; k<exp_date.length; k++){
				exp_date[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char exp_time[] = new char[10];
			for(int k=0; k<exp_time.length; k++){
				exp_time[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			char hist_un0[] = new char[3];
			for(int k=0; k<hist_un0.length; k++){
				hist_un0[k] = (char) aSwappedDataInputStreamForHDR.readByte();
			}
			int views = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("views " + views + "\n");
			int vols_added = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("vols_added " + vols_added + "\n");
			int start_field = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("start_field " + start_field + "\n");
			int field_skip = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("field_skip " + field_skip + "\n");
			int omax = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("omax " + omax + "\n");
			int omin = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("omin " + omin + "\n");
			int smax = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("smax " + smax + "\n");
			int smin = aSwappedDataInputStreamForHDR.readInt();
			aBufferedWriter.write("smin " + smin + "\n");
			aBufferedWriter.close();
			aFileWriter.close();
			aSwappedDataInputStreamForHDR.close();
			aHDRFileIS.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(aBufferedWriter);
			IOUtils.closeQuietly(aHDRFileIS);
		}
		// The arrays are allocated outside the try, so they exist even if reading the header
		// failed.
		itsXCordinate = new int[itsXCount * itsYCount];
		itsYCordinate = new int[itsXCount * itsYCount];
		itsMbyZValues = new float[itsMbyZCount];
		
	}
	
	public void t2mParser() {
		long aStartTime = System.currentTimeMillis();
		int aNegativeValueCount = 0;
		// Each m/z value in the .t2m file is a 4-byte float.
		int aSingleMbyZValueSizeInBytes = 4;
		try {
			FileInputStream aT2MFileIS = new FileInputStream(itsInputT2MFile);
			SwappedDataInputStream aSwappedDataInputStreamForT2M = new SwappedDataInputStream(aT2MFileIS);
			long aT2MFileLength = new File(itsInputT2MFile).length();
			// For example, a 12000-byte file holds 3000 floats.
			long aTotalMbyZValuesCount = aT2MFileLength / aSingleMbyZValueSizeInBytes;
			// If the file holds more floats than the header count, the count is raised by 65536;
			// with a header of 3000 and a file of 3100 floats it becomes 68536. This also changes
			// how many shorts imgParser reads per scan. If the file runs out first, the
			// EOFException is printed and the remaining entries stay 0.
			if(aTotalMbyZValuesCount > itsMbyZCount)
				itsMbyZCount = itsMbyZCount + 65536;
			itsMbyZValues = new float[itsMbyZCount];
			int k = 0;
			for(k = 0; k < itsMbyZCount; k++) {
				itsMbyZValues[k] = aSwappedDataInputStreamForT2M.readFloat();
				if(itsMbyZValues[k] < 0)
					aNegativeValueCount++;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void imgParser() {
		long aStartTime = System.currentTimeMillis();
		// The header must be read first because it sets the counts and array sizes; t2mParser may
		// then enlarge itsMbyZCount before the per-scan reads use it.
		hdrParser();
		t2mParser();
		aStartTime = System.currentTimeMillis();
		int aNegativeValueCount = 0;
		FileInputStream aIMGFileIS = null;
		BufferedWriter aBufferedWriter = null;
		
		try {
			File aFileForResult = null;
			File aFileforOutputFolder = new File(itsOutputDir);
			if(!aFileforOutputFolder.exists()) 
				aFileforOutputFolder.mkdir();
			// index.txt lists every scan number with its 1-based X and Y.
			FileWriter aFileWriter = new FileWriter(new File(aFileforOutputFolder, "index.txt"));
			aBufferedWriter = new BufferedWriter(aFileWriter);
			aBufferedWriter.write("Scan \t X \t Y \n");
			int aScanNo = 0;
			// Scans are numbered row by row with Y outer and X inner, as Analyze 7.5 stores them:
			// scan = j * XCount + i + 1. With XCount 50, i=2 and j=1 give scan 53.
			for(int j = 0; j < itsYCount; j++) 
				for(int i = 0; i < itsXCount; i++) 
					aBufferedWriter.write(++aScanNo + "\t" + (i+1) + "\t" + (j+1) + "\n");
			// The index writer is closed here because the same variable is reused for the per-scan
			// debug writers.
			aBufferedWriter.close();
			aIMGFileIS = new FileInputStream(itsInputIMGFile);
			SwappedDataInputStream aSwappedDataInputStreamForIMG = new SwappedDataInputStream(aIMGFileIS);
			aScanNo = 0;
			// Index scan-1 maps back to the grid position: X = index % XCount + 1 and
			// Y = index / XCount + 1.
			for(int i=0; i<itsXCount * itsYCount; i++)
				itsXCordinate[i] = i % itsXCount + 1;
			for(int i=0; i<itsXCount * itsYCount; i++)
				itsYCordinate[i] = i / itsXCount + 1;
			// Scans are read one after another as they sit in the file, one block of itsMbyZCount
			// shorts each; the two loops only count them.
			for(int i = 0; i < itsXCount; i++) {
				for(int j = 0; j < itsYCount; j++) {
					aScanNo++;
					// The total shown is XCount * YCount, such as 2000 for a 50 by 40 grid.
					itsPrgBarModel.setMessage("Loading scan " + aScanNo + " out of " + (itsXCount * itsYCount));
					itsIntensityValues = new float[itsMbyZCount];
					if(isDebug) {
						aFileForResult = new File(aFileforOutputFolder, "Sp_" + aScanNo  + ".txt");
						aFileWriter = new FileWriter(aFileForResult);
						aBufferedWriter = new BufferedWriter(aFileWriter);
						aBufferedWriter.write("X \t Y \n");
						// The scan number is 1-based, so aScanNo - 1 indexes the coordinate
						// arrays.
						aBufferedWriter.write(itsXCordinate[aScanNo-1] + "\t" + itsYCordinate[aScanNo-1] + "\n");
						aBufferedWriter.write("m/z values: \t intensity: \n");
					}
					int k = 0;
					for(k = 0; k < itsMbyZCount; k++) {
						// Each intensity is a signed 16-bit little-endian value widened to float;
						// negatives are counted but kept.
						itsIntensityValues[k] = aSwappedDataInputStreamForIMG.readShort();
						if(itsIntensityValues[k] < 0)
							aNegativeValueCount++;
					}
					for(k = 0; k < itsMbyZCount; k++) {
						if(isDebug) 
							aBufferedWriter.write(itsMbyZValues[k] + "\t" + itsIntensityValues[k] + "\n");
					}
					if(isDebug)
						aBufferedWriter.close();
					SpecificScanDataInfo aSpecificScanData = new SpecificScanDataInfo();
					aSpecificScanData.setScanNo(aScanNo);
					aSpecificScanData.setXCordinate(itsXCordinate[aScanNo-1]);
					aSpecificScanData.setYCordinate(itsYCordinate[aScanNo-1]);
					// Each scan gets the shared m/z array and its own new intensity array.
					aSpecificScanData.setMbyZValues(itsMbyZValues);
					aSpecificScanData.setIntensityValues(itsIntensityValues);
					itsSpecificScanDataInfoMap.put(aScanNo, aSpecificScanData);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// closeQuietly ignores null and already-closed streams, so it covers the index writer,
			// the last per-scan writer and the image stream in every path.
			IOUtils.closeQuietly(aBufferedWriter);
			IOUtils.closeQuietly(aIMGFileIS);
		}
	}

	/**
	 * After imgParser this is the number of values read per scan, including any increase made by
	 * t2mParser.
	 */
	public int getMbyZArrayLength() {
		return itsMbyZCount;
	}

	public Map getSpecificScanDataInfoMap() {
		return itsSpecificScanDataInfoMap;
	}

	/**
	 * These return the internal arrays themselves, so changes by a caller affect this parser's
	 * state.
	 */
	public int []getXCordinate() {
		return itsXCordinate;
	}

	public int []getYCordinate() {
		return itsYCordinate;
	}

	/**
	 * Runs the full parse on a fixed local sample file with a new progress model.
	 */
	public static void main(String []args) {
		ProgressBarModel aPrgBarModel = new ProgressBarModel();
		String aInputIMGFile = "D:\\MALDIVISION\\DE\\SampleData\\Analyze_format\\WRB plate 1\\WRB head pl 1.img";
		new ImgFileParserSwapped(aInputIMGFile, aPrgBarModel).imgParser();
	}

}
