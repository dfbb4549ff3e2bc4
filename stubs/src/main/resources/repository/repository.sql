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
