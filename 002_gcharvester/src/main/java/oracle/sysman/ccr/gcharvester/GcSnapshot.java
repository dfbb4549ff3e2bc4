package oracle.sysman.ccr.gcharvester;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.jdbc.OracleConnection;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * The repository's current configuration snapshot of the target of a collection, read when the
 * collection starts, so the collection can tell whether it changed meanwhile. A host's snapshot
 * (which also holds its Oracle homes) is its current host_configuration one in mgmt_ecm_snapshot;
 * other targets' are the current ones of their snapshot type in mgmt_ecm_gen_snapshot, where an
 * oracle_vm_server_host's is that of its oracle_vm_server. Server pools, guests and the WebLogic
 * domain, cluster, farm and application targets have no snapshot of their own: they exist while
 * the repository knows the target (a guest in mgmt_virt_vm_master, the others in mgmt_targets).
 */
class GcSnapshot
{
    private static final Category s_log = Category.getInstance(GcSnapshot.class.getName());

    private static final String HOST_SNAPSHOT_QUERY =
        "SELECT snapshot_guid, TO_CHAR(start_timestamp, 'YYYY-MM-DD HH24:MI:SS')"
        + " FROM mgmt_ecm_snapshot"
        + " WHERE target_name = ? AND target_type = 'host'"
        + " AND snapshot_type = 'host_configuration' AND is_current = 'Y'";

    private static final String GEN_SNAPSHOT_QUERY =
        "SELECT snapshot_guid, TO_CHAR(start_timestamp, 'YYYY-MM-DD HH24:MI:SS')"
        + " FROM mgmt_ecm_gen_snapshot"
        + " WHERE target_name = ? AND target_type = ? AND snapshot_type = ? AND is_current = 'Y'";

    private static final String TARGET_QUERY =
        "SELECT target_guid FROM mgmt_targets WHERE target_name = ? AND target_type = ?";

    private static final String GUEST_QUERY =
        "SELECT vm_uuid FROM mgmt_virt_vm_master WHERE vm_domain_name = ?";

    /** target types without a snapshot of their own */
    private static final String[] NO_SNAPSHOT_TYPES = {"oracle_vm_server_pool", "oracle_vm_guest",
        "weblogic_domain", "weblogic_cluster", "oracle_ias_farm", "j2ee_application"};

    private GcCollectionInfo m_info = null;

    /** when this object was made */
    private Timestamp m_created = new Timestamp(System.currentTimeMillis());

    /** guid and start time ("yyyy-mm-dd hh:mm:ss") of the snapshot at the start, or null */
    private String[] m_startSnapshot = null;

    GcSnapshot(GcCollectionInfo info) throws HarvesterException
    {
        m_info = info;
        m_startSnapshot = currentSnapshot();
    }

    /**
     * @return true if the target's current snapshot is not the one read at the start (another
     *         one, or none any more)
     */
    boolean snapshotChanged() throws HarvesterException
    {
        String[] current = currentSnapshot();

        if (m_startSnapshot == null)
            return current != null;

        return current == null || !m_startSnapshot[0].equals(current[0]);
    }

    /**
     * @param lastOhMetricIsEmpty for an oracle_home, true when its last metric found no rows:
     *        the home is gone from its host's snapshot
     * @return true if the target (and its snapshot) still exists
     */
    boolean targetExists(boolean lastOhMetricIsEmpty) throws HarvesterException
    {
        String type = m_info.getTargetType();

        if ("oracle_vm_guest".equals(type))
            return null != query(GUEST_QUERY, new Object[] {m_info.getTargetName()}, 1);

        if (Arrays.asList(NO_SNAPSHOT_TYPES).contains(type))
            return null != query(TARGET_QUERY, new Object[] {m_info.getTargetName(), type}, 1);

        return currentSnapshot() != null
            && !("oracle_home".equals(type) && lastOhMetricIsEmpty);
    }

    /**
     * @return the start time of the snapshot read at the start, or the time this object was made
     *         when there was none
     */
    Timestamp getStartTimestamp()
    {
        return (m_startSnapshot == null) ? m_created : Timestamp.valueOf(m_startSnapshot[1]);
    }

    /**
     * @return guid and start time of the target's current snapshot, or null when it has none
     */
    private String[] currentSnapshot() throws HarvesterException
    {
        String type = m_info.getTargetType();
        ArrayList rows = null;

        if ("host".equals(type) || "oracle_home".equals(type))
        {
            rows = query(HOST_SNAPSHOT_QUERY, new Object[] {m_info.getTargetName()}, 2);
        }
        else if (!Arrays.asList(NO_SNAPSHOT_TYPES).contains(type))
        {
            rows = query(GEN_SNAPSHOT_QUERY, new Object[] {m_info.getTargetName(),
                "oracle_vm_server_host".equals(type) ? "oracle_vm_server" : type,
                m_info.getSnapshotType()}, 2);
        }

        if (rows == null)
            return null;

        Object[] row = (Object[]) rows.get(0);
        return new String[] {(String) row[0], (String) row[1]};
    }

    /**
     * Runs a query with text binds, giving columnCount text columns per row, or null for no rows.
     */
    private ArrayList query(String sql, Object[] binds, int columnCount) throws HarvesterException
    {
        int[] bindTypes = new int[binds.length];
        Arrays.fill(bindTypes, Types.CHAR);
        int[] resultTypes = new int[columnCount];
        Arrays.fill(resultTypes, Types.CHAR);
        int[] resultSizes = new int[columnCount];
        Arrays.fill(resultSizes, 256);
        ArrayList bindRows = new ArrayList(1);
        bindRows.add(binds);

        try
        {
            return TrackUtilities.executePreparedStatement((OracleConnection) m_info.getConnection(),
                sql, bindTypes, bindRows, resultTypes, resultSizes, false);
        }
        catch (Exception e)
        {
            String msg = "Failed to read the snapshot of target / snapshot type = "
                + m_info.getTargetName() + " / " + m_info.getSnapshotType() + ": " + e.getMessage();
            s_log.error("GC OCM Harvester: " + msg);
            throw new HarvesterException(msg, e);
        }
    }
}
