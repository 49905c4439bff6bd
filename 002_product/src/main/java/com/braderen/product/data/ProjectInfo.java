package com.braderen.product.data;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable, but itsProjectPath is transient. After deserialization the constructor does not
 * run, so the path is null until setSelectedProject sets it.
 */
public class ProjectInfo implements Serializable
{
	private String itsProjName = "";
	private String itsProjExtension = "";
	private int itsApp_Mode;
	private transient String itsProjectPath = "";

    /**
     * <code>ProjectInfo</code> constructor.
     *
     * @param theSelectedFile - project file
     * @param theProjExtension - extension of the project file
     */
	public ProjectInfo( File theSelectedFile, String theProjExtension )
	{
		itsProjExtension = theProjExtension;
		itsProjName = theSelectedFile.getName();
		// getParent returns null for a file given without a directory part.
		itsProjectPath = theSelectedFile.getParent();

		// The extension is stripped only when it ends the name. For "tt.adp" with "adp" the index
		// is 2, the tail equals ".adp", and the name becomes "tt". An index of 0 keeps a name that
		// is only ".adp".
		int aIndex = itsProjName.lastIndexOf ( "." + itsProjExtension );
		if (aIndex>0)
		{
			String aExt = itsProjName.substring( aIndex );
			if ( aExt.equals ( "." + itsProjExtension ) )
				itsProjName = itsProjName.substring(0, aIndex );
		}
	}

    /**
     * <code>setSelectedProject</code> takes the project path from the given file.
     *
     * @param theProjectFile - project file
     */
	public void setSelectedProject( File theProjectFile )
	{
		// Only the path is taken from the file; the name stays as set before. The strip step
		// repeats so that a name given through setProjectName with the extension still loses it.
		itsProjectPath = theProjectFile.getParent();
		int aIndex = itsProjName.lastIndexOf ( "." + itsProjExtension );
		if (aIndex>0)
		{
			String aExt = itsProjName.substring( aIndex );
			if ( aExt.equals ( "." + itsProjExtension ) )
				itsProjName = itsProjName.substring(0, aIndex );
		}
	}

	/**
	* <code>setMode</code> sets the mode of project.
	*
	* @param int - theMode
	* @return void
	* @see public void setMode(int theMode)
	*/
	public void setMode(int theMode)
	{
        itsApp_Mode = theMode;
	}

    /**
     * <code>getMode</code> returns the mode of the project.
     *
     * @return int
     * @see public int getMode()
     */
	public int getMode()
	{
        return itsApp_Mode;
	}

    /**
     * <code>getProjectName</code> returns the Name of the project.
     *
     * @return String
     * @see public String getProjectName()
     */
	public String getProjectName()
	{
	    return(itsProjName);
	}

    public void setProjectName( String theProjName )
    {
        itsProjName = theProjName;
    }

    /**
     * <code>getProjectPath</code> returns the Path of the project.
     *
     * @return String
     * @see public String getProjectPath()
     */
	public String getProjectPath()
	{
	    return( itsProjectPath );
	}

    /**
     * <code>getDatabaseName</code> returns the Name of the Project.
     *
     * @return String
     * @see public String getDatabaseName()
     */
	public String getDatabaseName()
	{
		return itsProjName;
	}

    /**
     * <code>getProjectFile</code> returns the File name of the Project.
     *
     * @return String
     * @see public String getProjectFile()
     */
	public String getProjectFile()
	{
		// For path "c:/temp/test", name "tt" and extension "adp" this gives "c:/temp/test" +
		// separator + "tt.adp".
		return itsProjectPath + System.getProperty ( "file.separator" )
											+ itsProjName + "." + itsProjExtension;
	}

    /**
     * <code>getDatabasePath</code> returns path of the database.
     *
     * @return String
     * @see public String getDatabasePath()
     */
	public String getDatabasePath()
	{
		// Same as getProjectFile, without the extension.
		return itsProjectPath + System.getProperty ( "file.separator" )
											+ itsProjName;
	}

    /**
     * <code>toString</code> returns Project Information.
     *
     * @return String
     * @see public String toString()
     */
	public String toString()
	{
		return	(" ProjectName: " + itsProjName
                        + ", PrjPath: " + itsProjectPath
	                    + ", Mode:" + itsApp_Mode);
	}

    /**
     * <code>main</code> is used to create object.
     *
     * @param args []
     * @return void
     * @see public void main(String args[])
     *
     * @todo For test purpose only
     */
	public static void main(String args[])
	{
		ProjectInfo aP = new ProjectInfo( new File("c:/temp/test/tt.adp"), "adp" );
		aP.setSelectedProject( new File( "c:/temp/test1/tt1.adp" ) );
	}
}
