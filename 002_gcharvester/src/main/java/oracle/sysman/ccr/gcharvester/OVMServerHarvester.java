package oracle.sysman.ccr.gcharvester;

/**
 * Harvester meta-data of the oracle_vm_server target.
 */
class OVMServerHarvester
{
    /**
     * oracle_vm_server / oracle_ovm_vs_config, harvested under the same types. Its one metric is
     * OVMVsAssoc, the guests placed on the server and the server's pool. Like every association
     * metric it is kept in MGMT_ECM_ASSOCIATIONS as a periodic full metric (kind 2) collected
     * every 30 days.
     */
    static HarvesterSnapshotMD createOVMVSSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.OVM_VS_EM_TARGET_TYPE, HarvesterSnapshotMD.OVM_VS_EM_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.OVM_VS_EM_TARGET_TYPE, HarvesterSnapshotMD.OVM_VS_EM_SNAPSHOT_TYPE );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "OVMVsAssoc" ) } ) );

        return snapshot;
    }
}
