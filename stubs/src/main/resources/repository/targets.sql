-- Sample content for the repository stand-in (repository.sql): one host, myhost.example.com,
-- with its Oracle home /u01/app/oracle/db_1 and one database in it, orcl.example.com; a WebLogic
-- server /Farm01_base_domain/base_domain/soa_server1 on the host, in domain
-- /Farm01_base_domain/base_domain, managed by its AdminServer; and an Oracle VM guest, guest1,
-- running on server ovs1.example.com in pool pool1; each with its current configuration
-- snapshot. Also the harvester metadata version 3.0 as the repository holds it once the harvester
-- has run, and the management service's version 11.1.0.1.0. Running it again puts the same
-- content back.
DELETE FROM mgmt_ocm_upl_props WHERE name IN ('major_version', 'minor_version');
INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES ('major_version', 3);
INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES ('minor_version', 0);
DELETE FROM mgmt_versions WHERE component_name = 'CORE';
INSERT INTO mgmt_versions VALUES ('CORE', '11.1.0.1.0');

DELETE FROM mgmt_targets WHERE target_guid IN ('A0000000000000000000000000000001', 'A0000000000000000000000000000002',
  'A0000000000000000000000000000003', 'A0000000000000000000000000000004', 'A0000000000000000000000000000005',
  'A0000000000000000000000000000006', 'A0000000000000000000000000000007', 'A0000000000000000000000000000008');
DELETE FROM mgmt_target_properties WHERE target_guid IN ('A0000000000000000000000000000001', 'A0000000000000000000000000000002',
  'A0000000000000000000000000000003', 'A0000000000000000000000000000004', 'A0000000000000000000000000000005',
  'A0000000000000000000000000000006', 'A0000000000000000000000000000007', 'A0000000000000000000000000000008');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000001', 'myhost.example.com', 'host',
  'myhost', 'myhost.example.com', 'Europe/Berlin', 'Linux', TIMESTAMP '2024-04-30 09:00:00');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000002', 'orcl.example.com', 'oracle_database',
  'orcl', 'myhost.example.com', 'Europe/Berlin', 'oracle_database', TIMESTAMP '2024-04-30 09:05:00');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000002', 'DBName', 'INSTANCE', 'orcl');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000002', 'InstanceName', 'INSTANCE', 'orcl');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000002', 'OracleHome', 'INSTANCE', '/u01/app/oracle/db_1');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000002', 'DBVersion', 'INSTANCE', '11.2.0.3.0');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000003', '/Farm01_base_domain/base_domain', 'weblogic_domain',
  'base_domain', 'myhost.example.com', 'Europe/Berlin', NULL, TIMESTAMP '2024-04-30 09:10:00');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000004', '/Farm01_base_domain/base_domain/AdminServer',
  'weblogic_j2eeserver', 'AdminServer', 'myhost.example.com', 'Europe/Berlin', NULL, TIMESTAMP '2024-04-30 09:10:00');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000005', '/Farm01_base_domain/base_domain/soa_server1',
  'weblogic_j2eeserver', 'soa_server1', 'myhost.example.com', 'Europe/Berlin', NULL, TIMESTAMP '2024-04-30 09:10:00');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000003', 'isJRFApplicable', 'INSTANCE', 'false');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000003', 'WebLogicHome', 'INSTANCE',
  '/u01/app/oracle/middleware/wlserver_10.3');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000004', 'isAdminServer', 'INSTANCE', 'YES');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000004', 'OracleHome', 'INSTANCE',
  '/u01/app/oracle/middleware');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000005', 'isAdminServer', 'INSTANCE', 'NO');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000006', 'pool1', 'oracle_vm_server_pool',
  'pool1', 'ovs1.example.com', 'Europe/Berlin', NULL, TIMESTAMP '2024-04-30 09:20:00');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000007', 'ovs1.example.com', 'oracle_vm_server',
  'ovs1', 'ovs1.example.com', 'Europe/Berlin', NULL, TIMESTAMP '2024-04-30 09:20:00');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000008', 'guest1', 'oracle_vm_guest',
  'guest1', 'ovs1.example.com', 'Europe/Berlin', NULL, TIMESTAMP '2024-04-30 09:20:00');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000006', 'initial_master_vs_name', 'INSTANCE',
  'ovs1.example.com');

-- the domain contains both servers, soa_server1 is its member and managed by the AdminServer
DELETE FROM mgmt_target_assoc_defs WHERE assoc_guid IN ('D0000000000000000000000000000001',
  'D0000000000000000000000000000002', 'D0000000000000000000000000000003');
DELETE FROM mgmt_target_assocs WHERE source_target_guid IN ('A0000000000000000000000000000003',
  'A0000000000000000000000000000005');
INSERT INTO mgmt_target_assoc_defs VALUES ('D0000000000000000000000000000001', 'contains', '*');
INSERT INTO mgmt_target_assoc_defs VALUES ('D0000000000000000000000000000002', 'member_of', '*');
INSERT INTO mgmt_target_assoc_defs VALUES ('D0000000000000000000000000000003', 'managedBy', '*');
INSERT INTO mgmt_target_assocs VALUES ('A0000000000000000000000000000003', 'A0000000000000000000000000000004',
  'D0000000000000000000000000000001');
INSERT INTO mgmt_target_assocs VALUES ('A0000000000000000000000000000003', 'A0000000000000000000000000000005',
  'D0000000000000000000000000000001');
INSERT INTO mgmt_target_assocs VALUES ('A0000000000000000000000000000005', 'A0000000000000000000000000000003',
  'D0000000000000000000000000000002');
INSERT INTO mgmt_target_assocs VALUES ('A0000000000000000000000000000005', 'A0000000000000000000000000000004',
  'D0000000000000000000000000000003');

DELETE FROM mgmt_ecm_snapshot WHERE snapshot_guid = 'B0000000000000000000000000000001';
DELETE FROM mgmt_ecm_gen_snapshot WHERE snapshot_guid IN ('B0000000000000000000000000000002',
  'B0000000000000000000000000000003', 'B0000000000000000000000000000004');
INSERT INTO mgmt_ecm_snapshot VALUES ('B0000000000000000000000000000001', 'myhost.example.com', 'host',
  'host_configuration', 'Y', TIMESTAMP '2024-05-01 10:00:00');
INSERT INTO mgmt_ecm_gen_snapshot VALUES ('B0000000000000000000000000000002', 'orcl.example.com', 'oracle_database',
  'oracle_dbconfig', 'Y', TIMESTAMP '2024-05-01 10:15:00');
INSERT INTO mgmt_ecm_gen_snapshot VALUES ('B0000000000000000000000000000003', 'ovs1.example.com', 'oracle_vm_server',
  'oracle_ovm_vm_config', 'Y', TIMESTAMP '2024-05-01 10:30:00');
INSERT INTO mgmt_ecm_gen_snapshot VALUES ('B0000000000000000000000000000004', '/Farm01_base_domain/base_domain/soa_server1',
  'weblogic_j2eeserver', 'weblogic_j2eeserver_config', 'Y', TIMESTAMP '2024-05-01 10:45:00');

DELETE FROM mgmt_inv_container WHERE snapshot_guid = 'B0000000000000000000000000000001';
DELETE FROM mgmt_inv_container_property WHERE container_guid = 'C0000000000000000000000000000001';
INSERT INTO mgmt_inv_container VALUES ('C0000000000000000000000000000001', 'B0000000000000000000000000000001',
  'OraDb11g_home1', '/u01/app/oracle/db_1', 'O', NULL, 'Y');
INSERT INTO mgmt_inv_container_property VALUES ('C0000000000000000000000000000001', 'ARU_PLATFORM_ID', '226');

DELETE FROM ecm$hist_hardware WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_cpu_details WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_iocard_details WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_nic_details WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_os_summary WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_os_components WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_fs_mount_details WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_os_properties WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_os_registered_sw WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
INSERT INTO ecm$hist_hardware VALUES ('B0000000000000000000000000000001', 'myhost', 'example.com',
  'GenuineIntel', 'Intel(R) Xeon(R) CPU E5-2690', 'x86_64', 2900, 32768, 500, 8, 1, 2);
INSERT INTO ecm$hist_cpu_details VALUES ('B0000000000000000000000000000001', 'GenuineIntel', 2900, 20,
  'Intel(R) Xeon(R) CPU E5-2690', '7', 'Family 6');
INSERT INTO ecm$hist_iocard_details VALUES ('B0000000000000000000000000000001', 'Intel Corporation',
  '82599ES 10-Gigabit', 33, 'PCI', '01');
INSERT INTO ecm$hist_nic_details VALUES ('B0000000000000000000000000000001', 'eth0', 'UP BROADCAST RUNNING',
  1500, '192.0.2.10', '255.255.255.0', '192.0.2.255', '00:16:3E:00:00:01', 'myhost');
INSERT INTO ecm$hist_os_summary VALUES ('B0000000000000000000000000000001', 'Linux', 'Oracle Corporation',
  '5', '8', 'Enterprise Linux Server release 5.8', 8192, '64-bit');
INSERT INTO ecm$hist_os_components VALUES ('B0000000000000000000000000000001', 'glibc', 'PACKAGE', '2.5-81',
  TIMESTAMP '2012-03-01 12:00:00');
INSERT INTO ecm$hist_os_components VALUES ('B0000000000000000000000000000001', 'kernel-patch', 'PATCH', NULL,
  TIMESTAMP '2012-03-02 12:00:00');
INSERT INTO ecm$hist_fs_mount_details VALUES ('B0000000000000000000000000000001', '/dev/sda1', '/', 'ext3',
  'rw');
INSERT INTO ecm$hist_os_properties VALUES ('B0000000000000000000000000000001', 'kernel', 'shmmax', '4294967295');
INSERT INTO ecm$hist_os_properties VALUES ('B0000000000000000000000000000001', 'limits', 'nofile', 'soft<hard & 65536');
INSERT INTO ecm$hist_os_registered_sw VALUES ('B0000000000000000000000000000001', 'Java', 'Oracle Corporation',
  '1.6.0_45', TIMESTAMP '2013-06-01 08:30:00', '/usr/java/jdk1.6.0_45', 'Java SE runtime', NULL);

DELETE FROM mgmt_db_init_params_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
INSERT INTO mgmt_db_init_params_ecm VALUES ('B0000000000000000000000000000002', 'db_block_size', '8192', 'FALSE');
INSERT INTO mgmt_db_init_params_ecm VALUES ('B0000000000000000000000000000002', 'processes', '150', 'TRUE');
DELETE FROM mgmt_db_controlfiles_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_datafiles_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_dbninstanceinfo_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_featureusage WHERE target_guid = 'A0000000000000000000000000000002';
DELETE FROM mgmt_db_license_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_options_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_redologs_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_rollback_segs_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_sga_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_db_tablespaces_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_ha_info_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
DELETE FROM mgmt_ha_rman_config_ecm WHERE ecm_snapshot_id = 'B0000000000000000000000000000002';
INSERT INTO mgmt_db_controlfiles_ecm VALUES ('B0000000000000000000000000000002',
  '/u01/app/oracle/oradata/orcl/control01.ctl', NULL, TIMESTAMP '2012-03-05 14:00:00');
INSERT INTO mgmt_db_datafiles_ecm VALUES ('B0000000000000000000000000000002',
  '/u01/app/oracle/oradata/orcl/system01.dbf', 'SYSTEM', 'SYSTEM', 'YES', 1280, 34359721984);
INSERT INTO mgmt_db_datafiles_ecm VALUES ('B0000000000000000000000000000002',
  '/u01/app/oracle/oradata/orcl/users01.dbf', 'ONLINE', 'USERS', 'NO', 0, 0);
INSERT INTO mgmt_db_dbninstanceinfo_ecm VALUES ('B0000000000000000000000000000002', 'ORCL', 'ORCL.EXAMPLE.COM',
  'Oracle Database 11g Enterprise Edition Release 11.2.0.3.0 - 64bit Production', 'myhost', 'orcl',
  TIMESTAMP '2024-04-29 06:00:00', 'ALLOWED', 'ARCHIVELOG', 'READ WRITE', 'AL32UTF8', 'AL16UTF16', 'TEMP');
INSERT INTO mgmt_db_featureusage VALUES ('A0000000000000000000000000000002', 1318204411, 'Partitioning (user)',
  '11.2.0.3.0', 3, 52, 'TRUE', TIMESTAMP '2024-03-01 06:00:00', TIMESTAMP '2024-04-29 06:00:00', 0,
  TIMESTAMP '2024-04-29 06:00:00', 604800);
INSERT INTO mgmt_db_license_ecm VALUES ('B0000000000000000000000000000002', 0, 0, 42, 0);
INSERT INTO mgmt_db_options_ecm VALUES ('B0000000000000000000000000000002', 'Partitioning', 'TRUE');
INSERT INTO mgmt_db_options_ecm VALUES ('B0000000000000000000000000000002', 'Real Application Clusters', 'FALSE');
INSERT INTO mgmt_db_redologs_ecm VALUES ('B0000000000000000000000000000002', 1, 1,
  '/u01/app/oracle/oradata/orcl/redo01.log', 52428800, 1);
INSERT INTO mgmt_db_rollback_segs_ecm VALUES ('B0000000000000000000000000000002', '_SYSSMU1_1518548437$', 'ONLINE',
  'UNDOTBS1', 3, 65536, 1048576, 32765, 1, NULL, NULL, 0, 0, 0, 0);
INSERT INTO mgmt_db_sga_ecm VALUES ('B0000000000000000000000000000002', 'Fixed Size', '2233336');
INSERT INTO mgmt_db_sga_ecm VALUES ('B0000000000000000000000000000002', 'Database Buffers', '402653184');
INSERT INTO mgmt_db_tablespaces_ecm VALUES ('B0000000000000000000000000000002', 'USERS', 'ONLINE', 'PERMANENT',
  'LOCAL', 'SYSTEM', 'LOGGING', 65536, NULL, NULL, 2147483645, 1, 65536, 'AUTO', 8192, 'NO');
INSERT INTO mgmt_ha_info_ecm VALUES ('B0000000000000000000000000000002', 1318204411, 'ARCHIVELOG', 'NO', 'PRIMARY', 'NO');
INSERT INTO mgmt_ha_rman_config_ecm VALUES ('B0000000000000000000000000000002', 'RETENTION POLICY', 'TO REDUNDANCY 2');

-- the Oracle home's inventory: the database server component with one it depends on, a patch
-- set, and a one-off patch of the server component that fixes one bug
DELETE FROM ecm$hist_inv_components WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_inv_patches WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM ecm$hist_inv_patchsets WHERE ecm_snapshot_id = 'B0000000000000000000000000000001';
DELETE FROM mgmt_inv_component WHERE container_guid = 'C0000000000000000000000000000001';
DELETE FROM mgmt_inv_dependency_rule WHERE referencer_guid = 'E0000000000000000000000000000001';
DELETE FROM mgmt_inv_versioned_patch WHERE component_guid = 'E0000000000000000000000000000001';
DELETE FROM mgmt_inv_patchset WHERE patchset_guid = 'E0000000000000000000000000000003';
DELETE FROM mgmt_inv_patch WHERE container_guid = 'C0000000000000000000000000000001';
DELETE FROM mgmt_inv_component_patch WHERE patch_guid = 'E0000000000000000000000000000004';
DELETE FROM mgmt_inv_patch_fixed_bug WHERE patch_guid = 'E0000000000000000000000000000004';
INSERT INTO ecm$hist_inv_components VALUES ('B0000000000000000000000000000001', '/u01/app/oracle/db_1',
  'oracle.server', '11.2.0.3.0', 'Oracle Database 11g', 'Oracle Database 11g', 'en', '/u01/app/oracle/db_1',
  '11.2.0.3.0', '10.2.0.1.0', 'Y', TIMESTAMP '2012-03-05 13:00:00');
INSERT INTO ecm$hist_inv_components VALUES ('B0000000000000000000000000000001', '/u01/app/oracle/db_1',
  'oracle.rdbms', '11.2.0.3.0', 'Oracle Database 11g RDBMS', 'Oracle Database 11g', 'en', '/u01/app/oracle/db_1',
  '11.2.0.3.0', '10.2.0.1.0', 'N', TIMESTAMP '2012-03-05 13:00:00');
INSERT INTO ecm$hist_inv_patches VALUES ('B0000000000000000000000000000001', '/u01/app/oracle/db_1',
  '13696216', 'Y', TIMESTAMP '2012-06-01 10:00:00', '14837432');
INSERT INTO ecm$hist_inv_patchsets VALUES ('B0000000000000000000000000000001', '/u01/app/oracle/db_1',
  'oracle.server', '11.2.0.3.0', 'Oracle Database 11.2.0.3 Patch Set', 'Oracle Database 11g Patch Set',
  '10.2.0.1.0', TIMESTAMP '2012-03-05 13:30:00');
INSERT INTO mgmt_inv_component VALUES ('E0000000000000000000000000000001', 'C0000000000000000000000000000001',
  'oracle.server', '11.2.0.1.0');
INSERT INTO mgmt_inv_component VALUES ('E0000000000000000000000000000002', 'C0000000000000000000000000000001',
  'oracle.rdbms', '11.2.0.1.0');
INSERT INTO mgmt_inv_dependency_rule VALUES ('E0000000000000000000000000000001', 'E0000000000000000000000000000002');
INSERT INTO mgmt_inv_patchset VALUES ('E0000000000000000000000000000003', 'oracle.server', '11.2.0.3.0');
INSERT INTO mgmt_inv_versioned_patch VALUES ('E0000000000000000000000000000001', 'E0000000000000000000000000000003',
  'oracle.server', '11.2.0.3.0', 'Oracle Database 11g', 'Oracle Database 11g', '/u01/app/oracle/db_1', '10.2.0.1.0',
  TIMESTAMP '2012-03-05 13:30:00');
INSERT INTO mgmt_inv_patch VALUES ('E0000000000000000000000000000004', 'C0000000000000000000000000000001', '13696216');
INSERT INTO mgmt_inv_component_patch VALUES ('E0000000000000000000000000000004', 'E0000000000000000000000000000001');
INSERT INTO mgmt_inv_patch_fixed_bug VALUES ('E0000000000000000000000000000004', '13696216');

-- the guest: OVM id 0004fb0000060000c1d2, uuid 0004fb00-0006-0000-c1d2-6a8f0e3b4c55, running on
-- ovs1.example.com; its system is host target guest1.example.com (no sample of its own)
DELETE FROM mgmt_ovm_gvm_summary WHERE vm_domain_name = 'guest1';
DELETE FROM mgmt_virt_vm_master WHERE vm_domain_name = 'guest1';
DELETE FROM mgmt_virt_vm_config WHERE vm_uuid = '0004fb00-0006-0000-c1d2-6a8f0e3b4c55';
DELETE FROM mgmt_virt_vm_perf WHERE vm_uuid = '0004fb00-0006-0000-c1d2-6a8f0e3b4c55';
DELETE FROM mgmt_ovm_vm_config WHERE ecm_snapshot_id = 'B0000000000000000000000000000003';
INSERT INTO mgmt_ovm_gvm_summary VALUES ('guest1.example.com', 'A0000000000000000000000000000009', 'guest1',
  '0004fb00-0006-0000-c1d2-6a8f0e3b4c55', 'RUNNING', 'ovs1.example.com', 'oracle_vm_server',
  'A0000000000000000000000000000007', 'pool1', 'oracle_vm_server_pool');
INSERT INTO mgmt_virt_vm_master VALUES ('0004fb00-0006-0000-c1d2-6a8f0e3b4c55', 'guest1', '0004fb0000060000c1d2',
  'A0000000000000000000000000000006');
INSERT INTO mgmt_virt_vm_config VALUES ('0004fb00-0006-0000-c1d2-6a8f0e3b4c55', '00:21:F6:00:00:01', 4096, 2, 1,
  'RUNNING');
INSERT INTO mgmt_virt_vm_perf VALUES ('0004fb00-0006-0000-c1d2-6a8f0e3b4c55', 'A0000000000000000000000000000007',
  'RUNNING');
INSERT INTO mgmt_ovm_vm_config VALUES ('B0000000000000000000000000000003', '0004fb0000060000c1d2', '00:21:F6:00:00:01',
  4096, 2, 1, 'RUNNING');
COMMIT;
