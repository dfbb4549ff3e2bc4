package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

/**
 * Harvester meta-data of the weblogic_domain target.
 */
public class WLDomainHarvester
{
    /**
     * weblogic_domain / weblogic_domain_config, harvested under the same types.
     * Its metric is the domain's association to its admin server (weblogic_domain_assocs,
     * reported as ECM_ASSOCIATIONS), kept in MGMT_ECM_ASSOCIATIONS as a periodic full metric
     * (kind 2) collected every 30 days.
     */
    public static HarvesterSnapshotMD createWLDomainSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.WEBLOGIC_DOMAIN, HarvesterSnapshotMD.WLDOMAIN_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.WEBLOGIC_DOMAIN, HarvesterSnapshotMD.WLDOMAIN_SNAPSHOT_TYPE );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "weblogic_domain_assocs" ) } ) );

        return snapshot;
    }
}
