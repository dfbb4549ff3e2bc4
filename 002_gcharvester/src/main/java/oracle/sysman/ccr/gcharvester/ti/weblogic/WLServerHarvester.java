package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

/**
 * Harvester meta-data of the weblogic_j2eeserver target.
 */
public class WLServerHarvester
{
    /**
     * weblogic_j2eeserver / weblogic_j2eeserver_config, harvested under the same types.
     * Its metric is the server's associations to its domain and cluster (weblogic_server_assocs,
     * reported as ECM_ASSOCIATIONS), kept in MGMT_ECM_ASSOCIATIONS as a periodic full metric
     * (kind 2) collected every 30 days.
     */
    public static HarvesterSnapshotMD createWLSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.WEBLOGIC_SERVER, HarvesterSnapshotMD.WLSERVER_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.WEBLOGIC_SERVER, HarvesterSnapshotMD.WLSERVER_SNAPSHOT_TYPE );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "weblogic_server_assocs" ) } ) );

        return snapshot;
    }
}
