package oracle.sysman.ccr.gcharvester;

/**
 * Harvester meta-data of the oracle_vm_server_pool target, a repository-side target without a
 * snapshot of its own.
 */
class OVMServerPoolHarvester
{
    /**
     * oracle_vm_server_pool / oracle_ovm_vsp_config, harvested under the same types, with two
     * metrics:
     * OVMVirtualServerPoolDetails, the pool's ha_enabled, master_vs_name and master_vip, read
     * from MGMT_TARGET_PROPERTIES.
     * OVMVspVmAssoc, the pool's guests that are placed on no server, kept in
     * MGMT_ECM_ASSOCIATIONS like every association metric: a periodic full metric (kind 2)
     * collected every 30 days.
     */
    static HarvesterSnapshotMD createOVMPoolSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.OVM_VSP_EM_TARGET_TYPE, HarvesterSnapshotMD.OVM_VSP_EM_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.OVM_VSP_EM_TARGET_TYPE, HarvesterSnapshotMD.OVM_VSP_EM_SNAPSHOT_TYPE );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_TARGET_PROPERTIES", 1, 0.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "OVMVirtualServerPoolDetails" ) } ) );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "OVMVspVmAssoc" ) } ) );

        return snapshot;
    }
}
