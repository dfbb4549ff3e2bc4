/*
 * Exercises GcCollectionMgr.collectAndPersistGcMetrics end to end against a repository opened in a
 * temporary folder. setUp builds three things: an Oracle home whose host metadata gives ECM_OS 13
 * columns, a config home named by CCR_CONFIG_HOME, and repository rows for host h1 plus the
 * targets.sql script. Each test builds a GcCollectionInfo, either for one OCM metric through info
 * or for every metric of a snapshot through sample. It then runs the collection and checks the
 * returned status and the XML file that upload locates under the config home. tearDown closes the
 * connection and clears the system properties that setUp and sample set.
 */
package oracle.sysman.ccr.gcharvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Scanner;
import java.util.TreeSet;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;

import org.h2.tools.RunScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import repository.RepositoryConnection;

/**
 * Collects the ECM_OS metric of host h1 from a repository stand-in made here, and the sample Oracle
 * home and guest of the stand-in's targets.sql, as the harvest job does, into the config home's
 * upload directory.
 */
public class GcCollectionMgrTest
{
    /**
     * Gives each test fresh oh, ccr and rep directories, so an upload file left by one test cannot
     * be seen by the next.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * Opened in setUp and shared by the info helper, the tests' own statements and the collection
     * itself; closed in tearDown.
     */
    private OracleConnection m_conn;
    /**
     * Config home that CCR_CONFIG_HOME points at; upload resolves the expected upload files
     * beneath it.
     */
    private File m_ccr;

    @Before
    public void setUp() throws Exception
    {
        // The host metadata written into this home describes ECM_OS with exactly 13 columns, C0 to
        // C12, the names testCollectUntilUploaded looks for in the XML.
        File oh = GCInitTest.oracleHome(m_tmp.newFolder("oh"));
        StringBuffer md = new StringBuffer("<TargetMetadata META_VER=\"1.1\" TYPE=\"host\"><Display/>"
            + "<Metric NAME=\"ECM_OS\" CONFIG=\"TRUE\"><TableDescriptor>");
        for (int i = 0; i < 13; i++)
        {
            md.append("<ColumnDescriptor NAME=\"C" + i + "\"/>");
        }
        // The metadata directory must exist in the fresh folder before host.xml is written into
        // it.
        new File(oh, "ccr/metadata").mkdirs();
        GCInitTest.write(new File(oh, "ccr/metadata/host.xml"), md + "</TableDescriptor></Metric></TargetMetadata>");
        m_ccr = GCInitTest.configHome(m_tmp.newFolder("ccr"));
        // Must point at m_ccr before any collection runs, since the upload checks look under
        // m_ccr; tearDown clears it.
        System.setProperty("CCR_CONFIG_HOME", m_ccr.getPath());

        m_conn = RepositoryConnection.open(new File(m_tmp.getRoot(), "rep").getPath());
        Statement s = m_conn.createStatement();
        // Target h1 of type host with GUID T1; testMissingTarget relies on h2 having no row here.
        s.executeUpdate("INSERT INTO mgmt_targets (target_guid, target_name, target_type, category_prop_1)"
            + " VALUES ('T1', 'h1', 'host', 'Linux')");
        // Current host_configuration snapshot S1 of h1; its timestamp becomes the upload's
        // MERGE_TIMESTAMP, written with GMT.
        s.executeUpdate("INSERT INTO mgmt_ecm_snapshot VALUES ('S1', 'h1', 'host', 'host_configuration', 'Y',"
            + " TIMESTAMP '2024-05-01 10:00:00')");
        // OS summary row of snapshot S1, the data the ECM_OS query reads.
        s.executeUpdate("INSERT INTO ecm$hist_os_summary (ecm_snapshot_id, name, vendor_name, base_version,"
            + " address_length_in_bits) VALUES ('S1', 'Linux', 'Oracle Corporation', '5', '64-bit')");
        s.close();
        // Adds the Oracle home and VM guest targets that the sample-based tests collect.
        RunScript.execute(m_conn,
            new InputStreamReader(getClass().getResourceAsStream("/repository/targets.sql")));
    }

    @After
    public void tearDown() throws Exception
    {
        m_conn.close();
        // sample sets ORACLE_HOME to the shipped home; clearing it keeps that home from reaching
        // tests that rely on the one setUp builds.
        System.clearProperty("ORACLE_HOME");
        System.clearProperty("CCR_CONFIG_HOME");
    }

    /**
     * Collection info for a host named host, carrying one OCM metric under OCM snapshot type
     * ll_host_config, the type the tests pass to isGCUploaded; time zone, Oracle home and the
     * other null arguments stay unset.
     */
    private GcCollectionInfo info(String host, HarvesterOCMMetricMD metric) throws Exception
    {
        return new GcCollectionInfo(m_conn, host, host, "host", "host_configuration", null, host, null,
            null, "host", "ll_host_config", new ArrayList(Arrays.asList(new HarvesterOCMMetricMD[] {metric})));
    }

    /**
     * Builds the path of the written file: the external upload directory, a subdirectory derived
     * from the target GUID, then GUID-snapshotType.xml. For h1, the name ends in
     * -ll_host_config.xml.
     */
    private File upload(GcCollectionInfo info)
    {
        String guid = info.getOcmTarget().getGUID();
        return new File(m_ccr, "state/upload/external/" + CollectionResultList.getObjectBaseSubDir(guid)
            + "/" + guid + "-" + info.getOcmSnapshotType() + ".xml");
    }

    /** The upload holds the row as the repository has it; until it is sent nothing is collected. */
    @Test
    public void testCollectUntilUploaded() throws Exception
    {
        GcCollectionMgr mgr = new GcCollectionMgr();
        // The registered ECM_OS metric of host_configuration, so its real query runs against the
        // rows setUp inserted.
        HarvesterOCMMetricMD os = HarvesterMetadata.getInstance().getSnapshotMD("host", "host_configuration")
            .getEMMetricMD("ECM$HIST_OS_SUMMARY").getOCMMetrics()[0];
        GcCollectionInfo info = info("h1", os);
        // No earlier upload of h1 is pending, so the first collection succeeds.
        assertEquals(GcCollectionMgr.CollectionStatuses.SUCCESS, mgr.collectAndPersistGcMetrics(info));

        // With the \A delimiter, next() returns the whole file as one token.
        String xml = new Scanner(upload(info)).useDelimiter("\\A").next();
        assertTrue(xml, xml.indexOf("MERGE_TIMESTAMP=\"2024-05-01 10:00:00 GMT\"") > 0);
        assertTrue(xml, xml.indexOf("TABLE=\"ECM_OS\" META_VER=\"1.1\"") > 0);
        // name, vendor and version as stored; platform id 226 (64-bit Linux) and its version id
        assertTrue(xml, xml.indexOf("<C0>Linux</C0>\n    <C1>Oracle Corporation</C1>\n    <C2>5</C2>") > 0);
        assertTrue(xml, xml.indexOf("<C11>226</C11>\n    <C12>22605</C12>") > 0);
        // A .ser file of the same base name is written beside the .xml.
        assertTrue(new File(upload(info).getPath().replaceAll("xml$", "ser")).exists());

        // While the .xml remains, the target counts as not uploaded, and a second collection
        // returns PREVIOUS_PENDING instead of collecting again.
        assertFalse(CollectionMgr.isGCUploaded(info.getOcmTarget(), "ll_host_config"));
        assertEquals(GcCollectionMgr.CollectionStatuses.PREVIOUS_PENDING, mgr.collectAndPersistGcMetrics(info));
        // Deleting the file acts as sending it; isGCUploaded then turns true.
        upload(info).delete();
        assertTrue(CollectionMgr.isGCUploaded(info.getOcmTarget(), "ll_host_config"));
    }

    /**
     * All metrics of the Oracle home /u01/app/oracle/db_1 of myhost.example.com, with the shipped
     * home's metadata: the upload holds the stand-in's inventory rows.
     */
    @Test
    public void testCollectOracleHome() throws Exception
    {
        // The home's path is passed in the info position, where the job passes an Oracle home, and
        // the home's host is the target name.
        GcCollectionInfo info = sample("myhost.example.com", "myhost", "oracle_home", "oracle_home_config",
            "myhost.example.com", "/u01/app/oracle/db_1");
        assertEquals(GcCollectionMgr.CollectionStatuses.SUCCESS,
            new GcCollectionMgr().collectAndPersistGcMetrics(info));

        String xml = new Scanner(upload(info)).useDelimiter("\\A").next();
        assertTrue(xml, xml.indexOf("<CONTAINER_NAME>OraDb11g_home1</CONTAINER_NAME>\n"
            + "    <PLATFORM_ID>226</PLATFORM_ID>") > 0);
        // Inventory values appear in column order: the container name before the platform id, and
        // the timestamp before the UPI.
        assertTrue(xml, xml.indexOf("<TIMESTAMP>2012-06-01 10:00:00</TIMESTAMP>\n    <UPI>14837432</UPI>") > 0);
        // the patch set of a versioned patch is outer-joined
        assertTrue(xml, xml.indexOf("<PS_NAME>oracle.server</PS_NAME>\n"
            + "    <PS_VERSION>11.2.0.3.0</PS_VERSION>") > 0);
    }

    /** Collection info for all metrics of a target of the stand-in's targets.sql. */
    private GcCollectionInfo sample(String name, String display, String type, String snapshotType,
        String host, String info) throws Exception
    {
        // Relative path to the shipped home, so this type's metadata is read from there rather
        // than from the home setUp built.
        System.setProperty("ORACLE_HOME", "../001_sysman/home");
        HarvesterSnapshotMD snapshot = HarvesterMetadata.getInstance().getSnapshotMD(type, snapshotType);
        ArrayList metrics = new ArrayList();
        // TreeSet sorts the table names, so the info gets its metrics in a fixed order whatever
        // order getMetricNames returns.
        for (Iterator it = new TreeSet(snapshot.getMetricNames()).iterator(); it.hasNext(); )
        {
            metrics.addAll(Arrays.asList(snapshot.getEMMetricMD((String) it.next()).getOCMMetrics()));
        }
        // host and info fill the host and additional-info positions; the time zone is fixed at
        // Europe/Berlin.
        return new GcCollectionInfo(m_conn, name, display, type, snapshotType, "Europe/Berlin", host, info,
            null, snapshot.getOCMTargetType(), snapshot.getOCMSnapshotType(), metrics);
    }

    /** A guest whose VM id holds capitals is still found by the part before _APPEND_. */
    @Test
    public void testCollectGuest() throws Exception
    {
        Statement s = m_conn.createStatement();
        // Upper-cases the stored VM ids in both tables, so only the upper-case part of info before
        // _APPEND_ can still match them.
        s.executeUpdate("UPDATE mgmt_virt_vm_master SET vm_ovm_id = UPPER(vm_ovm_id)");
        s.executeUpdate("UPDATE mgmt_ovm_vm_config SET vc_id = UPPER(vc_id)");
        s.close();
        GcCollectionInfo info = sample("guest1", "guest1", "oracle_vm_guest", "oracle_ovm_vm_config",
            "ovs1.example.com", "0004FB0000060000C1D2_APPEND_0004fb00-0006-0000-c1d2-6a8f0e3b4c55");
        assertEquals(GcCollectionMgr.CollectionStatuses.SUCCESS,
            new GcCollectionMgr().collectAndPersistGcMetrics(info));

        String xml = new Scanner(upload(info)).useDelimiter("\\A").next();
        assertTrue(xml, xml.indexOf("<HOST_NAME>ovs1.example.com</HOST_NAME>") > 0);
        assertTrue(xml, xml.indexOf("<VM_MEMORY>4096</VM_MEMORY>") > 0);
    }

    /** A snapshot replaced during each of the three attempts is not persisted. */
    @Test
    public void testSnapshotChanging() throws Exception
    {
        // Registers newSnapshot as an H2 function; H2 passes the connection as its first argument,
        // so SQL calls it with the host alone.
        m_conn.createStatement().execute("CREATE ALIAS NEW_SNAPSHOT FOR \""
            + GcCollectionMgrTest.class.getName() + ".newSnapshot\"");
        // A metric named ECM_OS over mgmt_ecm_snapshot, whose query is replaced just below.
        HarvesterOCMMetricMD metric = new HarvesterOCMMetricMD("ECM_OS", new String[] {"mgmt_ecm_snapshot"},
            new String[] {"name"});
        // Each run of this query calls NEW_SNAPSHOT, which changes the snapshot under the
        // collection, so no attempt sees a stable snapshot.
        metric.setEmToOcmQuery("SELECT NEW_SNAPSHOT(:tn) FROM dual WHERE :st <> :tt");
        GcCollectionInfo info = info("h1", metric);
        assertEquals(GcCollectionMgr.CollectionStatuses.SNAPSHOT_CHANGING,
            new GcCollectionMgr().collectAndPersistGcMetrics(info));
        // Nothing is written when the status is SNAPSHOT_CHANGING.
        assertFalse(upload(info).exists());
    }

    /** Replaces the current snapshot of the host; the collection's query calls it. */
    public static String newSnapshot(Connection conn, String host) throws SQLException
    {
        // Appends x to the GUID, so each call gives a new id: S1, then S1x, then S1xx.
        conn.createStatement().executeUpdate("UPDATE mgmt_ecm_snapshot SET snapshot_guid = snapshot_guid"
            + " || 'x' WHERE target_name = '" + host + "'");
        // The host name is returned unchanged as the query's selected value.
        return host;
    }

    @Test
    public void testMissingTarget() throws Exception
    {
        HarvesterOCMMetricMD os = HarvesterMetadata.getInstance().getSnapshotMD("host", "host_configuration")
            .getEMMetricMD("ECM$HIST_OS_SUMMARY").getOCMMetrics()[0];
        // h2 has no mgmt_targets row or snapshot, so the status is NO_SUCH_TARGET_OR_SNAPSHOT and
        // no file is written.
        GcCollectionInfo info = info("h2", os);
        assertEquals(GcCollectionMgr.CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT,
            new GcCollectionMgr().collectAndPersistGcMetrics(info));
        assertFalse(upload(info).exists());
    }
}
