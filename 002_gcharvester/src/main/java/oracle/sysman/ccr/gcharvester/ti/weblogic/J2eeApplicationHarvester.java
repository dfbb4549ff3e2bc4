package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

/**
 * Harvester meta-data of the j2ee_application target.
 */
public class J2eeApplicationHarvester
{
    /**
     * j2ee_application / j2ee_application_config, harvested under the same types.
     * Its metrics are the application's association to the servers it runs on
     * (j2ee_application_assocs, reported as ECM_ASSOCIATIONS), kept in MGMT_ECM_ASSOCIATIONS as
     * a periodic full metric (kind 2) collected every 30 days, and Application, the path, load
     * order and type of the application, read from MGMT_WEBLOGIC_APPLICATION of its servers'
     * snapshots.
     */
    public static HarvesterSnapshotMD createJ2eeApplicationSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.J2EE_APPLICATION, HarvesterSnapshotMD.J2EE_APP_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.J2EE_APPLICATION, HarvesterSnapshotMD.J2EE_APP_SNAPSHOT_TYPE );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "j2ee_application_assocs" ) } ) );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_WEBLOGIC_APPLICATION", 1, 0.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "Application" ) } ) );

        return snapshot;
    }
}
