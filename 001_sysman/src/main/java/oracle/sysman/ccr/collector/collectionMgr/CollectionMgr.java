package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.SAXException;

/**
 * This class manages the collection of the targets' configuration. A run
 * may restrict the collection to one collection item of one target type with
 * the system property ccr.collection, set to
 * "&lt;target type&gt;:&lt;collection item&gt;"; unset, every item is collected.
 * It also writes the collections the grid control harvester makes: each into
 * &lt;config home&gt;/state/upload/external/&lt;GUID mod 11&gt; as
 * &lt;GUID&gt;-&lt;collection&gt;.xml, the upload, and .ser, the result list.
 * "emCCR upload" sends the upload and deletes it.
 */
public class CollectionMgr
{
   /**
    * The system property that requests a restricted collection
    */
   public static final String COLLECTION_PROPERTY = "ccr.collection";

   /**
    * The protocol version the uploads are written in
    */
   private static final String OMS_PROTOCOL_VERSION = "1.0";

   /**
    * The table of an upload's target mapping
    */
   private static final String LIVELINK_TARGET_TABLE = "MGMT_LL_TARGET_MAPPING";

   /**
    * This variable contains the single instance
    */
   private static CollectionMgr s_instance = null;

   private CollectionMgr()
   {
   }

   /**
    * This method returns the collection manager.
    *
    * @return CollectionMgr The collection manager
    */
   public static synchronized CollectionMgr getInstance()
   {
      if(s_instance == null)
      {
         s_instance = new CollectionMgr();
      }
      return s_instance;
   }

   /**
    * This method returns the target type the collection is restricted to.
    *
    * @return String The target type, or null when there is no restriction
    *
    * @throws CommandException if the restriction requested is malformed
    */
   public String getCollectionTargetType()
      throws CommandException
   {
      String[] request = getRequest();

      return (request == null) ? null : request[0];
   }

   /**
    * This method returns the collection item the collection is restricted
    * to.
    *
    * @return String The collection item, or null when there is no restriction
    *
    * @throws CommandException if the restriction requested is malformed
    */
   public String getCollectionItem()
      throws CommandException
   {
      String[] request = getRequest();

      return (request == null) ? null : request[1];
   }

   /**
    * This method splits the restriction requested into its target type and
    * collection item.
    *
    * @return String[] The target type and collection item, or null when there
    * is no restriction
    *
    * @throws CommandException if the restriction requested is malformed
    */
   private static String[] getRequest()
      throws CommandException
   {
      String strRequest = System.getProperty(COLLECTION_PROPERTY);

      if(strRequest == null)
      {
         return null;
      }

      int colon = strRequest.indexOf(':');
      if(colon < 1 || colon == strRequest.length() - 1)
      {
         throw new CommandException("Invalid collection request \"" + strRequest
            + "\": " + COLLECTION_PROPERTY + " must be <target type>:<collection item>");
      }
      return new String[] { strRequest.substring(0, colon), strRequest.substring(colon + 1) };
   }

   /**
    * This method tells whether the previous grid control collection of a
    * target has been uploaded, that is, its upload file is gone.
    *
    * @param target The target
    * @param strCollectionName The collection
    *
    * @return boolean true if it has been uploaded or there is none
    */
   public static boolean isGCUploaded(Target target, String strCollectionName)
   {
      return !new File(getGCUploadDir(target),
         CollectionResultList.getObjectBaseFilename(target, strCollectionName) + ".xml").exists();
   }

   /**
    * This method writes a grid control collection for upload: the result
    * list as .ser and the upload as .xml, in the UploadTags format. The
    * upload holds the target mapping and one rowset per metric, each row
    * with one element per column of the metric's table descriptor.
    *
    * @param results The collection
    * @param bIsGC Whether the upload is marked as the grid control's
    * (IS_GC="TRUE")
    *
    * @throws IOException if a file cannot be written
    * @throws SAXException if the target type's metadata cannot be read
    */
   public void persistCollectionForGCUpload(CollectionResultList results, boolean bIsGC)
      throws IOException, SAXException
   {
      Target target = results.getTargetInstance();
      StringBuffer sbUpload = new StringBuffer();

      sbUpload.append(UploadTags.AGENT_UPLOAD_FORMAT.format(new Object[] {
         OMS_PROTOCOL_VERSION, "", results.getCollectionTSwTZ(), target.getGUID(),
         results.getCollectionName(), "FALSE", target.isOnTarget() ? "TRUE" : "FALSE",
         TargetMetadataManager.getTargetMetadata(target.getTargetType()).targetTypeCrossesHosts()
            ? "TRUE" : "FALSE",
         bIsGC ? UploadTags.IS_GC_TRUE : "" }));
      sbUpload.append(UploadTags.LIVELINK_MAPPING_FORMAT.format(new Object[] {
         OMS_PROTOCOL_VERSION, LIVELINK_TARGET_TABLE,
         UploadTags.LIVELINK_TARGET_ROW_FORMAT.format(new Object[] {
            target.getGUID(), SecurityMgr.getInstance().getCustomerOrgId(), target.getHostName(),
            target.getAgentHostName(), target.getTargetType(), target.getHomePath(),
            target.getTimeZone(), "" }),
         "",
         (target.getUniqueId() == null) ? ""
            : UploadTags.LIVELINK_UNIQUE_ID_FORMAT.format(new Object[] {target.getUniqueId()}) }));

      for(Iterator names = new TreeSet(results.keySet()).iterator(); names.hasNext(); )
      {
         CollectionResult result = (CollectionResult) results.get(names.next());
         String[] astrColumns = result.getTblDesc();
         Vector rows = (result.getMetricResult() == null) ? null
            : result.getMetricResult().getValueRows();

         sbUpload.append(UploadTags.BEGIN_ROWSET_FORMAT.format(new Object[] {
            OMS_PROTOCOL_VERSION, result.getMetricName(), results.getMetadataVersion(),
            result.isIncremental() ? "TRUE" : "FALSE" }));
         for(int i = 0; rows != null && i < rows.size(); i++)
         {
            ValueRow row = (ValueRow) rows.get(i);

            sbUpload.append(UploadTags.BEGIN_ROW);
            for(int j = 0; j < astrColumns.length; j++)
            {
               String strValue = row.getValue(j);

               if(strValue == null)
               {
                  sbUpload.append(UploadTags.ROW_NOVALUE_FORMAT.format(new Object[] {astrColumns[j]}));
               }
               else if(strValue.indexOf('<') >= 0 || strValue.indexOf('&') >= 0)
               {
                  sbUpload.append(UploadTags.ROW_CDATA_FORMAT.format(new Object[] {astrColumns[j], strValue}));
               }
               else
               {
                  sbUpload.append(UploadTags.ROW_FORMAT.format(new Object[] {astrColumns[j], strValue}));
               }
            }
            sbUpload.append(UploadTags.END_ROW);
         }
         sbUpload.append(UploadTags.END_ROWSET);
      }
      sbUpload.append(UploadTags.END_UPLOAD);

      // the result list first: the upload file marks the collection as waiting for upload
      String strDir = getGCUploadDir(target);
      results.deflate(strDir);
      Writer out = new OutputStreamWriter(new FileOutputStream(
         new File(strDir, results.getObjectBaseFilename() + ".xml")), "UTF-8");
      try
      {
         out.write(sbUpload.toString());
      }
      finally
      {
         out.close();
      }
   }

   /**
    * This method returns the directory of a target's grid control uploads,
    * state/upload/external/&lt;GUID mod 11&gt; in the config home.
    *
    * @param target The target
    *
    * @return String The directory
    */
   private static String getGCUploadDir(Target target)
   {
      return FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(),
         UplinkPath.STATE_UPLOAD_PATH, "external",
         CollectionResultList.getObjectBaseSubDir(target.getGUID())});
   }
}
