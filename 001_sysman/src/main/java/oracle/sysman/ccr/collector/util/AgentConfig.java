package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.collector.Collector;

/**
 * This class gives the places the collector keeps its state in.
 */
public class AgentConfig
{
   /**
    * This method returns the root of the state tree, which is the
    * configuration home.
    *
    * @return String The root state directory
    */
   public static String getRootStateDir()
   {
      return Collector.getCCRConfigHome();
   }
}
