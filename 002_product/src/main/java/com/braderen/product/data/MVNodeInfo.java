package com.braderen.product.data;

import com.braderen.product.utility.Utility;

import java.io.Serializable;
import java.sql.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains the information for Node.
 * Node may of type a) Folder Node which act as a folder.
 *                  b) Image Node acts as single image
 *                  c) Project Node.
 * The image information is stored with the Node.
 *
 */
public class MVNodeInfo implements Serializable
{

	/**
	 * 0 until set by a constructor or setNodeID. The default constructor leaves it at 0.
	 */
	private int itsNodeID = 0;
	
	/**
	 * Folder tree node display - Folder type node.
	 */
	public static final int FOLDER_NODE = 1;
	
	/**
	 * Image type node.
	 */
	public static final int IMAGE_NODE = 2;
	
	/**
	 * Project type node.
	 */
	public static final int PROJECT_NODE = 3;

	/**
	 * The default constructor leaves the type as IMAGE_NODE.
	 */
	private int itsNodeType = IMAGE_NODE;
	private String itsName;
	private DataFileHeaderInfo itsDataFileHeaderInfo; 
	private int itsParentNodeID = 0;
	
	/**
	 * Key - Identifier for the image type.
	 * Value - MVNodeDetailInfo
	 */
	private Map itsMVNodeDetailInfoMap = new TreeMap();
	
	/**
	 * java.sql.Date, not java.util.Date, so callers must pass that type.
	 */
	private Date itsCreationDate;
	private Date itsModificationDate;

	/**
	 * Has no session for MV Image Node.
	 */
	public static final int NO_SESSION_NODE = 0;
	
	/**
	 * Has Image session type for MV Image Node.
	 */
	public static final int IMAGE_SESSION_NODE = 1;
	
	/**
	 * Has Normalized image session type for MV Image Node.
	 */
	public static final int NORMALIZED_IMAGE_SESSION_NODE = 2;
	
	/**
	 *  Has multiple overlay parent Image session for MV Image Node. 
	 */
	public static final int MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE = 3;
	
	/**
	 *  Has multiple overlay child image session for MV Image Node. 
	 */
	public static final int MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE = 4;
	
	/**
	 *  Indicates the node session type.
	 */
	private int itsNodeSessionType = NO_SESSION_NODE;
	
	
	/**
	 * Default constructor
	 */
	public MVNodeInfo(){		
	}
	
	/**
	 * Constructor
	 * @param theDataFileHeaderInfo DataFileHeaderInfo
	 * @param theName String
	 * @param theNodeId  int
	 * @param theParentNodeId int
	 * @param theNodeType int
	 */
	public MVNodeInfo(DataFileHeaderInfo theDataFileHeaderInfo,String theName,int theNodeId,int theParentNodeId,int theNodeType)
	{
		
		// This constructor leaves the detail map empty and the session type at NO_SESSION_NODE.
		itsDataFileHeaderInfo = theDataFileHeaderInfo;
		itsName = theName;
		itsNodeID = theNodeId;
		itsParentNodeID = theParentNodeId;
		itsNodeType = theNodeType;
		
	}
	
	/**
	 * Constructor that also creates the node detail information.
	 * For a normalized image session a second, normalized detail information is added.
	 * 
	 * @param theDataFileHeaderInfo DataFileHeaderInfo
	 * @param theName String
	 * @param theNodeId int
	 * @param theParentNodeId int
	 * @param theNodeType int
	 * @param theReConstituteImageInfo ReConstituteImageInfo
	 * @param theNodeSessionType int
	 */
	
	public MVNodeInfo(DataFileHeaderInfo theDataFileHeaderInfo,String theName,
			int theNodeId,int theParentNodeId,int theNodeType, ReConstituteImageInfo theReConstituteImageInfo, int theNodeSessionType)
	{
		itsDataFileHeaderInfo = theDataFileHeaderInfo;
		itsName = theName;
		itsNodeID = theNodeId;
		itsParentNodeID = theParentNodeId;
		itsNodeType = theNodeType;
		itsNodeSessionType = theNodeSessionType;
		
		// theDataFileHeaderInfo must be non-null, because its data file name is read here to name
		// the editing parameters.
		MVNodeDetailInfo aMVNodeDetailInfo = new MVNodeDetailInfo(theReConstituteImageInfo, itsDataFileHeaderInfo.getDataFileName());
		// Key 1 always holds the primary detail info. The TreeMap keeps key 1 ahead of key 2 when
		// iterating.
		this.itsMVNodeDetailInfoMap.put(1, aMVNodeDetailInfo);
		
		// Only a normalized image session gets a second entry. Every other session type has
		// exactly one.
		if (itsNodeSessionType == NORMALIZED_IMAGE_SESSION_NODE)
		{
			// The primary entry is marked as the standard compound image of the normalized pair.
			aMVNodeDetailInfo.setNormalizedImageType(MVNodeDetailInfo.NORMALIZED_IMAGE_STANDARD_COMPOUND);
			
			// The second detail is built from the result of Utility.createCopyOfObject, not from
			// theReConstituteImageInfo itself.
			ReConstituteImageInfo aTargetReConstituteImageInfo = (ReConstituteImageInfo) Utility.createCopyOfObject(theReConstituteImageInfo);
			MVNodeDetailInfo aTargetMVNodeDetailInfo = new MVNodeDetailInfo(aTargetReConstituteImageInfo, itsDataFileHeaderInfo.getDataFileName());
			aTargetMVNodeDetailInfo.setNormalizedImageType(MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION);
			// This runs after both details exist. The source is the primary entry's info, which is
			// the same object as theReConstituteImageInfo.
			Utility.updateForNormalizedImage(aMVNodeDetailInfo.getReConstituteImageInfo(), aTargetMVNodeDetailInfo.getReConstituteImageInfo());
			// Key 2 holds the normalized spatial distribution image.
			this.itsMVNodeDetailInfoMap.put(2, aTargetMVNodeDetailInfo);
		}
	}
	
	/**
	 * Returns type of the node for display.
	 * @return int
	 */
	public int getNodeType() {
		return itsNodeType;
	}
	
	/**
	 * Returns name of the node.
	 * @return String
	 */
	public String getName() {
		return itsName;
	}
	
	/**
	 * Returns name of the node.
	 * @return String
	 */
	public String toString(){
		// The node is shown by its name, so this returns null when no name has been set.
		return itsName;
	}
	
	/**
	 * Returns node identifier.
	 * @return int
	 */
	public int getNodeID() {
		return itsNodeID;
	}
	
	/**
	 * Returns the node detail information map.
	 * @return Map
	 */
	public Map getMVNodeDetailInfoMap() {
		// Returns the live map, so entries added or removed by the caller change this node.
		return itsMVNodeDetailInfoMap;
	}
	
	/**
	 * Returns the parentNodeId.
	 * @return int
	 */
	public int getParentNodeID() {
		return itsParentNodeID;
	}
	
	/**
	 * Sets the node detail information map.
	 * @param theNodeDetailInfoMap Map
	 */
	public void setMVNodeDetailInfoMap(Map theNodeDetailInfoMap) {
		// Replaces the map wholesale. Iteration follows key order only if the given map is sorted.
		itsMVNodeDetailInfoMap = theNodeDetailInfoMap;
	}
	
	/**
	 * Sets Node Name.
	 * @param theName String
	 */
	public void setName(String theName) {
		itsName = theName;
	}
	
	/**
	 * Sets node identifier.
	 * @param theNodeID int
	 */
	public void setNodeID(int theNodeID) {
		itsNodeID = theNodeID;
	}
	
	/**
	 * Sets node type to be displayed.
	 * @param theNodeType int
	 */
	public void setNodeType(int theNodeType) {
		itsNodeType = theNodeType;
	}
	
	/**
	 * Sets Parent Node Id.
	 * @param theParentNodeID int
	 */
	public void setParentNodeID(int theParentNodeID) {
		itsParentNodeID = theParentNodeID;
	}
	
	/**
	 * Gets DataFileHeaderInfo.
	 * @return DataFileHeaderInfo
	 */
	
	public DataFileHeaderInfo getDataFileHeaderInfo() 
	{
		return itsDataFileHeaderInfo;
	}
	
	/**
	 * Sets DataFileHeaderInfo.
	 * @param theDataFileHeaderInfo DataFileHeaderInfo
	 */
	public void setDataFileHeaderInfo(DataFileHeaderInfo theDataFileHeaderInfo)
	{
		itsDataFileHeaderInfo = theDataFileHeaderInfo;
	}
	
	/** 
	 * Returns the Creation Date
	 * 
	 * @return Date creationDate
	 */
	
	public Date getCreationDate() {
		return itsCreationDate;
	}
	
	/**
	 *  Sets the CreationDate
	 * 
	 * @param theCreationDate Date
	 */
	public void setCreationDate(Date theCreationDate) {
		itsCreationDate = theCreationDate;
	}
	
	public Date getModificationDate() {
		return itsModificationDate;
	}

	public void setModificationDate(Date theModificationDate) {
		itsModificationDate = theModificationDate;
	}
	
	/**
	 * Returns the node session type.
	 * @return int
	 */
	public int getNodeSessionType()
	{
		return itsNodeSessionType;
	}
	
	/**
	 * Sets node session type.
	 * @param theSessionType int
	 */
	public void setNodeSessionType(int theSessionType)
	{
		// Changing the session type afterwards does not add or remove detail entries. Those are
		// created only in the constructor.
		itsNodeSessionType = theSessionType;
	}

}
