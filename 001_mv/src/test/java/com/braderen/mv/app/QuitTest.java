/*
 * Starts the program three times in child JVMs, once per quit route, each in a new temporary
 * working directory holding copies of the repository's Data and DemoProject folders and a
 * serialized five-entry history. The child (main) starts the program, prints the history and, at
 * shutdown, the database flag as FACT lines, deletes the demo .mvp file and then quits. The parent
 * keeps only the FACT lines, requires exit status 0, and checks that the .mvp file exists again
 * and that the history file is byte-for-byte unchanged.
 */
package com.braderen.mv.app;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.History;
import com.braderen.product.database.Database;

/**
 * Quit (File > Quit, Ctrl+Q, closing the window) ends the JVM, so the program runs in a child JVM
 * (main below), started in a working directory whose Data/ holds a project history.
 */
public class QuitTest
{
	@Test
	public void quitSavesTheProjectClosesTheDatabaseAndExits() throws Exception
	{
		File aRepo = new File(System.getProperty("user.dir"));
		// The main class name is taken from the first entry File.list returns for the app source
		// folder, with .java removed.
		String aMainClass = "com.braderen.mv.app." + new File(aRepo, "001_mv/src/main/java/com/braderen/mv/app").list()[0].replace(".java", "");
		History aHistory = new History("mvp");
		for (int i = 0; i < 5; i++)
			aHistory.add("/projects/P" + i + ".mvp");
		for (String aRoute : new String[] { "menu", "keys", "window" })
		{
			File aDir = Files.createTempDirectory("quit").toFile();
			for (String aPart : new String[] { "Data", "DemoProject" })
			{
				Path aFrom = new File(aRepo, aPart).toPath();
				try (Stream<Path> aPaths = Files.walk(aFrom))
				{
					// Files.walk gives each folder before its contents, so directories are created
					// before the files inside them are copied.
					for (Path aPath : (Iterable<Path>) aPaths::iterator)
						Files.copy(aPath, aDir.toPath().resolve(aPart).resolve(aFrom.relativize(aPath).toString()));
				}
			}
			// Replaces the copied history with the five-entry one; its bytes are kept to compare
			// after quitting.
			File aHistoryFile = new File(aDir, "Data/MVProperties.dat");
			try (ObjectOutputStream aOut = new ObjectOutputStream(new FileOutputStream(aHistoryFile)))
			{
				aOut.writeObject(aHistory);
			}
			byte[] aHistoryBytes = Files.readAllBytes(aHistoryFile.toPath());
			List<String> aCommand = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
			// The child gets the parent's JVM arguments and class path; its entry point is
			// QuitTest.main, given the program's main class and the route.
			aCommand.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
			aCommand.addAll(List.of("-cp", System.getProperty("java.class.path"), QuitTest.class.getName(), aMainClass, aRoute));
			Process aChild = new ProcessBuilder(aCommand).directory(aDir).redirectErrorStream(true).start();
			// All output is read before waitFor, so the child never blocks on a full pipe; stderr
			// is merged, so errors show in the assertion message.
			String aOutput = new String(aChild.getInputStream().readAllBytes());
			List<String> aFacts = new ArrayList<>();
			for (String aLine : aOutput.split("\n"))
				if (aLine.startsWith("FACT "))
					aFacts.add(aLine.substring(5));
			// Status 0 has to come from the program's own quit, because the child's fallback exit
			// uses 3.
			assertEquals(aRoute + aOutput, 0, aChild.waitFor());
			// the history read at start, most recent first, at most 4: the demo project, then the file's first three
			File aMvp = new File(aDir, "DemoProject/DemoProject.mvp");
			assertEquals(List.of(aMvp.getPath(), "/projects/P4.mvp", "/projects/P3.mvp", "/projects/P2.mvp", "database open: false"), aFacts);
			// The child deleted DemoProject.mvp, so finding it again shows that quitting saved the
			// project.
			assertTrue(aRoute, aMvp.isFile());
			// demo mode does not save the history
			assertArrayEquals(aRoute, aHistoryBytes, Files.readAllBytes(aHistoryFile.toPath()));
		}
	}

	/** The child: starts the program's main class, removes its project file and quits by the route given. */
	public static void main(String[] theArgs) throws Exception
	{
		Class.forName(theArgs[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		// Waits for the frame with the demo project open, then for its image panel, so each route
		// quits a fully started program.
		waitFor(() -> PApplication.itsTopFrame != null && PApplication.itsTopFrame.isShowing() && Database.IS_OPEN_PROJECT);
		waitFor(() -> frame().getProjectGUIPanel() != null && frame().getProjectGUIPanel().getOpticalImagePanel() != null);
		History aHistory = frame().getApp().getHistory();
		for (int i = 0; i < aHistory.size(); i++)
			System.out.println("FACT " + aHistory.get(i));
		// Deleted so the parent can tell whether quitting writes the project file again.
		new File(System.getProperty("user.dir"), "DemoProject/DemoProject.mvp").delete();
		// The hook prints as the JVM ends, so the flag shows the state left by the quit handling.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("FACT database open: " + Database.IS_OPEN_PROJECT)));
		if (theArgs[1].equals("menu"))
			menu("File", "Quit");
		else if (theArgs[1].equals("keys"))
			later(() -> frame().getRootPane().dispatchEvent(
				new KeyEvent(frame().getRootPane(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Q, KeyEvent.CHAR_UNDEFINED)));
		else
			later(() -> frame().dispatchEvent(new WindowEvent(frame(), WindowEvent.WINDOW_CLOSING)));
		// If no route ends the JVM within TIMEOUT, exit code 3 makes the parent's status check
		// fail.
		Thread.sleep(TIMEOUT);
		System.exit(3);
	}
}
