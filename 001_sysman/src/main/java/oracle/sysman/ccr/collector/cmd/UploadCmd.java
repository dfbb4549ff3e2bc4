package oracle.sysman.ccr.collector.cmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
   Upload command class.  Uploads the collected configuration XML files
   to the Oracle Configuration Manager content receiver.
 */
public class UploadCmd extends CollectorCmd
{
  /**
   * Class-wide logger shared by every UploadCmd instance.
   */
  private static Logger s_log = Logger.getInstance(UploadCmd.class);

  private static MessageBundle s_bundle = 
      MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  private static final String UPLOAD_URI = "/em/upload";
  public static final String  COMMAND    = "upload";

  /**
   Constructor.
   */
  public UploadCmd()
  {
    super();
  }

  /**
   Constructor.

   @param bSilent <B>true</B> if all output should be suppressed,
                  else <B>false</B>.
   */
  public UploadCmd(boolean bSilent)
  {
    super(bSilent);
  }

  /**
   Creates an end point for sending content.
   @return The end point.
   */
  private OCMEndPoint connect(EndPointAddr endPointAddr)
    throws UploadCommandException
  {
    OCMEndPoint ocmEndPoint = null;

    try
    {
      ocmEndPoint = new OCMEndPoint(endPointAddr);
    }
    catch (NetworkException e)
    {
      throw (new UploadCommandException(
          "Unable to connect to Oracle Configuration Manager content receiver",
          e));
    }

    return (ocmEndPoint);
  }

  /**
   Returns the system name formatted as a file path under
   the root state directory.

   @param  strFilename File name to convert.
   @return File object for system name.
   */
  private File getCollectionFilePath(String strFilename)
  {
    return (new File(FileSpec.catfile(new String[] {
        AgentConfig.getRootStateDir(),
        UplinkPath.STATE_UPLOAD_PATH,
        strFilename})));
  }
  
  /**
  Returns the file path of a grid control collection file. These files
  are kept in numbered subdirectories of the "external" directory under
  the upload state directory.
   
  @param  strFilename File name to convert.
  @param  strDirName  Name of the subdirectory under "external".
  @return File object for the grid control collection file.
  */
  private File getGCCollectionFilePath(String strFilename, String strDirName)
  {
    return (new File(FileSpec.catfile(new String[] {
        AgentConfig.getRootStateDir(),
        UplinkPath.STATE_UPLOAD_PATH,
        "external",
        strDirName,
        strFilename})));
  }
  
  /**
  Get all Grid Control target xml filenames from the given subdirectory
  of the "external" upload directory.

  @param  strDirName Name of the subdirectory under "external".
  @return The XML file names, or an empty list if the directory does not exist.
  */
  private String[] getGCXMLFileNames(String strDirName)
  {
    // Starts as an empty array, so a missing subdirectory yields zero names rather than null. The
    // caller's loop over subdirectories 0 to 10 relies on this.
    String[] astrXMLFilenames = new String[0];
    String strGCDirPath =
      FileSpec.catfile(new String[] {
          AgentConfig.getRootStateDir(),
          UplinkPath.STATE_UPLOAD_PATH,
          "external",
          strDirName});

    File fGCDir = new File(strGCDirPath);
    if (fGCDir.exists())
    {
      XMLFileFilter oXMLFileFilter = new XMLFileFilter();
      // Only names ending exactly in ".xml" are returned, in no guaranteed order.
      astrXMLFilenames = fGCDir.list(oXMLFileFilter);
    }
    return (astrXMLFilenames);
  }

  /**
   Returns a list of the collection XML file names. The
   XML files are found in the collection upload directory.

   @return The list of XML file names to upload.
   */
  private String[] getXMLFileNames()
  {
    String strXMLFilenames[] = null;
    String strUploadDirectoryPath = 
      FileSpec.catfile(new String[] {
          AgentConfig.getRootStateDir(),
          UplinkPath.STATE_UPLOAD_PATH});

    File fUploadDirectory = new File(strUploadDirectoryPath);
    XMLFileFilter oXMLFileFilter = new XMLFileFilter();
    // Lists only top-level ".xml" files in the upload directory. The "external" subdirectory is
    // not searched here.
    strXMLFilenames = fUploadDirectory.list(oXMLFileFilter);
    return (strXMLFilenames);
  }

  /**
   Returns a boolean value to indicate if GC directory exists or not.

   @return True if GC directory exists, false otherwise.
   */
  private boolean hasGCDir()
  {
    // Only the existence of "external" is tested, not whether it holds any files. An empty
    // "external" directory still causes a connection to be opened.
    boolean bHasGC = false;
    String strGCDirPath = 
      FileSpec.catfile(new String[] {
          AgentConfig.getRootStateDir(),
          UplinkPath.STATE_UPLOAD_PATH,
          "external"});
    
    File fGCDir = new File(strGCDirPath);
    if (fGCDir.exists())
    {
      bHasGC = true;
    }
    
    return bHasGC;
  }

  
  /**
   Move the state file from upload directory to previous directory
   after a successful upload.

   @param  sourceFileObject      The file to move state from.
   @param  destinationFileObject The file to move state to.
   */
  private void moveState(File sourceFileObject, File destinationFileObject)
  {
    BufferedOutputStream out = null;
    BufferedInputStream  in  = null;

    try
    {
      // The state is copied byte by byte and then the source is deleted, rather than renamed. If
      // the copy fails, the source is left in place.
      FileInputStream fInObject = new FileInputStream(sourceFileObject);
      in = new BufferedInputStream(fInObject);
  
      FileOutputStream fOutObject = 
        new FileOutputStream(destinationFileObject);
      out = new BufferedOutputStream(fOutObject);

      int iBufferSize = 8192;
      byte buffer[] = new byte[iBufferSize];
      int iReadBytes;

      // read returns -1 at end of stream. With a non-empty buffer it never returns 0, so "> 0"
      // ends the loop only at end of file.
      while ((iReadBytes = in.read(buffer)) > 0) 
      {
        out.write(buffer, 0, iReadBytes);
      }
      // The input is closed before the delete below, because an open stream can prevent the delete
      // on some platforms. The output is closed too, so a failed final write keeps the source.
      // Both are nulled so the finally block does not close them a second time.
      in.close();
      in = null;
      out.close();
      out = null;
      if (sourceFileObject.delete() == false)
      {
        // sourceFileObject file did not delete.  Garbage collect and
        // try to delete again.  This is done to close any open streams or
        // readers that might be holding a connection to sourceFileObject.
        System.gc();
        if (sourceFileObject.delete() == false)
        {
          // sourceFileObject still did not delete, mark it to be removed when
          // the collector exits.
          sourceFileObject.deleteOnExit();
        }
      }
    }
    catch (FileNotFoundException e)
    {
      // Copy failures are reported but not rethrown, so one unsaved state file does not stop the
      // remaining uploads.
      if (Collector.silentMode() == false)
      {
        System.err.println("Unable to save collection uploaded collection state");
        System.err.println(e.getMessage());
      }
    }
    catch (IOException e)
    {
      if(s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.error(CollectorCmdMsgID.STATE_COPY_ERR, e );
      }

      if (Collector.silentMode() == false)
      {
        System.err.println("Unable to save collection upload collection state.");
        System.err.println(e.getMessage());
      }
    }
    finally
    {
      if (out != null)
      {
        try
        {
          // Closing the buffered output stream flushes the final partial buffer to the destination
          // file.
          out.close();
        }
        catch (IOException e) { }
      }

      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e) { }
      }
    }
  }

  /**
   xml file filter class.
   */
  class XMLFileFilter implements FilenameFilter
  {
    public boolean accept(File fileDirectory, String strFilename)
    {
      boolean bAccept         = false;
      // The last dot decides the extension. "a.xml" is accepted, while "a.xml.bak", "a.XML" and
      // "xml" are rejected. The comparison is case-sensitive.
      int     iExtensionIndex = strFilename.lastIndexOf(".");

      if (iExtensionIndex != -1)
      {
        String strExtension = strFilename.substring(iExtensionIndex);
        if (strExtension.equals(".xml") == true)
        {
          bAccept = true;
        }
      }
      return (bAccept);
    }
  }

  /**
   Uploads all system XML files.

   @return 0 if successful, else != 0
   @exception CommandException Thrown on error condition.
   */
  public int processRequest()
    throws CommandException
  {
    try
    {
      // An authentication failure is rethrown as an UploadCommandException before any file is
      // listed or any connection is opened.
      preProcessRequest();
    }
    catch (AuthenticationFailure ae)
    {
      throw (new UploadCommandException(
                   "Unable to upload the collected configuration information.", ae));
    }

    OCMEndPoint    ocmEndPoint = null;
    String[]       strXMLFilenames = getXMLFileNames();
    
    /* Also upload when there are collections from external (grid control)
     * targets.
     */
    boolean bHasGCTarget = hasGCDir();

    // A connection is opened only when there is something to send: top-level XML files or an
    // "external" directory.
    if (strXMLFilenames.length > 0 || bHasGCTarget)
    {
      ocmEndPoint = connect(getEndpointAddr());

      SecurityMgr securityMgr = SecurityMgr.getInstance();

      String strAuthenticationKey = securityMgr.getAuthenticationKeyString();
      String strCustomerOrgId     = securityMgr.getCustomerOrgId();
      String strHostname          = Hostname.getHostname();
      String strOracleHome        = Collector.getOracleHome();
      String strConfigHome        = Collector.getConfigHome();
      File   fileObject           = null;

      for (int iFileCount = 0; iFileCount < strXMLFilenames.length; iFileCount++)
      {
        if(s_log.isEnabledFor(Logger.INFO))
        {
          s_log.info(CollectorCmdMsgID.UPLOADING_FILE,
                     new String[] {strXMLFilenames[iFileCount]});
        }

        if ((fileObject = getCollectionFilePath(strXMLFilenames[iFileCount])) != null)
        {
          // If sendContent fails, the exception propagates. The loop stops, so files not yet sent
          // stay on disk for a later run, while files already sent have been deleted.
          uploadXMLFile(ocmEndPoint,
                        fileObject,
                        strAuthenticationKey,
                        strCustomerOrgId,
                        strHostname,
                        strOracleHome,
                        strConfigHome);

          // Mark the full serialized state object as the previous collection.
          replaceFullCollection(strXMLFilenames[iFileCount]);
        }
      }
      
      /* 
       * Upload the grid control collections kept in the numbered
       * subdirectories of the external directory.
       */
      if(hasGCDir())
      {
        // Subdirectories "0" through "10" are scanned. These are the eleven values that
        // CollectionResultList.getObjectBaseSubDir can return for an unsigned GUID (GUID mod 11).
        for(int i=0;i<11; i++)
        {
          String strDirectoryName = String.valueOf(i);
          
          String[] strGCXMLFilenames = getGCXMLFileNames(strDirectoryName);
          
          for(int j=0;j<strGCXMLFilenames.length; j++)
          {
            if(s_log.isEnabledFor(Logger.INFO))
            {
              s_log.info(CollectorCmdMsgID.UPLOADING_FILE,
                         new String[] {strGCXMLFilenames[j] + " (gc)"});
            }

            File fileGCObject = getGCCollectionFilePath(strGCXMLFilenames[j], strDirectoryName);
            
            if ((fileGCObject != null))
            {
              uploadXMLFile(ocmEndPoint,
                            fileGCObject,
                            strAuthenticationKey,
                            strCustomerOrgId,
                            strHostname,
                            strOracleHome,
                            strConfigHome);
              // Don't need replaceFullCollection for GC
            }
          }
        }
      }
    }
    // Purge the temporary collection state.
    TargetManager.getInstance().clearTemporaryCollectionState();

    // Failures surface as exceptions, so a return here always means success.
    return (0);
  }

  /**
   Move the newly uploaded collection to the previous directory,
   overwriting the previous collection if one already exists.

   @param strXMLFilename Name of the XML file used to upload data.
   */
  private void replaceFullCollection(String strXMLFilename)
  {
    // The filter guarantees the name ends in ".xml", so this strips exactly that suffix. For
    // example, "db1.xml" gives "db1", and the file moved is "db1.ser".
    String strSystemName =
      strXMLFilename.substring(0, strXMLFilename.lastIndexOf(".xml"));

    // Mark the full serialized state object as the previous collection.
    File oPreviousSystemFile =
      new File(
          FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(),
                           UplinkPath.STATE_PREVIOUS_PATH,
                           strSystemName + ".ser"}));

    File oUploadSystemFile =
      new File(
          FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(),
                           UplinkPath.STATE_UPLOAD_PATH,
                           strSystemName + ".ser"}));

    // With no upload state file, the existing previous file is left untouched.
    if (oUploadSystemFile.exists() == true)
    {
      if ((oPreviousSystemFile.exists() == true) &&
          (oPreviousSystemFile.delete() == false))
      {
        // Previous system file did not delete.  Garbage collect and try to
        // delete again.  This is done to close any open streams or readers
        // that might be holding a connection to the previous system file.
        System.gc();
        oPreviousSystemFile.delete();
      }
      // If the previous file could not be deleted, the copy still overwrites it, because
      // FileOutputStream truncates an existing file.
      moveState(oUploadSystemFile, oPreviousSystemFile);
    }
  }

  /**
   Returns this command's keyword.

   @return The command keyword.
  */
  public String toString()
  {
    return (UploadCmd.COMMAND);
  }

  /**
   Uploads and XML file to the end point specified
   by an address object.  If the file successfully uploads,
   it is deleted.

   @param ocmEndPoint            End point object.
   @param fileObject             The XML file object.
   @param strAuthenticationKey   Authentication key.
   @param strCustomerOrg         Customer number/organization.
   @param strHostname            Name of the machine.
   @param strOracleHome          Oracle home of the server.
   @param strConfigHome          Configuration home of the server.
   */
  private void uploadXMLFile(OCMEndPoint ocmEndPoint,
                             File        fileObject,
                             String      strAuthenticationKey,
                             String      strCustomerOrg,
                             String      strHostname,
                             String      strOracleHome,
                             String      strConfigHome)
    throws UploadCommandException
  {
    try
    {
      ocmEndPoint.sendContent(fileObject,
                             strAuthenticationKey,
                             strCustomerOrg,
                             strHostname,
                             strOracleHome,
                             strConfigHome);
      
      // The XML is deleted only after sendContent returns normally, so a file is never lost
      // without having been sent.
      if (fileObject.delete() == false)
      {
        // File did not delete.  Garbage collect and try to delete again.
        // This is done to close any open streams or readers that might be
        // holding a connection to fileObject.
        System.gc();
        if (fileObject.delete() == false)
        {
          // File still did not delete, mark it to be removed when the
          // collector exits.
          fileObject.deleteOnExit();
        }
      }
    }
    catch (NetworkException e)
    {
      // A network error during the send leaves the XML file in place for the next upload run.
      throw (new UploadCommandException(
          "Error encountered attempting to upload to Oracle Configuration Manager content receiver",
          e));
    }
  }
}
