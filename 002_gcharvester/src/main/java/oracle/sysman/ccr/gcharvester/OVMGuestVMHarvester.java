package oracle.sysman.ccr.gcharvester;

/**
 * Harvester meta-data of a virtual machine guest (oracle_vm_guest). A guest is no target in the repository: it is known by
 * its domain name and "<ovm id>_APPEND_<uuid>", and its data comes from the oracle_ovm_vm_config
 * snapshot of the server it runs on.
 */
class OVMGuestVMHarvester
{
    /**
     * oracle_vm_guest / oracle_ovm_vm_config, harvested under the same types, with two metrics:
     * OVMVirtualComputer, the guest query over the server's MGMT_OVM_VM_CONFIG rows whose vc_id
     * is the guest's ovm id. Its 16 columns are laid out as HarvesterSql.GET_HALTED_GVM_DATA,
     * which stands in for it when the guest is halted: MAC address, memory, CPUs, NICs and power
     * state, then eleven NULLs.
     * OVMGvmHostAssoc, the host target running in the guest, kept in MGMT_ECM_ASSOCIATIONS like every
     * association metric: a periodic full metric (kind 2) collected every 30 days.
     */
    static HarvesterSnapshotMD createOVMGuestMachineSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.OVM_GUEST_EM_TARGET_TYPE, HarvesterSnapshotMD.OVM_GUEST_EM_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.OVM_GUEST_EM_TARGET_TYPE, HarvesterSnapshotMD.OVM_GUEST_EM_SNAPSHOT_TYPE );
        final String vmConfigTable = "MGMT_OVM_VM_CONFIG";

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            vmConfigTable, 1, 0.0f,
            new HarvesterOCMMetricMD[]
            {
            new HarvesterOCMMetricMD(
                HarvesterMetadata.VIRTUAL_COMPUTER_METRIC_NAME, // name
                new String[] {null, vmConfigTable}, // tables
                new String[] {"vm_pri_mac_addr", "vm_memory", "vm_num_cpus", "vm_num_nics", "vm_power_state",
                    null, null, null, null, null, null, null, null, null, null, null},
                HarvesterSnapshotMD.OVM_GUEST_EM_TARGET_TYPE )
            }
            ) );

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            "MGMT_ECM_ASSOCIATIONS", 2, 30.0f,
            new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD( "OVMGvmHostAssoc" ) } ) );

        return snapshot;
    }
}
