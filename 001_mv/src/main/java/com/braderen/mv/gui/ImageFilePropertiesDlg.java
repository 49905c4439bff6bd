package com.braderen.mv.gui;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.mv.manager.PreProcessingDataAnalyzer;
import com.braderen.mv.parser.ImgFileParserDataInput;
import com.braderen.mv.parser.ImzmlFileParserDataInput;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.help.HelpDialog;
import com.braderen.toolkit300.utility.Debug;
import com.braderen.toolkit300.utility.FloatField;
import com.braderen.toolkit300.utility.PJTextField;
import com.braderen.toolkit300.utility.ProgressDlg;
import com.braderen.toolkit300.utility.TKBadRangeException;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog showing the properties of an imaging data file (m/z range, bin size, data size)
 * and loading the imaging data with the chosen values.
 */
public class ImageFilePropertiesDlg extends PAbstractDlg{

	private FloatField itsMinMByZField;
	private FloatField itsMaxMByZField;
	private FloatField itsBinSizeField;

	private JTextField itsDataPointsField;
	private JTextField itsDataSizeField;

	/**
	 * Constant representing maximum number of digits. 
	 */
	private final int MAX_DIGITES = 15;

	private float itsParsedMinMByZValue;
	private float itsParsedMaxMByZValue;
	/**
	 * The lower bin size bound is raised by calculateMinBinSize for non-continuous imzML, and the
	 * default value tracks it.
	 */
	private float itsMinBinSizeValue = 0;
	private float itsMaxBinSizeValue = 2;
	private int itsDataPointValue;

	private float itsDataSizeValue;


	/**
	 * Variable to store the value of file size for single data point.
	 */
	private float itsFileSizeForSingleDP;

	/**
	 * Variable to store unprocessed cumulative specific scan data information.
	 */
	private Map itsUnProcessedSpecificScanInfoMap;

	/**
	 * Variable to hold total number of scans present in spectral scan data file.
	 * For IMG it is product of the number of X and Y coordinates of chemical image.
	 */
	private int itsScanNumCount;


	/**
	 * Variable for storing data file header information.
	 */
	private DataFileHeaderInfo itsDataFileHeaderInfo;


	/**
	 * Variable to store processed data corresponding to user specified range of mbyz and bin value.
	 */
	private Map itsProcessedSpecificScanInfoMap = new TreeMap();

	/**
	 * Constant representing the value of scan number for first entry.
	 */
	private final int KEY_FOR_FIRST_VALUE = 1;

	/**
	 * Variable representing the current minimum value of mbyz to be used. 
	 */
	private float itsCurrentMinMByZValue;

	/**
	 * Variable representing the current maximum value of mbyz to be used. 
	 */
	private float itsCurrentMaxMByZValue;

	/**
	 * Variable representing the current bin size value to be used. 
	 */
	private float itsCurrentBinSize;

	/**
	 * Variable representing the current data point value to be used. 
	 */
	private int itsCurrentDataPointValue = 0;

	// Set by the load thread as its last step; false after showDlg means the load failed.
	private volatile boolean isLoadCompleted = false;

	/**
	 * Instance variable which is used to get data of IMG file.
	 */
	private ImgFileParserDataInput itsImgFileParserDataInput;

	/**
	 * Instance variable which is used to get data of IMZML file.
	 */
	private ImzmlFileParserDataInput itsImzmlFileParserDataInput;

	/**
	 * Variable for getting and setting help file name.
	 */
	public String itsHelpFileName = ""; 
	

	/**
	 * Constant representing minmum value of minimun bin size
	 */
	private static final float MINOFMINBINSIZE = 0.00001f;

	/**
	 * Constant representing maxmum value of minimum bin size
	 */
	private static final float MAXOFMINBINSIZE = 0.25f;

	/**
	 * Variable for the label which contains the value of maximum and minimum bin size values.
	 */
	private JLabel itsBinSizeRangeLabel;

	/**
	 * Constant representing width of label for mbyz and bin size field.
	 */
	private static final int WIDTH_OF_LABEL_PANEL = 128;

	/**
	 * This constructor is used to initialize variables and components.
	 * 
	 * @param theTopFrame This variable for getting instance of top frame.
	 * @param theTitle This variable for dialog title.
	 * @param theUnProcessedSpecificScanInfoMap This variable is used to hold map for Specific scan data information.
	 * @param theDataSize This variable is used to hold initial data size.
	 * @param theDataFileHeaderInfo This variable is used to hold instance of DataFileHeaderInfo.
	 * @param theImgFileParserDataInput This variable is used to hold instance of ImgFileParserDataInput.
	 * @param theImzmlFileParserDataInput This variable is used to hold instance of ImzmlFileParserDataInput.
	 */
	public ImageFilePropertiesDlg( TopFrame theTopFrame , String theTitle,

			Map theUnProcessedSpecificScanInfoMap , float theDataSize, 
			DataFileHeaderInfo theDataFileHeaderInfo, ImgFileParserDataInput theImgFileParserDataInput,ImzmlFileParserDataInput theImzmlFileParserDataInput) {

		super( theTopFrame , theTitle );

		int aDataPointSum = 0;

		itsDataSizeValue = theDataSize;

		itsUnProcessedSpecificScanInfoMap = theUnProcessedSpecificScanInfoMap;
		itsDataFileHeaderInfo = theDataFileHeaderInfo;

		// Type 0 is IMG; any other value takes the imzML branch. Only the parser for that format
		// is stored, and the other stays null.
		if(itsDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.MSI_FILE_FORMAT){
			itsImgFileParserDataInput = theImgFileParserDataInput;
			// One scan per image pixel. For example, 100 X by 50 Y coordinates give 5000 scans.
			itsScanNumCount = (itsImgFileParserDataInput.getXCordinate().length)*(itsImgFileParserDataInput.getYCordinate().length);

			itsHelpFileName = FileBundle.getValue("MSI_DATA_FILE_HELP_INDEX");

		}else{
			itsImzmlFileParserDataInput = theImzmlFileParserDataInput;
			if(itsDataFileHeaderInfo.isIMZMLFileContinuous()){
				itsScanNumCount =  itsImzmlFileParserDataInput.getMbyZCount();
			}else{
				itsScanNumCount = theUnProcessedSpecificScanInfoMap.size();
			}

			itsHelpFileName = FileBundle.getValue("IMZML_DATA_FILE_HELP_INDEX");
		}

		// Until OK runs, the processed map holds the unprocessed entries, sorted by scan number.
		itsProcessedSpecificScanInfoMap.putAll(theUnProcessedSpecificScanInfoMap);

		int aMinValueIndex = 0;

		Vector aMinMByZValuesVector = new Vector();
		Vector aMaxMByZValuesVector = new Vector();

		float[] aMSIIdenticalMbyZValue = null;
		int aScanNumber = 0;

		TreeSet aUnionMzValues = new TreeSet();

		if(itsDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.MSI_FILE_FORMAT){
			float[] aSpecificScanMByZValues = itsImgFileParserDataInput.getMbyZValues();		
			itsDataPointValue = aSpecificScanMByZValues.length;                              
			int aMaxValueIndex = aSpecificScanMByZValues.length -1;
			itsParsedMinMByZValue = aSpecificScanMByZValues[aMinValueIndex];
			itsParsedMaxMByZValue = aSpecificScanMByZValues[aMaxValueIndex];
		}else if(itsDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.IMZML_FILE_FORMAT && itsDataFileHeaderInfo.isIMZMLFileContinuous()){

			float[] aSpecificScanMByZValues = itsImzmlFileParserDataInput.getMbyZValues();
			itsDataPointValue = aSpecificScanMByZValues.length;
			int aMaxValueIndex = aSpecificScanMByZValues.length -1;
			itsParsedMinMByZValue = aSpecificScanMByZValues[aMinValueIndex];
			itsParsedMaxMByZValue = aSpecificScanMByZValues[aMaxValueIndex];

		}else{

			for(int i=0; i <itsScanNumCount; i++){

				aScanNumber = i+1;

				// Scans are keyed by Integer scan number from 1 up to itsScanNumCount. For
				// non-continuous imzML that count is the map size, so the keys must run 1..size.
				SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo) theUnProcessedSpecificScanInfoMap.get(aScanNumber);
				float [] aSpecificScanMByZValues = aSpecificScanDataInfo.getMbyZValues();

				if(aSpecificScanMByZValues == null || aSpecificScanMByZValues.length == 0){
					// Empty scans add nothing to the point sum or to the min/max search.
					continue;
				}

				aDataPointSum += aSpecificScanMByZValues.length;
				int aMaxValueIndex = aSpecificScanMByZValues.length -1;

				aMinMByZValuesVector.add(aSpecificScanMByZValues[aMinValueIndex]);
				aMaxMByZValuesVector.add(aSpecificScanMByZValues[aMaxValueIndex]);

			}

			//Search for max and min values out of all scans.
			itsParsedMinMByZValue = Float.parseFloat(Collections.min(aMinMByZValuesVector).toString());
			itsParsedMaxMByZValue = Float.parseFloat(Collections.max(aMaxMByZValuesVector).toString());
			// Average points per scan, truncated by integer division. For example, scans of 10, 10
			// and 11 points give 10. Empty scans still count in the divisor.
			itsDataPointValue = aDataPointSum/itsScanNumCount;

		}
		

		itsCurrentMinMByZValue = itsParsedMinMByZValue;
		itsCurrentMaxMByZValue = itsParsedMaxMByZValue;
		itsCurrentDataPointValue = itsDataPointValue;

		itsDataFileHeaderInfo.setInitialDataPointsCount(itsDataPointValue);

		// Size per data point, used later to scale the data size shown. For example, 500 over 1000
		// points gives 0.5, so 800 points later show 400. This is float division, so a zero count
		// gives Infinity or NaN rather than an exception.
		itsFileSizeForSingleDP = theDataSize/itsDataPointValue;


		// Only non-continuous imzML derives a minimum bin size from the data. The other formats
		// keep the default 0 to 2 range with 0 as the default.
		if(itsDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.IMZML_FILE_FORMAT && !itsDataFileHeaderInfo.isIMZMLFileContinuous()){
			calculateMinBinSize();		
		}

		initComponenets();
		setLayout();

		pack();

	}

	/**
	 * This method is used to initialize field and set maximum, minimum and default values. 
	 */
	private void initComponenets(){

		super.initializeComponents();

		try {
			itsMinMByZField = new FloatField( itsParsedMinMByZValue , itsParsedMinMByZValue , itsParsedMaxMByZValue, itsParsedMinMByZValue, MAX_DIGITES);
			// MAX_DIGITES serves both as the digit limit and as the column width.
			itsMinMByZField.setColumns( MAX_DIGITES );
			itsMinMByZField.validateOnFocusLost( true );

			itsMaxMByZField = new FloatField( itsParsedMaxMByZValue , itsParsedMinMByZValue , itsParsedMaxMByZValue, itsParsedMaxMByZValue, MAX_DIGITES);
			itsMaxMByZField.setColumns( MAX_DIGITES );
			itsMaxMByZField.validateOnFocusLost( true );

			if(itsDataFileHeaderInfo.getOriginalFileFormatType()==IAppParameters.IMZML_FILE_FORMAT && !itsDataFileHeaderInfo.isIMZMLFileContinuous()){

				// Only non-continuous imzML recalculates on edits. Every keystroke in either m/z
				// field resets the bin size field to the new minimum.
				itsMinMByZField.getDocument().addDocumentListener(new DocumentListener(){

					// Plain text edits arrive through insertUpdate and removeUpdate; changedUpdate
					// reports attribute changes only.
					public void changedUpdate(DocumentEvent theE) {

					}
					public void insertUpdate(DocumentEvent theE) {
						setCurrentMinMaxMzValue();
						calculateMinBinSize();

					}
					public void removeUpdate(DocumentEvent theE) {
						setCurrentMinMaxMzValue();
						calculateMinBinSize();

					}
				});

				itsMaxMByZField.getDocument().addDocumentListener(new DocumentListener(){

					public void changedUpdate(DocumentEvent theE) {

					}
					public void insertUpdate(DocumentEvent theE) {
						setCurrentMinMaxMzValue();
						calculateMinBinSize();
						
					}
					public void removeUpdate(DocumentEvent theE) {
						setCurrentMinMaxMzValue();
						calculateMinBinSize();
						
					}
				});
			}

			itsBinSizeField = new FloatField( itsMinBinSizeValue , itsMinBinSizeValue , itsMaxBinSizeValue, itsMinBinSizeValue, MAX_DIGITES);
			itsBinSizeField.setColumns( MAX_DIGITES );
			itsBinSizeField.validateOnFocusLost( true );


			itsDataPointsField = new JTextField(itsDataPointValue + "");
			itsDataPointsField.setColumns( MAX_DIGITES );
			itsDataPointsField.setEditable( false );

			itsDataSizeField = new JTextField(itsDataSizeValue + "");
			itsDataSizeField.setColumns( MAX_DIGITES );
			itsDataSizeField.setEditable( false );


		} catch (TKOutOfRangeException e) {
			e.printStackTrace();
		}

		// The lower bound shown is the field's own text, and the upper bound is
		// itsMaxBinSizeValue.
		itsBinSizeRangeLabel = new JLabel("[" + itsBinSizeField.getText() +" - "+ itsMaxBinSizeValue + "]");

	}

	/**
	 * This method is used to check the bounds of the focused FloatField.
	 */

	private boolean checkBounds(){

		boolean aCheck = true;

		Component aComp = getFocusOwner();
		if ( aComp instanceof PJTextField ){
			aCheck = ((PJTextField) aComp).validateText();
			try {
				if(!aCheck && aComp instanceof FloatField){
					((FloatField)aComp).getValue();
				}
			} catch (TKOutOfRangeException e) {
				e.printStackTrace();
			}
		}
		return aCheck;
	}

	/**
	 * This method is used to check type of action and perform accordingly.
	 * It checks following actions...
	 * - OK Button
	 * - RESET Button
	 * - Help Button
	 * 
	 * Clicking on OK button will perform Pre-processing if required and loads the imaging scan data.
	 * The initial values are restored on clicking of reset button.
	 * Clicking on help button will get the help for the file properties.
	 *  
	 */
	protected void actions( ActionEvent theEvent) {

		if(theEvent.getSource() == itsOkBtn){

			if(checkBounds()){	

				ProgressBarModel aPrgBarModel = new ProgressBarModel();
				ProgressDlg aDlg = new ProgressDlg(this , aPrgBarModel , "Loading Imaging Data" , false );
				aPrgBarModel.setMessage( "Loading..." );

				// The load runs on its own thread while the progress dialog is shown. The thread
				// reports through aPrgBarModel and calls setDone at the end.
				Thread aThread = new Thread()	{

					public void run(){

						itsParentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
						try {
						// Replaces the map filled in the constructor. The branches below assign
						// the processed result.
						itsProcessedSpecificScanInfoMap=new LinkedHashMap<Integer, SpecificScanDataInfo>();
						itsCurrentBinSize = Float.parseFloat(itsBinSizeField.getText());
						float aMinUserMByZ = Float.parseFloat(itsMinMByZField.getText());   			
						float aMaxUserMByZ = Float.parseFloat(itsMaxMByZField.getText());

						// A reversed range is swapped in the fields and reread from their text, so
						// the values used match what the fields show. Errors from setValue are
						// ignored.
						if(aMinUserMByZ > aMaxUserMByZ){

							try {
								itsMinMByZField.setValue(aMaxUserMByZ);
								itsMaxMByZField.setValue(aMinUserMByZ);
								aMinUserMByZ = Float.parseFloat(itsMinMByZField.getText());
								aMaxUserMByZ = Float.parseFloat(itsMaxMByZField.getText());
							} catch (Exception e) {
							}

						}

						// Must run after the swap above and after itsCurrentBinSize is read. The
						// check compares both the field texts and that bin size.
						boolean isPreProcessingRequired = isPreProcessingRequired();
						Debug.println("isPreProcessingRequired "+ isPreProcessingRequired);

						PreProcessingDataAnalyzer aPreProcessingDataAnalyzer = new PreProcessingDataAnalyzer(itsUnProcessedSpecificScanInfoMap, itsCurrentBinSize, aMinUserMByZ, aMaxUserMByZ, itsDataFileHeaderInfo, isPreProcessingRequired);

						MVImageManager.writeMap( itsProcessedSpecificScanInfoMap, "Processed" );

						int aMinValueIndex = 0;

						int aDataPointSum = 0;
						Vector aMinMByZValuesVector = new Vector();
						Vector aMaxMByZValuesVector = new Vector();

						int aScanNumber = 0;
						float aDataSizeValue = 0;

						String aFilePath = itsParentFrame.getProjectManager().getProjectInfo().getDatabasePath();
						// The data file output stream is opened before any branch processes data
						// and is closed at the end of the run.
						DBModuleFactory.getDataFileModule().openOutputStream(aFilePath, itsDataFileHeaderInfo.getDataFileNo());
						try {

						if(itsDataFileHeaderInfo.getFileFormatType() != IAppParameters.MSI_FILE_FORMAT){

							// One count slot per scan is allocated before the processing call.
							itsDataFileHeaderInfo.setScanWiseMbyZCount(new int[itsScanNumCount]);
							
							itsProcessedSpecificScanInfoMap = aPreProcessingDataAnalyzer.performProcessingImageData(aPrgBarModel);

							if(aPreProcessingDataAnalyzer.isPreProcessingRequired()){
								itsDataFileHeaderInfo.setMinIntensityValue(aPreProcessingDataAnalyzer.getMinIntensityValue());
								itsDataFileHeaderInfo.setMaxIntensityValue(aPreProcessingDataAnalyzer.getMaxIntensityValue());
							}

							float aFirstMbyValue = 0;
							if(itsDataFileHeaderInfo.getUnionMZValues().size() != 0){
								aFirstMbyValue = (Float) itsDataFileHeaderInfo.getUnionMZValues().first();
							}

							for(int i = 0; i < itsScanNumCount;i++){
								aScanNumber = i + 1;
								SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo)itsProcessedSpecificScanInfoMap.get(aScanNumber);
								float [] aSpecificScanMByZValues = aSpecificScanDataInfo.getMbyZValues();

								// Counts the scans whose first m/z equals the first union m/z
								// value. That count becomes the current data point value.
								if(aSpecificScanMByZValues[aMinValueIndex] == aFirstMbyValue){
									aDataPointSum += 1;
								}

								if(aSpecificScanMByZValues.length == 0){
									continue;
								}

								int aMaxValueIndex = aSpecificScanMByZValues.length -1;

								// Zero values are left out of the min/max search.
								if(aSpecificScanMByZValues[aMinValueIndex] != 0){

									aMinMByZValuesVector.add(aSpecificScanMByZValues[aMinValueIndex]);

								}

								if(aSpecificScanMByZValues[aMaxValueIndex] != 0){

									aMaxMByZValuesVector.add(aSpecificScanMByZValues[aMaxValueIndex]);

								}
							}
							
							// When no scan has a non-zero first or last value, the current minimum
							// or maximum becomes 0.
							if(aMinMByZValuesVector.size()>0){
								itsCurrentMinMByZValue = Float.parseFloat(Collections.min(aMinMByZValuesVector).toString());
							}else{
								itsCurrentMinMByZValue = 0;
							}


							if(aMaxMByZValuesVector.size()>0){
								itsCurrentMaxMByZValue = Float.parseFloat(Collections.max(aMaxMByZValuesVector).toString());
							}else{
								itsCurrentMaxMByZValue = 0;
							}


							itsMinMByZField.setText(itsCurrentMinMByZValue + "");
							itsMaxMByZField.setText(itsCurrentMaxMByZValue + "");
							itsCurrentDataPointValue = aDataPointSum;
							itsDataPointsField.setText(itsCurrentDataPointValue + "");


						}else{

                        	if(itsDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.MSI_FILE_FORMAT){  

                        		itsImgFileParserDataInput.imgParser(aPreProcessingDataAnalyzer, aPrgBarModel);
                        		
                        		itsProcessedSpecificScanInfoMap = itsImgFileParserDataInput.getSpecificScanDataInfoMap();
                        		itsDataFileHeaderInfo.setMinIntensityValue(itsImgFileParserDataInput.getMinIntensityValue());
                        		itsDataFileHeaderInfo.setMaxIntensityValue(itsImgFileParserDataInput.getMaxIntensityValue());

                        	}else if(itsDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.IMZML_FILE_FORMAT) {

                        		if(itsDataFileHeaderInfo.isIMZMLFileContinuous()){
                        			itsImzmlFileParserDataInput.ibdParserForContinuous(aPreProcessingDataAnalyzer, aPrgBarModel);

                        			itsProcessedSpecificScanInfoMap = itsImzmlFileParserDataInput.getSpecificScanDataInfoMap();
                        			itsDataFileHeaderInfo.setMinIntensityValue(itsImzmlFileParserDataInput.getMinIntensityValue());
                        			itsDataFileHeaderInfo.setMaxIntensityValue(itsImzmlFileParserDataInput.getMaxIntensityValue());

                        		}else{

                        			itsDataFileHeaderInfo.setScanWiseMbyZCount(new int[itsScanNumCount]);
                        			itsProcessedSpecificScanInfoMap = aPreProcessingDataAnalyzer.convertToMSIAndPreprocess(aPrgBarModel);
                        			itsDataFileHeaderInfo.setMinIntensityValue(aPreProcessingDataAnalyzer.getMinIntensityValue());
                        			itsDataFileHeaderInfo.setMaxIntensityValue(aPreProcessingDataAnalyzer.getMaxIntensityValue());
                        		}
                        	}

                        	// On this path the displayed range comes from scan 1's first and last
                        	// m/z. The data point count is the number of entries in the processed
                        	// map.
                        	SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo)itsProcessedSpecificScanInfoMap.get(KEY_FOR_FIRST_VALUE);
                        	float [] aSpecificScanMByZValues = aSpecificScanDataInfo.getMbyZValues();
                        	int aMaxValueIndex = aSpecificScanMByZValues.length -1;
                        	itsCurrentMinMByZValue = aSpecificScanMByZValues[aMinValueIndex];
                        	itsCurrentMaxMByZValue = aSpecificScanMByZValues[aMaxValueIndex];

                        	itsMinMByZField.setText(itsCurrentMinMByZValue + "");
                        	itsMaxMByZField.setText(itsCurrentMaxMByZValue + "");
                        	itsCurrentDataPointValue = itsProcessedSpecificScanInfoMap.size();
                        	itsDataPointsField.setText(itsCurrentDataPointValue + "");

						}

						// For example, 0.5 per point × 800 current points gives 400. The field is
						// labelled MB.
						aDataSizeValue = itsFileSizeForSingleDP * itsCurrentDataPointValue;

						itsDataSizeField.setText(aDataSizeValue + "");


						// The header keeps the initial count and size, not the values after
						// processing.
						itsDataFileHeaderInfo.setInitialDataPointsCount(itsDataPointValue);
						itsDataFileHeaderInfo.setInitialDataFileSize(itsDataSizeValue);

						} finally {
						DBModuleFactory.getDataFileModule().closeOutputStream();
						}
						isLoadCompleted = true;
						} finally {
						aPrgBarModel.setDone();
						}
					}
				};

				aThread.start();
				aDlg.showDlg();


				itsParentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

				// A load that threw (the thread prints the trace) closes the dialog as Cancel, so
				// the caller stores and adds nothing.
				if(!isLoadCompleted){
					dispose();
					return;
				}

				// itsOption becomes OK only here. Reset and help leave the dialog open.
				itsOption = JOptionPane.OK_OPTION;
				dispose();
			}

		}else if(theEvent.getActionCommand().equals(MenuBundle.getValue("RESET_FILE_PROPERIES_ACTION"))){

			try {
				// Reset restores the parsed range and the current minimum bin size, which for
				// non-continuous imzML is the calculated one. It also restores the initial count
				// and size texts. The stored current values are not reset.
				itsMinMByZField.setValue(itsParsedMinMByZValue);
				itsMaxMByZField.setValue(itsParsedMaxMByZValue);
				itsBinSizeField.setValue(itsMinBinSizeValue);
			} catch (TKOutOfRangeException e) {
				e.printStackTrace();
			}
			itsDataPointsField.setText(itsDataPointValue + "");
			itsDataSizeField.setText(itsDataSizeValue + "");

		}else if(theEvent.getActionCommand().equals(MenuBundle.getValue("DIALOG_BUTTON_HELP"))){
			try{
				
				// The help file name was chosen in the constructor by format type; ".htm" is
				// appended here.
				itsHelpDialog = new HelpDialog(itsParentFrame, itsHelpFileName + ".htm");
				itsHelpDialog.showHelp();
				
			}catch( Exception theExcep ){
				theExcep.printStackTrace();
			}
		}

	}


	/**
	 * This method is used to set the layout of ImageFilePropertiesDlg.
	 * It will set the layout for dialog by adding ok, reset as well as help button.
	 */
	protected void setLayout(){

		JPanel aPanel = new JPanel(new BorderLayout());	

		aPanel.add( getMSIFilePropertiesParamPanel(), BorderLayout.NORTH );
		aPanel.add( getButtonPanel(), BorderLayout.SOUTH );
		add (aPanel);
	}

	/**
	 *@return button panel containing different types of button .
	 */

	private JPanel getButtonPanel(){

		JButton aButton;
		JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT ));
		aButton = new JButton( MenuBundle.getValue( "DIALOG_UPDATE_BTN" ));
		aButton.setActionCommand( MenuBundle.getValue( "UPDATE_FILE_PROPERIES_ACTION" ));
		aButton.addActionListener( itsBtnListener );

		aButton = new JButton( MenuBundle.getValue( "DIALOG_RESET_BTN" ));
		aButton.setActionCommand( MenuBundle.getValue( "RESET_FILE_PROPERIES_ACTION" ));
		aButton.addActionListener( itsBtnListener );

		aBtnPanel.add(aButton);    	
		aBtnPanel.add(itsOkBtn);
		aBtnPanel.add(itsHelpBtn);

		return aBtnPanel;
	}


	/**
	 *@return the file properties panel containing the minimum and maximum mbyz, data size
	 *        and bin size labels, text fields and units.
	 */
	private JPanel getMSIFilePropertiesParamPanel(){

		JPanel aCompletePanel = new JPanel();
		aCompletePanel.setLayout(new BoxLayout(aCompletePanel,  BoxLayout.Y_AXIS));

		JPanel aMSIFilePropertiesParamPanel = new JPanel();
		aMSIFilePropertiesParamPanel.setLayout( new BoxLayout( aMSIFilePropertiesParamPanel , BoxLayout.X_AXIS ) );

		if(itsDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.MSI_FILE_FORMAT){
			aCompletePanel.setBorder(BorderFactory.createTitledBorder( MenuBundle.getValue("MSI_FILE_PROPERTIES_BORDER_TITLE")));	
		}else{
			aCompletePanel.setBorder(BorderFactory.createTitledBorder( MenuBundle.getValue("IMZML_FILE_PROPERTIES_BORDER_TITLE")));
		}

		JPanel aTXTFieldPanel = new JPanel( new GridLayout( 0 , 1));
		JPanel aLBLPanel = new JPanel( new GridLayout( 0 , 1));
		JPanel aUnitPanel = new JPanel( new GridLayout( 0 , 1));


		JPanel aPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aPanel.add(new JLabel(MenuBundle.getValue("MINIMUM_MBYZ_LBL")));
		aLBLPanel.add(aPanel);

		JPanel aMinMByZFieldPanel= new JPanel();
		aMinMByZFieldPanel.add(itsMinMByZField);

		aTXTFieldPanel.add(aMinMByZFieldPanel);
		aUnitPanel.add(new JLabel(""));



		aPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aPanel.add(new JLabel(MenuBundle.getValue("MAXIMUM_MBYZ_LBL")));
		aLBLPanel.add(aPanel);

		JPanel aMaxMByZFieldPanel= new JPanel();
		aMaxMByZFieldPanel.add(itsMaxMByZField);

		aTXTFieldPanel.add(aMaxMByZFieldPanel );
		aUnitPanel.add(new JLabel(""));

		aPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aPanel.add(new JLabel(MenuBundle.getValue("DATA_SIZE_LBL")));
		aLBLPanel.add(aPanel);

		JPanel aDataSizePanel= new JPanel();
		aDataSizePanel.add(itsDataSizeField);

		aUnitPanel.add(new JLabel("MB"));

		aTXTFieldPanel.add(aDataSizePanel);

		JPanel aBinningTXTFieldPanel = new JPanel( new GridLayout( 0 , 1));
		JPanel aBinningUnitPanel = new JPanel( new GridLayout( 0 , 1));
		JPanel aBinningLBLPanel = new JPanel( new GridLayout( 0 , 1));

		JPanel aBinSizeLblPanel = new JPanel (new BorderLayout());

		aPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aPanel.add(new JLabel(MenuBundle.getValue("BIN_SIZE_LBL")));
		aBinSizeLblPanel.add(aPanel,BorderLayout.NORTH);


		aPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aPanel.add(itsBinSizeRangeLabel);
		aBinSizeLblPanel.add(aPanel,BorderLayout.SOUTH);

		aBinningLBLPanel.add(aBinSizeLblPanel);

		JPanel aBinSizeFieldPanel = new JPanel( );
		aBinSizeFieldPanel.add(itsBinSizeField);

		aBinningTXTFieldPanel.add(aBinSizeFieldPanel);
		aBinningUnitPanel.add(new JLabel(""));

		// Gives the bin size row the same unit column width as the rows above.
		aBinningUnitPanel.setPreferredSize(aUnitPanel.getPreferredSize());

		JPanel aBinRangeLblPanel = new JPanel();
		aBinRangeLblPanel.setLayout( new BoxLayout( aBinRangeLblPanel , BoxLayout.X_AXIS ));

		aBinRangeLblPanel.add(aBinningLBLPanel);
		aBinRangeLblPanel.add(aBinSizeFieldPanel);

		aBinRangeLblPanel.add(aBinningUnitPanel);

		// Both label columns are fixed at WIDTH_OF_LABEL_PANEL so the bin size field lines up with
		// the fields above it.
		aLBLPanel.setPreferredSize(new Dimension(WIDTH_OF_LABEL_PANEL,aLBLPanel.getPreferredSize().height));
		aBinningLBLPanel.setPreferredSize(new Dimension(WIDTH_OF_LABEL_PANEL,aBinningLBLPanel.getPreferredSize().height));


		aMSIFilePropertiesParamPanel.add(aLBLPanel);
		aMSIFilePropertiesParamPanel.add(aTXTFieldPanel);
		aMSIFilePropertiesParamPanel.add(aUnitPanel);

		aCompletePanel.add(aMSIFilePropertiesParamPanel);
		aCompletePanel.add(aBinRangeLblPanel);

		return aCompletePanel;

	}


	/**
	 * This method is used to get processed Specific ScanInfo map.
	 * 
	 * @return This method returns processed specific scan info map.
	 */
	public Map getProcessedSpecificScanInfoMap(){
		return itsProcessedSpecificScanInfoMap;
	}

	/**
	 * This method is used to get bin size value.
	 * 
	 * @return This method returns bin size value.
	 */
	public float getCurrentBinSizeValue() {
		return itsCurrentBinSize;
	}

	/**
	 * This method is used to get mininimum mbyz value.
	 * 
	 * @return This method returns mininimum mbyz.
	 */
	public float getCurrentMinMByZValue(){
		return itsCurrentMinMByZValue;
	} 
	
	/**
	 * This method is used to get maximum mbyz value.
	 * 
	 * @return This method returns maximum mbyz.
	 */
	public float getCurrentMaxMByZValue(){
		return itsCurrentMaxMByZValue;
	} 

	/**
	 * This method is used to get current datapoint value.
	 * 
	 * @return This method returns current datapoint.
	 */
	public int getCurrentDataPointValue(){
		return itsCurrentDataPointValue;
	}

	/**
	 * This method is used to check whether preprocessing is required or not.
	 * 
	 * @return This method returns true if preprocessing is required otherwise false.
	 */
	private boolean isPreProcessingRequired() {

		float aMinUserMByZ = Float.parseFloat(itsMinMByZField.getText());
		float aMaxUserMByZ = Float.parseFloat(itsMaxMByZField.getText());
		boolean isPreProcessingRequired = false;

        try {
        	
			// Preprocessing is skipped only when both m/z fields still equal the parsed extremes
			// and the bin size equals itsMinBinSizeValue. These are exact float comparisons. An
			// exception leaves the result false.
			if(    itsParsedMinMByZValue == itsMinMByZField.getValue()
				&& itsParsedMaxMByZValue == itsMaxMByZField.getValue() 
				&& itsMinBinSizeValue == itsCurrentBinSize
				&& itsParsedMinMByZValue == aMinUserMByZ
				&& itsParsedMaxMByZValue == aMaxUserMByZ)
			{
					isPreProcessingRequired = false;
			}
			else
			{
					isPreProcessingRequired = true;
			}
			
		} catch (Exception theE) {
		}
        
        return isPreProcessingRequired;
        
	}
	
	/**
	 * This method is used to calculate min bin size value.
	 * minBinSize = (itsCurrentMaxMByZValue-itsCurrentMinMByZValue)*scanNumCount/(250*1024*1024)
	 * minimum bin size 0.00001 is used if calculated bin size is less than it.
	 * maximum bin size 0.25 is used if calculated bin size is greater than it.  
	 * 
	 */
	private void calculateMinBinSize(){


		// Nothing is recalculated while either current m/z value lies outside the parsed range.
		// This happens, for example, while a number is only partly typed.
		if(itsCurrentMaxMByZValue > itsParsedMaxMByZValue || itsCurrentMaxMByZValue < itsParsedMinMByZValue){
			return;
		}else if(itsCurrentMinMByZValue > itsParsedMaxMByZValue ||  itsCurrentMinMByZValue < itsParsedMinMByZValue){
			return;
		}

		final long a250MB = 250l*1024*1024;

		float aTempValue;

		// Swaps the stored current values so the width in the formula is never negative. The field
		// texts are left as typed.
		if(itsCurrentMaxMByZValue < itsCurrentMinMByZValue){
			aTempValue = itsCurrentMaxMByZValue;
			itsCurrentMaxMByZValue = itsCurrentMinMByZValue;
			itsCurrentMinMByZValue = aTempValue;
		}

		// Minimum bin size is the m/z width times the scan count, divided by 250 × 1024 × 1024 =
		// 262,144,000. For example, a range of 100 to 1100 over 5000 scans gives 1000 × 5000 /
		// 262,144,000 ≈ 0.0190735. The division is done in float.
		itsMinBinSizeValue = (itsCurrentMaxMByZValue - itsCurrentMinMByZValue)*itsScanNumCount/a250MB;

		// The result is clamped to [0.00001, 0.25]. For example, 0.000002 becomes 0.00001 and 0.4
		// becomes 0.25.
		if(itsMinBinSizeValue < MINOFMINBINSIZE ){
			itsMinBinSizeValue = MINOFMINBINSIZE;
		}else if(itsMinBinSizeValue > MAXOFMINBINSIZE){
			itsMinBinSizeValue = MAXOFMINBINSIZE;
		}

		DecimalFormat aDecimalFormat = new DecimalFormat("0.0######", new DecimalFormatSymbols(Locale.US));

		// Rounds to at most seven decimals, so the field, its minimum and the range label all hold
		// the same figure, e.g. 0.0190735.
		itsMinBinSizeValue = Float.parseFloat(aDecimalFormat.format(itsMinBinSizeValue));

		// The constructor calls this before initComponenets creates the bin size field, so that
		// first call only sets itsMinBinSizeValue. The field is then built with that value.
		if(itsBinSizeField != null){
			try {
				// The minimum is set before the value, so the new value is not checked against the
				// old minimum.
				itsBinSizeField.setMinimumValue(itsMinBinSizeValue);
				itsBinSizeField.setValue(itsMinBinSizeValue);
				itsBinSizeRangeLabel.setText("[" + itsBinSizeField.getText() +" - "+ itsMaxBinSizeValue + "]");

			} catch (TKOutOfRangeException theEx1) {
				theEx1.printStackTrace();
			} catch (TKBadRangeException theEx2) {
				theEx2.printStackTrace();
			}
		}
	}
	
	/**
	 * This method is used to set current min and max mbyz value.
	 */
	private void setCurrentMinMaxMzValue(){
		
		String aMinUserMByZ = itsMinMByZField.getText();
		String aMaxUserMByZ = itsMaxMByZField.getText();

		// An empty field or a lone "." would make Float.parseFloat throw, so the stored values are
		// left as they were.
		if(aMinUserMByZ.trim().length() == 0 || aMaxUserMByZ.trim().length() == 0){
			return;
		}
		
		if(aMinUserMByZ.equals(".") || aMaxUserMByZ.equals(".")){
			return;
		}
		
		itsCurrentMinMByZValue = Float.parseFloat(aMinUserMByZ);
		itsCurrentMaxMByZValue = Float.parseFloat(aMaxUserMByZ);
	}

}
