package oracle.sysman.ccr.collector;

import java.io.File;
import java.util.HashMap;

import oracle.sysman.ccr.collector.cmd.CollectorCmd;
import oracle.sysman.ccr.collector.cmd.CollectorCmdMsgID;
import oracle.sysman.ccr.collector.cmd.DiagStatusCmd;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.cmd.UploadCmd;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This class is the collector's command line, emCCR:
 * <pre>
 *   emCCR &lt;command&gt; [-qualifier[=value]]...
 * </pre>
 * It picks the command by its keyword and runs it. The Oracle home is the
 * system property ORACLE_HOME; the configuration home is the system property
 * CCR_CONFIG_HOME when set, else &lt;ORACLE_HOME&gt;/ccr.
 */
public class Collector
{
   private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

   /**
    * This variable maps the qualifiers of the command line to their values
    */
   private static HashMap s_qualifiers = new HashMap();

   /**
    * This variable tells whether output is suppressed
    */
   private static boolean s_silentMode = false;

   /**
    * This variable tells whether the collector works without a connection
    * to the receiver, or null until it is read from the configuration
    */
   private static Boolean s_disconnected = null;

   /**
    * This method runs the command line and exits with its status.
    *
    * @param args The command and its qualifiers
    */
   public static void main(String[] args)
   {
      System.exit(processCommand(args));
   }

   /**
    * This method runs a command line.
    *
    * @param args The command and its qualifiers
    *
    * @return int The exit status: the command's, or 1 when the command line
    * is wrong or the command fails
    */
   static int processCommand(String[] args)
   {
      s_qualifiers.clear();
      if(args.length == 0)
      {
         System.err.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.USAGE, false));
         return 1;
      }

      for(int i = 1; i < args.length; i++)
      {
         int eq = args[i].indexOf('=');

         if(!args[i].startsWith("-") || args[i].length() < 2 || eq == 1)
         {
            System.err.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.INVALID_QUALIFIER,
               false, new Object[] { args[i] }));
            return 1;
         }
         s_qualifiers.put((eq < 0) ? args[i].substring(1) : args[i].substring(1, eq),
                          (eq < 0) ? null : args[i].substring(eq + 1));
      }

      CollectorCmd cmd = getCommand(args[0]);
      if(cmd == null)
      {
         System.err.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.INVALID_COMMAND, false,
            new Object[] { args[0] }));
         System.err.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.USAGE, false));
         return 1;
      }

      try
      {
         return cmd.processRequest();
      }
      catch(CCRException e)
      {
         logExceptionChainToStderr(e);
         return 1;
      }
   }

   /**
    * This method returns the command of a keyword.
    *
    * @param keyword The keyword
    *
    * @return CollectorCmd The command, or null when there is none
    */
   private static CollectorCmd getCommand(String keyword)
   {
      if(keyword.equals(DiagStatusCmd.COMMAND))
      {
         return new DiagStatusCmd();
      }
      if(keyword.equals(UploadCmd.COMMAND))
      {
         // With the diagnostic qualifier it is the diagnostic package upload
         if(qualifierSpecified(DiagnosticCmd.DIAGNOSTIC))
         {
            return new DiagnosticCmd();
         }
         return new UploadCmd();
      }
      return null;
   }

   /**
    * This method prints the message of an exception and of each exception
    * that caused it, one per line, to stderr.
    *
    * @param t The exception
    */
   public static void logExceptionChainToStderr(Throwable t)
   {
      for(; t != null; t = t.getCause())
      {
         System.err.println(t.getMessage());
      }
   }

   /**
    * This method returns the Oracle home, the collector's install root.
    *
    * @return String The Oracle home
    */
   public static String getOracleHome()
   {
      return System.getProperty("ORACLE_HOME");
   }

   /**
    * This method returns the configuration home of the install that is
    * sent along with uploads: the system property ORACLE_CONFIG_HOME when
    * set, else the Oracle home.
    *
    * @return String The configuration home
    */
   public static String getConfigHome()
   {
      return System.getProperty("ORACLE_CONFIG_HOME", getOracleHome());
   }

   /**
    * This method returns the collector's configuration home, which holds
    * its configuration, log and state.
    *
    * @return String The configuration home
    */
   public static String getCCRConfigHome()
   {
      return System.getProperty("CCR_CONFIG_HOME",
                                new File(getOracleHome(), "ccr").getPath());
   }

   /**
    * This method tells whether a qualifier was given on the command line.
    *
    * @param qualifier The qualifier, without its "-"
    *
    * @return boolean true if it was
    */
   public static boolean qualifierSpecified(String qualifier)
   {
      return s_qualifiers.containsKey(qualifier);
   }

   /**
    * This method returns the value a qualifier was given on the command line.
    *
    * @param qualifier The qualifier, without its "-"
    *
    * @return String The value, or null
    */
   public static String getQualifierValue(String qualifier)
   {
      return (String) s_qualifiers.get(qualifier);
   }

   /**
    * This method tells whether output is suppressed.
    *
    * @return boolean true if it is
    */
   public static boolean silentMode()
   {
      return s_silentMode;
   }

   /**
    * This method sets whether output is suppressed.
    *
    * @param bSilent true to suppress it
    */
   public static void setSilentMode(boolean bSilent)
   {
      s_silentMode = bSilent;
   }

   /**
    * This method tells whether a failing step, such as a discovery script,
    * ends the run: the system property ccr.failOnError set to true.
    *
    * @return boolean true if it does
    */
   public static boolean failOnError()
   {
      return Boolean.valueOf(System.getProperty("ccr.failOnError")).booleanValue();
   }

   /**
    * This method tells whether the collector works without a connection to
    * the receiver.
    *
    * @return boolean true if it does
    */
   public static synchronized boolean isDisconnected()
   {
      if(s_disconnected == null)
      {
         setDisconnected();
      }
      return s_disconnected.booleanValue();
   }

   /**
    * This method reads the connection mode again from the system
    * configuration, its property ccr.disconnected.
    */
   public static synchronized void setDisconnected()
   {
      s_disconnected = Boolean.valueOf(
         UplinkSystemConfig.getInstance().getProperty("ccr.disconnected"));
   }
}
