/*
 * Rebuilds an older project as a new project in the current format. updatePrj opens the old
 * database, writes a new .alp project file, and creates a fresh database that becomes the
 * application-wide one. It then creates tables from the shared query manager plus four fixed
 * tables, copies every table's rows from the old database, and writes the current application
 * version. Column values missing in the old schema are filled with per-column or per-type defaults
 * in copyData. The shared query manager must already be loaded, which the MVDatabase constructor
 * does.
 */
package com.braderen.mv.database;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.ProjectInfo;
import com.braderen.product.database.Database;
import com.braderen.product.database.JDSDatabase;
import com.braderen.product.database.PAppDataBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Class is responsible for approriately updating the older version project to
 * the the latest version which can be read by this version of software.
 *
 */
public class Update {

    private int itsUpdateCase = 0;

    private HashMap itsTableQueryMap = new HashMap();

    /**
     * Set by copyData from the VERSION row of the old PROJECTINFO table while rows are copied.
     */
    private float itsOldVer = 0;

    public Update(int theUpdateCase) throws SQLException, Exception {
        itsUpdateCase = theUpdateCase;
    }

    /**
     * Executes every query held in the table query map.
     */
    private void createNewTables() {
        Collection aCollection0 = itsTableQueryMap.keySet();
        Iterator aIt0 = aCollection0.iterator();
        Collection aCollection = itsTableQueryMap.values();
        Iterator aIt = aCollection.iterator();
        String aQuery = "";
        while (aIt.hasNext()) {
            aQuery = (String) aIt.next();
            PAppDataBase.getDatabase().executeUpdate(aQuery);
        }
    }

    /**
     * Gets the connection to the old version of the databse to be updated.
     */
    private Database getOlderDatabase(String theDatabasePath, String theDatabaseName) {
        // Returns null if opening fails. updatePrj then fails with a NullPointerException on
        // getConnection, which its generic catch prints and rethrows.
        try {
            Database aDatabase = new JDSDatabase();
            aDatabase.setDBPathAndName(theDatabasePath, theDatabaseName);
            aDatabase.openConnection();
            return aDatabase;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates a new database and sets it as the application database.
     * */
    private Database createDatabase(String theDatabasePath, String theDatabaseName) {
        // The database is registered as the shared PAppDataBase database before its file is
        // created, so from here on every caller of PAppDataBase.getDatabase works with the new
        // project.
        try {
            Database aDatabase = new JDSDatabase();
            PAppDataBase.setDatabase(aDatabase);
            aDatabase.createDatabase(theDatabasePath, theDatabaseName);
            return aDatabase;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates the project to the latest updation.
     */
    public String updatePrj(String theDBPath, String theDBName) throws Exception {
        String aStrReturn = "";
        try {
            String aOldDBPath = theDBPath;
            Database aOlderDatabase = getOlderDatabase(aOldDBPath, theDBName);
            Connection aOlderConn = aOlderDatabase.getConnection();
            // Name and path are cut at their last underscore, so a backup folder ending in
            // "Proj_X201" yields a new project "Proj" beside it. A name or path with no underscore
            // makes substring throw.
            String aNewDBName = theDBName.substring(0, theDBName.lastIndexOf("_"));
            String aNewDBPath = theDBPath.substring(0, theDBPath.lastIndexOf("_"));
            File aFolder = new File(aNewDBPath);
            aFolder.mkdir();
            // aOldDBPath equals theDBPath, so this is the same as aNewDBPath. The .alp file sits
            // next to the new folder, and its parent directory is stored as "dbpath".
            String aNewAppPath = aOldDBPath.substring(0, aOldDBPath.lastIndexOf("_"));
            aStrReturn = aNewDBPath;
            File aALPrjFile = new File(aNewAppPath + ".alp");
            HashMap aProjectHashMap = new HashMap();
            aProjectHashMap.put("dbpath", aALPrjFile.getParent());
            aProjectHashMap.put("Title", aNewDBName);
            aProjectHashMap.put("AdpPath", aALPrjFile.getPath());
            aProjectHashMap.put("DatabasePath", aNewDBPath);
            ObjectOutputStream aOut = new ObjectOutputStream(
                    new FileOutputStream(aALPrjFile));
            ProjectInfo aPrjInfo = new ProjectInfo(aALPrjFile, ".alp");
            aPrjInfo.setProjectName(aNewDBName);
            aPrjInfo.setSelectedProject(aALPrjFile);
            // The project file holds two serialized objects in order, the ProjectInfo and then the
            // settings map, so a reader must read them in that order.
            aOut.writeObject(aPrjInfo);
            aOut.writeObject(aProjectHashMap);
            aOut.close();
            try {
                File aNewFile = new File(aNewDBPath + File.separator + aNewDBName + ".jds");
                // A leftover .jds from an earlier run is removed so the database is created fresh.
                // The boolean result of delete is ignored.
                aNewFile.delete();
            } catch (Exception theExcp) {
                theExcp.printStackTrace();
            }
            Database aNewDatabase = createDatabase(aNewDBPath, aNewDBName);
            aNewDatabase.openConnection();
            // Tables must exist in the new database before copyData, because copyData queries each
            // new table for its column layout.
            createNewTables(aNewDatabase);
            Connection aNewConn = aNewDatabase.getConnection();
            DatabaseMetaData dbmd = aOlderConn.getMetaData();
            String[] types = {
                "TABLE"
            };
            // Column 3 of the JDBC getTables result is the table name. Every user table of the old
            // database is copied, including any the new schema lacks, for which the SELECT on the
            // new connection throws.
            ResultSet resultSet = dbmd.getTables(null, null, "%", types);
            while (resultSet.next()) {
                String tableName = resultSet.getString(3);
                copyData(tableName, aOlderConn, aNewConn);
            }
            // The version is overwritten after the copy, so the PROJECTINFO row copied from the
            // old project ends up holding the current version. Only then is the new connection
            // committed and closed.
            updateVersion(aNewConn, aNewDatabase);
            aOlderDatabase.closeConnection();
            aNewConn.commit();
            aNewDatabase.closeConnection();
            return aStrReturn;
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies the rows of a table from the older database into the new one;
     * columns missing in the old table get default values.
     */
    private void copyData(String theTableName, Connection theOlderConn,
            Connection theNewConn) throws Exception {
        // Rows are inserted by position following the new table's column order. Each value is
        // looked up by column name in the old row, so columns may be reordered or added between
        // versions.
        String aQuery = "SELECT * FROM " + theTableName;
        //new database
        Statement aNewStmt = theNewConn.createStatement();
        ResultSet aNewRS = aNewStmt.executeQuery(aQuery);
        ResultSetMetaData aNewMd = aNewRS.getMetaData();
        int aNewColCount = aNewMd.getColumnCount();
        //old database
        Statement aOldStmt = theOlderConn.createStatement();
        ResultSet aOldRS = aOldStmt.executeQuery(aQuery);
        ResultSetMetaData aOldMd = aOldRS.getMetaData();
        int aOldColCount = aOldMd.getColumnCount();
        String aQMark = "";
        for (int i = 1; i <= aNewColCount; i++) {
            aQMark += "?, ";
        }
        // With 3 columns the loop builds "?, ?, ?, " and cutting at the last comma leaves "?, ?,
        // ?". A table with no columns makes lastIndexOf return -1 and substring throw.
        aQMark = aQMark.substring(0, aQMark.lastIndexOf(","));
        PreparedStatement aNewPS = theNewConn.prepareStatement("INSERT INTO " + theTableName + " VALUES (" + aQMark + ")");
        while (aOldRS.next()) {
            //setting the version
            if (theTableName.equalsIgnoreCase("PROJECTINFO") && "VERSION".equalsIgnoreCase(aOldRS.getString("APPKEY"))) {
                itsOldVer = aOldRS.getFloat("APPVALUE");
            }
            for (int i = 1; i <= aNewColCount; i++) {
                String aColName = aNewMd.getColumnName(i);
                int aColType = aNewMd.getColumnType(i);
                String aColTypeName = aNewMd.getColumnTypeName(i);

                int aValue = 0;
                float aFloat = 0;
                double aDouble = 0;
                boolean aBoolean = false;
                String aString = "";
                Object aObject = null;
                try {
                    // If the old row has no such column, or the value cannot be set, the
                    // SQLException is caught and a default chosen by column and type name is used
                    // instead.
                    aNewPS.setObject(i, aOldRS.getObject(aColName), aColType);
                } catch (SQLException sqle) {
                    // MUXGROUPNO defaults to -1 and the four search-status columns default to a
                    // single space. Other columns get 0, 0.0, false, an empty string or null by
                    // type name. A type name not listed leaves the parameter unset, so the insert
                    // below would fail.
                    if (aColName.equals("MUXGROUPNO") && aColTypeName.equals("INT")) {
                        aNewPS.setInt(i, -1);
                    } else if (aColName.equals("PAMARRAYPROBESEARCHSTATUS") && aColTypeName.equals("STRING")) {
                        aNewPS.setString(i, " ");
                    } else if (aColName.equals("PPLEXPRIMERSEARCHSTATUS") && aColTypeName.equals("STRING")) {
                        aNewPS.setString(i, " ");
                    } else if (aColName.equals("CAPTUREPROBESEARCHSTATUS") && aColTypeName.equals("STRING")) {
                        aNewPS.setString(i, " ");
                    } else if (aColName.equals("AMPPRIMERSEARCHSTATUS") && aColTypeName.equals("STRING")) {
                        aNewPS.setString(i, " ");
                    } else if (aColTypeName.equals("INT")) {
                        aNewPS.setInt(i, aValue);
                    } else if (aColTypeName.equals("FLOAT")) {
                        aNewPS.setFloat(i, aFloat);
                    } else if (aColTypeName.equals("DOUBLE")) {
                        aNewPS.setDouble(i, aDouble);
                    } else if (aColTypeName.equals("BOOLEAN")) {
                        aNewPS.setBoolean(i, aBoolean);
                    } else if (aColTypeName.equals("STRING")) {
                        aNewPS.setString(i, aString);
                    } else if (aColTypeName.equals("OBJECT")) {
                        aNewPS.setObject(i, aObject);
                    }
                }
            }
            // One insert runs per old row. The inserts are committed only by the commit at the end
            // of updatePrj.
            aNewPS.executeUpdate();
        }
    }

    /**
     * Creates all the tables in the XML files in the application
     */
    private void createNewTables(Database theDatabase) {
        try {
            String aTableDef = "";
            // Uses the shared query manager's definitions, so it relies on the same XML the
            // MVDatabase constructor loaded.
            List aTableDefList = PAppDataBase.getQueryManager().getTableDefinitions("TABLE_DEFINITIONS");
            for (int aTableDefIndex = 0; aTableDefIndex < aTableDefList.size(); aTableDefIndex++) {
                aTableDef = (String) aTableDefList.get(aTableDefIndex);
                theDatabase.executeUpdate(aTableDef);
            }

            //Create table for amplicon result        
            String aQuery = "CREATE TABLE AMPLICON_RESULT( "
                    + "SEQNO INT, "
                    + "PPNO INT, "
                    + "MODE INT, "
                    + "AMPLICON VARCHAR, "
                    + "PRIMARY KEY(SEQNO, MODE , PPNO))";
            theDatabase.executeUpdate(aQuery);

            //for exon combination
            String aCreateCombiTableQuery = "CREATE TABLE EXONCOMBINATION( "
                    + "SEQNO INT, COMBINATIONNO INT, COMBINATIONSTR VARCHAR, EXONNUMARRAY OBJECT, CHECKED INT, TYPE INT, PRIMARY KEY(SEQNO, COMBINATIONNO, TYPE))";

            theDatabase.executeUpdate(aCreateCombiTableQuery);
            //table for probe details
            String aProbeDetailsTableQuery = "CREATE TABLE SPLICEVARPROBEDETAILS( "
                    + "SEQNO INT, COMBINATIONNO INT, TYPE INT, PROBENUMARRAY OBJECT, PRIMARY KEY(SEQNO, COMBINATIONNO, TYPE))";
            theDatabase.executeUpdate(aProbeDetailsTableQuery);
            //table for splice probe error result
            String aSpliceProbeErrorResultTableQuery = "CREATE TABLE SPLICEVARPROBEERRORRESULT( "
                    + "SEQNO INT, COMBINATIONNO INT, TYPE INT, ERRORRESULT VARCHAR, PRIMARY KEY(SEQNO, COMBINATIONNO))";
            theDatabase.executeUpdate(aSpliceProbeErrorResultTableQuery);

            // All table creation is committed at once. Any failure stops the remaining statements,
            // is only printed, and lets updatePrj continue.
            theDatabase.getConnection().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the project to the latest version of the application.
     */
    private void updateVersion(Connection theNewConn, Database theNewDB) {
        try {

            String aAppKey = "VERSION";
            String aAppVal = PApplication.VERSION;
            // Only an existing VERSION row is changed. If the copied PROJECTINFO has none, no row
            // is updated and no error is raised.
            String aQuery = "UPDATE PROJECTINFO SET APPVALUE = ? WHERE APPKEY = ?";
            PreparedStatement aPStmt = theNewConn.prepareStatement(aQuery);

            aPStmt.setString(1, aAppVal);
            aPStmt.setString(2, aAppKey);
            theNewDB.executeUpdate(aPStmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
