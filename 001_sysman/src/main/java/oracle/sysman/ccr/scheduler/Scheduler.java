package oracle.sysman.ccr.scheduler;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;

/**
 * This class gives the state of the collector's scheduler, which runs the
 * collections and uploads: stopped when the home configuration's property
 * ccr.scheduler.stopped is true, else running.
 */
public class Scheduler
{
   /**
    * This variable tells whether the scheduler is stopped, or is null until
    * it is read from the configuration
    */
   private static Boolean s_stopped = null;

   /**
    * This method reads the scheduler's state again from the home
    * configuration.
    */
   public static synchronized void reload()
   {
      s_stopped = Boolean.valueOf(
         UplinkHomeConfig.getInstance().getProperty("ccr.scheduler.stopped"));
   }

   /**
    * This method tells whether the scheduler is stopped.
    *
    * @return boolean true if it is
    */
   public static synchronized boolean isStopped()
   {
      if(s_stopped == null)
      {
         reload();
      }
      return s_stopped.booleanValue();
   }
}
