/*
 * Checks the program right after start(). The first test walks the project tree in preorder and
 * requires the demo project, its data file, the normalized image and Session 1, then checks that
 * the optical image is not one flat colour. The second test drives File > New > Project... and
 * expects the demo-mode refusal, answered with OK.
 */
package com.braderen.mv.app;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import com.braderen.mv.gui.MVTopFrame;
import com.braderen.product.data.MVNodeInfo;

/** The program's start: demo mode, the demo project's tree and tissue image, gated actions refused. */
public class ProgramStartTest
{
	@Test
	public void startOpensTheDemoProjectAndShowsItsImage() throws Exception
	{
		MVTopFrame aFrame = start();
		JTree aTree = aFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree();
		List<String> aNames = new ArrayList<>();
		DefaultMutableTreeNode aRoot = (DefaultMutableTreeNode) aTree.getModel().getRoot();
		// Preorder lists each parent before its children, so the expected names read root, data
		// file, image node, session.
		for (java.util.Enumeration<?> e = aRoot.preorderEnumeration(); e.hasMoreElements();)
			aNames.add(((MVNodeInfo) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).getName());
		assertEquals(List.of("DemoProject", "DemoTissue.img", "Normalized Image", "Session 1"), aNames);
		BufferedImage aImage = aFrame.getProjectGUIPanel().getOpticalImagePanel().getBufferedImage();
		// Compares the top-left corner with a point a quarter across and halfway down; different
		// colours show that intensities were drawn rather than a uniform image.
		assertNotEquals(aImage.getRGB(0, 0), aImage.getRGB(aImage.getWidth() / 4, aImage.getHeight() / 2));
	}

	@Test
	public void gatedActionAnswersTheDemoMessage() throws Exception
	{
		start();
		menu("File", "New", "Project...");
		assertEquals("This function is not available in Demo mode.", answer("OK"));
	}
}
