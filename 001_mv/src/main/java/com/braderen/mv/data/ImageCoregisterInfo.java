/*
 * Holds one image's coregistration details. The session name, frame number and data file name are
 * fixed at construction. The tree node, node info, detail map, actual frame number and image type
 * are added later through setters.
 */
package com.braderen.mv.data;

import com.braderen.product.data.MVNodeInfo;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

public class ImageCoregisterInfo
{
	private String itsSessionName;
	
	private int itsFrameNo;
	
	private String itsDataFileName;
	
	private MVNodeInfo itsMVNodeInfo;
	
	private Map itsMVNodeDetailInfoMap;
	
	private DefaultMutableTreeNode itsNode;
	
	/**
	 * Kept separate from itsFrameNo, and stays 0 until setActualFrameNo is called.
	 */
	private int itsActualFrameNo;
	
	private String itsImageType;
	
	public ImageCoregisterInfo(String theSessionName,int theFrameNo,String theDataFileName)
	{
		itsSessionName=theSessionName;
		itsFrameNo=theFrameNo;
		itsDataFileName=theDataFileName;
	}

	public String getSessionName()
	{
		return itsSessionName;
	}

	public void setSessionName(String theSessionName)
	{
		itsSessionName = theSessionName;
	}

	public int getFrameNo()
	{
		return itsFrameNo;
	}

	public void setFrameNo(int theFrameNo)
	{
		itsFrameNo = theFrameNo;
	}

	public String getDataFileName()
	{
		return itsDataFileName;
	}
	
	public void setDataFileName(String theDataFileName)
	{
		itsDataFileName = theDataFileName;
	}
	
	public String toString()
	{
		
		// Example: session S1, frame 3, file a.dat and type TIC give "S1,Frame 3 a.dat  TIC". An
		// unset type prints as null.
		return itsSessionName + "," + "Frame" + " " + itsFrameNo + " " + itsDataFileName + "  " + itsImageType;
		
	}
	public void setNodeInfo(MVNodeInfo theMVNodeInfo)
	{		
		itsMVNodeInfo= theMVNodeInfo;
		
	}
	
	public MVNodeInfo getNodeInfo()
	{		
		return itsMVNodeInfo;
		
	}
	
	public void setMVNodeDetailInfoMap(Map theMVNodeDetailInfoMap)
	{
		// Copies the entries into a new TreeMap, so later changes to the caller's map are not seen
		// and keys come back sorted. The getter returns this stored map itself.
		itsMVNodeDetailInfoMap= new TreeMap(theMVNodeDetailInfoMap);
	}
	
	public Map getMVNodeDetailInfoMap()
	{
		return itsMVNodeDetailInfoMap;
	}
	
	public void setNode(DefaultMutableTreeNode theNode)
	{		
		itsNode= theNode;
	}
	
	public DefaultMutableTreeNode getNode()
	{		
		return itsNode;
		
	}
	public void setActualFrameNo(int theFrameNo)
	{
		itsActualFrameNo=theFrameNo;		
		
	}
	public int getActualFrameNo()
	{		
		return itsActualFrameNo;
		
	}
	
	public String getImageType()
	{
		return itsImageType;
	}

	public void setImageType(String theImageType)
	{
		itsImageType = theImageType;
	}

}
