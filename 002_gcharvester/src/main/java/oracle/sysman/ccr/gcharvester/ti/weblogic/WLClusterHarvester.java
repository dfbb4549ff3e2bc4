package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

/**
 * Harvester meta-data of the weblogic_cluster target.
 */
public class WLClusterHarvester
{
    /**
     * weblogic_cluster / weblogic_cluster_config, harvested under the same types.
     * Its metric is the cluster's association to its domain (weblogic_cluster_assocs, reported as
     * ECM_ASSOCIATIONS), kept in MGMT_ECM_ASSOCIATIONS as a periodic full metric (kind 2)
     * collected every 30 days.
     */
    public static HarvesterSnapshotMD createWLClusterSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.WEBLOGIC_CLUSTER, HarvesterSnapshotMD.WLCLUSTER_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.WEBLOGIC_CLUSTER, HarvesterSnapshotMD.WLCLUSTER_SNAPSHOT_TYPE );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "weblogic_cluster_assocs" ) } ) );

        return snapshot;
    }
}
