package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class handles parsing an upload state XML file.
 */
public class UploadStateHandler extends DefaultHandler
{
   // This variable contains a reference to a Logger object
   private static Logger s_logger = Logger.getInstance(UploadStateHandler.class);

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

   // This variable contains the string representation of 
   // the Diagnostic Upload XML elements
   private static final String EL_DIAGNOSTIC_UPLOAD = "DIAGNOSTICUPLOAD";

   // This variable contains the string representation of 
   // the Diagnostic Upload XML attributes
   private static final String AT_SUBMIT_TIME = "SUBMITTIME";
   /**
    * Attributes.getValue looks names up case-sensitively. These constants must therefore match the
    * writer's uppercase attribute spelling exactly, unlike element names.
    */
   private static final String AT_START_TIME = "STARTTIME";
   private static final String AT_END_TIME = "ENDTIME";
   private static final String AT_UPDATE_TIME = "UPDATETIME";

   // This variable contains the string representation of 
   // the Package XML tag and its attributes
   private static final String EL_PACKAGE = "PACKAGE";
   private static final String AT_PACKAGE_NAME = "NAME";
   private static final String AT_PACKAGE_SIZE = "SIZE";
   private static final String AT_PACKAGE_DIGEST = "DIGEST";

   // This variable contains the string representation of 
   // the Upload XML tag and its attributes
   private static final String EL_UPLOAD = "UPLOAD";
   private static final String AT_STATE = "STATE";
   private static final String AT_PROGRESS = "PROGRESS";

   // This variable contains the string representation of 
   // the Process XML tag and its attributes
   private static final String EL_PROCESS = "PROCESS";
   private static final String AT_PROCESS_ID = "ID";

   // This variable contains the string representation of 
   // the Restart XML tag and their attributes
   private static final String EL_RESTART = "RESTART";
   private static final String AT_COUNT = "COUNT";

   /**
    * This constructor takes an upload state XML file as input,
    * validates it and parse it.
    *
    * @param File stateFile The upload state file to parse
    *
    * @throws InvalidStateException
    * @throws StateAccessException
    * @throws NoSuchReqException
    */
   public UploadStateHandler(File stateFile)
      throws InvalidStateException, StateAccessException, NoSuchReqException
   {
      // The stream is declared outside the try so the finally block can close it whichever way the
      // parse ends.
      FileInputStream in = null;

      try
      {
         m_stateFile = stateFile;
         in = new FileInputStream(m_stateFile);

         // If this parser class cannot be loaded, createXMLReader throws SAXException. That case
         // is reported as an invalid upload state.
         XMLReader xmlReader = XMLReaderFactory.createXMLReader(
            "oracle.xml.parser.v2.SAXParser");

         // This enables DTD validation against the DOCTYPE that UploadState writes into the file.
         xmlReader.setFeature("http://xml.org/sax/features/validation", true);
         xmlReader.setContentHandler(this);
         // DefaultHandler ignores recoverable errors by default. Registering this object means
         // error() and warning() abort the parse instead.
         xmlReader.setErrorHandler(this);

         // All fields are filled during this call. The constructor returns only after the whole
         // document has been parsed and validated.
         xmlReader.parse(new InputSource(in));
      }
      catch (SAXException se)
      {
         // Every SAX failure ends here, including validation errors and the number conversions in
         // startElement().
         String message = s_msgBundle.getMessage(
            UploaderMsgID.INVALID_UPLOAD_STATE, false);

         throw new InvalidStateException(UploadState.prefixMsg(message, m_stateFile.getAbsolutePath()));
      }
      catch (FileNotFoundException ioe)
      {
         // FileNotFoundException is also raised for a file that exists but cannot be opened. Only
         // a file that is truly absent is reported as an unknown request.
         if(m_stateFile.exists())
         {
            String message = s_msgCommonBundle.getMessage(
               DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[] {ioe.getMessage()});

            throw new StateAccessException(UploadState.prefixMsg(message, m_stateFile.getAbsolutePath()));
         }
         else
         {
            String message = s_msgBundle.getMessage(
               UploaderMsgID.NO_SUCH_REQ, false);

            throw new NoSuchReqException(UploadState.prefixMsg(message, m_stateFile.getAbsolutePath()));
         }
      }
      catch (IOException ioe)
      {
         String message = s_msgCommonBundle.getMessage(
            DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[] {ioe.getMessage()});

         throw new StateAccessException(UploadState.prefixMsg(message, m_stateFile.getAbsolutePath()));
      }
      finally
      {
         if(in != null)
         {
            try
            {
               // A failure to close is ignored, so it cannot hide the parse result or an exception
               // already thrown.
               in.close();
            }
            catch (IOException ioe)
            {
               // Do nothing
            }
         }
      }
   }

   /**
    * This method handles characters in the upload state XML file.
    * 
    * @param char[] ch The array containing the character data
    * @param int start The start position in the character array
    * @param int length The number of characters to use
    *
    * @throws SAXException
    */
   public void characters(char[] ch, int start, int length)
      throws SAXException
   {
   }

   /**
    * This method is called when the end of the upload state
    * XML file is reached.
    * 
    * @throws SAXException
    */
   public void endDocument()
      throws SAXException
   {
      if(s_logger.isDebugEnabled())
      {
         s_logger.debug(UploadState.prefixMsg("End of upload state.", 
            m_stateFile.getAbsolutePath()));
      }
   }

   /**
    * This method is called when the end of an element
    * in the upload state XML file is reached.
    * 
    * @throws SAXException
    */
   public void endElement(String namespaceURI, String lname, String qname)
      throws SAXException
   {
   }

   /**
    * This method handles errors in the upload state XML file.
    * 
    * @param SAXParseException spe - the parsing error
    *
    * @throws SAXException
    */
   public void error(SAXParseException spe)
      throws SAXException
   {
      if(s_logger.isDebugEnabled())
      {
         s_logger.debug(UploadState.prefixMsg(spe.getMessage(), 
            m_stateFile.getAbsolutePath()));
      }

      // Rethrowing makes validation errors fatal. They surface as InvalidStateException from the
      // constructor.
      throw new SAXException(spe);
   }

   /**
    * This method handles fatal errors in the upload state XML file.
    * 
    * @param SAXParseException spe - the parsing error
    *
    * @throws SAXException
    */
   public void fatalError(SAXParseException spe)
      throws SAXException
   {
      if(s_logger.isDebugEnabled())
      {
         s_logger.debug(UploadState.prefixMsg(spe.getMessage(), 
            m_stateFile.getAbsolutePath()));
      }

      // The original parse error is wrapped so the constructor's SAXException handler deals with
      // it.
      throw new SAXException(spe);
   }

   /**
    * This method returns the end time of the upload.
    * 
    * @return String The end time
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
    * This method returns the upload process id.
    * 
    * @return int The upload process id
    */
   public int getProcessID()
   {
      return m_processID;
   }

   /**
    * This method returns the package upload progress.
    * 
    * @return long The package progress
    */
   public long getProgress()
   {
      return m_progress;
   }

   /**
    * This method returns the upload restart count.
    * 
    * @return int The restart count
    */
   public int getRestartCount()
   {
      return m_restartCount;
   }

   /**
    * This method returns the upload start time.
    * 
    * @return String The start time
    */
   public String getStartTime()
   {
      return m_startTime;
   }

   /**
    * This method returns the upload state.
    * 
    * @return String The state
    */
   public String getState()
   {
      return m_state;
   }

   /**
    * This method returns the time when the package was submitted.
    * 
    * @return String The submit time
    */
   public String getSubmitTime()
   {
      return m_submitTime;
   }

   /**
    * This method returns the time when the upload state was last updated.
    * 
    * @return String The last update time
    */
   public String getUpdateTime()
   {
      return m_updateTime;
   }

   /**
    * This method is called when the XML document (upload state file)
    * is opened.
    * 
    * @throws SAXException
    */
   public void startDocument()
      throws SAXException
   {
      if(s_logger.isDebugEnabled())
      {
         s_logger.debug(UploadState.prefixMsg("Started parsing upload state.", 
            m_stateFile.getAbsolutePath()));
      }
   }

   /**
    * This method parses the Uploader XML attributes
    * from the diagnostic package upload state XML file.
    * 
    * @param String namespaceURI The namespace URI
    * @param String lname The local name
    * @param String qname The qualified name
    * @param Attributes attrs The XML attributes contained in the state file
    *
    * @throws SAXException
    */
   public void startElement(String namespaceURI, String lname, String qname, Attributes attrs)
      throws SAXException
   {
      // Element names are compared case-insensitively, so the writer's "DiagnosticUpload" matches
      // the uppercase constant. The namespace and local name are not used, and unknown elements
      // are ignored.
      if(qname.equalsIgnoreCase(EL_DIAGNOSTIC_UPLOAD))
      {
         // getValue returns null for an absent attribute. ENDTIME is absent until the upload has
         // completed.
         m_startTime = attrs.getValue(AT_START_TIME);
         m_submitTime = attrs.getValue(AT_SUBMIT_TIME);
         m_endTime = attrs.getValue(AT_END_TIME);
         m_updateTime = attrs.getValue(AT_UPDATE_TIME);
      }
      else if(qname.equalsIgnoreCase(EL_PACKAGE))
      {
         m_packageName = attrs.getValue(AT_PACKAGE_NAME);
         m_packageDigest = attrs.getValue(AT_PACKAGE_DIGEST);

         try
         {
            // Long.parseLong(null) throws NumberFormatException, so a missing SIZE fails the parse
            // just like a malformed one.
            m_packageSize = Long.parseLong(attrs.getValue(AT_PACKAGE_SIZE));
         }
         catch (NumberFormatException nfe)
         {
            if(s_logger.isDebugEnabled())
            {
               s_logger.debug(UploadState.prefixMsg("Failed to convert package size: " 
                  + attrs.getValue(AT_PACKAGE_SIZE) + " to number", 
                  m_stateFile.getAbsolutePath()));
            }

            // Converting to SAXException routes the failure to the constructor, which reports it
            // as InvalidStateException.
            throw new SAXException(nfe.getMessage());
         }
      }
      else if(qname.equalsIgnoreCase(EL_UPLOAD))
      {
         m_state = attrs.getValue(AT_STATE);

         try
         {
            m_progress = Long.parseLong(attrs.getValue(AT_PROGRESS));
         }
         catch (NumberFormatException nfe)
         {
            if(s_logger.isDebugEnabled())
            {
               s_logger.debug(UploadState.prefixMsg("Failed to convert upload progress: " 
                  + attrs.getValue(AT_PROGRESS) + " to number", 
                  m_stateFile.getAbsolutePath()));
            }

            throw new SAXException(nfe.getMessage());
         }
      }
      else if(qname.equalsIgnoreCase(EL_PROCESS))
      {
         try
         {
            // The process id must fit in an int. A value outside that range fails the parse.
            m_processID = Integer.parseInt(attrs.getValue(AT_PROCESS_ID));
         }
         catch (NumberFormatException nfe)
         {
            if(s_logger.isDebugEnabled())
            {
               s_logger.debug(UploadState.prefixMsg("Failed to convert upload process id: " 
                  + attrs.getValue(AT_PROCESS_ID) + " to number", 
                  m_stateFile.getAbsolutePath()));
            }

            throw new SAXException(nfe.getMessage());
         }
      }
      else if(qname.equalsIgnoreCase(EL_RESTART))
      {
         try
         {
            // The stored count is taken as written. UploadState's restart constructor adds one to
            // it.
            m_restartCount = Integer.parseInt(attrs.getValue(AT_COUNT));
         }
         catch (NumberFormatException nfe)
         {
            if(s_logger.isDebugEnabled())
            {
               s_logger.debug(UploadState.prefixMsg("Failed to convert restart count " 
                  + attrs.getValue(AT_COUNT) + " to number", 
                  m_stateFile.getAbsolutePath()));
            }

            throw new SAXException(nfe.getMessage());
         }
      }
   }

   /**
    * This method handles warnings in the upload state XML file.
    * 
    * @param SAXParseException spe - the parsing error
    *
    * @throws SAXException
    */
   public void warning(SAXParseException spe)
      throws SAXException
   {
      if(s_logger.isDebugEnabled())
      {
         s_logger.debug(UploadState.prefixMsg(spe.getMessage(), 
            m_stateFile.getAbsolutePath()));
      }

      // Warnings are treated like errors, so any parser warning rejects the state file.
      throw new SAXException(spe);
   }
}
