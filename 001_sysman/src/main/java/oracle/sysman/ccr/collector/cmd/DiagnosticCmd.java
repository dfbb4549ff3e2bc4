package oracle.sysman.ccr.collector.cmd;

import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.UploaderMsgID;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;

/**
 * This class is the base of the diagnostic commands. Their package is named by the value of the
 * diagnostic qualifier, a comma separated list of KEY=value pairs:
 * -diagnostic=SR=&lt;sr&gt;,FILE=&lt;package&gt;[,CRD=&lt;credentials file&gt;].
 */
public abstract class DiagnosticCmd extends CollectorCmd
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
    * This method does what must be done before the command runs. A diagnostic command needs no
    * more than its own parameters, which initializeParams() checks.
    */
   public void preProcessRequest()
   {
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
