/*
 * Tests collection loading against a temporary ORACLE_HOME. setUp writes a host collection file
 * there from CollectionExample, and each test reads it through CollectionList("host") under
 * different values of CollectionMgr.COLLECTION_PROPERTY. tearDown clears that property and deletes
 * the home, so a restriction set by one test cannot leak into the next. The result-list tests
 * write and read their .ser files inside the same home directory.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import oracle.sysman.ccr.collector.UploadTest;
import oracle.sysman.ccr.collector.targets.Target;

import junit.framework.TestCase;

import org.xml.sax.SAXException;

/**
 * Loads a default collection made here, with and without an item restriction, and round-trips
 * a result list through its .ser file.
 */
public class CollectionTest extends TestCase
{
   private File m_home;

   protected void setUp() throws Exception
   {
      // createTempFile reserves a unique name, and deleting the file leaves only that path free to
      // be used as the home directory.
      m_home = File.createTempFile("home", "");
      m_home.delete();
      CollectionExample.write(m_home, "ccr/collections/host.xml", CollectionExample.COLLECTION);
      System.setProperty("ORACLE_HOME", m_home.getPath());
   }

   protected void tearDown()
   {
      // ORACLE_HOME is not cleared here, because each setUp sets it again.
      System.clearProperty(CollectionMgr.COLLECTION_PROPERTY);
      UploadTest.delete(m_home);
   }

   private String items() throws Exception
   {
      // A new list is built on every call, so it reflects the property's current value. Each name
      // is followed by a space, so two items give "host_configuration host_storage ".
      CollectionList list = new CollectionList("host");
      String s = "";
      for(int i = 0; i < list.size(); i++)
      {
         s += ((Collection) list.get(i)).getName() + " ";
      }
      return s;
   }

   private void assertRefused(String request, String message) throws Exception
   {
      // The request must make the constructor throw a SAXException whose message contains the
      // given text. fail() throws an assertion error rather than a SAXException, so the catch
      // below does not swallow it.
      System.setProperty(CollectionMgr.COLLECTION_PROPERTY, request);
      try
      {
         new CollectionList("host");
         fail(request);
      }
      catch(SAXException e)
      {
         assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
      }
   }

   public void testDefaultCollection() throws Exception
   {
      assertEquals("host_configuration host_storage ", items());
      // A restriction for another type leaves this one whole
      System.setProperty(CollectionMgr.COLLECTION_PROPERTY, "oracle_database:db_config");
      assertEquals("host_configuration host_storage ", items());
   }

   public void testItemRestriction() throws Exception
   {
      System.setProperty(CollectionMgr.COLLECTION_PROPERTY, "host:host_storage");
      assertEquals("host_storage ", items());
      // Only a part of each message is checked, so a refusal passes as long as its message
      // contains the given text.
      assertRefused("host:nosuch", "CollectionItem nosuch not found in default collection for type host");
      assertRefused("host:Response", "CollectionItem Response not found");
      // A request without a colon is refused for its format before any item lookup.
      assertRefused("host", "must be <target type>:<collection item>");
   }

   public void testResultListRoundTrip() throws Exception
   {
      Target target = new Target("myhost", "host", "GMT");
      CollectionResultList results = new CollectionResultList(target, "host_storage", "1.2");
      results.put("Storage_Summary", new CollectionResult("Storage_Summary", false, false, new String[0], null));
      // The file lands in the home as <target GUID>-host_storage.ser, the name that inflate reads
      // below.
      results.deflate(m_home.getPath());
      String tsWritten = results.getCollectionTSwTZ();
      // Waiting over one second means a timestamp recomputed on inflate would differ at seconds
      // resolution. The equality check below therefore shows that the stored timestamp is kept.
      Thread.sleep(1100);

      CollectionResultList back = CollectionResultList.inflate(
         new File(m_home, target.getGUID() + "-host_storage.ser").getPath());
      assertEquals("Storage_Summary", back.getResult("Storage_Summary").getMetricName());
      assertEquals("myhost", back.getTargetInstance().getTargetName());
      assertEquals("1.2", back.getMetadataVersion());
      assertEquals(tsWritten, back.getCollectionTSwTZ());
      assertTrue(tsWritten.endsWith(" GMT"));

      // Date(0) is the epoch, and the target's zone is GMT, so the text starts with 1970-01-01.
      // This shows the override takes precedence over the stored timestamp.
      back.getTargetInstance().setCollectionTimestampOverride(new Date(0));
      assertTrue(back.getCollectionTSwTZ(), back.getCollectionTSwTZ().startsWith("1970-01-01 "));
      assertEquals("4", CollectionResultList.getObjectBaseSubDir("1A"));
   }

   public void testCorruptSer() throws Exception
   {
      File file = new File(m_home, "0-x.ser");
      FileOutputStream out = new FileOutputStream(file);
      out.write("not a serialized list".getBytes());
      out.close();
      // Unreadable content gives null rather than an exception.
      assertNull(CollectionResultList.inflate(file.getPath()));
   }
}
