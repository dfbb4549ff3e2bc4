package oracle.sysman.ccr.diagnostic.common;

/**
 * This class holds helpers shared by the diagnostic classes.
 */
public class DiagnosticUtil
{
   /**
    * This method prefixes the message with the service request
    * and the package it is about.
    *
    * @param message The message to print
    * @param srAndPackage The service request no. and the package name
    *
    * @return String The prefixed message
    */
   public static String prefixMsg(String message, Object[] srAndPackage)
   {
      return prefixMsg(message, String.valueOf(srAndPackage[0]), String.valueOf(srAndPackage[1]));
   }

   /**
    * This method prefixes the message with the service request
    * and the package it is about.
    *
    * @param message The message to print
    * @param serviceRequest The service request no.
    * @param packageName The package name
    *
    * @return String The prefixed message
    */
   public static String prefixMsg(String message, String serviceRequest, String packageName)
   {
      return "[SR: " + serviceRequest + ", FILE: " + packageName + "] - " + message;
   }
}
