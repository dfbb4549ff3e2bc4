package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * This class keeps the metadata of each target type, read once from its
 * file when first asked for.
 */
public class TargetMetadataManager
{
   /**
    * This variable maps target types to their TargetMetadata
    */
   private static HashMap s_metadata = new HashMap();

   /**
    * This method returns the metadata of a target type.
    *
    * @param strTargetType The target type
    *
    * @return TargetMetadata The metadata
    *
    * @throws SAXException if the metadata file cannot be read or parsed
    * @throws FileNotFoundException if the type has no metadata file
    */
   public static synchronized TargetMetadata getTargetMetadata(String strTargetType)
      throws SAXException, FileNotFoundException
   {
      TargetMetadata metadata = (TargetMetadata) s_metadata.get(strTargetType);

      if(metadata == null)
      {
         metadata = new TargetMetadata(strTargetType);
         s_metadata.put(strTargetType, metadata);
      }
      return metadata;
   }
}
