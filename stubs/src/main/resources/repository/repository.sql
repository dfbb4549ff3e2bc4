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
  oui_platform       NUMBER,
  is_clonable        VARCHAR2(1)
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

-- A database snapshot's other tables the database metrics read; db_feature_usage's rows belong
-- to the database target (target_guid), and its DBVersion is a target property.
CREATE TABLE IF NOT EXISTS mgmt_db_controlfiles_ecm (
  ecm_snapshot_id VARCHAR2(32), file_name VARCHAR2(513), status VARCHAR2(7), creation_date DATE
);
CREATE TABLE IF NOT EXISTS mgmt_db_datafiles_ecm (
  ecm_snapshot_id VARCHAR2(32), file_name VARCHAR2(513), status VARCHAR2(9),
  tablespace_name VARCHAR2(30), autoextensible VARCHAR2(3), increment_by NUMBER, max_file_size NUMBER
);
CREATE TABLE IF NOT EXISTS mgmt_db_dbninstanceinfo_ecm (
  ecm_snapshot_id VARCHAR2(32), database_name VARCHAR2(9), global_name VARCHAR2(4000),
  banner VARCHAR2(256), host_name VARCHAR2(64), instance_name VARCHAR2(16), startup_time DATE,
  logins VARCHAR2(10), log_mode VARCHAR2(12), open_mode VARCHAR2(20), characterset VARCHAR2(64),
  national_characterset VARCHAR2(64), default_temp_tablespace VARCHAR2(30)
);
CREATE TABLE IF NOT EXISTS mgmt_db_featureusage (
  target_guid VARCHAR2(32), dbid NUMBER, name VARCHAR2(64), version VARCHAR2(17),
  detected_usages NUMBER, total_samples NUMBER, currently_used VARCHAR2(5), first_usage_date DATE,
  last_usage_date DATE, aux_count NUMBER, last_sample_date DATE, last_sample_period NUMBER
);
CREATE TABLE IF NOT EXISTS mgmt_db_license_ecm (
  ecm_snapshot_id VARCHAR2(32), sessions_max NUMBER, sessions_warning NUMBER,
  sessions_highwater NUMBER, users_max NUMBER
);
CREATE TABLE IF NOT EXISTS mgmt_db_options_ecm (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(64), selected VARCHAR2(5)
);
CREATE TABLE IF NOT EXISTS mgmt_db_redologs_ecm (
  ecm_snapshot_id VARCHAR2(32), group_num NUMBER, members NUMBER, file_name VARCHAR2(513),
  logsize NUMBER, thread_num NUMBER
);
CREATE TABLE IF NOT EXISTS mgmt_db_rollback_segs_ecm (
  ecm_snapshot_id VARCHAR2(32), rollname VARCHAR2(30), status VARCHAR2(16),
  tablespace_name VARCHAR2(30), extents NUMBER, initial_size NUMBER, next_size NUMBER,
  maximum_extents NUMBER, minimum_extents NUMBER, pct_increase NUMBER, optsize NUMBER,
  aveactive NUMBER, wraps NUMBER, shrinks NUMBER, aveshrink NUMBER
);
CREATE TABLE IF NOT EXISTS mgmt_db_sga_ecm (
  ecm_snapshot_id VARCHAR2(32), sganame VARCHAR2(64), sgasize VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_db_tablespaces_ecm (
  ecm_snapshot_id VARCHAR2(32), tablespace_name VARCHAR2(30), status VARCHAR2(9),
  contents VARCHAR2(9), extent_management VARCHAR2(10), allocation_type VARCHAR2(9),
  logging VARCHAR2(9), initial_ext_size NUMBER, next_extent NUMBER, increment_by NUMBER,
  max_extents NUMBER, min_extents NUMBER, min_extlen NUMBER, segment_space_management VARCHAR2(6),
  block_size NUMBER, bigfile VARCHAR2(3)
);
CREATE TABLE IF NOT EXISTS mgmt_ha_info_ecm (
  ecm_snapshot_id VARCHAR2(32), dbid NUMBER, log_mode VARCHAR2(12), force_logging VARCHAR2(3),
  database_role VARCHAR2(16), flashback_on VARCHAR2(18)
);
CREATE TABLE IF NOT EXISTS mgmt_ha_rman_config_ecm (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(64), value VARCHAR2(1024)
);

-- An Oracle home's inventory, in its host's host_configuration snapshot: the home's components,
-- one-off patches and patch sets by container_location (ecm$hist_inv_*), and by container_guid
-- its components with their dependencies and versioned patches, patch sets, patches with the
-- components they patch and the bugs they fix (mgmt_inv_*).
CREATE TABLE IF NOT EXISTS ecm$hist_inv_components (
  ecm_snapshot_id VARCHAR2(32), container_location VARCHAR2(1024), name VARCHAR2(128),
  version VARCHAR2(64), description VARCHAR2(1024), external_name VARCHAR2(256),
  languages VARCHAR2(1024), installed_location VARCHAR2(1024), installer_version VARCHAR2(64),
  min_deinstaller_version VARCHAR2(64), is_top_level VARCHAR2(1), timestamp DATE
);
CREATE TABLE IF NOT EXISTS ecm$hist_inv_patches (
  ecm_snapshot_id VARCHAR2(32), container_location VARCHAR2(1024), id VARCHAR2(64),
  is_rollbackable VARCHAR2(1), timestamp DATE, upi VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS ecm$hist_inv_patchsets (
  ecm_snapshot_id VARCHAR2(32), container_location VARCHAR2(1024), name VARCHAR2(128),
  version VARCHAR2(64), description VARCHAR2(1024), external_name VARCHAR2(256),
  min_deinstaller_version VARCHAR2(64), timestamp DATE
);
CREATE TABLE IF NOT EXISTS mgmt_inv_component (
  component_guid VARCHAR2(32), container_guid VARCHAR2(32), name VARCHAR2(128), version VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_inv_dependency_rule (
  referencer_guid VARCHAR2(32), dependee_guid VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS mgmt_inv_patchset (
  patchset_guid VARCHAR2(32), name VARCHAR2(128), version VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_inv_versioned_patch (
  component_guid VARCHAR2(32), patchset_guid VARCHAR2(32), name VARCHAR2(128),
  version VARCHAR2(64), description VARCHAR2(1024), external_name VARCHAR2(256),
  installed_location VARCHAR2(1024), min_deinstaller_version VARCHAR2(64), timestamp DATE
);
CREATE TABLE IF NOT EXISTS mgmt_inv_patch (
  patch_guid VARCHAR2(32), container_guid VARCHAR2(32), id VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_inv_component_patch (
  patch_guid VARCHAR2(32), component_guid VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS mgmt_inv_patch_fixed_bug (
  patch_guid VARCHAR2(32), bug_number VARCHAR2(64)
);

-- An application server's snapshot tables (oracle_ias_config).
CREATE TABLE IF NOT EXISTS mgmt_ias_configfiles (
  ecm_snapshot_id VARCHAR2(32), displayfilepath VARCHAR2(1024), filepath VARCHAR2(1024),
  modificationtime DATE
);
CREATE TABLE IF NOT EXISTS mgmt_ias_consoleconfig (
  ecm_snapshot_id VARCHAR2(32), agentprotocol VARCHAR2(16), agenthost VARCHAR2(256),
  agentport VARCHAR2(16), agentpath VARCHAR2(256), consoleprotocol VARCHAR2(16),
  consolehost VARCHAR2(256), consoleport VARCHAR2(16)
);
CREATE TABLE IF NOT EXISTS mgmt_ias_dcmconfig (
  ecm_snapshot_id VARCHAR2(32), repositorytype VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_ias_deployedapps (
  ecm_snapshot_id VARCHAR2(32), oc4jinstancename VARCHAR2(256), applicationname VARCHAR2(256)
);
CREATE TABLE IF NOT EXISTS mgmt_ias_general (
  ecm_snapshot_id VARCHAR2(32), installtype VARCHAR2(64), infrastructuredbname VARCHAR2(256),
  version VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_ias_opmnconfig (
  ecm_snapshot_id VARCHAR2(32), requestport VARCHAR2(16), remoteport VARCHAR2(16),
  localport VARCHAR2(16), usessl VARCHAR2(8), onsloglevel VARCHAR2(16),
  processmanagerloglevel VARCHAR2(16)
);

-- Oracle VM: the guests (vm_uuid) with their server and pool (mgmt_ovm_gvm_summary), their OVM
-- id and pool (mgmt_virt_vm_master), configuration, the server each runs on (mgmt_virt_vm_perf)
-- and failed operations; a server's oracle_ovm_vm_config snapshot holds its guests by OVM id
-- (vc_id); and the pool of each server.
CREATE TABLE IF NOT EXISTS mgmt_ovm_gvm_summary (
  target_name VARCHAR2(256), target_guid VARCHAR2(32), vm_domain_name VARCHAR2(256),
  vm_uuid VARCHAR2(64), power_state VARCHAR2(64), p_vs_target_name VARCHAR2(256),
  p_vs_target_type VARCHAR2(64), p_vs_target_guid VARCHAR2(32), p_vsp_target_name VARCHAR2(256),
  p_vsp_target_type VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_virt_vm_master (
  vm_uuid VARCHAR2(64), vm_domain_name VARCHAR2(256), vm_ovm_id VARCHAR2(64),
  server_pool_guid VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS mgmt_virt_vm_config (
  vm_uuid VARCHAR2(64), vm_pri_mac_addr VARCHAR2(64), vm_memory NUMBER, vm_num_cpus NUMBER,
  vm_num_nics NUMBER, vm_power_state VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_virt_vm_perf (
  vm_uuid VARCHAR2(64), virtual_server_guid VARCHAR2(32), vm_power_state VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_virt_vm_op_status (
  vm_uuid VARCHAR2(64), op_status_name VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_ovm_vm_config (
  ecm_snapshot_id VARCHAR2(32), vc_id VARCHAR2(64), vm_pri_mac_addr VARCHAR2(64),
  vm_memory NUMBER, vm_num_cpus NUMBER, vm_num_nics NUMBER, vm_power_state VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_ovm_vs_vsp_assoc (
  vs_target_name VARCHAR2(256), vs_target_type VARCHAR2(64), vsp_target_guid VARCHAR2(32)
);

-- Associations between targets (a source target's association of a kind to another target) and
-- the kinds, by name and the target type they are defined for ('*' for any); a WebLogic server's
-- deployed applications (weblogic_j2eeserver_config).
CREATE TABLE IF NOT EXISTS mgmt_target_assocs (
  source_target_guid VARCHAR2(32), assoc_target_guid VARCHAR2(32), assoc_guid VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS mgmt_target_assoc_defs (
  assoc_guid VARCHAR2(32) PRIMARY KEY, assoc_def_name VARCHAR2(64), scope_target_type VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS mgmt_weblogic_application (
  ecm_snapshot_id VARCHAR2(32), name VARCHAR2(256), path VARCHAR2(1024), loadorder NUMBER,
  type VARCHAR2(64)
);

-- Oracle built-ins H2 lacks or has in part, as functions of repository.OracleFunctions: TO_NUMBER,
-- INSTR with an occurrence (overriding H2's own), and the repository's package function
-- MGMT_ASSOC.GET_ASSOC_DEF_GUID.
CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR 'repository.OracleFunctions.toNumber';
SET BUILTIN_ALIAS_OVERRIDE TRUE;
CREATE ALIAS IF NOT EXISTS INSTR FOR 'repository.OracleFunctions.instr';
CREATE SCHEMA IF NOT EXISTS mgmt_assoc;
CREATE ALIAS IF NOT EXISTS mgmt_assoc.get_assoc_def_guid FOR 'repository.OracleFunctions.getAssocDefGuid';
