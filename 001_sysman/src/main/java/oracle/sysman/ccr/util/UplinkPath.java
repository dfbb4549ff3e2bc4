package oracle.sysman.ccr.util;

/**
 * This class holds the collector's relative paths. The first group is
 * relative to the Oracle home, the second to the configuration home
 * (the root state directory).
 */
public class UplinkPath
{
   // Relative to the Oracle home
   public static String DTD_HOME_PATH = "ccr/dtd";
   public static String DEFAULT_COLLECTION_PATH = "ccr/collections";
   public static String METADATA_PATH = "ccr/metadata";
   public static String DISCOVER_PATH = "ccr/discover";
   public static String LIVE_LINK_PATH = "ccr/livelink";

   // Relative to the configuration home
   public static String LOG_PATH = "log";
   public static String STATE_UPLOAD_PATH = "state/upload";
   public static String STATE_PREVIOUS_PATH = "state/previous";
   public static String STATE_DIAGNOSTIC_PATH = "state/diagnostic";

   /**
    * This variable tells whether the collector runs for a grid agent
    */
   private static boolean s_gridAgentMode = false;

   /**
    * This method tells whether the collector runs for a grid agent.
    *
    * @return boolean true if it does
    */
   public static boolean gridAgentMode()
   {
      return s_gridAgentMode;
   }

   /**
    * This method switches the paths to grid-control mode, in which the
    * collector runs inside the management service's Oracle home, laid out as
    * a collector's own home (ccr/...), not as a grid agent's.
    */
   public static void setGCMode()
   {
      s_gridAgentMode = false;
   }
}
