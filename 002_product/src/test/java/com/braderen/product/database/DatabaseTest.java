/*
 * Creates a project database in a fresh temporary folder and fills it through the image module
 * from DBModuleFactory with one data-file header, a folder node and an image-session node. It then
 * closes the database and reopens it by path and name. The checks cover the stored version and OS
 * name, the header fields, the node tree, the session's image parameters and the continuing ID
 * counters. The project module gets its PROJECTINFO column map before createDatabase runs.
 */
package com.braderen.product.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.database.MVDatabase;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.ReConstituteImageInfo;

/** A project database made, filled, closed and reopened the way the program does it. */
public class DatabaseTest
{
	@Test
	public void projectDatabaseKeepsHeaderAndNodesAcrossReopening() throws Exception
	{
		// as the program's start: the database with its queries, and PROJECTINFO's columns from MVTables.xml
		MVDatabase aDatabase = new MVDatabase();
		DBModuleFactory.getProjectModule().setColNamesMap(PAppDataBase.getQueryManager().getTabColNamesMap(
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getClass().getClassLoader().getResourceAsStream("XMLFiles/MVTables.xml")),
			"PROJECTINFO"));
		// A new temporary folder on every run means no P.jds from an earlier run is present, and
		// the assertion below checks that createDatabase made the file.
		File aDir = new File(Files.createTempDirectory("db").toFile(), "P");
		aDir.mkdirs();
		aDatabase.createDatabase(aDir.getPath(), "P", 2.22f);
		assertTrue(new File(aDir, "P.jds").isFile());

		ImageModule aImages = DBModuleFactory.getImageModule();
		DataFileHeaderInfo aHeader = new DataFileHeaderInfo();
		// The first number handed out is 1, as getDataFileHeaderInfo(1) after reopening shows.
		aHeader.setDataFileNo(aImages.nextDataFileNumber());
		aHeader.setDataFileName("tiny");
		aHeader.setMinMbyZValue(100f);
		aHeader.setMaxMbyZValue(400f);
		aHeader.setXPointsCount(3);
		aHeader.setYPointsCount(2);
		aHeader.setScanCount(6);
		aHeader.setUnionMZValues(new TreeSet<>(List.of(100f, 200f)));
		aHeader.setXCoordinateArrForIMZMLFile(new short[] { 1, 2, 3 });
		aImages.addDataFileHeaderInfo(aHeader);
		ImageDataParameters aParameters = new ImageDataParameters();
		aParameters.setMZCurrentValue(200f);
		// The two nodes take IDs 1 and 2 from nextNodeID; the session's parent argument, 1, is the
		// folder node's ID, which getChildNodeIDList relies on below.
		aImages.addNodeInfo(new MVNodeInfo(aHeader, "tiny.img", aImages.nextNodeID(), 0, MVNodeInfo.FOLDER_NODE));
		aImages.addNodeInfo(new MVNodeInfo(aHeader, "Session 1", aImages.nextNodeID(), 1, MVNodeInfo.IMAGE_NODE, new ReConstituteImageInfo(aParameters), MVNodeInfo.IMAGE_SESSION_NODE));
		aDatabase.closeConnection();
		// Closing the connection clears the static IS_OPEN_PROJECT flag.
		assertEquals(false, Database.IS_OPEN_PROJECT);

		// Reopening uses the path and name only; nothing from the first connection is reused but
		// the module objects.
		aDatabase.setDBPathAndName(aDir.getPath(), "P");
		aDatabase.openConnection();
		// The version given at creation, 2.22, must come back exactly (delta 0).
		assertEquals(2.22f, aDatabase.getVersion(), 0f);
		assertEquals(PApplication.itsOS, aDatabase.getOSName());
		// the tree as ProjectTreePanel.load reads it: data-file nodes, then their sessions with their frames
		MVNodeInfo aFileNode = (MVNodeInfo) aImages.getParentNodeList().get(0);
		assertEquals(List.of(1, "tiny.img", MVNodeInfo.FOLDER_NODE, "tiny"), List.of(aImages.getParentNodeList().size(), aFileNode.getName(), aFileNode.getNodeType(), aFileNode.getDataFileHeaderInfo().getDataFileName()));
		MVNodeInfo aSession = (MVNodeInfo) aImages.getChildNodeIDList(aFileNode.getNodeID()).get(0);
		assertEquals(List.of("Session 1", 2, MVNodeInfo.IMAGE_SESSION_NODE), List.of(aSession.getName(), aSession.getNodeID(), aSession.getNodeSessionType()));
		DataFileHeaderInfo aRead = aImages.getDataFileHeaderInfo(1);
		assertEquals(List.of(100f, 400f, 3, 2, 6), List.of(aRead.getMinMbyZValue(), aRead.getMaxMbyZValue(), aRead.getXPointsCount(), aRead.getYPointsCount(), aRead.getScanCount()));
		assertArrayEquals(new short[] { 1, 2, 3 }, aRead.getXCoordinateArrForIMZMLFile());
		// Session node 2's detail map holds, under key 1, the parameters passed in its
		// ReConstituteImageInfo, MZ 200.
		Map<?, ?> aDetails = aImages.getChildNodeDetailInfoMap(2);
		assertEquals(200f, ((MVNodeDetailInfo) aDetails.get(1)).getImageDataParameters().getMZCurrentValue(), 0f);
		// Two nodes and one data file were added, so the counters continue at 3 and 2.
		assertEquals(3, aImages.nextNodeID());
		assertEquals(2, aImages.nextDataFileNumber());
		aDatabase.closeConnection();
	}
}
