package oracle.sysman.ccr.collector.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class gives the name of the local host.
 */
public class Hostname
{
   /**
    * This method returns the name of the local host, or "localhost" when
    * it cannot be found.
    *
    * @return String The host name
    */
   public static String getHostname()
   {
      try
      {
         return InetAddress.getLocalHost().getHostName();
      }
      catch(UnknownHostException uhe)
      {
         return "localhost";
      }
   }
}
