package oracle.sysman.ccr.gcharvester;

/**
 * Harvester meta-data of an oracle_vm_server target seen as a host. It has no target of its own in the
 * repository: its rows come from the oracle_vm_server target's oracle_ovm_host_config snapshot.
 */
class OVMServerHostHarvester
{
    /**
     * oracle_vm_server_host / oracle_ovm_host_config, harvested as an OCM host. Its metric is the
     * host hardware, ECM_HW with the columns of the host configuration's ECM_HW, read from
     * ECM$HIST_HARDWARE of the server's snapshot (the OVM server query, binding :tn only).
     */
    static HarvesterSnapshotMD createOVMVSHostSnapshotMD()
    {
        final HarvesterSnapshotMD snapshot = new HarvesterSnapshotMD(
            HarvesterSnapshotMD.OVM_VS_HOST_TARGET_TYPE, HarvesterSnapshotMD.OVM_HOST_EM_SNAPSHOT_TYPE,
            HarvesterSnapshotMD.HOST_EM_TARGET_TYPE, HarvesterSnapshotMD.OVM_HOST_EM_SNAPSHOT_TYPE );
        final String hardwareTable = "ECM$HIST_HARDWARE";

        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            hardwareTable, 1, 0.0f,
            new HarvesterOCMMetricMD[]
            {
            new HarvesterOCMMetricMD(
                "ECM_HW", // name
                new String[] {null, hardwareTable}, // tables
                new String[] {"hostname", "domain", "vendor_name", "system_config", "machine_architecture",
                    "clock_freq_in_mhz", "memory_size_in_mb", "local_disk_space_in_gb", "cpu_count",
                    "cpu_board_count", "iocard_count", null, null, null, null, null, null, null},
                HarvesterSnapshotMD.OVM_VS_HOST_TARGET_TYPE, HarvesterSnapshotMD.OVM_HOST_EM_SNAPSHOT_TYPE )
            }
            ) );

        return snapshot;
    }
}
