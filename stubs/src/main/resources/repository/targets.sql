-- Sample content for the repository stand-in (repository.sql): one host, myhost.example.com,
-- and one database on it, orcl.example.com, each with a current configuration snapshot, and the
-- harvester metadata version 3.0 as the repository holds it once the harvester has run. Running
-- it again puts the same content back.
DELETE FROM mgmt_ocm_upl_props WHERE name IN ('major_version', 'minor_version');
INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES ('major_version', 3);
INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES ('minor_version', 0);

DELETE FROM mgmt_targets WHERE target_guid IN ('A0000000000000000000000000000001', 'A0000000000000000000000000000002');
DELETE FROM mgmt_target_properties WHERE target_guid IN ('A0000000000000000000000000000001', 'A0000000000000000000000000000002');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000001', 'myhost.example.com', 'host',
  'myhost', 'myhost.example.com', 'Europe/Berlin', 'Linux', TIMESTAMP '2024-04-30 09:00:00');
INSERT INTO mgmt_targets VALUES ('A0000000000000000000000000000002', 'orcl.example.com', 'oracle_database',
  'orcl', 'myhost.example.com', 'Europe/Berlin', 'oracle_database', TIMESTAMP '2024-04-30 09:05:00');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000002', 'DBName', 'INSTANCE', 'orcl');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000002', 'InstanceName', 'INSTANCE', 'orcl');
INSERT INTO mgmt_target_properties VALUES ('A0000000000000000000000000000002', 'OracleHome', 'INSTANCE', '/u01/app/oracle/db_1');

DELETE FROM mgmt_ecm_snapshot WHERE snapshot_guid = 'B0000000000000000000000000000001';
DELETE FROM mgmt_ecm_gen_snapshot WHERE snapshot_guid = 'B0000000000000000000000000000002';
INSERT INTO mgmt_ecm_snapshot VALUES ('B0000000000000000000000000000001', 'myhost.example.com', 'host',
  'host_configuration', 'Y', TIMESTAMP '2024-05-01 10:00:00');
INSERT INTO mgmt_ecm_gen_snapshot VALUES ('B0000000000000000000000000000002', 'orcl.example.com', 'oracle_database',
  'oracle_dbconfig', 'Y', TIMESTAMP '2024-05-01 10:15:00');

DELETE FROM mgmt_inv_container WHERE snapshot_guid = 'B0000000000000000000000000000001';
INSERT INTO mgmt_inv_container VALUES ('C0000000000000000000000000000001', 'B0000000000000000000000000000001',
  'OraDb11g_home1', '/u01/app/oracle/db_1', 'O', NULL);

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
COMMIT;
