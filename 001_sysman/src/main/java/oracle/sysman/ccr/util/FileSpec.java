package oracle.sysman.ccr.util;

import java.io.File;

/**
 * This class builds file paths.
 */
public class FileSpec
{
   /**
    * This method joins path parts with the file separator.
    *
    * @param parts The path parts
    *
    * @return String The path
    */
   public static String catfile(String[] parts)
   {
      StringBuffer path = new StringBuffer();

      for(int i = 0; i < parts.length; i++)
      {
         if(i > 0)
         {
            path.append(File.separator);
         }
         path.append(parts[i]);
      }

      return path.toString();
   }
}
