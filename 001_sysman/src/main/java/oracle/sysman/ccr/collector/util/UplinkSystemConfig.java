package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;

/**
 * This class holds the collector's system configuration: its connection to the
 * receiver and its registration, from
 * collector.properties in the configuration home.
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
}
