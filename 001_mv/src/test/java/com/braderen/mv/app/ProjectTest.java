/*
 * Drives project creation, opening, closing, save-as and the recent-project history by posting
 * ProjectManager calls with later() and then answering the file chooser and message dialogs the
 * program raises. Every test shares one started program and one temporary directory made once in
 * startProgram, so projects from earlier tests stay on disk and in the history; each test uses
 * project names of its own. Helpers read the tree in preorder on the event thread and decide a
 * project is shown from the database flag, the frame title and the visible project panel. When a
 * test needs an image, a tiny Analyze data set is written and opened into the project.
 */
package com.braderen.mv.app;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.History;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.database.Database;
import com.braderen.product.manager.ProjectManager;

/**
 * Project actions behind the licence gate (the program runs in demo mode): each test starts from the
 * ProjectManager method the gated File-menu action calls and answers its choosers and messages.
 */
public class ProjectTest
{
	/**
	 * Folder holding every project the tests create; it is set once and not emptied between tests.
	 */
	private static File itsDir;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
		itsDir = Files.createTempDirectory("projects").toFile();
	}

	private static ProjectManager manager()
	{
		return frame().getProjectManager();
	}

	/** Node names of the project tree, depth first. */
	private static List<String> tree()
	{
		try
		{
			// The tree model is read on the event thread, where the program changes it; a checked
			// exception from onEdt is rethrown unchecked, so tree() can be used inside lambdas and
			// assertions without declaring exceptions.
			return onEdt(() -> {
				List<String> aNames = new ArrayList<>();
				Object aRoot = frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree().getModel().getRoot();
				for (Enumeration<?> e = ((DefaultMutableTreeNode) aRoot).preorderEnumeration(); e.hasMoreElements();)
					aNames.add(((MVNodeInfo) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).getName());
				return aNames;
			});
		}
		catch (Exception theExc)
		{
			throw new IllegalStateException(theExc);
		}
	}

	/**
	 * All three conditions must hold; the title has the form APP_TITLE + " - " + path, e.g.
	 * "<title> - /tmp/projects.../Alpha.mvp".
	 */
	private static boolean shows(File theMvp)
	{
		return Database.IS_OPEN_PROJECT && frame().getTitle().equals(PApplication.APP_TITLE + " - " + theMvp.getPath())
			&& frame().getProjectGUIPanel().isShowing();
	}

	/** Creates a project (File > New > Project) and, if asked, opens the tiny Analyze data set into it. */
	private static File newProject(String theName, boolean isWithData) throws Exception
	{
		// The chooser gets the bare name (itsDir/Alpha), and the program makes Alpha.mvp beside a
		// folder Alpha holding Alpha.jds, as the first test checks.
		File aMvp = new File(itsDir, theName + ".mvp");
		// The call is posted rather than run here, leaving this thread free to answer the chooser
		// it opens.
		later(() -> manager().newProject());
		chooseFile(new File(itsDir, theName));
		waitFor(() -> shows(aMvp) && aMvp.isFile());
		if (isWithData)
		{
			// A 3 x 2 pixel set, so six scans; opening it adds the data file, its normalized image
			// and Session 1 under the project, bringing the tree to 4 nodes.
			File aImg = writeAnalyze(new File(itsDir, "tiny"), 3, 2, TINY_MBYZ, tinyIntensities(), 4);
			later(() -> frame().getMVImageManager().openMSIDataFile());
			chooseFile(aImg);
			click(dialog(), "OK");
			waitFor(() -> tree().size() == 4);
		}
		return aMvp;
	}

	private static List<JMenuItem> fileMenu()
	{
		List<JMenuItem> aItems = new ArrayList<>();
		// Menu 0 is File; separators and other components that are not menu items are dropped, so
		// only labelled items are compared.
		for (Component aItem : frame().getJMenuBar().getMenu(0).getMenuComponents())
			if (aItem instanceof JMenuItem)
				aItems.add((JMenuItem) aItem);
		return aItems;
	}

	private static void open(File theMvp) throws Exception
	{
		later(() -> manager().openFileChooser());
		chooseFile(theMvp);
	}

	private static void close() throws Exception
	{
		// Runs and waits on the event thread, so the database flag and window can be checked right
		// after closing.
		onEdt(() -> {
			manager().closeProject();
			return null;
		});
	}

	/** The image of the tiny data set's m/z 100 ramp: scan 1 (bottom left) darker than scan 6 (top right). */
	private static void assertRampShown() throws Exception
	{
		waitFor(() -> frame().getProjectGUIPanel().getOpticalImagePanel().getBufferedImage() != null);
		BufferedImage aImage = frame().getProjectGUIPanel().getOpticalImagePanel().getBufferedImage();
		// The blue byte serves as brightness: in the 3 x 2 set, bottom left is scan 1 and top
		// right is scan 6, so bottom left must be the darker one.
		int aDark = aImage.getRGB(0, aImage.getHeight() - 1) & 0xff;
		int aBright = aImage.getRGB(aImage.getWidth() - 1, 0) & 0xff;
		assertTrue(aDark + " < " + aBright, aDark < aBright);
	}

	@Test
	public void newProjectCreatesItsFilesAndRefusesAnExistingName() throws Exception
	{
		File aMvp = newProject("Alpha", false);
		assertTrue(new File(itsDir, "Alpha/Alpha.jds").isFile());
		assertEquals(List.of("Alpha"), tree());
		later(() -> manager().newProject());
		chooseFile(aMvp);
		assertEquals("A project with the name you specified already exists. Specify a different project name.", answer("OK"));
		assertTrue(shows(aMvp));
	}

	@Test
	public void openProjectShowsTheImageOfItsFirstSession() throws Exception
	{
		File aMvp = newProject("Beta", true);
		// A second project is opened on top, so that opening Beta really switches projects instead
		// of finding Beta already shown.
		newProject("Beta2", false);
		open(aMvp);
		waitFor(() -> shows(aMvp));
		assertEquals(List.of("Beta", "tiny.img", "Normalized Image", "Session 1"), tree());
		assertEquals("Session 1", String.valueOf(frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent()));
		assertRampShown();
	}

	@Test
	public void openProjectRefusesAProjectWithoutItsDatabase() throws Exception
	{
		File aMvp = newProject("Delta", false);
		close();
		// Only the database goes; the .mvp stays, so open finds the project file but not its
		// store.
		assertTrue(new File(itsDir, "Delta/Delta.jds").delete());
		open(aMvp);
		assertEquals(aMvp + "\n" + PApplication.APP_NAME + " cannot reopen the last project.Either its location has changed or some of the supporting files are missing.",
			answer("OK"));
		assertFalse(Database.IS_OPEN_PROJECT);
	}

	/** Marks the closed project as made by version 2.0. */
	private static void setOlderVersion(String theName) throws Exception
	{
		// Creating a driver instance loads the driver class, so DriverManager can resolve the
		// jdbc:borland:dslocal URL; exactly one row must change, so the VERSION key must already
		// exist in PROJECTINFO.
		new com.borland.datastore.jdbc.DataStoreDriver();
		try (Connection aConn = DriverManager.getConnection("jdbc:borland:dslocal:" + new File(itsDir, theName + "/" + theName + ".jds"));
			PreparedStatement aStmt = aConn.prepareStatement("UPDATE PROJECTINFO SET APPVALUE = ? WHERE APPKEY = ?"))
		{
			aStmt.setString(1, "2.0");
			aStmt.setString(2, "VERSION");
			assertEquals(1, aStmt.executeUpdate());
		}
	}

	@Test
	public void openingAnOlderProjectUpdatesItAndKeepsABackup() throws Exception
	{
		File aMvp = newProject("Gamma", true);
		close();
		setOlderVersion("Gamma");
		open(aMvp);
		// Yes accepts the update; for version 2.0 the backup is named Gamma_old200 and gets both a
		// .mvp file and a folder with its own .jds.
		String aMessage = answer("Yes");
		assertTrue(aMessage, aMessage.contains("The original project will be backed up as Gamma_old200.mvp."));
		waitFor(() -> shows(aMvp));
		assertEquals(List.of("Gamma", "tiny.img", "Normalized Image", "Session 1"), tree());
		assertRampShown();
		// After the update the project module reports the running application's version, compared
		// with no tolerance.
		assertEquals(Float.parseFloat(PApplication.VERSION), DBModuleFactory.getProjectModule().getVersion(), 0f);
		assertTrue(new File(itsDir, "Gamma_old200.mvp").isFile());
		assertTrue(new File(itsDir, "Gamma_old200/Gamma_old200.jds").isFile());

		// a backup that cannot be written stops the update with the program's message
		File aFailing = newProject("Theta", false);
		close();
		setOlderVersion("Theta");
		// A directory standing at the backup file's path prevents the backup from being written,
		// so the update fails after Yes.
		assertTrue(new File(itsDir, "Theta_old200.mvp").mkdir());
		open(aFailing);
		answer("Yes");
		assertEquals(aFailing + "\n" + PApplication.APP_NAME + " cannot reopen the last project.Either its location has changed or some of the supporting files are missing.",
			answer("OK"));
		assertFalse(shows(aMvp) || shows(aFailing));
	}

	@Test
	public void historyKeepsTheLastFourProjectsAndReopensOne() throws Exception
	{
		File[] aMvp = new File[5];
		// H0 to H4 are created in order; the history lists the newest first and keeps four, so H0
		// drops out.
		for (int i = 0; i < 5; i++)
			aMvp[i] = newProject("H" + i, false);
		History aHistory = frame().getApp().getHistory();
		List<String> aPaths = new ArrayList<>();
		for (int i = 0; i < aHistory.size(); i++)
			aPaths.add((String) aHistory.get(i));
		assertEquals(List.of(aMvp[4].getPath(), aMvp[3].getPath(), aMvp[2].getPath(), aMvp[1].getPath()), aPaths);
		// The action command is the history index as text: in H4, H3, H2, H1 index 2 is H2, and
		// reopening it moves H2 to the front, pushing H4 to second.
		later(() -> manager().openFromHistory(new ActionEvent(frame(), ActionEvent.ACTION_PERFORMED, "2")));
		waitFor(() -> shows(aMvp[2]));
		assertEquals(List.of("H2"), tree());
		assertEquals(aMvp[2].getPath(), aHistory.get(0));
		assertEquals(aMvp[4].getPath(), aHistory.get(1));
		// the File menu keeps its items, with one Quit at the end, after each rebuild
		List<String> aItems = new ArrayList<>();
		for (JMenuItem aItem : fileMenu())
			aItems.add(aItem.getText());
		assertEquals(List.of("New", "Open", "Import Optical Image", "Export", "Close Project", "Save Project As...", "Print", "Quit"), aItems);
		// a project of the history whose database is gone is refused with the program's message
		assertTrue(new File(itsDir, "H1/H1.jds").delete());
		// The list is now H2, H4, H3, H1, so index 3 selects H1, whose database was just deleted.
		later(() -> manager().openFromHistory(new ActionEvent(frame(), ActionEvent.ACTION_PERFORMED, "3")));
		assertEquals(aMvp[1] + "\n" + PApplication.APP_NAME + " cannot reopen the last project.Either its location has changed or some of the supporting files are missing.",
			answer("OK"));
	}

	@Test
	public void closeProjectEmptiesTheWindow() throws Exception
	{
		newProject("Epsilon", true);
		close();
		assertFalse(Database.IS_OPEN_PROJECT);
		assertFalse(frame().getProjectGUIPanel().isShowing());
		assertEquals(PApplication.APP_TITLE, frame().getTitle());
		for (JMenuItem aItem : fileMenu())
			if (aItem.getText().equals("Close Project") || aItem.getText().equals("Save Project As..."))
				assertFalse(aItem.getText(), aItem.isEnabled());
	}

	@Test
	public void saveAsCopiesTheProjectAndOpensItAndRefusesAnExistingName() throws Exception
	{
		File aMvp = newProject("Zeta", true);
		File aCopy = new File(itsDir, "Eta.mvp");
		later(() -> manager().saveAsProject());
		// Save As takes the bare name Eta; the copy gets its own Eta.jds and the data file
		// Datafiles/Int1 and becomes the shown project.
		chooseFile(new File(itsDir, "Eta"));
		waitFor(() -> shows(aCopy));
		assertEquals(List.of("Eta", "tiny.img", "Normalized Image", "Session 1"), tree());
		assertRampShown();
		assertTrue(new File(itsDir, "Eta/Eta.jds").isFile());
		assertTrue(new File(itsDir, "Eta/Datafiles/Int1").isFile());
		later(() -> manager().saveAsProject());
		chooseFile(aMvp);
		// Picking Zeta.mvp, whose original still exists, is refused; the message gives the path
		// without its extension followed by ".mvp project already exists.".
		assertEquals(new File(itsDir, "Zeta") + ".mvp project already exists.", answer("OK"));
		assertTrue(shows(aCopy));
	}
}
