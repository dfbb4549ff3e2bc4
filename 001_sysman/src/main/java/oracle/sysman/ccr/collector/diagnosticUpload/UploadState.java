package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class keeps track of an upload of a diagnostic package.
 */
public class UploadState
{
   // This variable contains a reference to a Logger object
   private static Logger s_logger = Logger.getInstance(UploadState.class);

   // This variable contains a reference to a MessageBundle object
   private static MessageBundle s_msgBundle = MessageBundle.getInstance(
      "oracle.sysman.ccr.collector.diagnosticUpload.Uploader");

   // This variable contains a reference to a MessageBundle object
   private static MessageBundle s_msgCommonBundle = MessageBundle.getInstance(
      "oracle.sysman.ccr.diagnostic.common.Diagnostic");

   /**
    * This variable contains the file with the upload state
    */
   private File m_stateFile = null;

   /**
    * This variable contains the package name
    */
   private String m_packageName = null;

   /**
    * This variable contains the package size
    */
   private long m_packageSize = -1;

   /**
    * This variable contains the package digest
    */
   private String m_packageDigest = null;

   /**
    * This variable contains the time when the package was submitted
    */
   private String m_submitTime = null;

   /**
    * This variable contains the time when the upload started
    */
   private String m_startTime = null;

   /**
    * This variable contains the time when the upload ended
    */
   private String m_endTime = null;

   /**
    * This variable contains the time when the state was last updated
    */
   private String m_updateTime = null;

   /**
    * This variable contains the state of the upload
    */
   private String m_state = null;

   /**
    * This variable contains the progress of the upload
    */
   private long m_progress = -1;

   /**
    * This variable contains the process id of the upload
    */
   private int m_processID = -1;

   /**
    * This variable contains the number of times the upload was restarted
    */
   private int m_restartCount = -1;

   /**
    * This variable contains the service request no.
    */
   private String m_serviceRequest = null;

   /**
    * This variable is used to store the upload state XML file
    */
   private StringBuffer m_uploadStateXML = null;

   /**
    * This constructor loads a given upload state file.
    *
    * @param stateFile The file containing the upload state
    *
    * @throws InvalidStateException
    * @throws StateAccessException
    * @throws NoSuchReqException
    */
   public UploadState(File stateFile)
      throws InvalidStateException, StateAccessException, NoSuchReqException
   {
      // This constructor does not set m_serviceRequest. Every field it does set comes from the
      // given file.
      load(stateFile);
   }

   /**
    * This constructor loads an existing upload state when an
    * upload restarts, increments the restart count and resets
    * the start time.
    *
    * @param serviceRequest The service request no.
    * @param packageName The package name
    *
    * @throws InvalidStateException
    * @throws StateAccessException
    * @throws NoSuchReqException
    */
   public UploadState(String serviceRequest, String packageName)
      throws InvalidStateException, StateAccessException, NoSuchReqException
   {
      // The service request and package name must be set before load(), because load() builds the
      // state file path from them.
      m_serviceRequest = serviceRequest;
      m_packageName = packageName;

      // load() replaces m_packageName with the name stored in the file. The service request set
      // above is kept.
      load();

      DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();

      // This restart is counted on top of the loaded count. For example, a stored COUNT of 2
      // becomes 3.
      m_restartCount++;
      // Only the start time moves forward on a restart. The submit time keeps the value read from
      // the file.
      m_startTime = dateFormat.format(date);
      // These restart changes stay in memory until update() writes the state file.
      m_processID = -1;
   }

   /**
    * This constructor creates an upload state and sets it
    * to the initial state STARTED.
    *
    * @param serviceRequest The service request no.
    * @param packageName The package name
    * @param packageSize The package size
    * @param packageDigest The package digest
    *
    * @throws StateCreationException
    * @throws StateAccessException
    */
   public UploadState(String serviceRequest, String packageName, long packageSize, String packageDigest)
      throws StateCreationException, StateAccessException
   {
      // Nothing is written to disk here. The state file first appears on the first call to
      // update().
      m_packageName = packageName;
      m_packageSize = packageSize;
      m_packageDigest = packageDigest;
      m_serviceRequest = serviceRequest;

      m_processID = -1;

      create();
   }

   /**
    * This method creates a package state.
    *
    * @throws StateCreationException
    * @throws StateAccessException
    */
   private void create()
      throws StateCreationException, StateAccessException
   {
      // This pattern (month-day-year, 24-hour clock, default time zone) is shared with the restart
      // constructor, update() and writeUploadState(). The loader reads these times back as plain
      // strings.
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();

      m_submitTime = dateFormat.format(date);
      // On a fresh upload, the start time equals the submit time. Only the restart constructor
      // moves it later.
      m_startTime = m_submitTime;
      m_state = "STARTED";
      m_progress = 0;
      m_restartCount = 0;
   }

   /**
    * This method returns the path of the DTD file used to validate
    * the state file.
    *
    * @return String The DTD path
    */
   private String getDTDPath()
   {
      // The "file:" prefix turns the path into a URL-style system id. The validating parser in
      // UploadStateHandler can then resolve the DTD named in the DOCTYPE.
      return FileSpec.catfile(new String[]
                                                                  {
                                                                     "file:" + Collector.getOracleHome(),
                                                                     UplinkPath.DTD_HOME_PATH,
                                                                     "DiagnosticUpload.dtd"
                                                                  });
   }

   /**
    * This method returns the package end time.
    *
    * @return String The package end time
    */
   public String getEndTime()
   {
      return m_endTime;
   }

   /**
    * This method returns the package digest.
    *
    * @return String The package digest
    */
   public String getPackageDigest()
   {
      return m_packageDigest;
   }

   /**
    * This method returns the package name.
    *
    * @return String The package name
    */
   public String getPackageName()
   {
      return m_packageName;
   }

   /**
    * This method returns the package size.
    *
    * @return long The package size
    */
   public long getPackageSize()
   {
      return m_packageSize;
   }

   /**
    * This method returns the package process id.
    *
    * @return int The package process id
    */
   public int getProcessID()
   {
      return m_processID;
   }

   /**
    * This method returns the package upload progress.
    *
    * @return long The package upload progress
    */
   public long getProgress()
   {
      return m_progress;
   }

   /**
    * This method returns the package restart count.
    *
    * @return int The package restart count
    */
   public int getRestartCount()
   {
      return m_restartCount;
   }

   /**
    * This method returns the package start time.
    *
    * @return String The package start time
    */
   public String getStartTime()
   {
      return m_startTime;
   }

   /**
    * This method returns the package upload state.
    *
    * @return String The package upload state
    */
   public String getState()
   {
      return m_state;
   }

   /**
    * This method returns the file path to the state file.
    *
    * @return String The path to the state file
    */
   private String getStateFilePath()
   {
      return getStateFilePath(m_serviceRequest, m_packageName);
   }

   /**
    * This method returns the file path to the state file
    * for the package.
    *
    * @param serviceRequest The service request no.
    * @param packageName The package name
    *
    * @return String The path to the state file
    */
   public static String getStateFilePath(String serviceRequest, String packageName)
   {
      // Only the last path component of the package name is used, so a full path and a bare name
      // map to the same state file. For example, "/tmp/pkg1.zip" gives "pkg1.zip.xml" under the
      // service request directory.
      File pkgFile = new File(packageName);

      return FileSpec.catfile(new String[]
                                         {
                                            Collector.getCCRConfigHome(),
                                            UplinkPath.STATE_DIAGNOSTIC_PATH,
                                            serviceRequest,
                                            pkgFile.getName() + ".xml"
                                         });
   }

   /**
    * This method returns the time when the package was submitted.
    *
    * @return String The package submit time
    */
   public String getSubmitTime()
   {
      return m_submitTime;
   }

   /**
    * This method returns the time of the last update of the package state.
    *
    * @return String The time of the last update
    */
   public String getUpdateTime()
   {
      return m_updateTime;
   }

   /**
    * This method loads the package state.  It calls the UploadStateHandler
    * to parse the package state XML file.
    *
    * @throws StateAccessException
    * @throws InvalidStateException
    * @throws NoSuchReqException
    */
   private void load()
      throws InvalidStateException, StateAccessException, NoSuchReqException
   {
      // The path comes from m_serviceRequest and m_packageName, so both must be set before this
      // call.
      load(new File(getStateFilePath()));
   }

   /**
    * This method loads the package state.  It calls the UploadStateHandler
    * to parse the package state XML file.
    *
    * @param stateFile The state file to load the values from
    *
    * @throws StateAccessException
    * @throws InvalidStateException
    * @throws NoSuchReqException
    */
   private void load(File stateFile)
      throws InvalidStateException, StateAccessException, NoSuchReqException
   {
      if(s_logger.isDebugEnabled())
      {
         s_logger.debug(prefixMsg(
            "Loading upload state.", stateFile.getAbsolutePath()));
      }

      // The handler parses and validates inside its constructor. Any failure throws before a field
      // below is assigned, so a load never leaves this object half-filled.
      UploadStateHandler handler = new UploadStateHandler(stateFile);

      // Attributes absent from the file come back as null for strings and -1 for numbers.
      m_startTime = handler.getStartTime();
      m_submitTime = handler.getSubmitTime();
      m_updateTime = handler.getUpdateTime();

      m_packageName = handler.getPackageName();
      m_packageSize = handler.getPackageSize();
      m_packageDigest = handler.getPackageDigest();

      m_state = handler.getState();
      m_progress = handler.getProgress();

      m_processID = handler.getProcessID();

      m_restartCount = handler.getRestartCount();
      
      m_endTime = handler.getEndTime();
   }

   /**
    * This method prefixes the message with
    * the state file path.
    *
    * @param message The message to print
    * @param statePath The path of the state file
    *
    * @return String The prefixed message
    */
   public static String prefixMsg(String message, String statePath)
   {
      String msg = "[STATE: " + statePath + "] - ";

      return (msg + message);
   }

   /**
    * This method escapes the characters that have a special meaning
    * in an XML attribute value.
    *
    * @param value The value to escape
    *
    * @return String The escaped value
    */
   private static String escapeXml(String value)
   {
      // A null value passes through unchanged. String concatenation in writeUploadState() then
      // writes it as the text "null".
      if(value == null)
      {
         return null;
      }

      StringBuffer escaped = new StringBuffer();

      // Characters are replaced one at a time, so an escaped entity is never escaped again. For
      // example, a"b&c becomes a&quot;b&amp;c.
      for(int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);

         switch(c)
         {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&apos;"); break;
            default: escaped.append(c);
         }
      }

      return escaped.toString();
   }

   /**
    * This method sets up the directory that is to store
    * the diagnostic upload state.
    *
    * @throws StateCreationException
    */
   private void setupStateDir()
      throws StateCreationException
   {
      File stateFile = new File(getStateFilePath());
      File dir = new File(stateFile.getParent());

      if(!dir.exists())
      {
         if(s_logger.isDebugEnabled())
         {
            s_logger.debug(prefixMsg("Creating directory structure for upload state.",
               stateFile.getAbsolutePath()));
         }

         // If the directories cannot be created, the write stops here with a
         // StateCreationException instead of failing later on open.
         if(!(dir.mkdirs()))
         {
            String message = s_msgBundle.getMessage(
               UploaderMsgID.STATE_CREATION_ERROR, false);

            throw new StateCreationException(prefixMsg(message, stateFile.getAbsolutePath()));
         }
      }
   }

   /**
    * This method updates the state and progress of the
    * diagnostic package upload and updates
    * the state of the package in memory and
    * out to the state file.
    *
    * @param state The new package state
    * @param progress The new package upload progress
    *
    * @throws StateCreationException
    * @throws StateAccessException
    */
   public void update(String state, long progress)
      throws StateCreationException, StateAccessException
   {
      m_state = state;
      m_progress = progress;

      // The match is case-sensitive, and a null state throws NullPointerException. Other states
      // leave any earlier end time unchanged.
      if(m_state.equals("COMPLETED"))
      {
         SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
         Date date = new Date();

         m_endTime = dateFormat.format(date);
      }

      // Every update rewrites the whole state file from the in-memory fields.
      writeUploadState();
   }

   /**
    * This method writes the state of the diagnostic package upload
    * out to the state file.
    *
    * @throws StateCreationException
    * @throws StateAccessException
    */
   private void writeUploadState()
      throws StateCreationException, StateAccessException
   {
      try
      {
         // FileOutputStream does not create parent directories, so the directory must exist before
         // the stream is opened.
         setupStateDir();

         SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
         Date date = new Date();

         // The update time is stamped on every write, not only when the state changes.
         m_updateTime = dateFormat.format(date);

         // Opening the stream truncates the existing file, so the file holds only the document
         // built below.
         FileOutputStream out = new FileOutputStream(getStateFilePath());

         if(m_uploadStateXML == null)
         {
            m_uploadStateXML = new StringBuffer();
         }

         // The buffer is reused across writes. Clearing it keeps the previous document from being
         // written twice.
         m_uploadStateXML.delete(0, m_uploadStateXML.length());
         
         m_uploadStateXML.append(
         		"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n" +
                 "<!DOCTYPE DiagnosticUpload SYSTEM \"" + getDTDPath() + "\">" +
                 "<DiagnosticUpload " +
                 "SUBMITTIME=\"" + m_submitTime + "\" " +
                 "STARTTIME=\"" + m_startTime + "\" " +
                 "UPDATETIME=\"" + m_updateTime + "\"");
         
         // ENDTIME is left out until the upload is COMPLETED. On reload the handler then returns
         // null for the end time.
         if(m_endTime != null)
         {
        	 m_uploadStateXML.append(" ENDTIME=\"" + m_endTime + "\"");
         }
         
         // The element names here are mixed case. The handler matches element names
         // case-insensitively, but attribute names must match exactly.
         m_uploadStateXML.append(
         ">" +
         "  <Package NAME=\"" + escapeXml(m_packageName) + "\" SIZE=\"" + m_packageSize + "\" DIGEST=\"" + m_packageDigest + "\"/>" +
         "  <Upload STATE=\"" + m_state + "\" PROGRESS=\"" + m_progress + "\"/>" +
         "  <Process ID=\"" + m_processID + "\"/>" +
         "  <Restart COUNT=\"" + m_restartCount + "\"/>" +
         "</DiagnosticUpload>");

         if(s_logger.isDebugEnabled())
         {
            s_logger.debug(prefixMsg(
               "Writing upload state.", getStateFilePath()));

            s_logger.debug(m_uploadStateXML.toString());
         }

         try
         {
            out.write(m_uploadStateXML.toString().getBytes("UTF-8"));
            out.flush();
         }
         finally
         {
            out.close();
         }
      }
      catch(FileNotFoundException fnfe)
      {
         // FileNotFoundException is a subclass of IOException, so it must be caught first. Both
         // become a StateAccessException carrying the underlying message.
         String message = s_msgCommonBundle.getMessage(
            DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[] {fnfe.getMessage()});

         throw new StateAccessException(prefixMsg(message, getStateFilePath()));
      }
      catch(IOException ioe)
      {
         String message = s_msgCommonBundle.getMessage(
            DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[] {ioe.getMessage()});

         throw new StateAccessException(prefixMsg(message, getStateFilePath()));
      }
   }
}
