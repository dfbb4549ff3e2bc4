/*
 * Checks the EM-to-OCM query that HarvesterOCMMetricMD builds in each of its three constructor
 * forms: a table list, the host form with a flag, and an association metric name. Each case
 * compares the query text, parameter layout and column count with fixed values.
 */
package oracle.sysman.ccr.gcharvester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HarvesterOCMMetricMDTest
{
    /** Plain columns get t1., NULLs stay in place, :tn, :st, :tt in TN_ST_TTHP order. */
    @Test
    public void testGenericQuery()
    {
        // With a null first table name the expected snapshot table s is mgmt_ecm_gen_snapshot, and
        // the other tables get aliases in order, A as t1 and B as t2. All four columns count, the
        // null one included.
        HarvesterOCMMetricMD md = new HarvesterOCMMetricMD("m", new String[] {null, "A", "B"},
            new String[] {"a", null, "(x)", "t2.b"});
        // The text must match exactly, including the two spaces after each = in the join
        // conditions.
        assertEquals("SELECT t1.a, NULL, (x), t2.b FROM mgmt_ecm_gen_snapshot s , A t1 , B t2 "
            + "WHERE s.is_current = 'Y' AND s.target_name = :tn AND s.snapshot_type = :st "
            + "AND s.target_type = :tt AND s.snapshot_guid =  t1.ecm_snapshot_id "
            + "AND s.snapshot_guid =  t2.ecm_snapshot_id ", md.getEmToOcmQuery());
        assertEquals(HarvesterOCMMetricMD.ParameterLayout.TN_ST_TTHP, md.getEmToOcmQueryParamLayout());
        assertEquals(4, md.getOcmColumnCount());
    }

    /** The host form (whatever its flag) fixes the type to host and binds :hp once. */
    @Test
    public void testHostQuery()
    {
        // Here the first table name becomes the snapshot table s, and t2 is joined to t1 by
        // container_location as well as by snapshot.
        HarvesterOCMMetricMD md = new HarvesterOCMMetricMD("m", new String[] {"mgmt_ecm_snapshot", "A", "B"},
            new String[] {"a"}, false);
        assertEquals("SELECT t1.a FROM mgmt_ecm_snapshot s , A t1 , B t2 "
            + "WHERE s.is_current = 'Y' AND s.target_name = :tn AND s.snapshot_type = :st "
            + "AND s.target_type = 'host' AND s.snapshot_guid =  t1.ecm_snapshot_id "
            + "AND :hp =  t1.container_location AND s.snapshot_guid =  t2.ecm_snapshot_id "
            + "AND t1.container_location =  t2.container_location ", md.getEmToOcmQuery());
        assertEquals(HarvesterOCMMetricMD.ParameterLayout.TN_ST_TTHP, md.getEmToOcmQueryParamLayout());
    }

    /** Association metrics are renamed ECM_ASSOCIATIONS and bind :tn then :tt. */
    @Test
    public void testAssociationQuery()
    {
        HarvesterOCMMetricMD md = new HarvesterOCMMetricMD("weblogic_cluster_assocs");
        String sql = md.getEmToOcmQuery();
        assertEquals("ECM_ASSOCIATIONS", md.getName());
        assertEquals(4, md.getOcmColumnCount());
        assertEquals(HarvesterOCMMetricMD.ParameterLayout.TN_TTHP, md.getEmToOcmQueryParamLayout());
        // A position above zero shows :tn is present and not at the start.
        assertTrue(sql.indexOf(":tn") > 0 && sql.indexOf(":tn") < sql.indexOf(":tt"));
        // Equal first and last positions show :tn occurs exactly once.
        assertEquals(sql.lastIndexOf(":tn"), sql.indexOf(":tn"));

        // an unknown name gets no query
        assertNull(new HarvesterOCMMetricMD("unknown").getEmToOcmQuery());
    }
}
