/*
 * Checks HarvesterMetadata against three sources. First, its own registrations: every snapshot in
 * HarvesterMetadataExample.SNAPSHOTS has metrics with queries and columns. Second, the target
 * metadata of the shipped Oracle home: each OCM metric exists there with a matching column count.
 * Third, the version stored in a repository in a temporary folder. testShippedTargetMetadata
 * clears TargetMetadataManager's static cache before and after reading, because the manager keeps
 * metadata read earlier from other homes. The version test moves the stored major and minor values
 * step by step through store and checks each comparison.
 */
package oracle.sysman.ccr.gcharvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import repository.RepositoryConnection;

public class HarvesterMetadataTest
{
    /**
     * Gives each test its own folder, so the version test starts with a new repository.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * Every snapshot is registered, and each of its OCM metrics has a query for GcMetric to run.
     */
    @Test
    public void testRegistrations()
    {
        HarvesterMetadata md = HarvesterMetadata.getInstance();
        String[][] snapshots = HarvesterMetadataExample.SNAPSHOTS;
        for (int i = 0; i < snapshots.length; i++)
        {
            HarvesterSnapshotMD ss = md.getSnapshotMD(snapshots[i][0], snapshots[i][1]);
            assertNotNull(snapshots[i][0], ss);
            // An empty set would pass the loop below unchecked, so emptiness is asserted on its
            // own.
            assertTrue(snapshots[i][0], !ss.getMetricNames().isEmpty());
            Iterator tables = ss.getMetricNames().iterator();
            while (tables.hasNext())
            {
                HarvesterOCMMetricMD[] ocm = ss.getEMMetricMD((String) tables.next()).getOCMMetrics();
                for (int j = 0; j < ocm.length; j++)
                {
                    assertNotNull(ocm[j].getName(), ocm[j].getEmToOcmQuery());
                    assertTrue(ocm[j].getName(), ocm[j].getOcmColumnCount() > 0);
                }
            }
        }
        // host has no snapshot of type oracle_dbconfig, and that lookup gives null.
        assertNull(md.getSnapshotMD("host", "oracle_dbconfig"));

        // harvested as OCM hosts, from the server's snapshot
        HarvesterSnapshotMD vsHost = md.getSnapshotMD("oracle_vm_server_host", "oracle_ovm_host_config");
        // The VM server host snapshot is harvested under OCM type host; its hardware query selects
        // the server's rows by target_type.
        assertEquals("host", vsHost.getOCMTargetType());
        assertTrue(vsHost.getEMMetricMD("ECM$HIST_HARDWARE").getOCMMetrics()[0].getEmToOcmQuery()
            .indexOf("s.target_type = 'oracle_vm_server'") > 0);

        // associations are periodic full metrics; the job's history code names the server's table
        HarvesterEMMetricMD assocs = md.getSnapshotMD("weblogic_j2eeserver", "weblogic_j2eeserver_config")
            .getEMMetricMD("MGMT_ECM_ASSOCIATIONS");
        // Kind 2 with a frequency of 30.0, which HarvesterMetadataExample prints as "every 30.0
        // days".
        assertEquals(2, assocs.getKind());
        assertEquals(30.0f, assocs.getCollectionFrequency(), 0.0f);
        assertEquals("ECM_ASSOCIATIONS", assocs.getOCMMetrics()[0].getName());

        // the guest metric has the 16 columns of the halted guest's query
        assertEquals(16, md.getSnapshotMD("oracle_vm_guest", "oracle_ovm_vm_config")
            .getEMMetricMD("MGMT_OVM_VM_CONFIG").getOCMMetrics()[0].getOcmColumnCount());
    }

    /**
     * The shipped home has the metadata of every snapshot's target type, read as GcCollectionMgr
     * reads it (oracle_vm_server_host by its own type), each OCM metric with the columns of its
     * query; host's ECM_OS has one more, the platform version id GcCollectionMgr adds.
     */
    @Test
    public void testShippedTargetMetadata() throws Exception
    {
        // the manager keeps what it read: drop what other tests read from their homes, and ours
        Field cache = TargetMetadataManager.class.getDeclaredField("s_metadata");
        // s_metadata is private and static, so it is reached by reflection; get(null) reads the
        // static field.
        cache.setAccessible(true);
        ((Map) cache.get(null)).clear();
        // The absolute form of the shipped home's path relative to the module directory, where the
        // test runs.
        System.setProperty("ORACLE_HOME", new File("../001_sysman/home").getAbsolutePath());
        try
        {
            String[][] snapshots = HarvesterMetadataExample.SNAPSHOTS;
            for (int i = 0; i < snapshots.length; i++)
            {
                HarvesterSnapshotMD ss = HarvesterMetadata.getInstance().getSnapshotMD(snapshots[i][0],
                    snapshots[i][1]);
                // For example, host_configuration reads host metadata through its OCM target type,
                // while oracle_vm_server_host is read by its own name.
                String type = "oracle_vm_server_host".equals(snapshots[i][0]) ? snapshots[i][0]
                    : ss.getOCMTargetType();
                TargetMetadata tm = TargetMetadataManager.getTargetMetadata(type);
                Iterator tables = ss.getMetricNames().iterator();
                while (tables.hasNext())
                {
                    HarvesterOCMMetricMD[] ocm = ss.getEMMetricMD((String) tables.next()).getOCMMetrics();
                    for (int j = 0; j < ocm.length; j++)
                    {
                        // Each OCM metric must exist in the metadata under its OCM name.
                        Metric m = tm.getMetric(ocm[j].getName(), null);
                        assertNotNull(type + " " + ocm[j].getName(), m);
                        // Only ECM_OS of ll_host_config gets one extra column, so, for example, 12
                        // query columns must match 13 descriptor columns.
                        int added = "ll_host_config".equals(ss.getOCMSnapshotType())
                            && "ECM_OS".equals(ocm[j].getName()) ? 1 : 0;
                        assertEquals(type + " " + ocm[j].getName(), ocm[j].getOcmColumnCount() + added,
                            m.getTblDesc().length);
                    }
                }
            }
        }
        finally
        {
            ((Map) cache.get(null)).clear();
            // Clears the cache and the property again, so later tests reread metadata from their
            // own homes.
            System.clearProperty("ORACLE_HOME");
        }
    }

    @Test
    public void testCompareVersionVsRepository() throws Exception
    {
        OracleConnection conn = RepositoryConnection.open(m_tmp.getRoot() + "/rep");
        try
        {
            // The result is 100 both with nothing stored and with only major_version stored, so a
            // comparison needs both values.
            assertEquals(100, HarvesterMetadata.compareVersionVsRepository(conn));
            store(conn, "major_version", 3);
            assertEquals(100, HarvesterMetadata.compareVersionVsRepository(conn));
            store(conn, "minor_version", 0);
            // With 3.0 stored the result is 0. A stored minor of 1 gives -1 and a stored minor of
            // -1 gives 1, so the sign is negative when the repository is ahead.
            assertEquals(0, HarvesterMetadata.compareVersionVsRepository(conn));
            store(conn, "minor_version", 1);
            assertEquals(-1, HarvesterMetadata.compareVersionVsRepository(conn));
            store(conn, "minor_version", -1);
            assertEquals(1, HarvesterMetadata.compareVersionVsRepository(conn));
            store(conn, "major_version", 4);
            // A higher stored major gives -2 whatever the minor, and a lower major of 2 gives 2
            // even with minor 9, so the major decides before the minor.
            assertEquals(-2, HarvesterMetadata.compareVersionVsRepository(conn));
            store(conn, "major_version", 2);
            store(conn, "minor_version", 9);
            assertEquals(2, HarvesterMetadata.compareVersionVsRepository(conn));
        }
        finally
        {
            conn.close();
        }
    }

    private static void store(OracleConnection conn, String name, int value) throws Exception
    {
        // Updates the row for name if it exists and inserts it otherwise, so each call changes one
        // value and keeps the other; name and value are each bound twice.
        PreparedStatement ps = conn.prepareStatement(
            "MERGE INTO mgmt_ocm_upl_props p USING dual ON (p.name = ?)"
            + " WHEN MATCHED THEN UPDATE SET p.num_value = ?"
            + " WHEN NOT MATCHED THEN INSERT (name, num_value) VALUES (?, ?)");
        ps.setString(1, name);
        ps.setInt(2, value);
        ps.setString(3, name);
        ps.setInt(4, value);
        ps.executeUpdate();
        ps.close();
        // Commits so the next comparison reads the new value.
        conn.commit();
    }
}
