package oracle.sysman.ccr.collector.targets;

import java.io.File;

import oracle.sysman.ccr.collector.util.AgentConfig;

/**
 * This class manages the collector's targets and the state their collection
 * leaves. The temporary collection state is kept in the directory state/temp
 * of the root state directory.
 */
public class TargetManager
{
   /**
    * The temporary collection state, relative to the root state directory
    */
   private static final String STATE_TEMP_PATH = "state/temp";

   /**
    * This variable contains the single instance
    */
   private static TargetManager s_instance = null;

   private TargetManager()
   {
   }

   /**
    * This method returns the target manager.
    *
    * @return TargetManager The target manager
    */
   public static synchronized TargetManager getInstance()
   {
      if(s_instance == null)
      {
         s_instance = new TargetManager();
      }
      return s_instance;
   }

   /**
    * This method removes the temporary collection state: everything in the
    * directory state/temp of the root state directory. The directory itself
    * stays.
    */
   public void clearTemporaryCollectionState()
   {
      File[] files = new File(AgentConfig.getRootStateDir(), STATE_TEMP_PATH).listFiles();

      for(int i = 0; files != null && i < files.length; i++)
      {
         delete(files[i]);
      }
   }

   /**
    * This method deletes a file, or a directory with everything in it.
    *
    * @param file The file or directory
    */
   private static void delete(File file)
   {
      File[] files = file.listFiles();

      for(int i = 0; files != null && i < files.length; i++)
      {
         delete(files[i]);
      }
      file.delete();
   }
}
