package oracle.sysman.ccr.diagnostic.common;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Vector;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class iterates the upload state files of the diagnostic uploads,
 * &lt;config home&gt;/&lt;STATE_DIAGNOSTIC_PATH&gt;/&lt;SR&gt;/&lt;package&gt;.xml, of
 * one service request or of all, in the order of their paths.
 */
public class DiagState
{
   /**
    * This variable contains the state files not yet returned
    */
   private Vector m_stateFiles = new Vector();

   /**
    * This constructor finds the state files of all service requests.
    *
    * @param ccrConfigHome The configuration home
    * @param bCreate true to create the state directory when it does not exist
    */
   public DiagState(String ccrConfigHome, boolean bCreate)
   {
      this(ccrConfigHome, null, bCreate);
   }

   /**
    * This constructor finds the state files of one service request.
    *
    * @param ccrConfigHome The configuration home
    * @param srNumber The service request no., or null for all
    * @param bCreate true to create the state directory when it does not exist
    */
   public DiagState(String ccrConfigHome, String srNumber, boolean bCreate)
   {
      File stateDir = new File(FileSpec.catfile(new String[]
                                                {
                                                   ccrConfigHome,
                                                   UplinkPath.STATE_DIAGNOSTIC_PATH
                                                }));
      if(bCreate)
      {
         stateDir.mkdirs();
      }

      File[] srDirs = (srNumber == null)
         ? sorted(stateDir.listFiles(new FileFilter()
            {
               public boolean accept(File f)
               {
                  return f.isDirectory();
               }
            }))
         : new File[] { new File(stateDir, srNumber) };

      for(int i = 0; i < srDirs.length; i++)
      {
         File[] states = sorted(srDirs[i].listFiles(new FileFilter()
            {
               public boolean accept(File f)
               {
                  return f.isFile() && f.getName().endsWith(".xml");
               }
            }));
         m_stateFiles.addAll(Arrays.asList(states));
      }
   }

   /**
    * This method returns the files sorted, and no file for a directory that cannot be listed.
    */
   private static File[] sorted(File[] files)
   {
      if(files == null)
      {
         return new File[0];
      }
      Arrays.sort(files);
      return files;
   }

   /**
    * This method returns the next state file.
    *
    * @return File The state file, or null when none is left
    */
   public File getNextStateFile()
   {
      return m_stateFiles.isEmpty() ? null : (File) m_stateFiles.remove(0);
   }
}
