/*
 * Stores imaging data files and a tree of view nodes through the shared PAppDataBase connection.
 * Each data file gets one header row in DATAFILEHEADERINFO and two tables of its own:
 * DATAFILEINFO_<n> with one row per scan and DATAFILEINFOPERMBZ_<n> with one row per m/z index.
 * createTable must build these two tables before any insert into them. Nodes live in MVNODEINFO,
 * linked by parent id with 0 marking the top level, and their per-frame detail objects live in
 * MVNODEDETAILINFO. While isFileSystem is set, the single-scan add and read methods hand off to
 * the data file module. Failures inside the try blocks are caught and printed, so callers get 0,
 * -1, null or an unfilled object instead of an exception.
 */
package com.braderen.product.database;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds no connection of its own; each method fetches the shared database through
 * PAppDataBase.getDatabase() every time it runs.
 */
public class ImageModule extends AbstractDataModule {
    /**
     * Routing switch checked first by addSpecificScanInfo and the four single-scan readers. When
     * it is true they return the data file module's result and never touch the per-file tables. It
     * starts true.
     */
    private boolean isFileSystem = true;

    public ImageModule() {
        itsSectionName = "IMAGEDATAINFO";
    }

    @Override
    public void delete(int theDataFileNo) {
    }

    /**
     * Writes one header row of 19 values by position, so their order must match the
     * DATAFILEHEADERINFO column order, because the INSERT names no columns. Returns the header's
     * own data file number on success. Returns 0 when no row was inserted or any step threw, so 0
     * means failure.
     */
    public int addDataFileHeaderInfo(DataFileHeaderInfo theDataFileHeaderInfo) {
        int aDataFileNo = 0;
        try {
            String aQuery = "INSERT INTO DATAFILEHEADERINFO VALUES(?,?,?, ?,?,?, ?,?,?, "
                    + "?,?,?, ?,?,?, ?,?,?, ?)";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theDataFileHeaderInfo.getDataFileNo()); // INT
            aPStmt.setFloat(2, theDataFileHeaderInfo.getBinSize()); // FLOAT
            aPStmt.setFloat(3, theDataFileHeaderInfo.getMinMbyZValue()); // FLOAT
            aPStmt.setFloat(4, theDataFileHeaderInfo.getMaxMbyZValue());
            aPStmt.setInt(5, theDataFileHeaderInfo.getDataPoint());
            aPStmt.setInt(6, theDataFileHeaderInfo.getFileFormatType());
            // getUnionMZValues reads this column back with a TreeSet cast, so storing any other
            // type here makes that later read fail and return null.
            aPStmt.setObject(7, theDataFileHeaderInfo.getUnionMZValues()); // BLOB
            aPStmt.setString(8, theDataFileHeaderInfo.getDataFileName()); // CHAR

            aPStmt.setFloat(9, theDataFileHeaderInfo.getMinIntensityValue()); // FLOAT
            aPStmt.setFloat(10, theDataFileHeaderInfo.getMaxIntensityValue()); // FLOAT
            aPStmt.setInt(11, theDataFileHeaderInfo.getXPointsCount()); // INT
            aPStmt.setInt(12, theDataFileHeaderInfo.getYPointsCount()); // INT
            aPStmt.setInt(13, theDataFileHeaderInfo.getScanCount()); // INT

            aPStmt.setInt(14, theDataFileHeaderInfo.getInitialDataPointsCount()); // INT
            aPStmt.setFloat(15, theDataFileHeaderInfo.getInitialDataFileSize()); // FLOAT
            aPStmt.setObject(16, theDataFileHeaderInfo.getXCoordinateArrForIMZMLFile()); // BLOB
            aPStmt.setObject(17, theDataFileHeaderInfo.getYCoordinateArrForIMZMLFile()); // BLOB
            aPStmt.setObject(18, theDataFileHeaderInfo.getScanWiseMbyZCount()); // BLOB

            aPStmt.setInt(19, theDataFileHeaderInfo.getOriginalFileFormatType()); // INT
            // Only a positive update count counts as success. The number returned comes from the
            // input object, not from the database.
            if (PAppDataBase.getDatabase().executeUpdate(aPStmt) > 0) {
                aDataFileNo = theDataFileHeaderInfo.getDataFileNo();
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aDataFileNo;
    }

    /**
     * Fills a new header object from the row matching the number. When no row matches, the result
     * is still non-null and keeps the defaults of DataFileHeaderInfo, so a null check cannot
     * detect a missing file. A read that throws midway leaves the object partly filled.
     */
    public DataFileHeaderInfo getDataFileHeaderInfo(int theDataFileNo) {
        DataFileHeaderInfo aDataFileHeaderInfo = new DataFileHeaderInfo();
        try {
            String aQuery = new StringBuilder("SELECT * FROM DATAFILEHEADERINFO WHERE DATAFILENO =")
                    .append(theDataFileNo).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                // The number is taken from the argument rather than from the DATAFILENO column;
                // the WHERE clause makes the two equal.
                aDataFileHeaderInfo.setDataFileNo(theDataFileNo);
                aDataFileHeaderInfo.setBinSize(aResultSet.getFloat("BINSIZE"));
                aDataFileHeaderInfo.setMinMbyZValue(aResultSet.getFloat("MINIMUMMBYZ"));
                aDataFileHeaderInfo.setMaxMbyZValue(aResultSet.getFloat("MAXIMUMMBYZ"));
                aDataFileHeaderInfo.setDataPoint(aResultSet.getInt("DATAPOINT"));
                aDataFileHeaderInfo.setFileFormatType(aResultSet.getInt("FILEFORMATTYPE"));
                aDataFileHeaderInfo.setDataFileName(aResultSet.getString("DATAFILENAME"));
                aDataFileHeaderInfo.setMinIntensityValue(aResultSet.getFloat("MININTENSITY"));
                aDataFileHeaderInfo.setMaxIntensityValue(aResultSet.getFloat("MAXINTENSITY"));
                aDataFileHeaderInfo.setXPointsCount(aResultSet.getInt("XPOINTSCOUNT"));
                aDataFileHeaderInfo.setYPointsCount(aResultSet.getInt("YPOINTSCOUNT"));
                aDataFileHeaderInfo.setScanCount(aResultSet.getInt("SCANCOUNT"));

                aDataFileHeaderInfo.setInitialDataPointsCount(
                        aResultSet.getInt("INITIALDATAPOINTSCOUNT"));
                aDataFileHeaderInfo.setInitialDataFileSize(
                        aResultSet.getFloat("INITIALDATAFILESIZE"));

                // The coordinate arrays are cast to short[] and the per-scan count array to int[].
                // A stored object of another type throws ClassCastException, which is caught after
                // the earlier fields are already set.
                aDataFileHeaderInfo.setXCoordinateArrForIMZMLFile(
                        (short[]) aResultSet.getObject("XCOORDINATEARRFORIMZMLFILE"));
                aDataFileHeaderInfo.setYCoordinateArrForIMZMLFile(
                        (short[]) aResultSet.getObject("YCOORDINATEARRFORIMZMLFILE"));
                aDataFileHeaderInfo
                        .setScanWiseMbyZCount((int[]) aResultSet.getObject("SCANWISEMBYZCOUNT"));

                aDataFileHeaderInfo.setOriginalFileFormatType(
                        aResultSet.getInt("ORIGINALFILEFORMATTYPE"));
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aDataFileHeaderInfo;
    }

    /**
     * Bulk path that writes every entry of the map as one row of DATAFILEINFO_<n>, reusing one
     * prepared statement. Each key is turned into an int through toString and parseInt. The value
     * lookup then boxes that int to Integer, so it only finds entries in a map keyed by Integer.
     */
    public void addDataFileInfo(int theDataFileNo, Map theProcessedSpecificScanInfoMap) {
        // The tables are created on every call, so this runs once per data file number. A second
        // call for the same number has its create failure printed and carries on.
        createTable(theDataFileNo);
        try {
            String aQuery = new StringBuilder("INSERT INTO DATAFILEINFO_").append(theDataFileNo)
                    .append(" VALUES(?,?,?, ?,?,?)").toString();
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            Iterator aIteratorToReadMap = theProcessedSpecificScanInfoMap.keySet().iterator();
            while (aIteratorToReadMap.hasNext()) {
                aPStmt.setInt(1, theDataFileNo); // INT
                int aKey = Integer.parseInt(aIteratorToReadMap.next().toString());
                SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo) theProcessedSpecificScanInfoMap
                        .get(aKey);
                aPStmt.setInt(2, aKey); // INT
                aPStmt.setInt(3, aSpecificScanDataInfo.getXCordinate()); // INT
                aPStmt.setInt(4, aSpecificScanDataInfo.getYCordinate()); // INT
                aPStmt.setObject(5, aSpecificScanDataInfo.getIntensityValues()); // BLOB
                aPStmt.setObject(6, aSpecificScanDataInfo.getMbyZValues()); // BLOB
                // Each row is executed on its own and its update count is not checked. An
                // exception on any row is printed and ends the loop, so the remaining keys are not
                // written.
                PAppDataBase.getDatabase().executeUpdate(aPStmt);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
    }

    /**
     * Single-scan insert. In file-system mode it returns the data file module's result unchanged.
     * Otherwise it returns the update count, or 0 on failure.
     */
    public int addSpecificScanInfo(int theDataFileNo, SpecificScanDataInfo theSpecificScanDataInfo) {
        if (isFileSystem) {
            return DBModuleFactory.getDataFileModule().addSpecificScanInfo(theDataFileNo, theSpecificScanDataInfo);
        }
        // Scan number 1 is the cue to create the file's tables. A file whose first scan arrives
        // with another number inserts into a table that createTable has not built, and this
        // returns 0.
        if (theSpecificScanDataInfo.getScanNo() == 1) {
            createTable(theDataFileNo);
        }
        int aSuccess = 0;
        try {
            String aQuery = new StringBuilder("INSERT INTO DATAFILEINFO_").append(theDataFileNo)
                    .append(" VALUES(?,?,?, ?,?,?)").toString();
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theDataFileNo); // INT
            aPStmt.setInt(2, theSpecificScanDataInfo.getScanNo()); // INT
            aPStmt.setInt(3, theSpecificScanDataInfo.getXCordinate()); // INT
            aPStmt.setInt(4, theSpecificScanDataInfo.getYCordinate()); // INT
            aPStmt.setObject(5, theSpecificScanDataInfo.getIntensityValues()); // BLOB
            aPStmt.setObject(6, theSpecificScanDataInfo.getMbyZValues()); // BLOB
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Builds the two tables owned by one data file by appending the number to the table names. For
     * example, n = 7 gives DATAFILEINFO_7, keyed by (DATAFILENO, SCANNO), and
     * DATAFILEINFOPERMBZ_7, keyed by MBYZNO. The list columns are OBJECT columns, which hold the
     * arrays later written with setObject.
     */
    public void createTable(int theDataFileNo) {
        try {
            String aQuery = new StringBuilder("CREATE TABLE DATAFILEINFO_")
                    .append(theDataFileNo).append("(DATAFILENO INT, SCANNO INT,")
                    .append("XCOORDINATE INT,").append("YCOORDINATE INT, INTENSITYLIST OBJECT, ")
                    .append(" MBYZLIST OBJECT, ").append(" PRIMARY KEY(DATAFILENO,SCANNO))").toString();
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            PAppDataBase.getDatabase().executeUpdate(aPStmt);
            // Runs only if the first CREATE did not throw. When DATAFILEINFO_<n> already exists,
            // this call never attempts the per-m/z table.
            aQuery = new StringBuilder("CREATE TABLE DATAFILEINFOPERMBZ_").append(theDataFileNo)
                    .append("(MBYZNO INT, MBYZVALUE FLOAT,").append(" INTENSITYLIST OBJECT, PRIMARY KEY(MBYZNO))")
                    .toString();
            aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            PAppDataBase.getDatabase().executeUpdate(aPStmt);
        } catch (Exception aEx) {
            aEx.printStackTrace();
            // A failure to create either table, including one that already exists for this file
            // number, is printed and the caller carries on.
        }
    }

    /**
     * Returns one more than the largest stored number. With an empty table MAX yields SQL NULL,
     * getInt maps that to 0, and the result is 1. With stored numbers 1, 2 and 5 it returns 6. A
     * failed query also returns 1.
     */
    public int nextDataFileNumber() {
        int aDataFileNo = 0;
        try {
            String aQuery = "SELECT MAX(DATAFILENO) FROM DATAFILEHEADERINFO";
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                aDataFileNo = aResultSet.getInt(1);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        aDataFileNo++;
        return aDataFileNo;
    }

    /**
     * Reads through the data file module with the calculated flag false whatever isFileSystem
     * holds.
     */
    public SpecificScanDataInfo getSpecificScanDataInfoOriginal(DataFileHeaderInfo theDataFileHeaderInfo,
            int theScanNo) {
        boolean isCalculated = false;
        return DBModuleFactory.getDataFileModule().getSpecificScanDataInfo(theDataFileHeaderInfo, theScanNo, isCalculated);
    }

    /**
     * Reads one scan by number. In file-system mode it asks the data file module with the
     * calculated flag false, the same call as the Original variant. Otherwise it reads the scan's
     * row. For MSI files it first runs an extra query for scan 1's m/z list and uses that list in
     * place of the row's own. If no row matches, the returned object is empty rather than null.
     */
    public SpecificScanDataInfo getSpecificScanDataInfo(DataFileHeaderInfo theDataFileHeaderInfo, int theScanNo) {
        if (isFileSystem) {
            boolean isCalculated = false;
            return DBModuleFactory.getDataFileModule().getSpecificScanDataInfo(theDataFileHeaderInfo, theScanNo, isCalculated);
        }
        int aFileFormatType = theDataFileHeaderInfo.getFileFormatType();
        float[] aIdenticalMByZValues = null;
        if (aFileFormatType == IAppParameters.MSI_FILE_FORMAT) {
            aIdenticalMByZValues = getIdenticalMByZForMSIFile(theDataFileHeaderInfo.getDataFileNo());
        }
        SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
        try {
            String aQuery = new StringBuilder("SELECT * FROM DATAFILEINFO_")
                    .append(theDataFileHeaderInfo.getDataFileNo()).append(" WHERE DATAFILENO =")
                    .append(theDataFileHeaderInfo.getDataFileNo()).append(" AND SCANNO =  ")
                    .append(theScanNo).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);

            if (aResultSet.next()) {
                aSpecificScanDataInfo.setScanNo(aResultSet.getInt("SCANNO"));
                aSpecificScanDataInfo.setXCordinate(aResultSet.getInt("XCOORDINATE"));
                aSpecificScanDataInfo.setYCordinate(aResultSet.getInt("YCOORDINATE"));
                aSpecificScanDataInfo.setIntensityValues(
                        (float[]) aResultSet.getObject("INTENSITYLIST"));
                // For MSI files this row's MBYZLIST is not used. The m/z list fetched from scan 1
                // is set instead, and it is null when scan 1 has no row.
                if (aFileFormatType == IAppParameters.MSI_FILE_FORMAT) {
                    aSpecificScanDataInfo.setMbyZValues(aIdenticalMByZValues);
                } else {
                    aSpecificScanDataInfo.setMbyZValues((float[]) aResultSet.getObject("MBYZLIST"));
                }
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSpecificScanDataInfo;
    }

    /**
     * Always reads through the data file module with the calculated flag false. The non-Original
     * variant passes true in file-system mode.
     */
    public SpecificScanDataInfo getSpecificScanIntensityValuesOriginal(DataFileHeaderInfo theDataFileHeaderInfo,
            int theScanNo) {
        boolean isCalculated = false;
        return DBModuleFactory.getDataFileModule().getSpecificScanIntensityValues(theDataFileHeaderInfo, theScanNo,
                isCalculated);
    }

    /**
     * Intensity-only read. In file-system mode it passes the calculated flag true, unlike
     * getSpecificScanIntensityValuesOriginal. The database path selects only coordinates and
     * intensities. It fills the m/z field of a found row with a one-element array holding 0.0, so
     * that field is not null.
     */
    public SpecificScanDataInfo getSpecificScanIntensityValues(DataFileHeaderInfo theDataFileHeaderInfo, int theScanNo) {
        if (isFileSystem) {
            boolean isCalculated = true;
            return DBModuleFactory.getDataFileModule().getSpecificScanIntensityValues(theDataFileHeaderInfo, theScanNo, isCalculated);
        }
        float[] aIdenticalMByZValues = new float[] { 0.0F };
        SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
        try {
            String aQuery = new StringBuilder(
                    "SELECT SCANNO,XCOORDINATE,YCOORDINATE,INTENSITYLIST FROM DATAFILEINFO_")
                    .append(theDataFileHeaderInfo.getDataFileNo())
                    .append(" WHERE DATAFILENO =").append(theDataFileHeaderInfo.getDataFileNo())
                    .append(" AND SCANNO =  ").append(theScanNo).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);

            if (aResultSet.next()) {
                aSpecificScanDataInfo.setScanNo(aResultSet.getInt("SCANNO"));
                aSpecificScanDataInfo.setXCordinate(aResultSet.getInt("XCOORDINATE"));
                aSpecificScanDataInfo.setYCordinate(aResultSet.getInt("YCOORDINATE"));
                aSpecificScanDataInfo.setIntensityValues(
                        (float[]) aResultSet.getObject("INTENSITYLIST"));
                aSpecificScanDataInfo.setMbyZValues(aIdenticalMByZValues);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSpecificScanDataInfo;
    }

    /**
     * Returns every scan row of one file in the order the database yields them. Each entry carries
     * its intensities and the one-element 0.0 m/z placeholder, and all entries share that single
     * placeholder array. It does not check isFileSystem. An exception midway returns the scans
     * read so far.
     */
    public ArrayList getAllSpecificScanIntensityValuesList(DataFileHeaderInfo theDataFileHeaderInfo) {
        float[] aIdenticalMByZValues = new float[] { 0.0F };
        ArrayList<SpecificScanDataInfo> aList = new ArrayList<>();
        try {
            String aQuery = new StringBuilder(
                    "SELECT SCANNO,XCOORDINATE,YCOORDINATE,INTENSITYLIST FROM DATAFILEINFO_")
                    .append(theDataFileHeaderInfo.getDataFileNo()).append(" WHERE DATAFILENO =")
                    .append(theDataFileHeaderInfo.getDataFileNo()).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);

            while (aResultSet.next()) {
                SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
                aSpecificScanDataInfo.setScanNo(aResultSet.getInt("SCANNO"));
                aSpecificScanDataInfo.setXCordinate(aResultSet.getInt("XCOORDINATE"));
                aSpecificScanDataInfo.setYCordinate(aResultSet.getInt("YCOORDINATE"));
                aSpecificScanDataInfo.setIntensityValues(
                        (float[]) aResultSet.getObject("INTENSITYLIST"));
                aSpecificScanDataInfo.setMbyZValues(aIdenticalMByZValues);
                aList.add(aSpecificScanDataInfo);
            }
            return aList;
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aList;
    }

    /**
     * m/z-only read. On the database path it returns the scan number, a one-element 0.0 intensity
     * placeholder and the m/z list, using scan 1's list for MSI files. The coordinates keep their
     * defaults.
     */
    public SpecificScanDataInfo getSpecificScanMbyZValues(DataFileHeaderInfo theDataFileHeaderInfo, int theScanNo) {
        if (isFileSystem) {
            return DBModuleFactory.getDataFileModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, theScanNo);
        }
        int aFileFormatType = theDataFileHeaderInfo.getFileFormatType();
        float[] aIdenticalMByZValues = null;
        float[] aIntensityValues = new float[] { 0.0F };
        if (aFileFormatType == IAppParameters.MSI_FILE_FORMAT) {
            aIdenticalMByZValues = getIdenticalMByZForMSIFile(theDataFileHeaderInfo.getDataFileNo());
        }
        SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
        try {
            String aQuery = new StringBuilder("SELECT SCANNO,MBYZLIST FROM DATAFILEINFO_")
                    .append(theDataFileHeaderInfo.getDataFileNo())
                    .append(" WHERE DATAFILENO =").append(theDataFileHeaderInfo.getDataFileNo())
                    .append(" AND SCANNO =  ").append(theScanNo).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);

            if (aResultSet.next()) {
                aSpecificScanDataInfo.setScanNo(aResultSet.getInt("SCANNO"));
                aSpecificScanDataInfo.setIntensityValues(aIntensityValues);
                if (aFileFormatType == IAppParameters.MSI_FILE_FORMAT) {
                    aSpecificScanDataInfo.setMbyZValues(aIdenticalMByZValues);
                } else {
                    aSpecificScanDataInfo.setMbyZValues((float[]) aResultSet.getObject("MBYZLIST"));
                }
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSpecificScanDataInfo;
    }

    /**
     * Finds a scan by pixel position instead of scan number and uses only the first matching row.
     * The table key is (DATAFILENO, SCANNO), so nothing in the table stops two scans from sharing
     * coordinates. Otherwise it fills the result like the scan-number variant, including scan 1's
     * m/z list for MSI files.
     */
    public SpecificScanDataInfo getSpecificScanDataInfo(DataFileHeaderInfo theDataFileHeaderInfo, int theXCoordinate,
            int theYCoordinate) {
        if (isFileSystem) {
            return DBModuleFactory.getDataFileModule().getSpecificScanDataInfo(theDataFileHeaderInfo, theXCoordinate,
                    theYCoordinate);
        }
        int aFileFormatType = theDataFileHeaderInfo.getFileFormatType();
        float[] aIdenticalMByZValues = null;
        if (aFileFormatType == IAppParameters.MSI_FILE_FORMAT) {
            aIdenticalMByZValues = getIdenticalMByZForMSIFile(theDataFileHeaderInfo.getDataFileNo());
        }
        SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
        try {
            String aQuery = new StringBuilder("SELECT * FROM DATAFILEINFO_")
                    .append(theDataFileHeaderInfo.getDataFileNo()).append(" WHERE DATAFILENO = ")
                    .append(theDataFileHeaderInfo.getDataFileNo()).append(" AND XCOORDINATE =  ")
                    .append(theXCoordinate).append(" AND YCOORDINATE =  ").append(theYCoordinate).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);

            if (aResultSet.next()) {
                aSpecificScanDataInfo.setScanNo(aResultSet.getInt("SCANNO"));
                aSpecificScanDataInfo.setXCordinate(aResultSet.getInt("XCOORDINATE"));
                aSpecificScanDataInfo.setYCordinate(aResultSet.getInt("YCOORDINATE"));
                aSpecificScanDataInfo.setIntensityValues(
                        (float[]) aResultSet.getObject("INTENSITYLIST"));
                if (aFileFormatType == IAppParameters.MSI_FILE_FORMAT) {
                    aSpecificScanDataInfo.setMbyZValues(aIdenticalMByZValues);
                } else {
                    aSpecificScanDataInfo.setMbyZValues((float[]) aResultSet.getObject("MBYZLIST"));
                }
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSpecificScanDataInfo;
    }

    /**
     * Returns scan 1's stored MBYZLIST for a file, or null when that row is absent or reading it
     * throws SQLException. Callers pass the result straight into setMbyZValues, so a null reaches
     * their scans unchanged.
     */
    public float[] getIdenticalMByZForMSIFile(int theDataFileNo) {
        float[] aIdenticalMByZValues = null;
        // Scan 1 holds the m/z values shared by all scans of an MSI file
        String aMSIQuery = new StringBuilder("SELECT MBYZLIST FROM DATAFILEINFO_").append(theDataFileNo)
                .append(" WHERE DATAFILENO = ").append(theDataFileNo).append(" AND SCANNO =  ").append(1).toString();
        ResultSet aResultSetForMSI = PAppDataBase.getDatabase().executeQuery(aMSIQuery);

        try {
            if (aResultSetForMSI.next()) {
                aIdenticalMByZValues = (float[]) aResultSetForMSI.getObject("MBYZLIST");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return aIdenticalMByZValues;
    }

    /**
     * Reads only FILEFORMATTYPE for one file. Returns -1 when no header row exists or the read
     * fails.
     */
    public int getSelectedFileFormat(int theDataFileNo) {
        int aFileFormatType = -1;

        String aFileFormatQuery = new StringBuilder("SELECT FILEFORMATTYPE FROM DATAFILEHEADERINFO WHERE DATAFILENO = ")
                .append(theDataFileNo).toString();
        ResultSet aResultSetForFileFormat = PAppDataBase.getDatabase().executeQuery(aFileFormatQuery);
        try {
            if (aResultSetForFileFormat.next()) {
                aFileFormatType = aResultSetForFileFormat.getInt("FILEFORMATTYPE");
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return aFileFormatType;
    }

    /**
     * Inserts a node row of eight values by position, with both date columns set to the current
     * time. Only when exactly one row was inserted does it write every entry of the node's detail
     * map. Returns the count of the node insert, not the detail result, so a return of 1 does not
     * prove the frames were stored.
     */
    public int addNodeInfo(MVNodeInfo theMVNodeInfo) {
        int aSuccess = 0;
        try {
            String aQuery = "INSERT INTO MVNODEINFO VALUES(?,?,?, ?,?,?, ?,?)";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            // The data file number comes from the node's header object. A null header throws here,
            // is printed, and the method returns 0 without inserting anything.
            aPStmt.setInt(1, theMVNodeInfo.getDataFileHeaderInfo().getDataFileNo());
            aPStmt.setInt(2, theMVNodeInfo.getNodeID());
            aPStmt.setInt(3, theMVNodeInfo.getNodeType());
            aPStmt.setInt(4, theMVNodeInfo.getParentNodeID());
            aPStmt.setString(5, theMVNodeInfo.getName());
            // Creation and modification dates start equal; afterwards updateMVNodeInfo moves only
            // the modification date.
            aPStmt.setDate(6, new Date(System.currentTimeMillis()));
            aPStmt.setDate(7, new Date(System.currentTimeMillis()));
            aPStmt.setInt(8, theMVNodeInfo.getNodeSessionType());
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            if (aSuccess == 1) { // If node info saved successfully, then save the details
                addNodeDetailInfo(theMVNodeInfo);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Writes each frame of the node's detail map as one row of (node id, frame number, detail
     * object). Keys are unboxed through an Integer cast, so any other key type throws and stops
     * the remaining frames. Returns the count of the last insert only, and 0 for an empty map.
     * Unlike the public overload, it leaves the modification date alone.
     */
    private int addNodeDetailInfo(MVNodeInfo theMVNodeInfo) {
        int aSuccess = 0;
        try {
            String aQuery = "INSERT INTO MVNODEDETAILINFO VALUES(?,?,?)";
            Iterator aItr = theMVNodeInfo.getMVNodeDetailInfoMap().keySet().iterator();
            while (aItr.hasNext()) {
                int aFrameNumber = (Integer) aItr.next();
                MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) theMVNodeInfo.getMVNodeDetailInfoMap()
                        .get(aFrameNumber);
                PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
                aPStmt.setInt(1, theMVNodeInfo.getNodeID());
                aPStmt.setInt(2, aFrameNumber);
                aPStmt.setObject(3, aMVNodeDetailInfo);

                aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Adds one frame row for a node. When exactly one row was inserted, it sets the node's
     * MODIFICATIONDATE to now through updateMVNodeInfo. Returns the insert count, or 0 on failure;
     * the result of the date update is not reflected. nextFrameNumber gives a frame number the
     * node does not yet use.
     */
    public int addNodeDetailInfo(int theNodeID, int theFrameNumber, MVNodeDetailInfo theMVNodeDetailInfo) {
        int aSuccess = 0;
        try {
            String aQuery = "INSERT INTO MVNODEDETAILINFO VALUES(?,?,?)";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theNodeID);
            aPStmt.setInt(2, theFrameNumber);
            aPStmt.setObject(3, theMVNodeDetailInfo);

            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            if (aSuccess == 1) { // Node is added Successfully...
                updateMVNodeInfo(theNodeID);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Returns the largest frame number stored for the node plus one. A node with no frames gets 1,
     * and frames 1, 2 and 4 give 5, so gaps are not reused.
     */
    public int nextFrameNumber(int theNodeID) {
        int aFrameNumber = 0;
        try {
            String aQuery = new StringBuilder("SELECT MAX(FRAMENUMBER) FROM MVNODEDETAILINFO WHERE NODEID =  ")
                    .append(theNodeID).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                aFrameNumber = aResultSet.getInt(1);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        aFrameNumber++;
        return aFrameNumber;
    }

    /**
     * Writes the detail object held in the node's map for this frame over the existing row, so the
     * map must hold the new object before this call. A frame missing from the map gives a null
     * lookup, which is passed to setObject as is. Returns 0 when no such frame row exists. It
     * refreshes the modification date only when exactly one row changed.
     */
    public int updateNodeDetailInfo(MVNodeInfo theMVNodeInfo, int theFrameNumber) {
        int aSuccess = 0;
        MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) theMVNodeInfo.getMVNodeDetailInfoMap()
                .get(theFrameNumber);

        try {
            String aQuery = "UPDATE MVNODEDETAILINFO SET MVNODEDETAILINFO=? WHERE NODEID = ? AND FRAMENUMBER = ?";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setObject(1, aMVNodeDetailInfo);
            aPStmt.setInt(2, theMVNodeInfo.getNodeID());
            aPStmt.setInt(3, theFrameNumber);
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            if (aSuccess == 1) { // Node detail is updated successfully
                updateMVNodeInfo(theMVNodeInfo.getNodeID());
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }

        return aSuccess;
    }

    /**
     * Deletes one frame row of a node and refreshes the node's modification date when exactly one
     * row was removed. Only the node id is read from the passed object, and its in-memory map is
     * left untouched.
     */
    public int removeNodeDetailInfo(MVNodeInfo theMVNodeInfo, int theFrameNumber) {
        int aSuccess = 0;
        try {
            String aQuery = "DELETE FROM MVNODEDETAILINFO WHERE NODEID = ? AND FRAMENUMBER = ?";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theMVNodeInfo.getNodeID());
            aPStmt.setInt(2, theFrameNumber);
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            if (aSuccess == 1) { // Node detail is removed successfully
                updateMVNodeInfo(theMVNodeInfo.getNodeID());
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Uses the same max-plus-one scheme as nextDataFileNumber over MVNODEINFO, so an empty table
     * gives 1. Deleting the node with the highest id lets the next call return that id again.
     */
    public int nextNodeID() {
        int aNodeId = 0;
        try {
            String aQuery = "SELECT MAX(NODEID) FROM MVNODEINFO";
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                aNodeId = aResultSet.getInt(1);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        aNodeId++;
        return aNodeId;
    }

    /**
     * Returns full node objects, not bare ids, for every direct child of the given parent. It runs
     * one extra header query per child through getDataFileHeaderInfo. Passing 0 returns the
     * top-level nodes with their dates filled, unlike getParentNodeList. Frame details are not
     * loaded.
     */
    public ArrayList getChildNodeIDList(int theParentNodeID) {
        ArrayList aChildIDSList = new ArrayList();
        int aNodeId = 0;
        try {
            String aQuery = new StringBuilder("SELECT * FROM MVNODEINFO WHERE PARENTNODEID=")
                    .append(theParentNodeID).toString();
            ResultSet aResultSet1 = PAppDataBase.getDatabase().executeQuery(aQuery);
            while (aResultSet1.next()) {
                MVNodeInfo aMVNodeInfo = new MVNodeInfo();
                aMVNodeInfo.setDataFileHeaderInfo(getDataFileHeaderInfo(aResultSet1.getInt("DATAFILENO")));
                aMVNodeInfo.setNodeID(aResultSet1.getInt("NODEID"));
                aMVNodeInfo.setNodeType(aResultSet1.getInt("NODETYPE"));
                aMVNodeInfo.setParentNodeID(aResultSet1.getInt("PARENTNODEID"));
                aMVNodeInfo.setName(aResultSet1.getString("NAME"));
                aMVNodeInfo.setCreationDate(aResultSet1.getDate("CREATIONDADATE"));
                aMVNodeInfo.setModificationDate(aResultSet1.getDate("MODIFICATIONDATE"));
                aMVNodeInfo.setNodeSessionType(aResultSet1.getInt("NODESESSIONTYPE"));
                aChildIDSList.add(aMVNodeInfo);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aChildIDSList;
    }

    /**
     * Loads one node's frame details into a TreeMap keyed by frame number, so iteration always
     * runs in ascending frame order. Unlike the other reads here, it runs the prepared statement
     * directly instead of calling the wrapper's executeQuery. An empty map means either no frames
     * or a failed read.
     */
    public Map getChildNodeDetailInfoMap(int theNodeID) {
        Map aMVNodeDetailInfoMap = new TreeMap();
        int aNodeId = 0;
        try {
            String aQuery = "SELECT * FROM MVNODEDETAILINFO WHERE NODEID= ? ORDER BY FRAMENUMBER";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theNodeID);
            ResultSet aResultSet1 = aPStmt.executeQuery();
            while (aResultSet1.next()) {
                MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) aResultSet1.getObject("MVNODEDETAILINFO");
                int aFrameNumber = aResultSet1.getInt("FRAMENUMBER");
                aMVNodeDetailInfoMap.put(aFrameNumber, aMVNodeDetailInfo);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aMVNodeDetailInfoMap;
    }

    /**
     * Top-level nodes are those with PARENTNODEID 0, so 0 must not be used as a node id;
     * nextNodeID starts at 1. The creation and modification dates are left unset on these objects.
     */
    public ArrayList getParentNodeList() {
        ArrayList aParentNodeIDSList = new ArrayList();
        try {
            String aQuery = "SELECT * FROM MVNODEINFO WHERE PARENTNODEID=0";
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            while (aResultSet.next()) {
                MVNodeInfo aMVNodeInfo = new MVNodeInfo();
                aMVNodeInfo.setDataFileHeaderInfo(getDataFileHeaderInfo(aResultSet.getInt("DATAFILENO")));
                aMVNodeInfo.setNodeID(aResultSet.getInt("NODEID"));
                aMVNodeInfo.setNodeType(aResultSet.getInt("NODETYPE"));
                aMVNodeInfo.setParentNodeID(aResultSet.getInt("PARENTNODEID"));
                aMVNodeInfo.setName(aResultSet.getString("NAME"));
                aMVNodeInfo.setNodeSessionType(aResultSet.getInt("NODESESSIONTYPE"));
                aParentNodeIDSList.add(aMVNodeInfo);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aParentNodeIDSList;
    }

    private int getTotalScanCount(int theDataFileNo) {
        int aTotalScanCount = 0;
        try {
            String aQuery = new StringBuilder("SELECT MAX(SCANNO) FROM DATAFILEINFO WHERE DATAFILENO = ")
                    .append(theDataFileNo).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                aTotalScanCount = aResultSet.getInt(1);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aTotalScanCount;
    }

    private float getSelectedMaxMByZ(int theDataFileNo) {
        float aMaxMByZValue = 0f;
        String aFileFormatQuery = new StringBuilder("SELECT MAXIMUMMBYZ FROM DATAFILEHEADERINFO WHERE DATAFILENO = ")
                .append(theDataFileNo).toString();
        ResultSet aResultSetForFileFormat = PAppDataBase.getDatabase().executeQuery(aFileFormatQuery);
        try {
            if (aResultSetForFileFormat.next()) {
                aMaxMByZValue = aResultSetForFileFormat.getFloat("MAXIMUMMBYZ");
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return aMaxMByZValue;
    }

    /**
     * Deletes the node row and then all of its frame rows. The return value is the count from the
     * second delete, which is the number of frames removed. A node with no frames therefore
     * returns 0 even though its row was deleted. Its children are not removed here.
     */
    public int removeNodeInfo(int theNodeID) {
        int aSuccess = 0;
        try {
            String aQuery = "DELETE FROM MVNODEINFO WHERE NODEID=?";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theNodeID);
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            aQuery = "DELETE FROM MVNODEDETAILINFO WHERE NODEID=?";
            aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theNodeID);
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Removes a data-file node together with its direct children, then asks the data file module
     * to delete the file's stored data under the project path. Grandchildren are not visited.
     * Returns the frame count of the last delete, as removeNodeInfo does.
     */
    public int removeDataFileNodeInfo(String theProjectPath, int theDataFileNo, int theNodeID) {
        int aSuccess = 0;
        try {
            String aQuery = new StringBuilder("SELECT NODEID FROM MVNODEINFO WHERE PARENTNODEID = ").append(theNodeID)
                    .toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            while (aResultSet.next()) {
                int aImageNodeID = aResultSet.getInt("NODEID");
                removeNodeInfo(aImageNodeID);
            }
            aResultSet.close();
            aQuery = "DELETE FROM MVNODEINFO WHERE NODEID=?";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theNodeID);
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            aQuery = "DELETE FROM MVNODEDETAILINFO WHERE NODEID=?";
            aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theNodeID);
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
            // Runs last, after the node rows are deleted. An exception from any earlier statement
            // skips this call.
            DBModuleFactory.getDataFileModule().removeDataFile(theProjectPath, theDataFileNo);
            return aSuccess;
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Renames one node without refreshing its modification date, unlike the frame edits. The
     * outcome is not reported to the caller.
     */
    public void updateNodeName(int theNodeID, String theNewName) {
        try {
            String aQuery = "UPDATE MVNODEINFO SET NAME = ? WHERE NODEID=?";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setString(1, theNewName);
            aPStmt.setInt(2, theNodeID);
            PAppDataBase.getDatabase().executeUpdate(aPStmt);
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
    }

    /**
     * Returns the union m/z set stored with the header, cast to TreeSet. Returns null when the
     * file has no header row or the read or the cast fails.
     */
    public TreeSet getUnionMZValues(int theDataFileNo) {
        TreeSet aUnionMZValues = null;
        try {
            String aQuery = new StringBuilder("SELECT UNIONMZVALUES FROM DATAFILEHEADERINFO WHERE DATAFILENO =")
                    .append(theDataFileNo).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                aUnionMZValues = (TreeSet) aResultSet.getObject(1);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aUnionMZValues;
    }

    /**
     * Adds one row to DATAFILEINFOPERMBZ_<n>: an m/z index, its value and an intensity array.
     * MBYZNO is the table's only key, so writing the same index twice fails, is printed, and
     * returns 0. createTable must have built the table first.
     */
    public int addSpecificScanInfoPerMbyZ(int theDataFileNo, int theMbyZNo, float theMbyValue,
            float[] theIntensityValues) {
        int aSuccess = 0;
        try {
            String aQuery = new StringBuilder("INSERT INTO DATAFILEINFOPERMBZ_").append(theDataFileNo)
                    .append(" VALUES(?,?,?)").toString();
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setInt(1, theMbyZNo); // INT
            aPStmt.setFloat(2, theMbyValue); // FLOAT
            aPStmt.setObject(3, theIntensityValues); // BLOB
            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Reads the intensity array for one m/z index from DATAFILEINFOPERMBZ_<n> and sets the
     * one-element 0.0 m/z placeholder. The stored MBYZVALUE is not copied into the result. It does
     * not check isFileSystem.
     */
    public SpecificScanDataInfo getIntensityValues(DataFileHeaderInfo theDataFileHeaderInfo, int theMbyZNo) {
        float[] aIdenticalMByZValues = new float[] { 0.0F };
        SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
        try {
            String aQuery = new StringBuilder("SELECT * FROM DATAFILEINFOPERMBZ_")
                    .append(theDataFileHeaderInfo.getDataFileNo())
                    .append(" WHERE MBYZNO =  ").append(theMbyZNo).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                aSpecificScanDataInfo.setIntensityValues(
                        (float[]) aResultSet.getObject("INTENSITYLIST"));
                aSpecificScanDataInfo.setMbyZValues(aIdenticalMByZValues);
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSpecificScanDataInfo;
    }

    /**
     * Sets MODIFICATIONDATE to now for one node. The successful frame add, update and remove calls
     * each run it. Returns the row count, which is 0 for an unknown node.
     */
    public int updateMVNodeInfo(int theNodeID) {
        int aSuccess = 0;

        try {
            String aQuery = "UPDATE MVNODEINFO SET MODIFICATIONDATE = ? WHERE NODEID = ?";
            PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement(aQuery);
            aPStmt.setDate(1, new Date(System.currentTimeMillis()));
            aPStmt.setInt(2, theNodeID);

            aSuccess = PAppDataBase.getDatabase().executeUpdate(aPStmt);
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return aSuccess;
    }

    /**
     * Removes, through removeNodeInfo, every direct child whose NODESESSIONTYPE is 4, together
     * with its frames. The parent and its other children stay.
     */
    public void removeMultipleOverlayChildNodeInfo(int theParentNodeID) {
        try {
            String aQuery = new StringBuilder("SELECT * FROM MVNODEINFO WHERE PARENTNODEID=").append(theParentNodeID)
                    .append(" AND NODESESSIONTYPE=").append(4).toString();

            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            while (aResultSet.next()) {
                removeNodeInfo(aResultSet.getInt("NODEID"));
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
    }

    /**
     * Returns the id of the first child under the parent whose NODESESSIONTYPE is 3. Returns -1
     * when there is none or the query fails. With several such children, the database's row order
     * decides which one is returned.
     */
    public int getMultipleOverlayNodeID(int theParentNodeID) {
        try {
            String aQuery = new StringBuilder("SELECT * FROM MVNODEINFO WHERE PARENTNODEID=").append(theParentNodeID)
                    .append(" AND NODESESSIONTYPE=").append(3).toString();
            ResultSet aResultSet = PAppDataBase.getDatabase().executeQuery(aQuery);
            if (aResultSet.next()) {
                return aResultSet.getInt("NODEID");
            }
        } catch (Exception aEx) {
            aEx.printStackTrace();
        }
        return -1;
    }

    public static void main(String[] theArg) {
    }

}
