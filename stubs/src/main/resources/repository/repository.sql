-- Stand-in for the tables of the management service's repository that the harvester's plain SQL
-- reads and writes (H2, Oracle mode). Run on every connection; existing tables are kept.

-- harvester properties: the metadata version (major_version, minor_version) and time stamps
CREATE TABLE IF NOT EXISTS mgmt_ocm_upl_props (
  name      VARCHAR2(256) PRIMARY KEY,
  num_value NUMBER,
  ts_value  TIMESTAMP,
  str_value VARCHAR2(4000)
);

-- the tables harvested per target type and snapshot type; kind 1 normal, 2 periodic full
CREATE TABLE IF NOT EXISTS mgmt_ocm_upl_md_tbls (
  target_type   VARCHAR2(64),
  snapshot_type VARCHAR2(64),
  table_name    VARCHAR2(64),
  kind          NUMBER
);

-- the periodic full tables and their period in days
CREATE TABLE IF NOT EXISTS mgmt_ocm_upl_periodic_full (
  target_type   VARCHAR2(64),
  snapshot_type VARCHAR2(64),
  table_name    VARCHAR2(64),
  period        NUMBER,
  last_update   DATE
);

-- the versions of the repository's components; the management service's is component 'CORE'
CREATE TABLE IF NOT EXISTS mgmt_versions (
  component_name VARCHAR2(64) PRIMARY KEY,
  version        VARCHAR2(64)
);

-- the support-site credentials the management service keeps (one row, or none)
CREATE TABLE IF NOT EXISTS mgmt_metalink_credentials (
  user_name VARCHAR2(256),
  password  VARCHAR2(256)
);

-- the proxy the management service reaches the support site through, per protocol (http, https)
CREATE TABLE IF NOT EXISTS mgmt_metalink_proxy (
  protocol       VARCHAR2(8) PRIMARY KEY,
  host           VARCHAR2(256),
  port           NUMBER,
  proxy_user     VARCHAR2(256),
  proxy_password VARCHAR2(256)
);

-- The harvest job's reads: targets, their properties and memberships, current configuration
-- snapshots (hosts' in mgmt_ecm_snapshot, other types' in mgmt_ecm_gen_snapshot), a host
-- snapshot's Oracle homes, and the host snapshot's tables the host metrics read (a row belongs to
-- the snapshot whose snapshot_guid is its ecm_snapshot_id), and a database snapshot's init
-- parameters. NLS_UPPER, an Oracle built-in H2 lacks, is repository.OracleFunctions.nlsUpper;
-- VALUE, a column name there, is no keyword for the session.
CREATE ALIAS IF NOT EXISTS NLS_UPPER FOR 'repository.OracleFunctions.nlsUpper';
SET NON_KEYWORDS VALUE;

CREATE TABLE IF NOT EXISTS mgmt_targets (
  target_guid     VARCHAR2(32) PRIMARY KEY,
  target_name     VARCHAR2(256),
  target_type     VARCHAR2(64),
  display_name    VARCHAR2(256),
  host_name       VARCHAR2(256),
  timezone_region VARCHAR2(64),
  category_prop_1 VARCHAR2(64),
  load_timestamp  DATE
);
CREATE TABLE IF NOT EXISTS mgmt_target_properties (
  target_guid    VARCHAR2(32),
  property_name  VARCHAR2(64),
  property_type  VARCHAR2(64),
  property_value VARCHAR2(1024)
);
CREATE TABLE IF NOT EXISTS mgmt_flat_target_assoc (
  source_target_guid VARCHAR2(32),
  assoc_target_guid  VARCHAR2(32),
  is_membership      NUMBER
);
CREATE TABLE IF NOT EXISTS mgmt_ecm_snapshot (
  snapshot_guid   VARCHAR2(32) PRIMARY KEY,
  target_name     VARCHAR2(256),
  target_type     VARCHAR2(64),
  snapshot_type   VARCHAR2(64),
  is_current      CHAR(1),
  start_timestamp DATE
);
CREATE TABLE IF NOT EXISTS mgmt_ecm_gen_snapshot (
  snapshot_guid   VARCHAR2(32) PRIMARY KEY,
  target_name     VARCHAR2(256),
  target_type     VARCHAR2(64),
  snapshot_type   VARCHAR2(64),
  is_current      CHAR(1),
  start_timestamp DATE
);
CREATE TABLE IF NOT EXISTS mgmt_inv_container (
  container_guid     VARCHAR2(32),
  snapshot_guid      VARCHAR2(32),
  container_name     VARCHAR2(64),
  container_location VARCHAR2(1024),
  container_type     VARCHAR2(1),
  oui_platform       NUMBER
);
CREATE TABLE IF NOT EXISTS mgmt_inv_container_property (
  container_guid VARCHAR2(32),
  property_name  VARCHAR2(64),
  property_value VARCHAR2(1024)
);
CREATE TABLE IF NOT EXISTS ecm$hist_hardware (
  ecm_snapshot_id VARCHAR2(32), hostname VARCHAR2(256), domain VARCHAR2(256),
  vendor_name VARCHAR2(128), system_config VARCHAR2(256), machine_architecture VARCHAR2(64),
  clock_freq_in_mhz NUMBER, memory_size_in_mb NUMBER, local_disk_space_in_gb NUMBER,
  cpu_count NUMBER, cpu_board_count NUMBER, iocard_count NUMBER
);
CREATE TABLE IF NOT EXISTS ecm$hist_cpu_details (
  ecm_snapshot_id VARCHAR2(32), vendor_name VARCHAR2(128), freq_in_mhz NUMBER,
  ecache_in_mb NUMBER, impl VARCHAR2(128), revision VARCHAR2(64), mask VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS ecm$hist_iocard_details (
  ecm_snapshot_id VARCHAR2(32), vendor_name VARCHAR2(128), name VARCHAR2(128),
  freq_in_mhz NUMBER, bus VARCHAR2(64), revision VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS ecm$hist_nic_details (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(64), flags VARCHAR2(256),
  max_transfer_unit NUMBER, inet_address VARCHAR2(64), mask VARCHAR2(64),
  broadcast_address VARCHAR2(64), mac_address VARCHAR2(64), hostname_aliases VARCHAR2(1024)
);
CREATE TABLE IF NOT EXISTS ecm$hist_os_summary (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(128), vendor_name VARCHAR2(128),
  base_version VARCHAR2(64), update_level VARCHAR2(64), distributor_version VARCHAR2(128),
  max_swap_space_in_mb NUMBER, address_length_in_bits VARCHAR2(16)
);
CREATE TABLE IF NOT EXISTS ecm$hist_os_components (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(128), type VARCHAR2(64),
  version VARCHAR2(64), installation_date DATE
);
CREATE TABLE IF NOT EXISTS ecm$hist_fs_mount_details (
  ecm_snapshot_id VARCHAR2(32), resource_name VARCHAR2(256), mount_location VARCHAR2(256),
  type VARCHAR2(64), mount_options VARCHAR2(256)
);
CREATE TABLE IF NOT EXISTS ecm$hist_os_properties (
  ecm_snapshot_id VARCHAR2(32), type VARCHAR2(64), name VARCHAR2(256), value VARCHAR2(1024)
);
CREATE TABLE IF NOT EXISTS ecm$hist_os_registered_sw (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(256), vendor_name VARCHAR2(128),
  version VARCHAR2(64), installation_date DATE, installed_location VARCHAR2(1024),
  description VARCHAR2(1024), vendor_software_specific_info VARCHAR2(1024)
);
CREATE TABLE IF NOT EXISTS mgmt_db_init_params_ecm (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(64), value VARCHAR2(1024), isdefault VARCHAR2(16)
);
