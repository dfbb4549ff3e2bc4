package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

/**
 * Harvester meta-data of the oracle_ias_farm target.
 */
public class FarmHarvester
{
    /**
     * oracle_ias_farm / oracle_ias_farm_config, harvested under the same types.
     * Its metrics are the farm's association to its domains (oracle_ias_farm_assocs, reported as
     * ECM_ASSOCIATIONS), kept in MGMT_ECM_ASSOCIATIONS as a periodic full metric (kind 2)
     * collected every 30 days, and IAS_FARM_CONFIG, the farm's name and version, read from
     * MGMT_TARGET_PROPERTIES.
     */
    public static HarvesterSnapshotMD createFarmSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.ORACLE_IAS_FARM, HarvesterSnapshotMD.ORACLE_IAS_FARM_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.ORACLE_IAS_FARM, HarvesterSnapshotMD.ORACLE_IAS_FARM_SNAPSHOT_TYPE );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "oracle_ias_farm_assocs" ) } ) );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_TARGET_PROPERTIES", 1, 0.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "IAS_FARM_CONFIG" ) } ) );

        return snapshot;
    }
}
