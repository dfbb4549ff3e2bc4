/*
 * Builds a temporary Oracle home holding a host collection and host metadata, then sets
 * ORACLE_HOME so that CollectionList and TargetMetadataManager, asked for type host, read those
 * files. main prints what each loader returned and asks the metadata for one target's metrics. It
 * then writes two empty results with CollectionResultList.deflate and reads them back with
 * inflate. The file passed to inflate is named by getSerializedObjectFilename with the same target
 * and collection name, so the round trip relies on deflate writing under that name.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import oracle.sysman.ccr.collector.UploadTest;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.InstanceProperty;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;

/**
 * Writes a default collection and a metadata file for the target type "host" into a new
 * Oracle home, loads them, picks the ECM_OS metric for a target, and round-trips a result
 * list through deflate and inflate, printing what it got; then removes the home.
 * -Dccr.collection=host:&lt;item&gt; restricts the collection to one item.
 */
public class CollectionExample
{
   /**
    * Three items: host_configuration and host_storage spell CONFIG in different case, Response has
    * none, and only the first has a schedule.
    */
   public static final String COLLECTION =
      "<TargetCollection TYPE=\"host\">\n"
      + " <CollectionItem NAME=\"host_configuration\" CONFIG=\"TRUE\">\n"
      + "  <Schedule><IntervalSchedule INTERVAL=\"24\" TIME_UNIT=\"Hr\"/></Schedule>\n"
      + "  <MetricColl NAME=\"ECM_OS\"/><MetricColl NAME=\"ECM_HW\"/>\n"
      + " </CollectionItem>\n"
      + " <CollectionItem NAME=\"host_storage\" CONFIG=\"true\"><MetricColl NAME=\"Storage_Summary\"/></CollectionItem>\n"
      + " <CollectionItem NAME=\"Response\"><MetricColl NAME=\"Response\"/></CollectionItem>\n"
      + "</TargetCollection>\n";

   /**
    * ECM_OS is defined three times: for Linux, for SunOS or HP-UX, and with no ValidIf. main's
    * label expects the last definition for its target.
    */
   public static final String METADATA =
      "<TargetMetadata META_VER=\"1.2\" TYPE=\"host\">\n"
      + " <Display><Label NLSID=\"host\">Host</Label></Display>\n"
      + " <Metric NAME=\"ECM_OS\" CONFIG=\"TRUE\"><ValidIf><CategoryProp NAME=\"OS\" CHOICES=\"Linux\"/></ValidIf>\n"
      + "  <QueryDescriptor FETCHLET_ID=\"OSLineToken\"/></Metric>\n"
      + " <Metric NAME=\"ECM_OS\" CONFIG=\"TRUE\" COLLECT_ON_ALL_NODES=\"true\">\n"
      + "  <ValidIf><CategoryProp NAME=\"OS\" CHOICES=\"SunOS;HP-UX\"/></ValidIf><QueryDescriptor FETCHLET_ID=\"OS\"/></Metric>\n"
      + " <Metric NAME=\"ECM_OS\" CONFIG=\"TRUE\"><TableDescriptor><ColumnDescriptor NAME=\"NAME\"/></TableDescriptor>\n"
      + "  <QueryDescriptor FETCHLET_ID=\"OS\"/></Metric>\n"
      + " <Metric NAME=\"Storage_Summary\" CONFIG=\"TRUE\"><QueryDescriptor FETCHLET_ID=\"SNMP\"/></Metric>\n"
      + " <Metric NAME=\"Response\"><QueryDescriptor FETCHLET_ID=\"OS\"/></Metric>\n"
      + " <InstanceProperties><InstanceProperty NAME=\"OS\"/>\n"
      + "  <DynamicProperties PROP_LIST=\"OS;OSVersion\"><QueryDescriptor FETCHLET_ID=\"OSLineToken\"/></DynamicProperties>\n"
      + "  <DynamicProperties PROP_LIST=\"SysName\"><QueryDescriptor FETCHLET_ID=\"SNMP\"/></DynamicProperties>\n"
      + " </InstanceProperties>\n"
      + " <TypeProperties><TypeProperty PROPERTY_NAME=\"is_unique_id_required\" PROPERTY_VALUE=\"0\"/></TypeProperties>\n"
      + "</TargetMetadata>\n";

   /**
    * Writes a file of the Oracle home, making its directory.
    */
   public static void write(File home, String path, String text) throws IOException
   {
      File file = new File(home, path);
      file.getParentFile().mkdirs();
      // Unlike UploadTest's writer, this overwrites an existing file.
      FileWriter w = new FileWriter(file);
      w.write(text);
      w.close();
   }

   public static void main(String[] args) throws Exception
   {
      // The temporary file is deleted so its unique name can become the home directory, which
      // write creates through mkdirs.
      File home = File.createTempFile("home", "");
      home.delete();
      write(home, "ccr/collections/host.xml", COLLECTION);
      write(home, "ccr/metadata/host.xml", METADATA);
      // Set after the files exist and before either loader runs.
      System.setProperty("ORACLE_HOME", home.getPath());
      System.out.println("Oracle home: " + home);

      CollectionList list = new CollectionList("host");
      for(int i = 0; i < list.size(); i++)
      {
         Collection c = (Collection) list.get(i);
         System.out.println("collection item " + c.getName());
      }

      TargetMetadata md = TargetMetadataManager.getTargetMetadata("host");
      System.out.println("metadata of " + md.getTypeDisplayString() + ", version " + md.getMetadataVersion()
         + ", unique id required " + md.getIsUniqueIdReqd() + ", crosses hosts " + md.targetTypeCrossesHosts());
      for(Iterator it = md.getInstanceProps().iterator(); it.hasNext(); )
      {
         System.out.println("instance property " + ((InstanceProperty) it.next()).getName());
      }
      // Two DynamicProperties groups are declared, one using the SNMP fetchlet as Storage_Summary
      // does; the printed size shows how many are counted.
      System.out.println("dynamic properties the collector can find: " + md.getDynProps().size());

      Target target = new Target("myhost.example.com", "host", "Europe/Berlin");
      System.out.println("ECM_OS (the definition with no OS condition): columns "
         + Arrays.asList(md.getMetric("ECM_OS", target).getTblDesc()));
      System.out.println("Storage_Summary (an SNMP metric, not the collector's): " + md.getMetric("Storage_Summary", target));

      CollectionResultList results = new CollectionResultList(target, "host_configuration", md.getMetadataVersion());
      // Both results carry no rows: an empty String array and null as the last argument.
      results.put("ECM_OS", new CollectionResult("ECM_OS", false, false, new String[0], null));
      results.put("ECM_HW", new CollectionResult("ECM_HW", false, false, new String[0], null));
      File dir = new File(home, "state");
      dir.mkdirs();
      results.deflate(dir.getPath());
      // Rebuilds the path from the same target and collection name that deflate was given.
      String file = new File(dir, CollectionResultList.getSerializedObjectFilename(target, "host_configuration")).getPath();
      System.out.println("deflated to " + file);

      CollectionResultList back = CollectionResultList.inflate(file);
      System.out.println("inflated: target " + back.getTargetInstance().getTargetName() + " (GUID "
         + back.getTargetInstance().getGUID() + ", sub-directory " + back.getObjectBaseSubDir() + "), collection "
         + back.getCollectionName() + ", metadata version " + back.getMetadataVersion());
      // Prints the inflated timestamp beside the original's so the two can be compared.
      System.out.println("collected at " + back.getCollectionTSwTZ() + " (written as " + results.getCollectionTSwTZ() + ")");
      // TreeSet sorts the keys, so ECM_HW prints before ECM_OS.
      for(Iterator it = new java.util.TreeSet(back.keySet()).iterator(); it.hasNext(); )
      {
         System.out.println("result " + back.getResult((String) it.next()).getMetricName());
      }
      // Removes the temporary home and everything in it.
      UploadTest.delete(home);
   }
}
