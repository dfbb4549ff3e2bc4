/*
 * Tests target metadata reading against a temporary ORACLE_HOME, where setUp writes a host
 * metadata file from CollectionExample. Some tests go through TargetMetadataManager, which hands
 * back one shared object per type. Others build TargetMetadata directly, each with a file written
 * for it. tearDown deletes the home.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;

import oracle.sysman.ccr.collector.UploadTest;
import oracle.sysman.ccr.collector.collectionMgr.CollectionExample;
import oracle.sysman.ccr.collector.targets.Target;

import junit.framework.TestCase;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * Reads target metadata files made here and picks metric definitions for targets.
 */
public class TargetMetadataTest extends TestCase
{
   private File m_home;

   protected void setUp() throws Exception
   {
      m_home = File.createTempFile("home", "");
      m_home.delete();
      CollectionExample.write(m_home, "ccr/metadata/host.xml", CollectionExample.METADATA);
      System.setProperty("ORACLE_HOME", m_home.getPath());
   }

   protected void tearDown()
   {
      UploadTest.delete(m_home);
   }

   public void testMetadataOfType() throws Exception
   {
      TargetMetadata md = TargetMetadataManager.getTargetMetadata("host");
      // assertSame shows that the manager caches the metadata per type instead of reading the file
      // again.
      assertSame(md, TargetMetadataManager.getTargetMetadata("host"));
      assertEquals("Host", md.getTypeDisplayString());
      assertEquals("1.2", md.getMetadataVersion());
      assertFalse(md.getIsUniqueIdReqd());
      assertTrue(md.targetTypeCrossesHosts());
      assertNotNull(md.getInstanceProperty("OS"));
      // The SNMP dynamic properties are dropped, so are the SNMP and the non-CONFIG metrics
      assertEquals(1, md.getDynProps().size());
      Target target = new Target("myhost", "host", "GMT");
      assertNull(md.getMetric("Storage_Summary", target));
      assertNull(md.getMetric("Response", target));
   }

   public void testValiditySelection() throws Exception
   {
      // The constructor bypasses the manager's cache.
      TargetMetadata md = new TargetMetadata("host");
      // The first two definitions need an OS property, which the target lacks
      Target target = new Target("myhost", "host", "GMT");
      // getTblDesc gives the chosen definition's columns, and only the definition with the single
      // column NAME qualifies.
      assertEquals("[NAME]", Arrays.asList(md.getMetric("ECM_OS", target).getTblDesc()).toString());
   }

   public void testNoMetaVer() throws Exception
   {
      // This file has a display label but no META_VER, which makes the version null.
      CollectionExample.write(m_home, "ccr/metadata/nover.xml",
         "<TargetMetadata><Display><Label>No Version</Label></Display></TargetMetadata>");
      StringWriter log = new StringWriter();
      // The appender captures log4j output from TargetMetadata's logger. It is removed in finally,
      // so a failed assertion cannot leave it attached for later tests.
      WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
      org.apache.log4j.Logger.getLogger(TargetMetadata.class).addAppender(appender);
      try
      {
         assertNull(new TargetMetadata("nover").getMetadataVersion());
      }
      finally
      {
         org.apache.log4j.Logger.getLogger(TargetMetadata.class).removeAppender(appender);
      }
      // SimpleLayout prints "LEVEL - message". The warning names the display label "No Version",
      // not the type "nover".
      assertEquals("WARN - The metadata of target type No Version has no META_VER;"
         + " its collections carry no metadata version.", log.toString().trim());
   }
}
