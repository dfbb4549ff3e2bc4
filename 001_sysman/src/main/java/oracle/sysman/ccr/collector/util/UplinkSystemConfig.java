package oracle.sysman.ccr.collector.util;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * This class holds the collector's system configuration: its connection to the
 * receiver and its registration, from
 * collector.properties in the configuration home. The receiver's address is
 * its property ccr.endpoint, a URL such as http://localhost:8080.
 */
public class UplinkSystemConfig extends Config
{
   /**
    * This variable contains the single instance
    */
   private static UplinkSystemConfig s_instance = null;

   private UplinkSystemConfig()
   {
      super(Collector.getCCRConfigHome(), "collector.properties");
   }

   /**
    * This method returns the configuration.
    *
    * @return UplinkSystemConfig The configuration
    */
   public static synchronized UplinkSystemConfig getInstance()
   {
      if(s_instance == null)
      {
         s_instance = new UplinkSystemConfig();
      }
      return s_instance;
   }

   /**
    * This method reads the configuration again, from the configuration home
    * as it is now.
    */
   public static synchronized void reload()
   {
      s_instance = new UplinkSystemConfig();
   }

   /**
    * This method returns the address of the receiver (the service end
    * point), the property ccr.endpoint.
    *
    * @return EndPointAddr The address, or null when it is not set
    *
    * @throws InvalidEndPointException if it is not a valid URL
    */
   public static EndPointAddr getOCMServiceEndPoint()
      throws InvalidEndPointException
   {
      String endPoint = getInstance().getProperty("ccr.endpoint");

      if(endPoint == null)
      {
         return null;
      }
      try
      {
         // The configured end point is the receiver itself, not a repeater
         return new EndPointAddr(null, false, new URI(endPoint.trim()));
      }
      catch(ParseException pe)
      {
         throw new InvalidEndPointException("The receiver address ccr.endpoint=" + endPoint
            + " is not valid: " + pe.getMessage());
      }
   }
}
