package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;

/**
 * This class holds the collector's home configuration: the install's settings,
 * such as the perl directory and the process timeout, from
 * collector.properties in the configuration home.
 */
public class UplinkHomeConfig extends Config
{
   /**
    * This variable contains the single instance
    */
   private static UplinkHomeConfig s_instance = null;

   private UplinkHomeConfig()
   {
      super(Collector.getCCRConfigHome(), "collector.properties");
   }

   /**
    * This method returns the configuration.
    *
    * @return UplinkHomeConfig The configuration
    */
   public static synchronized UplinkHomeConfig getInstance()
   {
      if(s_instance == null)
      {
         s_instance = new UplinkHomeConfig();
      }
      return s_instance;
   }

   /**
    * This method reads the configuration again, from the configuration home
    * as it is now.
    */
   public static synchronized void reload()
   {
      s_instance = new UplinkHomeConfig();
   }
}
