package oracle.sysman.ccr.collector.cmd;

import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.Uploader;
import oracle.sysman.ccr.collector.diagnosticUpload.UploaderMsgID;
import oracle.sysman.ccr.collector.diagnosticUpload.ValidationRequest;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;

/**
 * This class is the diagnostic package upload, the upload command with the diagnostic qualifier,
 * and the base of the other diagnostic commands. Their package is named by the value of the
 * diagnostic qualifier, a comma separated list of KEY=value pairs:
 * -diagnostic=SR=&lt;sr&gt;,FILE=&lt;package&gt;[,CRD=&lt;credentials file&gt;].
 * The upload takes the qualifiers -restart (resume the recorded upload), -force (start again
 * over an unfinished one) and -nointeractive (take the credentials from the CRD file instead of
 * prompting for them).
 */
public class DiagnosticCmd extends CollectorCmd
{
   private static MessageBundle s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);

   /**
    * The diagnostic qualifier
    */
   public static final String DIAGNOSTIC = "diagnostic";

   /**
    * This variable contains the service request number, or null
    */
   protected String m_SRNumber = null;

   /**
    * This variable contains the package name, or null
    */
   protected String m_pkgName = null;

   /**
    * This method does what must be done before the command runs. The status of the diagnostic
    * uploads needs no more than its own parameters, which initializeParams() checks; the upload
    * checks the registration as well (see processRequest()).
    */
   public void preProcessRequest()
   {
   }

   /**
    * This method uploads the package: it starts a new upload, validated with the user's
    * credentials, or with -restart resumes the recorded one.
    *
    * @return int 0 once the package is uploaded
    *
    * @throws CCRException if the command is not valid or the upload fails
    */
   public int processRequest()
      throws CCRException
   {
      // Unlike the other diagnostic commands, the upload needs the registration
      super.preProcessRequest();
      initializeParams();

      if(m_SRNumber == null || m_pkgName == null)
      {
         ResourceID msgID = UploaderMsgID.INVALID_COMMAND_NO_SR_FILE;

         if(m_SRNumber != null)
         {
            msgID = UploaderMsgID.INVALID_COMMAND_NO_FILE;
         }
         else if(m_pkgName != null)
         {
            msgID = UploaderMsgID.INVALID_COMMAND_NO_SR;
         }
         throw new InvalidQualifierException(s_msgBundle.getMessage(msgID, false));
      }
      if(!isValidSRFormat(m_SRNumber))
      {
         throw new SRFormatException(DiagnosticUtil.prefixMsg(
            s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false), m_SRNumber, m_pkgName));
      }

      Uploader uploader = new Uploader(m_SRNumber, m_pkgName);
      if(Collector.qualifierSpecified("restart"))
      {
         uploader.restart();
      }
      else
      {
         ValidationRequest valRequest = new ValidationRequest();
         valRequest.prepareValidationRequest(Collector.getQualifierValue(DIAGNOSTIC));
         uploader.start(valRequest);
      }
      return 0;
   }

   /**
    * This method sets the service request number and the package name from the value of the
    * diagnostic qualifier.
    *
    * @throws InvalidQualifierException if the value holds a key other than SR, FILE and CRD
    */
   public void initializeParams()
      throws InvalidQualifierException
   {
      Properties params = parseParams(Collector.getQualifierValue(DIAGNOSTIC));

      if(params == null)
      {
         throw new InvalidQualifierException(
            s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_QUAL, false));
      }
      m_SRNumber = params.getProperty("SR");
      m_pkgName = params.getProperty("FILE");
   }

   /**
    * This method tells whether a service request number has one of the documented forms: a digit,
    * a hyphen and digits (x-y), or 1 to 30 digits, a dot and three digits (x.yyy).
    *
    * @param srNumber The service request number
    *
    * @return boolean true if it has
    */
   public boolean isValidSRFormat(String srNumber)
   {
      return srNumber.matches("\\d-\\d+") || srNumber.matches("\\d{1,30}\\.\\d{3}");
   }

   /**
    * This method returns the path of the credentials file named by the CRD key of the diagnostic
    * qualifier's value.
    *
    * @param commandArgs The value of the diagnostic qualifier
    *
    * @return String The path of the credentials file
    *
    * @throws CredentialsNotFoundException if the value names none
    */
   public static String getCRDFilePath(String commandArgs)
      throws CredentialsNotFoundException
   {
      Properties params = parseParams(commandArgs);

      if(params == null || params.getProperty("CRD") == null)
      {
         throw new CredentialsNotFoundException("No credentials file given: add CRD=<file> to the "
            + "-diagnostic qualifier.", null);
      }
      return params.getProperty("CRD");
   }

   /**
    * This method splits the value of the diagnostic qualifier into its KEY=value pairs. The keys
    * are taken in upper case.
    *
    * @param commandArgs The value, or null
    *
    * @return Properties The pairs, or null if the value holds a key other than SR, FILE and CRD,
    * or a part that is no pair
    */
   private static Properties parseParams(String commandArgs)
   {
      Properties params = new Properties();
      StringTokenizer tokens = new StringTokenizer(commandArgs == null ? "" : commandArgs, ",");

      while(tokens.hasMoreTokens())
      {
         String token = tokens.nextToken();
         int eq = token.indexOf('=');
         String key = (eq < 0) ? "" : token.substring(0, eq).trim().toUpperCase();

         if(!key.equals("SR") && !key.equals("FILE") && !key.equals("CRD"))
         {
            return null;
         }
         params.setProperty(key, token.substring(eq + 1).trim());
      }
      return params;
   }
}
