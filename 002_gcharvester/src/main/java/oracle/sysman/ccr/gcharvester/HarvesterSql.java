/*
 * Keeps, as string constants, the SQL queries and PL/SQL blocks the harvester runs against the
 * repository schema. Rows in mgmt_ocm_upl_props carry state between runs. RESYNC_CODE rebuilds
 * mgmt_ocm_upl_metrics and writes changes_ts. HISTORY_POPULATE_CODE reads that timestamp, flags
 * rows whose history changed since it and moves it forward. PERIODIC_NON_HISTORY_POPULATE_CODE
 * flags rows on a per-metric period. The rebuild and history blocks join mgmt_ocm_upl_md_tbls, so
 * CLEAR_MD_TBLS and the two POPULATE statements must run before them. PREPARE_DATA_SHIPMENT_SQL
 * fills the idx-numbered staging table mgmt_ocm_upl_metrics_tmp, which FIXUP_METRICS_SQL and
 * GET_TARGET_BATCH then walk in idx ranges, while the association queries look up related targets
 * one target at a time.
 */
package oracle.sysman.ccr.gcharvester;

/**
 * Holds only package-private static final strings and no instance state, so callers just refer to
 * the constants. Statements that take values bind them in one of two styles: JDBC positional
 * markers (?) filled in order, or the named markers :tn, :tt and :vcid. Several statements use the
 * same named marker more than once, for example :vcid twice in HALTED_GVM_QUERY and :tn and :tt
 * twice each in VS_ASSOC_QUERY. Many of the PL/SQL blocks commit inside themselves, so work they
 * finish survives even if the caller later rolls back.
 */
public class HarvesterSql
{
  // base SQL statements

  static final String GET_NUMERIC_PROPERTY = 
    "SELECT num_value FROM mgmt_ocm_upl_props WHERE NAME = ?";

  /**
   * Reads the ts_value column of one named property row. Like the numeric and string readers, it
   * yields no row when the name is absent, and a NULL column when the row exists but the value is
   * unset, so a caller has to treat these two cases apart. Timestamp names written elsewhere in
   * this class are changes_ts, set by RESYNC_CODE and advanced by HISTORY_POPULATE_CODE, and
   * last_full_resync_ts_gmt, set by RESYNC_CODE to SYSTIMESTAMP at GMT.
   */
  static final String GET_TS_PROPERTY = 
    "SELECT ts_value FROM mgmt_ocm_upl_props WHERE NAME = ?";

  /**
   * Reads the str_value column of one named property, with the same single bind and the same split
   * between a missing row and a NULL value as the timestamp reader. The property table keeps each
   * kind of value in its own column, so a name written through num_value comes back NULL here;
   * examples are major_version, minor_version and resync_seq_num. NAME is compared exactly, so the
   * bound name must match the stored case.
   */
  static final String GET_STRING_PROPERTY = 
    "SELECT str_value FROM mgmt_ocm_upl_props WHERE NAME = ?";

  /**
   * Removes a property row by name. If changes_ts is deleted, HISTORY_POPULATE_CODE fails its
   * first SELECT INTO with NO_DATA_FOUND and raises error -20000, and GET_CHANGES_AND_RESYNC_TS
   * returns NULL in s1. Both stay that way until RESYNC_CODE recreates the row through its MERGE.
   * If major_version or minor_version is deleted, GET_REPOSITORY_METADATA_VERSION returns NULL for
   * that column until UPDATE_METADATA_VERSION inserts it again.
   */
  static final String DELETE_PROPERTY =
    "DELETE FROM mgmt_ocm_upl_props WHERE NAME = ?";

  /**
   * Always returns exactly one row because it selects from DUAL. Each column comes from a scalar
   * subquery, which yields NULL when the named row is missing. s1 is only a presence flag: it is
   * 'a' when changes_ts exists with a non-null timestamp and NULL otherwise, so the stored value
   * itself is never exposed. s2 renders last_full_resync_ts_gmt as text with a literal ' GMT'
   * suffix, matching RESYNC_CODE storing it at GMT. The HH24 mask prints an afternoon time as
   * 13:05:09 rather than 1:05:09. A duplicated property name would make either subquery fail with
   * too many rows.
   */
  static final String GET_CHANGES_AND_RESYNC_TS = 
     "  SELECT \n" +
     "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE 'a' END\n" +
     "       FROM mgmt_ocm_upl_props\n" +
     "      WHERE NAME = 'changes_ts') s1,\n" +
     "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE\n" +
     "              to_char(ts_value, 'YYYY-MM-DD HH24:MI:SS') || ' GMT' \n" +
     "            END\n" +
     "       FROM mgmt_ocm_upl_props\n" +
     "      WHERE NAME = 'last_full_resync_ts_gmt') s2 \n" +
     "    FROM DUAL\n";
  
  /**
   * Gives the upper bound for walking the staging table in idx ranges. MAX over an empty table
   * still returns one row, holding NULL, so callers must handle NULL rather than an empty result.
   * FIXUP_METRICS_SQL runs the same query inline; its WHILE test against NULL is not true, so it
   * runs no batches. PREPARE_DATA_SHIPMENT_SQL numbers rows from a freshly created sequence
   * starting at 1, so idx starts at 1. Batches read with GET_TARGET_BATCH are then [lo, hi) ranges
   * up to this value.
   */
  static final String GET_MAX_STAGING_IDX = 
     "SELECT max(idx) FROM mgmt_ocm_upl_metrics_tmp";

  /**
   * Empties the staging table that holds one idx-numbered row per target. TRUNCATE is DDL, so it
   * runs through EXECUTE IMMEDIATE inside an anonymous block. As DDL it commits implicitly, cannot
   * be rolled back, and also commits any pending work on the same session. Afterwards
   * GET_MAX_STAGING_IDX returns NULL and GET_TARGET_BATCH finds nothing, so it belongs after the
   * last batch is read. The sequence mgmt_ocm_upl_seq is left alone; PREPARE_DATA_SHIPMENT_SQL
   * drops and recreates it itself.
   */
  static final String RELEASE_TMP_TABLES = 
    "BEGIN EXECUTE IMMEDIATE " +
    "'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp'; " + 
    "END;";
  
  /**
   * Clears both metadata tables in one block, before POPULATE_MD_TBL and
   * POPULATE_PERIODIC_FULL_TBL reload them. Each TRUNCATE commits on its own, so if the second
   * fails the first table is already empty. Until the reload, every block that joins
   * mgmt_ocm_upl_md_tbls (rebuild, history, new-type addition) finds no metadata and adds nothing.
   * Truncating the periodic table also drops every last_update stamp. POPULATE_PERIODIC_FULL_TBL
   * supplies no last_update, so unless the column has a default, reloaded rows count as due at the
   * next periodic run, or are stamped by RESYNC_CODE.
   */
  static final String CLEAR_MD_TBLS = 
     "BEGIN EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_md_tbls'; " +
     " EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_periodic_full'; " +
     "END;";
  
  /**
   * Adds one metadata row; the four markers bind in column order target_type, snapshot_type,
   * table_name, kind. Each row says that one snapshot type of one target type contributes one
   * history table. The rebuild and history blocks join on (target_type, snapshot_type) and emit
   * one metrics row per matching table_name, so three rows for one pair produce three metrics rows
   * per target. No statement in this class reads kind. Adding a pair whose target_type has no
   * metrics rows yet is what lets ADD_TARGETS_FOR_NEW_TT pick that type up.
   */
  static final String POPULATE_MD_TBL = 
    "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_md_tbls " +
    " (target_type, snapshot_type, table_name, kind) " +
    " VALUES (?, ?, ?, ?) ";
  
  /**
   * Adds one periodic-full row, binding target_type, snapshot_type, table_name and period in that
   * order. PERIODIC_NON_HISTORY_POPULATE_CODE adds period to the DATE last_update, and Oracle DATE
   * arithmetic counts in days, so period is a number of days and may be fractional. Example:
   * period 7 with last_update on day D is due only when D + 7 is strictly earlier than the run
   * time, so a run at exactly D + 7 does not flag it yet. The three key columns must exactly match
   * mgmt_ocm_upl_metrics rows for any row to be flagged.
   */
  static final String POPULATE_PERIODIC_FULL_TBL = 
    "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_periodic_full " +
    " (target_type, snapshot_type, table_name, period) " +
    " VALUES (?, ?, ?, ?) ";
  
  /**
   * Upserts major_version and minor_version in one block. Each MERGE uses two markers: the first
   * feeds the UPDATE branch and the second the INSERT branch. The four positional binds are
   * therefore major, major, minor, minor; for version 3.1 the caller binds 3, 3, 1, 1. Binding
   * them out of step stores a value that depends on whether the row already existed. ON tests only
   * the name against DUAL, so each MERGE either updates the existing row or inserts one. The block
   * commits itself, which also commits any earlier uncommitted work on the session.
   */
  static final String UPDATE_METADATA_VERSION = 
    "BEGIN\n\n" +
    "  MERGE INTO mgmt_ocm_upl_props p\n" +
    "  USING dual \n" +
    "     ON ( name = 'major_version' )\n" +
    "   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n" +
    "   WHEN NOT MATCHED THEN INSERT (name, num_value)\n" +
    "        VALUES ('major_version', ?);\n\n" + 
    "  MERGE INTO mgmt_ocm_upl_props p\n" +
    "  USING dual \n" +
    "     ON ( name = 'minor_version' )\n" +
    "   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n" +
    "   WHEN NOT MATCHED THEN INSERT (name, num_value)\n" +
    "        VALUES ('minor_version', ?);\n\n" + 
    "   COMMIT;\n\n" +
    "END;\n";
  
  /**
   * Returns one row with two numeric columns, major then minor. The values come from scalar
   * subqueries over DUAL, so a property never written by UPDATE_METADATA_VERSION shows as NULL
   * rather than as a missing row, and a caller comparing versions must allow for NULL in either
   * column. A duplicated property name would make its subquery fail with too many rows.
   */
  static final String GET_REPOSITORY_METADATA_VERSION =
    "SELECT " +
    "(SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'major_version'), " +
    "   (SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'minor_version')" +
    "   FROM dual ";

  /**
   * Binds a lower idx (inclusive), then an upper idx (exclusive), and returns name, type, display
   * name, host, time zone and home for each staged target matched in mgmt_targets, in idx order. A
   * staged oracle_vm_guest keeps its own name and display name but takes guid, host and time zone
   * from its server pool. The pool is found by the vm_uuid after the second underscore of
   * addl_target_info: 'X_APPEND_U' has underscores at 2 and 9, giving 'U'. oracle_vm_server_host
   * maps to the oracle_vm_server of the same name. The outer joins keep targets without an
   * OracleHome property, giving a NULL home. Homes on hosts whose category mentions WINDOWS are
   * lowercased.
   */
  static final String GET_TARGET_BATCH =
    "  SELECT temp.target_name, temp.target_type, temp.display_name, " +
    "temp.host_name, temp.timezone_region,  \n" +
    "    (  /* lowercase home path if find host and it runs any kind of Windows */\n" +
    "                  COALESCE (  \n" +
    "           (SELECT (      \n" +
    "              CASE       \n" +
    "            WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN  \n" +
    "              NLS_LOWER(p.property_value) \n" +
    "            ELSE p.property_value \n" +
    "              END) \n" +
    "            FROM mgmt_targets t2 \n" +
    "            WHERE t2.target_name = temp.host_name \n" +
    "            AND t2.target_type = 'host'), \n" +
    "           p.property_value) ) home                        \n" +
    "  FROM mgmt_target_properties p,  \n" +
    "     (SELECT t.target_guid," +
    " (CASE WHEN o.target_type = 'oracle_vm_guest' THEN o.target_name ELSE t.target_name END) target_name, \n" +
    "             o.target_type ,(CASE WHEN o.target_type = 'oracle_vm_guest' THEN o.target_name ELSE t.display_name END) display_name, \n" +
    "             t.host_name, t.timezone_region , o.idx\n" +
    "      FROM   mgmt_ocm_upl_metrics_tmp o, mgmt_targets t \n" +
    "      WHERE ( \n" +
    "             /* look for GVM and its target_guid */\n" +
    "             ( o.target_type = 'oracle_vm_guest' AND\n\n" +
    "               t.target_guid in (\n\n" +
    "               SELECT distinct server_pool_guid from mgmt_virt_vm_master, mgmt_ocm_upl_metrics tgt_info \n" +
    "                    where vm_uuid = (substr ( tgt_info.addl_target_info, instr( tgt_info.addl_target_info,'_',1,2 )+1 ) )\n" +
    "                    and tgt_info.target_name = o.target_name\n" +
    "                    and tgt_info.target_type = 'oracle_vm_guest'\n\n\n" +
    "               )\n"+
    "             )\n"+
    "      OR (\n"+
    "               o.target_type = 'oracle_vm_server_host' AND\n"+
    "               t.target_type = 'oracle_vm_server' AND\n"+
    "               t.target_name = o.target_name\n"+
    "      )\n"+
    "             /* or look for other target types and there target_guid */\n" +
    "      OR     ( o.target_type = t.target_type  AND \n" +
    "               o.target_name = t.target_name \n" +
    "             )\n\n" +
    "      ) AND o.idx >= ? AND o.idx < ? )temp  \n\n" +
    "  WHERE temp.target_guid = p.target_guid (+) \n" +
    "  AND 'OracleHome' = p.property_name(+) \n" +
    "  ORDER BY temp.idx\n";

  /**
   * Returns the version string of the CORE component. The caller gets no row if that component is
   * not registered, and more than one row only if mgmt_versions holds several CORE entries.
   */
  static final String GET_OMS_VERSION = 
    " SELECT version FROM mgmt_versions WHERE component_name= 'CORE' ";

  /**
   * Finds the server pool of one guest VM that is not running on a server, given the combined id
   * as :vcid, which is bound twice. The vm_uuid is the text after the second underscore, as in
   * GET_TARGET_BATCH. The outer joins let a VM with no perf row pass the virtual_server_guid IS
   * NULL test, so a missing perf row and an unplaced VM both count as halted. The state tested is
   * op_status_name when present, else vm_power_state. If both are NULL, NVL yields NULL, the !=
   * comparison is unknown, and the VM is excluded, just as OPERATION_ERROR VMs are.
   */
  static final String  HALTED_GVM_QUERY = 
                    "SELECT\tvm.server_pool_guid\n" +
                    " FROM mgmt_virt_vm_master vm, mgmt_virt_vm_perf perf, mgmt_virt_vm_op_status opstat\n" +
                    " WHERE vm.vm_uuid = perf.vm_uuid (+) \n" +
                    " AND vm.vm_uuid = opstat.vm_uuid (+) \n" +
                    " AND perf.virtual_server_guid is null \n" +
                    " AND vm.vm_uuid = substr(:vcid,  instr(:vcid, '_',1,2)+1) \n" +
                    " AND nvl(opstat.op_status_name,perf.vm_power_state) != 'OPERATION_ERROR'\n";


  /**
   * Lists the guest VMs held directly by a server pool, given the pool's name and type as :tn and
   * :tt. Only guests whose p_vs_target_guid is NULL qualify, meaning guests not placed on a
   * server. VS_ASSOC_QUERY requires the opposite, so a summary row can appear in one query or the
   * other but not both. Each row has the shared association shape: type 'contains', the guest's
   * domain name, 'oracle_vm_guest', and vm_ovm_id as the property. The power_state test also drops
   * rows whose power_state is NULL, because != against NULL is not true.
   */
  static final String VSP_VM_ASSOC_QUERY = 
                    "SELECT 'contains' as ASSOCIATION_TYPE , mas.vm_domain_name as TARGET_NAME,\n" +
                    "        'oracle_vm_guest' as TARGET_TYPE , mas.vm_ovm_id as TARGET_PROPERTY \n" +
                    " FROM mgmt_ovm_gvm_summary gvm , mgmt_virt_vm_master mas\n" +
                    " WHERE gvm.p_vsp_target_name = :tn\n" +
                    " AND gvm.p_vsp_target_type = :tt\n" +
                    " AND gvm.p_vs_target_guid is null\n" +
                    " AND gvm.power_state != 'OPERATION_ERROR'\n" +
                    " AND mas.vm_uuid = gvm.vm_uuid \n"+
                    " AND mas.vm_domain_name = gvm.vm_domain_name\n";


  /**
   * Reports, for one virtual server given as :tn and :tt, the guests placed on it ('contains',
   * with vm_ovm_id) and the pool it belongs to ('member_of', with the pool's vsp_uuid property).
   * Both markers appear in each half of the UNION, so the same name and type must reach all four
   * positions. UNION also removes duplicate rows that either join might return. The pool half
   * needs a vsp_uuid property with property_type INSTANCE; a pool without it yields no member_of
   * row. Columns line up by position across the two halves.
   */
  static final String VS_ASSOC_QUERY = 
                "SELECT 'contains' as ASSOCIATION_TYPE , mas.vm_domain_name as TARGET_NAME,\n" +
                "        'oracle_vm_guest' as TARGET_TYPE , mas.vm_ovm_id as TARGET_PROPERTY\n" +
                " FROM mgmt_ovm_gvm_summary gvm , mgmt_virt_vm_master mas\n" +
                " WHERE gvm.p_vs_target_name = :tn\n" +
                " AND gvm.p_vs_target_type = :tt\n" +
                " AND gvm.p_vs_target_guid is not null\n" +
                " AND gvm.power_state != 'OPERATION_ERROR'\n" +
                " AND mas.vm_uuid = gvm.vm_uuid\n" +
                " AND mas.vm_domain_name = gvm.vm_domain_name\n" +
                "\nUNION\n\n" +
                "SELECT 'member_of' as ASSOCIATION_TYPE , t.target_name as TARGET_NAME,\n" +
                "        'oracle_vm_server_pool' as TARGET_TYPE , p.property_value as TARGET_PROPERTY\n" +
                " FROM mgmt_targets t, mgmt_target_properties p, mgmt_ovm_vs_vsp_assoc vva\n" +
                " WHERE vva.vs_target_name = :tn\n" +
                " AND vva.vs_target_type = :tt\n" +
                " AND t.target_type = 'oracle_vm_server_pool'\n" +
                " AND t.target_guid = vva.vsp_target_guid\n" +
                " AND t.target_guid = p.target_guid\n" +
                " AND p.property_name = 'vsp_uuid'\n" +
                " AND p.property_type= 'INSTANCE'\n";

  /**
   * Maps a guest VM, given only by domain name as :tn, to the host target it runs as. The row is
   * type 'contains', TARGET_NAME from the summary's target_name, type 'host', and the primary MAC
   * address from mgmt_virt_vm_config as the property. Guests with no target_guid in the summary
   * are skipped, as are guests in OPERATION_ERROR or with a NULL power_state. Unlike the other
   * association queries, it takes no :tt marker.
   */
  static final String GVM_HOST_ASSOC_QUERY =
                    "SELECT 'contains' as ASSOCIATION_TYPE , gvm.target_name as TARGET_NAME,\n" +
                    "        'host' as TARGET_TYPE , cfg.vm_pri_mac_addr as TARGET_PROPERTY\n" +
                    " FROM mgmt_ovm_gvm_summary gvm , mgmt_virt_vm_config cfg\n" +
                    " WHERE gvm.vm_domain_name = :tn\n" +
                    " AND gvm.target_guid is not null\n" +
                    " AND gvm.vm_uuid = cfg.vm_uuid\n" +
                    " AND gvm.power_state != 'OPERATION_ERROR'\n";

 /**
  * SQL fragment spliced into the JRF branch of several CASE expressions. It reads
  * assocTgt.target_name, so every query that embeds it must alias a target that way. It takes the
  * segment between the second and third '/', finds where that segment first occurs in the name,
  * returns the name from there on and prefixes '/Farm_'. Example: '/a/dom/srv' has slashes at 1, 3
  * and 7. The segment is substr(name, 4, 7-3-1) = 'dom', found at position 4, which gives
  * 'dom/srv' and the result '/Farm_dom/srv'.
  */
 static final String WL_TGTNAME_WITH_JRF =
                          "'/Farm_' || substr(assocTgt.target_name,\n" +
                          "                    instr(assocTgt.target_name,\n" +
                          "                          substr(assocTgt.target_name,\n" +
                          "                                 instr(assocTgt.target_name, '/', 1, 2) + 1 ,\n" +
                          "                                 instr(assocTgt.target_name, '/', 1, 3) - instr(assocTgt.target_name, '/', 1, 2) - 1\n" +
                          "                                )\n" +
                          "                         )\n" +
                          "                   )\n";

 /**
  * Domain-name variant of the JRF fragment, also reading assocTgt.target_name. It takes everything
  * after the second '/', locates that tail's first occurrence and prefixes '/Farm_'. Example:
  * '/a/dom' has slashes at 1 and 3; the tail substr(name, 4) is 'dom', found at position 4, so the
  * result is '/Farm_dom'. Unlike WL_TGTNAME_WITH_JRF it does not stop at a third '/', so
  * '/a/dom/x' keeps 'dom/x' after the prefix. It is used where the renamed target is a domain: in
  * the server, cluster and farm queries.
  */
 static final String WLDOMAIN_NAME_WITH_JRF =
                          "'/Farm_' || substr(assocTgt.target_name,\n" +
                          "                    instr(assocTgt.target_name,\n" +
                          "                          substr(assocTgt.target_name,\n" +
                          "                                 instr(assocTgt.target_name, '/', 1, 2) + 1\n" +
                          "                                )\n" +
                          "                         )\n" +
                          "                   )\n";

  /**
   * Non-JRF fragment: returns assocTgt.target_name from its second '/' onward, keeping that slash,
   * with no '/Farm_' prefix. Example: '/a/dom/srv' has its second slash at 3, so the result is
   * '/dom/srv'; '/a/dom' gives '/dom'. If the name has fewer than two slashes, instr returns 0,
   * and Oracle SUBSTR treats a start of 0 as 1, so the whole name comes back unchanged. Each CASE
   * that uses it picks it whenever isJRFApplicable is anything but the exact string 'true',
   * including 'TRUE', 'false' or NULL.
   */
  static final String WLTGTNAME_WITHOUT_JRF =
                          "substr(assocTgt.target_name, \n" +
                          "       instr(assocTgt.target_name, '/', 1, 2)\n" +
                          "      )\n";


 /**
  * For one domain (:tn, :tt), finds its admin server: a weblogic_j2eeserver whose association
  * points at the domain and whose isAdminServer property is exactly 'YES'. The result is a
  * 'depends_on' row. Its TARGET_NAME is the server name rewritten by the JRF or non-JRF fragment,
  * chosen by the domain's isJRFApplicable value. Its property is the server's host joined by ':'
  * to the server's OracleHome. Example: server '/a/dom/srv' gives '/Farm_dom/srv' when the flag is
  * 'true' and '/dom/srv' otherwise. Every join is inner, so a domain lacking isJRFApplicable, or a
  * server lacking OracleHome, returns no row.
  */
 static final String WLDOMAIN_ASSOC_QUERY =
                  "SELECT 'depends_on' as ASSOCIATION_TYPE,\n" +
                  "        -- check isJRFApplicable property for the domain target\n" +
                  "       (CASE WHEN tgtProp2.property_value = 'true'\n" +
                  "            -- case when the isJRFApplicable property value is true\n" +
                  "            THEN ( " +
                       WL_TGTNAME_WITH_JRF +
                  " )\n" +
                  "             -- case when the isJRFApplicable property value is false\n" +
                  "             ELSE ( " +
                       WLTGTNAME_WITHOUT_JRF +
                  " )\n" +
                  "            END) TARGET_NAME,\n" +
                  " 'weblogic_j2eeserver' as TARGET_TYPE, assocTgt.host_name || ':' || tgtProp1.property_value as TARGET_PROPERTY\n" +
                  " FROM mgmt_targets domainTgt, mgmt_targets assocTgt, mgmt_target_assocs tgtAssocs, mgmt_target_properties tgtProp, mgmt_target_properties tgtProp1, mgmt_target_properties tgtProp2\n" +
                  " WHERE domainTgt.target_name = :tn\n" +
                  "   AND domainTgt.target_type = :tt\n" +
                  "   AND tgtAssocs.assoc_target_guid = domainTgt.target_guid\n" +
                  "   AND assocTgt.target_type = 'weblogic_j2eeserver'\n" +
                  "   AND assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
                  "   AND tgtProp.target_guid = assocTgt.target_guid\n" +
                  "   AND tgtProp.property_name = 'isAdminServer'\n" +
                  "   AND tgtProp.property_value = 'YES'\n" +
                  "   AND tgtProp1.target_guid = tgtProp.target_guid\n" +
                  "   AND tgtProp1.property_name = 'OracleHome'\n" +
                  "   AND tgtProp2.target_guid = domainTgt.target_guid\n" +
                  "   AND tgtProp2.property_name = 'isJRFApplicable'\n";


 /**
  * For one server (:tn, :tt), reports as 'member_of' each domain or cluster whose 'contains'
  * association points at it; mgmt_assoc.get_assoc_def_guid supplies that association's guid. The
  * JRF flag comes from the weblogic_domain the server itself associates with. A domain is renamed
  * with WLDOMAIN_NAME_WITH_JRF and a cluster with WL_TGTNAME_WITH_JRF, and either falls back to
  * the non-JRF fragment unless the flag is 'true'. TARGET_PROPERTY joins the host of the server's
  * 'managedBy' target with the domain's WebLogicHome. With several linked domains or managing
  * targets, rows multiply as a cross product.
  */
 static final String WLSERVER_ASSOC_QUERY =
 "SELECT 'member_of' as ASSOCIATION_TYPE, \n" +
 " -- check isJRFApplicable property for the domain target\n" +
 "(CASE WHEN isJRFApp.property_value = 'true'\n" +
 "           -- case when the isJRFApplicable property value is true\n" +
 "           THEN\n" +
 "             -- case when the associated target is weblogic domain\n" +
 "            (CASE WHEN assocTgt.target_type = 'weblogic_domain'\n" +
 "                THEN ( " +
               WLDOMAIN_NAME_WITH_JRF +
 " )\n" +
 "                -- case when the associated target is weblogic cluster\n" +
 "                ELSE ( " +
               WL_TGTNAME_WITH_JRF +
 " )\n" +
 "              END)\n" +
 "             -- case when isJRFApplicable property value is false\n" +
 "             ELSE ( " +
               WLTGTNAME_WITHOUT_JRF +
 " )\n" +
 "            END) TARGET_NAME,\n" +
 " assocTgt.target_type as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n" +
 "FROM mgmt_targets assocTgt, mgmt_targets srvrTgt, mgmt_target_assocs tgtAssoc, mgmt_target_properties trgtProp,\n" +
 "     mgmt_targets domain, mgmt_target_properties isJRFApp, mgmt_target_assocs domainAssocs, mgmt_target_assocs adminServerAssocs, mgmt_target_assoc_defs assocDef, mgmt_targets adminSrvr\n" +
 "WHERE srvrTgt.target_name = :tn\n" +
 "  and srvrTgt.target_type = :tt\n" +
 "  and tgtAssoc.assoc_target_guid = srvrTgt.target_guid  \n" +
 "  and assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster')\n" +
 "  and assocTgt.target_guid = tgtAssoc.source_target_guid\n" +
 "  and tgtAssoc.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*')\n" +
 "  and domainAssocs.source_target_guid = srvrTgt.target_guid\n" +
 "  and domain.target_guid = domainAssocs.assoc_target_guid\n" +
 "  and domain.target_type = 'weblogic_domain'\n" +
 "  and isJRFApp.target_guid = domain.target_guid\n" +
 "  and isJRFApp.property_name = 'isJRFApplicable'\n" +
 "  and adminServerAssocs.source_target_guid = srvrTgt.target_guid\n" +
 "  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n" +
 "  and adminServerAssocs.assoc_guid = assocDef.assoc_guid\n" +
 "  and assocDef.assoc_def_name = 'managedBy'\n" +
 "  and trgtProp.target_guid = domain.target_guid\n" +
 "  and trgtProp.property_name = 'WebLogicHome'\n";


 /**
  * For one cluster (:tn, :tt), reports as 'member_of' each weblogic_domain whose association
  * points at the cluster. TARGET_NAME is the domain name passed through WLDOMAIN_NAME_WITH_JRF
  * when the domain's isJRFApplicable is 'true', else through the non-JRF fragment, so '/a/dom'
  * becomes '/Farm_dom' or '/dom'. TARGET_PROPERTY is the host of the cluster's 'managedBy' target,
  * then ':', then the domain's WebLogicHome. The alias isJRFapp is the same as isJRFApp because
  * Oracle folds unquoted identifiers to upper case. A domain without WebLogicHome or
  * isJRFApplicable, or a cluster without a managedBy link, gives no row.
  */
 static final String WLCLUSTER_ASSOC_QUERY =
 "SELECT 'member_of' as ASSOCIATION_TYPE,\n" +
 " -- check isJRFApplicable property for the domain target\n" +
 "(CASE WHEN isJRFApp.property_value = 'true'\n" +
 "            -- case when the isJRFApplicable property value is true\n" +
 "            THEN ( " +
               WLDOMAIN_NAME_WITH_JRF +
 " )\n" +
 "             -- case when the isJRFApplicable property value is false\n" +
 "             ELSE ( " +
               WLTGTNAME_WITHOUT_JRF +
 " )\n" +
 "            END) TARGET_NAME,\n" +
 " 'weblogic_domain' as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n" +
 "FROM mgmt_targets assocTgt, mgmt_targets clusterTgt, mgmt_target_assocs tgtAssoc, mgmt_target_properties trgtProp, mgmt_target_properties isJRFApp, mgmt_target_assocs adminServerAssocs, mgmt_target_assoc_defs assocDef, mgmt_targets adminSrvr\n" +
 "WHERE clusterTgt.target_name = :tn\n" +
 "  and clusterTgt.target_type = :tt\n" +
 "  and tgtAssoc.assoc_target_guid = clusterTgt.target_guid\n" +
 "  and assocTgt.target_type = 'weblogic_domain'\n" +
 "  and assocTgt.target_guid = tgtAssoc.source_target_guid\n" +
 "  and trgtProp.target_guid = assocTgt.target_guid\n" +
 "  and trgtProp.property_name = 'WebLogicHome'\n" +
 "  and isJRFApp.target_guid = assocTgt.target_guid\n" +
 "  and isJRFapp.property_name = 'isJRFApplicable'\n" +
 "  and adminServerAssocs.source_target_guid = clusterTgt.target_guid\n" +
 "  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n" +
 "  and adminServerAssocs.assoc_guid = assocDef.assoc_guid\n" +
 "  and assocDef.assoc_def_name = 'managedBy'\n";

 /**
  * For one farm (:tn, :tt), reports as 'contains' each weblogic_domain the farm points to. Here
  * the farm is the source of the association, the reverse of the cluster query. TARGET_NAME
  * follows the same JRF rule, applied to the domain name. The admin server is found differently:
  * it is any target the domain points to whose isAdminServer property is exactly 'YES', not a
  * 'managedBy' definition. Its host is paired with the domain's WebLogicHome. A domain linked to
  * two such targets yields two rows, and one with none yields nothing.
  */
 static final String FARM_ASSOC_QUERY =
 "SELECT 'contains' as ASSOCIATION_TYPE,\n" +
 " -- check isJRFApplicable property for the domain target\n" +
 "(CASE WHEN isJRFApp.property_value = 'true'\n" +
 "            -- case when the isJRFApplicable property value is true\n" +
 "            THEN ( " +
               WLDOMAIN_NAME_WITH_JRF +
 " )\n" +
 "             -- case when the isJRFApplicable property value is false\n" +
 "             ELSE ( " +
               WLTGTNAME_WITHOUT_JRF +
 " )\n" +
 "            END) TARGET_NAME,\n" +
 " 'weblogic_domain' as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n" +
 "FROM mgmt_targets assocTgt, mgmt_targets farmTgt, mgmt_target_assocs tgtAssoc, mgmt_target_properties trgtProp, mgmt_target_properties isJRFApp, mgmt_target_assocs adminServerAssocs, mgmt_target_properties adminSrvrProps, mgmt_targets adminSrvr\n" +
 "WHERE farmTgt.target_name = :tn\n" +
 "  and farmTgt.target_type = :tt\n" +
 "  and tgtAssoc.source_target_guid = farmTgt.target_guid\n" +
 "  and assocTgt.target_type = 'weblogic_domain'\n" +
 "  and assocTgt.target_guid = tgtAssoc.assoc_target_guid\n" +
 "  and trgtProp.target_guid = assocTgt.target_guid\n" +
 "  and trgtProp.property_name = 'WebLogicHome'\n" +
 "  and isJRFApp.target_guid = assocTgt.target_guid\n" +
 "  and isJRFapp.property_name = 'isJRFApplicable'\n" +
 "  and adminServerAssocs.source_target_guid = assocTgt.target_guid\n" +
 "  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n" +
 "  and adminSrvrProps.target_guid = adminSrvr.target_guid\n" +
 "  and adminSrvrProps.property_name = 'isAdminServer'\n" +
 "  and adminSrvrProps.property_value = 'YES'\n";

 /**
  * Returns the farm's display name and version for one farm (:tn, :tt). FARMNAME is the farm
  * target name with every occurrence of the linked domain's farmPrefix replaced by 'Farm_'. For
  * the name '/Pdom' and prefix 'P' the result is '/Farm_dom'. A prefix that also occurs later in
  * the name is replaced there too, since REPLACE substitutes everywhere. A NULL farmPrefix leaves
  * the name unchanged, as Oracle REPLACE returns its input for a NULL search string. VERSION is
  * the farm's 'version' property. The query returns one row per linked domain that has farmPrefix.
  */
 static final String FARM_CONFIG_QUERY =
 "SELECT replace(farm.target_name, domainProps.property_value, 'Farm_') as FARMNAME, farmProps.property_value as VERSION\n" +
 "FROM mgmt_targets farm, mgmt_targets domain, mgmt_target_assocs assocs, mgmt_target_properties farmProps, mgmt_target_properties domainProps\n" +
 "WHERE farm.target_name = :tn\n" +
 "  AND farm.target_type = :tt\n" +
 "  AND farmProps.target_guid = farm.target_guid\n" +
 "  AND farmProps.property_name = 'version'\n" +
 "  AND assocs.source_target_guid = farm.target_guid\n" +
 "  AND domain.target_guid = assocs.assoc_target_guid\n" +
 "  AND domain.target_type = 'weblogic_domain'\n" +
 "  AND domainProps.target_guid = domain.target_guid\n" +
 "  AND domainProps.property_name = 'farmPrefix'\n";

 /**
  * For one application (:tn, :tt), reports as 'runs_on' each weblogic_j2eeserver whose association
  * points at the application. The domain is any association target of the application that the IN
  * subquery confirms is a weblogic_domain. Its isJRFApplicable picks WL_TGTNAME_WITH_JRF or the
  * non-JRF fragment for the server name. Its WebLogicHome is joined with the host of the
  * application's 'managedBy' target in TARGET_PROPERTY. Example: server '/a/dom/srv' becomes
  * '/Farm_dom/srv' under 'true'. Rows multiply across servers, domains and managing targets, so
  * two servers and one domain give two rows.
  */
 static final String J2EE_APP_ASSOC_QUERY =
 "SELECT 'runs_on' as ASSOCIATION_TYPE,\n" +
 " -- check isJRFApplicable property for the domain target\n" +
 "(CASE WHEN isJRFApp.property_value = 'true'\n" +
 "            -- case when the isJRFApplicable property value is true\n" +
 "            THEN ( " +
               WL_TGTNAME_WITH_JRF +
 " )\n" +
 "             -- case when the isJRFApplicable property value is false\n" +
 "             ELSE ( " +
               WLTGTNAME_WITHOUT_JRF +
 " )\n" +
 "            END) TARGET_NAME,\n" +
 " 'weblogic_j2eeserver' as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n" +
 "FROM mgmt_targets assocTgt, mgmt_targets app, mgmt_target_assocs assocs, mgmt_target_assocs domainAssoc, mgmt_target_properties isJRFApp, mgmt_target_properties trgtProp, mgmt_target_assocs adminServerAssocs, mgmt_target_assoc_defs assocDef, mgmt_targets adminSrvr\n" +
 "WHERE app.target_name = :tn\n" +
 "  and app.target_type = :tt\n" +
 "  and assocs.assoc_target_guid = app.target_guid\n" +
 "  and assocTgt.target_guid = assocs.source_target_guid\n" +
 "  and assocTgt.target_type = 'weblogic_j2eeserver'\n" +
 "  and domainAssoc.source_target_guid = app.target_guid\n" +
 "  and domainAssoc.assoc_target_guid  = trgtProp.target_guid\n" +
 "  and domainAssoc.assoc_target_guid  = isJRFApp.target_guid\n" +
 "  and isJRFApp.property_name = 'isJRFApplicable'\n" +
 "  and trgtProp.property_name = 'WebLogicHome'\n" +
 "  and domainAssoc.assoc_target_guid IN (select domain.target_guid from mgmt_targets domain where domain.target_type = 'weblogic_domain')\n" +
 "  and adminServerAssocs.source_target_guid = app.target_guid\n" +
 "  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n" +
 "  and adminServerAssocs.assoc_guid = assocDef.assoc_guid\n" +
 "  and assocDef.assoc_def_name = 'managedBy'\n";

 /**
  * Lists deployment details (path, load order, type) for one application (:tn, :tt). They come
  * from the current weblogic_j2eeserver_config snapshot of every server the application reaches
  * through a 'managedServer' association. A deployment row matches when its name, cut at the first
  * '#', equals the application's simpleAppName property. Example: 'shop#v2' has '#' at position 5,
  * so substr(name, 1, 4) gives 'shop'; a name without '#' is compared whole. Snapshots are matched
  * on target_name, snapshot type and is_current = 'Y'. With no current snapshot or no matching
  * name, the query returns no rows.
  */
 static final String APPLICATION_QUERY =
 "SELECT app.path as PATH, app.loadorder as LOADORDER, app.type as TYPE\n" +
 "FROM mgmt_ecm_gen_snapshot gen_snapshot, mgmt_targets assocTgt, mgmt_targets appTgt, mgmt_target_assocs assocs, mgmt_weblogic_application app, mgmt_target_properties appProps, mgmt_target_assoc_defs defName\n" +
 "WHERE appTgt.target_name = :tn\n" +
 "  AND appTgt.target_type = :tt\n" +
 "  AND assocs.source_target_guid = appTgt.target_guid\n" +
 "  AND assocTgt.target_guid = assocs.assoc_target_guid\n" +
 "  AND assocTgt.target_type = 'weblogic_j2eeserver'\n" +
 "  AND gen_snapshot.target_name = assocTgt.target_name\n" +
 "  AND gen_snapshot.snapshot_type = 'weblogic_j2eeserver_config'\n" +
 "  AND gen_snapshot.is_current = 'Y'  \n" +
 "  AND app.ecm_snapshot_id = gen_snapshot.snapshot_guid\n" +
 "  AND defName.assoc_guid = assocs.assoc_guid\n" +
 "  AND defName.assoc_def_name = 'managedServer'\n" +
 "  AND appProps.target_guid = appTgt.target_guid\n" +
 "  AND appProps.property_name = 'simpleAppName'\n" +
 "  AND appProps.property_value = (CASE WHEN instr(app.name, '#') != 0 THEN substr(app.name, 1, instr(app.name, '#') -1) ELSE app.name END )\n";

  /**
   * Returns config for a halted guest VM, given the combined id as :vcid, which is bound twice;
   * vm_uuid is taken after the second underscore, as in HALTED_GVM_QUERY. The row carries five
   * real columns (primary MAC, memory, CPU count, NIC count and power state) followed by eleven
   * literal NULLs, sixteen columns in all, so a reader indexing columns by position must keep that
   * layout. The inner join to mgmt_virt_vm_perf means a VM with config but no perf row returns
   * nothing, unlike the outer join in HALTED_GVM_QUERY.
   */
  static final String GET_HALTED_GVM_DATA =
                        "SELECT vm_pri_mac_addr, vm_memory, vm_num_cpus, vm_num_nics, vm_power_state \n" +
                        "        ,null, null, null,  null,  null,  null,  null,  null,  null,  null, null \n" +
                        " FROM mgmt_virt_vm_config c, mgmt_virt_vm_perf p  \n" +
                        " WHERE c.vm_uuid = substr(:vcid,  instr(:vcid, '_',1,2)+1) \n" +
                        " and c.vm_uuid=p.vm_uuid \n";

// snapshot collection SQL

  static final String GET_TARGET_METRICS =
    "  SELECT DISTINCT um.addl_target_info, um.snapshot_type, \n" +
    "         CASE WHEN um.is_changed = 1 THEN um.table_name\n" + 
    "              ELSE NULL END AS table_name,\n" +
    "         (SELECT (\n" +
    "            CASE \n" +
    "              WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN\n" +
    "                NLS_LOWER(um.addl_target_info)\n" +
    "              ELSE NULL\n" +
    "            END)\n" +
    "          FROM mgmt_targets t2\n" +
    "          WHERE t2.target_name = um.target_name\n" +
    "          AND t2.target_type = 'host') addl_target_info_lower\n" +
    "    FROM mgmt_ocm_upl_metrics um\n" +
    "   WHERE um.target_type = ?\n" +
    "     AND um.target_name = ?  \n" +
    "   ORDER BY um.addl_target_info NULLS FIRST, um.snapshot_type,\n" +
    "            table_name DESC NULLS FIRST \n";

  /**
   * Marks uploaded rows as unchanged for one target snapshot whose addl_target_info is NULL. The
   * binds go target_name, target_type, snapshot_type, the reverse of the type-then-name order
   * GET_TARGET_METRICS uses. A separate statement is needed because '= ?' with a NULL bind never
   * matches in SQL. Every table_name row of that snapshot is cleared at once. Nothing here
   * commits, so the change lands with the caller's transaction. A cleared row is flagged again
   * only by a history MERGE, a periodic update, or being recreated by RESYNC_CODE.
   */
  static final String CLEAR_TARGET_METRICS_W_NULL_ADDL_INFO =
    "UPDATE mgmt_ocm_upl_metrics" +
    "    SET is_changed = 0" +
    "  WHERE target_name = ?" +
    "    AND target_type = ?" +
    "    AND snapshot_type = ?" +
    "    AND addl_target_info IS NULL";

  /**
   * Non-NULL counterpart of the update above, with addl_target_info as a fourth bind after name,
   * type and snapshot type. The comparison is exact and case-sensitive, so the bound value must be
   * the stored column. Examples are a host home's container location or a guest's vm_ovm_id ||
   * '_APPEND_' || vm_uuid string. Binding addl_target_info_lower from GET_TARGET_METRICS matches
   * nothing unless the stored text is already lowercase. Other homes on the same host keep their
   * flags, since each has its own addl_target_info.
   */
  static final String CLEAR_TARGET_METRICS_W_NON_NULL_ADDL_INFO =
    "UPDATE mgmt_ocm_upl_metrics" +
    "    SET is_changed = 0" +
    "  WHERE target_name = ?" +
    "    AND target_type = ?" +
    "    AND snapshot_type = ?" +
    "    AND addl_target_info = ?";

  /**
   * Adds metrics rows for target types that have metadata but no rows yet in mgmt_ocm_upl_metrics.
   * The cursor over such types is evaluated when the loop opens, and each type inserts rows by its
   * own rule. Guests come from mgmt_virt_vm_master, and pools and vm_server hosts from
   * mgmt_targets. Domains get their WebLogicHome, and clusters, farms and applications get their
   * domain's WebLogicHome. Any other type comes from current snapshots other than
   * host_configuration. Each type commits separately, so after an error (logged as -201 and
   * re-raised) the types handled earlier stay inserted and are skipped next time, since they are
   * no longer missing.
   */
  static final String ADD_TARGETS_FOR_NEW_TT =
    "BEGIN  \n" +
    "     -- This is the harvester upgarde scenario WHERE the major version gets upgraded , the procedure will take   \n" +
    "     -- care of adding the new targets coming FROM new target type if were introduced with upgrade  \n\n" +
    "     -- Find all the target types which are present in mgmt_ocm_upl_md_tbls but not in mgmt_ocm_upl_metrics  \n" +
    "     -- Loop over each target type and update the mgmt_ocm_upl_metrics if new targets found  \n\n" +
    "     FOR record IN ( SELECT DISTINCT(target_type) FROM mgmt_ocm_upl_md_tbls mt    \n" +
    "                     WHERE NOT EXISTS (SELECT target_type FROM mgmt_ocm_upl_metrics um \n" +
    "                                       WHERE um.target_type = mt.target_type))  \n" +
    "     LOOP  \n\n" +
    "        -- GVM target type requires special casing\n" +
    "        -- GVM is not a target in EMGC and its snapshot comes from oracle_vm_server target\n" +
    "        IF record.target_type = 'oracle_vm_guest' THEN  \n\n" +
    "               -- populate oracle guest vm target type metrics  \n" +
    "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
    "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)  \n" +
    "                 -- defaults used for:  is_changed  \n" +
    "               SELECT gvm.vm_domain_name, h.target_type, h.snapshot_type, \n" +
    "                      h.table_name, (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid)  \n" +
    "                 FROM mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h  \n" +
    "                WHERE h.target_type = 'oracle_vm_guest'\n" +
    "                  AND gvm.vm_ovm_id is not null\n" +
    "                  AND h.snapshot_type = 'oracle_ovm_vm_config';  \n\n" +
    "        -- OVSP target type requires special casing\n" +
    "        -- OVSP is a repository side target in EMGC and does not have any snapshot\n" +
    "        ELSIF  record.target_type = 'oracle_vm_server_pool' THEN  \n\n" +
    "             -- populate oracle vm server pool target type metrics  \n" +
    "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
    "                 (target_name, target_type, snapshot_type, table_name)  \n" +
    "                 -- defaults used for:  addl_target_info, is_changed  \n" +
    "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name  \n" +
    "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h  \n" +
    "                WHERE t.target_type = 'oracle_vm_server_pool'  \n" +
    "                  AND h.target_type = 'oracle_vm_server_pool';  \n\n" +
    "        ELSIF  record.target_type = 'oracle_vm_server_host' THEN\n\n" +
    "             -- populate oracle vm server host target type metrics\n" +
    "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "                 (target_name, target_type, snapshot_type, table_name)\n" +
    "                 -- defaults used for:  addl_target_info, is_changed\n" +
    "               SELECT t.target_name, 'oracle_vm_server_host', h.snapshot_type, h.table_name\n" +
    "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h\n" +
    "                WHERE t.target_type = 'oracle_vm_server'\n" +
    "                  AND h.target_type = 'oracle_vm_server_host';\n\n" +
    "        -- weblogic domain target type requires special casing\n" +
    "        ELSIF  record.target_type = 'weblogic_domain' THEN  \n" +
    "             -- populate weblogic domain target type metrics  \n" +
    "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
    "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)  \n" +
    "                 -- defaults used for:  is_changed  \n" +
    "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value \n" +
    "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p  \n" +
    "                WHERE t.target_type = 'weblogic_domain'\n" +
    "                  AND h.target_type = t.target_type \n" +
    "                  AND p.target_guid = t.target_guid \n" +
    "\t\t  AND p.property_name = 'WebLogicHome';\n\n" +
    "        -- weblogic_cluster/oracle_ias_farm/j2ee_application target types requires special casing\n" +
    "        ELSIF  (record.target_type = 'weblogic_cluster' OR\n" +
    "\t\trecord.target_type = 'oracle_ias_farm' OR\n" +
    "\t\trecord.target_type = 'j2ee_application') THEN\n" +
    "             -- populate weblogic cluster target type metrics\n" +
    "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "                 -- defaults used for:  is_changed\n" +
    "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
    "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
    "                WHERE t.target_type = record.target_type\n" +
    "                  AND h.target_type = t.target_type\n" +
    "\t\t  AND assocs.source_target_guid = t.target_guid\n" +
    "\t\t  AND domain.target_guid = assocs.assoc_target_guid\n" +
    "\t\t  AND domain.target_type = 'weblogic_domain'\n" +
    "                  AND p.target_guid = domain.target_guid\n" +
    "                  AND p.property_name = 'WebLogicHome'; \n\n" +
    "        --if a new target type requires special casing , add a new ELSIF  \n" +
    "        -- This is for generic target types  \n" +
    "        ELSE  \n" +
    "               -- populate metrics other than host config and oracle home target type  \n" +
    "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
    "                 (target_name, target_type, snapshot_type, table_name)  \n" +
    "                 -- defaults used for:  addl_target_info, is_changed  \n" +
    "               SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name  \n" +
    "                 FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h  \n" +
    "                WHERE s.is_current = 'Y'  \n" +
    "                  AND s.target_type = h.target_type  \n" +
    "                  AND s.snapshot_type = h.snapshot_type  \n" +
    "                  AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration')  \n" +
    "                  AND s.target_type = record.target_type;  \n\n" +
    "        END IF;  \n" +
    "       COMMIT;\n" +
    "     END LOOP;  \n\n" +
    "     EXCEPTION WHEN OTHERS THEN   \n\n" +
    "       MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,   \n" +
    "         'Encountered a problem during addtion of new targets for OCM upload: ' ||   \n" +
    "           SQLCODE || ': ' || SQLERRM,   \n" +
    "         v_log_level_in =>  MGMT_GLOBAL.G_ERROR);   \n\n" +
    "       RAISE;   \n\n" +
    "END;  \n";

  /**
   * Rebuilds mgmt_ocm_upl_metrics from scratch. TRUNCATE commits at once and each insert commits
   * on its own, so a later failure (logged as -201 and re-raised) leaves the table partly filled.
   * l_changes_ts is sysdate minus 1/(24*6) of a day, which is ten minutes, and it becomes
   * changes_ts, so the next history run rereads the last ten minutes of deltas rather than risk
   * missing them. Home rows take one row per container not of type 'I' for each of the three
   * inventory tables, so two homes give six rows. Finally, every periodic row is stamped,
   * resync_seq_num rises by one only if present, and last_full_resync_ts_gmt records the GMT time.
   */
  static final String RESYNC_CODE = 
    "DECLARE\n" +
    "  l_changes_ts DATE;\n" +
    "BEGIN\n" +
    "  -- Initialization / resynch code\n" +
    "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n\n" +
    "  -- would rather later send duplicate config than miss some changes\n" +
    "  -- assumption: history code does not take more than 10 minutes\n" +
    "  l_changes_ts := sysdate - 1 / (24 * 6); \n\n" +

    "  -- populate metrics other than host config and oracle home target type\n" +
    "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n" +
    "    (target_name, target_type, snapshot_type, table_name)\n" +
    "    -- defaults used for:  addl_target_info, is_changed\n" +
    "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
    "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
    "   WHERE s.is_current = 'Y'\n" +
    "     AND s.target_type = h.target_type \n" +
    "     AND s.snapshot_type = h.snapshot_type\n" +
    "     AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration');\n\n" +
    "  COMMIT;\n\n" +

    "  -- populate oracle vm server pool target type metrics\n" +
    "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "    (target_name, target_type, snapshot_type, table_name)\n" +
    "    -- defaults used for:  addl_target_info, is_changed\n" +
    "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name\n" +
    "      FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h\n" +
    "    WHERE t.target_type = 'oracle_vm_server_pool' \n" +
    "     AND h.target_type = 'oracle_vm_server_pool';\n\n" +
    "  COMMIT;\n\n" +

    "  -- populate oracle guest vm target type metrics\n" +
    "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "    -- defaults used for:  is_changed\n" +
    "  SELECT gvm.vm_domain_name, h.target_type, h.snapshot_type, h.table_name, (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) \n" +
    "      FROM mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h \n" +
    "    WHERE h.target_type = 'oracle_vm_guest' \n" +
    "     AND gvm.vm_ovm_id is not null\n" +
    "     AND h.snapshot_type = 'oracle_ovm_vm_config'; \n\n" +
    "  COMMIT;\n\n" +

    " -- populate vm_server as host\n" +
    " INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "    (target_name, target_type, snapshot_type, table_name)\n" +
    "    -- defaults used for:  addl_target_info, is_changed\n" +
    "  SELECT s.target_name, 'oracle_vm_server_host', s.snapshot_type, h.table_name\n" +
    "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
    "   WHERE s.is_current = 'Y'\n" +
    "     AND s.target_type = 'oracle_vm_server'\n" +
    "     AND h.target_type = 'oracle_vm_server_host'\n" +
    "     AND s.snapshot_type = h.snapshot_type;\n\n" +
    "  COMMIT;\n\n" +

    "  -- populate weblogic domain target type metrics\n" +
    "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "    -- defaults used for: is_changed\n" +
    "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
    "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n" +
    "    WHERE t.target_type = 'weblogic_domain' \n" +
    "     AND h.target_type = t.target_type\n" +
    "     AND p.target_guid = t.target_guid\n" +
    "     AND p.property_name = 'WebLogicHome';\n\n" +
    "  COMMIT;\n\n" +

    "  -- populate weblogic_cluster/oracle_ias_farm/j2ee_application target type metrics\n" +
    "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "    -- defaults used for: is_changed\n" +
    "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
    "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
    "    WHERE t.target_type in ('weblogic_cluster', 'oracle_ias_farm' , 'j2ee_application')\n" +
    "     AND h.target_type = t.target_type\n" +
    "     AND assocs.source_target_guid = t.target_guid\n" +
    "     AND domain.target_guid = assocs.assoc_target_guid\n" +
    "     AND domain.target_type = 'weblogic_domain'\n" +
    "     AND p.target_guid = domain.target_guid\n" +
    "     AND p.property_name = 'WebLogicHome';\n\n" +
    "  COMMIT;\n\n" +

    "  -- populate metrics for host configs\n" +
    "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "    (target_name, target_type, snapshot_type, table_name) \n" +
    "    -- defaults used for:  addl_target_info, is_changed\n" +
    "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
    "    FROM mgmt_ecm_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
    "   WHERE s.is_current = 'Y'\n" +
    "     AND s.target_type = h.target_type\n" +
    "     AND s.snapshot_type = h.snapshot_type\n" +
    "     AND s.target_type = 'host' \n" +
    "     AND s.snapshot_type = 'host_configuration';\n\n" +
    "  COMMIT;\n\n" +
    "  -- populate oracle home target type metrics\n" +
    "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
    "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "    -- defaults used for:  is_changed\n" +
    "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name, c.container_location\n" +
    "    FROM mgmt_ecm_snapshot s, mgmt_inv_container c, \n" +
    "         (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
    "           UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
    "           UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h \n" +
    "   WHERE s.is_current = 'Y'\n" +
    "     AND s.target_type = 'host' \n" +
    "     AND s.snapshot_type = 'host_configuration'\n" +
    "     AND s.snapshot_guid = c.snapshot_guid\n" +
    "     AND c.container_type != 'I';\n\n" +
    "  COMMIT;\n\n" +
    "  MERGE INTO mgmt_ocm_upl_props p\n" +
    "  USING dual \n" +
    "     ON ( name = 'changes_ts' )\n" +
    "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n" +
    "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n" +
    "        VALUES ('changes_ts', l_changes_ts);\n\n" +
    "  -- update periodic full table since all its metrics are marked\n" +
    "  UPDATE mgmt_ocm_upl_periodic_full\n" +
    "     SET last_update = sysdate;\n\n" +
    "  -- increment resync_seq_num for older code\n" +
    "  UPDATE mgmt_ocm_upl_props\n" +
    "     SET num_value = num_value + 1\n" +
    "   WHERE name = 'resync_seq_num';\n\n" +
    "  -- update last full resynch timestamp\n" +
    "  MERGE INTO mgmt_ocm_upl_props p\n" +
    "  USING (SELECT SYSTIMESTAMP AT TIME ZONE 'GMT' AS ts FROM dual) t\n" +
    "     ON ( name = 'last_full_resync_ts_gmt' )\n" +
    "   WHEN MATCHED THEN UPDATE SET p.ts_value = t.ts\n" +
    "   WHEN NOT MATCHED THEN INSERT (name, ts_value) values\n" +
    "        ('last_full_resync_ts_gmt', t.ts);\n\n" +
    "  COMMIT;\n\n" +
    "EXCEPTION WHEN OTHERS THEN\n\n" +
    "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n" +
    "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n" +
    "      SQLCODE || ': ' || SQLERRM,\n" +
    "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n\n" +
    "  RAISE;\n\n" +
    "END;\n";
    
  /**
   * Flags metrics rows changed by history deltas in the window after changes_ts up to l_max_ts,
   * which is ten minutes before now. Each MERGE sets is_changed = 1 on a match or inserts the row,
   * then commits. If any step fails, the window is split: the overall span in days, divided by 4,
   * picks an interval of 1, 0.5, 0.25 or 1/8 day; failing that, 0.04 day when the span exceeds
   * 0.04; otherwise the error is re-raised. Example: a 3-day span gives 0.75, so 0.5-day windows.
   * A later failure restarts from l_min_ts at 0.04 unless already there. changes_ts advances only
   * after the last window succeeds.
   */
  static final String HISTORY_POPULATE_CODE = 
    "DECLARE\n" +
    "  l_min_ts DATE := NULL;\n" +
    "  l_max_ts DATE := NULL;\n" +
    "  l_prev_ts DATE := NULL;\n" +
    "  l_next_ts DATE := NULL;\n" +
    "  l_overall_interval NUMBER; -- overall number of days\n" +
    "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n" +
    "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n" +
    "  l_split BOOLEAN := false; -- are we splitting into intervals?\n" +
    "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n" +
    "BEGIN\n" + 
    "  BEGIN\n" +
    "    SELECT ts_value INTO l_min_ts\n" +
    "      FROM mgmt_ocm_upl_props\n" +
    "     WHERE name = 'changes_ts';\n" +
    "  EXCEPTION WHEN NO_DATA_FOUND THEN\n" +
    "    raise_application_error(-20000, \n" +
    "      'Internal error: last update timestamp is unavailable to history-based code');\n" +
    "  END;\n\n" +
    "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n" +
    "  -- should be done within 10 minutes of when it starts)\n" +
    "  l_max_ts := sysdate - 1 / (24 * 6);\n\n" +
    "  l_prev_ts := l_min_ts;\n" +
    "  l_next_ts := l_max_ts;\n" +
    "  LOOP -- over intervals\n" +
    "    BEGIN\n\n" +
    "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n\n" +
    "      -- first, handle all new and old targets except for oracle homes \n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "        SELECT DISTINCT s.new_left_target_name as target_name, s.target_type , \n" +
    "               s.snapshot_type, null as addl_target_info, h.table_name\n" +
    "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n" +
    "         WHERE\n" +
    "           s.delta_type = 'HISTORY'\n" +
    "           AND e.row_guid = i.row_guid (+)\n" +
    "           AND s.delta_guid = e.delta_guid (+)\n" +
    "           AND s.delta_timestamp > l_prev_ts \n" +
    "           AND s.delta_timestamp <= l_next_ts \n" +
    "           AND s.target_type =  h.target_type\n" +
    "           AND s.snapshot_type = h.snapshot_type\n" +
    "           AND ( (e.delta_guid IS NULL AND s.old_right_snapshot_guid IS NULL)\n" +
    "               OR\n" +
    "               ( e.operation != 'SAME' AND i.collection_type = h.table_name) )\n\n" +
    "         ) t\n" +
    "         ON (   p.target_type = t.target_type\n" +
    "            AND p.target_name = t.target_name\n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info is null \n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      -- handle oracle homes on new hosts\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "        SELECT DISTINCT s.target_name, 'host' as target_type, 'host_configuration' as snapshot_type, \n" +
    "               i.container_location as addl_target_info, h.table_name\n" +
    "          FROM (SELECT s.new_left_target_name as target_name -- cardinality hint? to drive overall query by timestamp index?\n" +
    "                  FROM mgmt_delta_snap s\n" +
    "                 WHERE s.delta_type = 'HISTORY'\n" +
    "                   AND s.delta_timestamp > l_prev_ts \n" +
    "                   AND s.delta_timestamp <= l_next_ts \n" +
    "                   AND s.target_type =  'host'\n" +
    "                   AND s.snapshot_type = 'host_configuration'\n" +
    "                   AND s.old_right_snapshot_guid IS NULL\n" +
    "               ) new_hosts,\n" +
    "               mgmt_ecm_snapshot s, mgmt_inv_container i,\n" +
    "               (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
    "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
    "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n" +
    "         WHERE s.target_name = new_hosts.target_name\n" +
    "           AND s.target_type = 'host'\n" +
    "           AND s.snapshot_type = 'host_configuration'\n" +
    "           AND s.is_current = 'Y'\n" +
    "           AND s.snapshot_guid = i.snapshot_guid   \n" +
    "           AND i.container_type != 'I'\n\n" +
    "          ) t \n" +
    "         ON (   p.target_type = t.target_type \n" +
    "            AND p.target_name = t.target_name \n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info = t.addl_target_info\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +
    "      -- handle inserts/deletes/updates to oracle homes on existing hosts\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "        SELECT DISTINCT s.new_left_target_name as target_name, \n" +
    "               'host' as target_type, 'host_configuration' as snapshot_type, \n" +
    "               iv.value as addl_target_info, i.collection_type as table_name\n" +
    "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
    "         WHERE s.delta_type = 'HISTORY' \n" +
    "           AND s.delta_timestamp > l_prev_ts \n" +
    "           AND s.delta_timestamp <= l_next_ts \n" +
    "           AND s.target_type = 'host'\n" +
    "           AND s.snapshot_type = 'host_configuration'\n" +
    "           AND s.delta_guid = e.delta_guid\n" +
    "           AND e.operation != 'SAME' \n" +
    "           AND e.row_guid = i.row_guid\n" +
    "           and i.collection_type in \n" +
    "               ('ECM$HIST_INV_COMPONENTS', \n" +
    "                'ECM$HIST_INV_PATCHSETS',\n" +
    "                'ECM$HIST_INV_PATCHES')\n" +
    "           and iv.delta_ids_guid = i.row_guid\n" +
    "           and iv.name = 'CONTAINER_LOCATION'\n" +
    "           and iv.value not like 'N/A%'\n\n" +
    "      ) t\n" +
    "         ON (    p.target_type = t.target_type\n" +
    "             AND p.target_name = t.target_name\n" +
    "             AND p.snapshot_type = t.snapshot_type\n" +
    "             AND p.table_name = t.table_name\n" +
    "             AND p.addl_target_info = t.addl_target_info\n" +
    "             )\n" +
    "        WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "        WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "             VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +
 
    "      -- OVSP target depends on OVS target for snapshot and history changes as it does not have any snapshot in EMGC\n" +
    "      -- First get the new OVS target or for which snapshot has chaned, now from assocs table get the corresponding\n" +
    "      -- OVSP target and other data from upl_md_table\n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "         SELECT DISTINCT vva.vsp_target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
    "                         null as addl_target_info, h.table_name as table_name\n" +
    "           FROM (SELECT s.new_left_target_name as target_name , s.target_type as target_type\n" +
    "                           FROM mgmt_delta_snap s\n" +
    "                          WHERE s.delta_type = 'HISTORY'\n" +
    "                            AND s.delta_timestamp > l_prev_ts \n" +
    "                            AND s.delta_timestamp <= l_next_ts \n" +
    "                            AND s.target_type =  'oracle_vm_server'\n" +
    "                            AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
    "                            AND s.old_right_snapshot_guid IS NULL\n" +
    "                 ) new_vs, \n" +
    "                   mgmt_ovm_vs_vsp_assoc vva, mgmt_ovm_vsp_summary vsp, mgmt_ocm_upl_md_tbls h\n" +
    "          WHERE vva.vs_target_name = new_vs.target_name\n" +
    "            AND vva.vs_target_type = new_vs.target_type\n" + 
    "            AND vva.vsp_target_guid = vsp.target_guid\n" +
    "            AND vva.vs_target_guid = vsp.mas_target_guid\n" + 
    "            AND h.target_type = 'oracle_vm_server_pool'\n" + 
    "            AND h.snapshot_type = 'oracle_ovm_vsp_config'\n\n" +
    "          ) t \n" +
    "         ON (   p.target_type = t.target_type \n" +
    "            AND p.target_name = t.target_name \n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info is null \n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      -- handle modifications to existing OVSPs\n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "         SELECT DISTINCT vva.vsp_target_name as target_name , h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
    "                         null as addl_target_info, h.table_name as table_name\n" +
    "           FROM (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
    "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
    "                 WHERE s.delta_type = 'HISTORY' \n" +
    "                   AND s.delta_timestamp > l_prev_ts \n" +
    "                   AND s.delta_timestamp <= l_next_ts \n" +
    "                   AND s.target_type = 'oracle_vm_server'\n" +
    "                   AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
    "                   AND s.delta_guid = e.delta_guid\n" +
    "                   AND e.operation != 'SAME' \n" +
    "                   AND e.row_guid = i.row_guid\n" +
    "                   AND iv.delta_ids_guid = i.row_guid\n" +
    "                ) changed_vs,\n" +
    "                  mgmt_ovm_vs_vsp_assoc vva,  mgmt_ovm_vsp_summary vsp, mgmt_ocm_upl_md_tbls h\n" +
    "          WHERE vva.vs_target_name = changed_vs.target_name\n" +
    "            AND vva.vs_target_type = changed_vs.target_type\n" + 
    "            AND vva.vsp_target_guid = vsp.target_guid\n" +
    "            AND vva.vs_target_guid = vsp.mas_target_guid\n" +
    "            AND h.target_type = 'oracle_vm_server_pool'\n" +
    "            AND h.snapshot_type = 'oracle_ovm_vsp_config'\n\n" +
    "          ) t \n" +
    "         ON (   p.target_type = t.target_type \n" +
    "            AND p.target_name = t.target_name \n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info is null \n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      -- GVM target depends on OVS target for snapshot and history as it does not exists as a target in EMGC\n" +
    "      -- First get the new OVS target or for which snapshot has chaned, now from assocs table get the corresponding\n" +
    "      -- OVSP target guid , use the guid to find the GVMs from master table\n" +
    "      -- and other data from upl_md_table\n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "        SELECT  DISTINCT gvm.vm_domain_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
    "                (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) as addl_target_info, h.table_name as table_name\n" +
    "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
    "                          FROM mgmt_delta_snap s\n" +
    "                         WHERE s.delta_type = 'HISTORY'\n" +
    "                           AND s.delta_timestamp > l_prev_ts \n" +
    "                           AND s.delta_timestamp <= l_next_ts \n" +
    "                           AND s.target_type =  'oracle_vm_server'\n" +
    "                           AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
    "                           AND s.old_right_snapshot_guid IS NULL\n" +
    "                ) new_vs,\n" +
    "                  mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h,mgmt_ovm_vs_vsp_assoc vva\n" +
    "         WHERE  vva.vs_target_name = new_vs.target_name\n" +
    "           AND  vva.vs_target_type = new_vs.target_type\n" + 
    "           AND  vva.vsp_target_guid =gvm.server_pool_guid\n" +
    "           AND  h.target_type = 'oracle_vm_guest'\n" +
    "           AND  h.snapshot_type = 'oracle_ovm_vm_config'\n" +
    "           AND  gvm.vm_ovm_id is not null\n\n" +
    "          ) t \n" +
    "         ON (   p.target_type = t.target_type \n" +
    "            AND p.target_name = t.target_name \n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info = t.addl_target_info\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      -- handle modifications to existing GVMs\n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "        SELECT  DISTINCT gvm.vm_domain_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
    "                (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) as addl_target_info, h.table_name as table_name\n" +
    "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
    "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
    "                 WHERE s.delta_type = 'HISTORY' \n" +
    "                   AND s.delta_timestamp > l_prev_ts \n" +
    "                   AND s.delta_timestamp <= l_next_ts \n" +
    "                   AND s.target_type = 'oracle_vm_server'\n" +
    "                   AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
    "                   AND s.delta_guid = e.delta_guid\n" +
    "                   AND e.operation != 'SAME' \n" +
    "                   AND e.row_guid = i.row_guid\n" +
    "                   AND iv.delta_ids_guid = i.row_guid\n" +
    "                ) changed_vs,\n" +
    "                  mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h,mgmt_ovm_vs_vsp_assoc vva\n" +
    "         WHERE  vva.vs_target_name = changed_vs.target_name\n" +
    "           AND  vva.vs_target_type = changed_vs.target_type\n" + 
    "           AND  vva.vsp_target_guid =gvm.server_pool_guid\n" +
    "           AND  h.target_type = 'oracle_vm_guest'\n" +
    "           AND  h.snapshot_type = 'oracle_ovm_vm_config'\n" + 
    "           AND  gvm.vm_ovm_id is not null\n\n" +
    "          ) t \n" +
    "         ON (   p.target_type = t.target_type \n" +
    "            AND p.target_name = t.target_name \n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info = t.addl_target_info\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +
  
    "      -- oracle_vm_server_host target type depend on oracle_vm_server target types , handle new and existing  oracle_vm_server_host targets\n\n" + 
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (  \n\n" +
    "       SELECT DISTINCT s.new_left_target_name as target_name, h.target_type,\n" +
    "               s.snapshot_type, null as addl_target_info, h.table_name\n" +
    "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n" +
    "         WHERE\n" +
    "           s.delta_type = 'HISTORY'\n" +
    "           AND e.row_guid = i.row_guid (+)\n" +
    "           AND s.delta_guid = e.delta_guid (+)\n" +
    "           AND s.delta_timestamp > l_prev_ts\n" +
    "           AND s.delta_timestamp <= l_next_ts\n" +
    "           AND s.target_type =  'oracle_vm_server'\n" +
    "           AND h.target_type = 'oracle_vm_server_host'\n" +
    "           AND s.snapshot_type = h.snapshot_type\n" +
    "           AND ( (e.delta_guid IS NULL AND s.old_right_snapshot_guid IS NULL)\n" +
    "               OR\n" +
    "               ( e.operation != 'SAME' AND i.collection_type = h.table_name) )\n\n" +
    "         ) t\n" +
    "         ON (   p.target_type = t.target_type\n" +
    "            AND p.target_name = t.target_name\n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info is null\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      -- Fix for bug#9980503\n" +
    "      -- MGMT_ECM_ASSOCIATIONS is a periodically collected metric for weblogic_j2eeserver target.\n" +
    "      -- Adding the following query to minimize the time lag in collecting the MGMT_ECM_ASSOCIATIONS metric which would otherwise be collected periodically i.e 30 days\n" +
    "      -- Following query would enable the MGMT_ECM_ASSOCIATIONS metric collection when there is any change in the existing server cofiguration\n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "        SELECT DISTINCT s.new_left_target_name as target_name, 'weblogic_j2eeserver' as target_type ,\n" +
    "               'weblogic_j2eeserver_config' as snapshot_type, null as addl_target_info, 'MGMT_ECM_ASSOCIATIONS' as table_name\n" +
    "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i\n" +
    "         WHERE s.delta_type = 'HISTORY'\n" +
    "           AND e.row_guid = i.row_guid\n" +
    "           AND e.operation != 'SAME'\n" +
    "           AND s.delta_guid = e.delta_guid\n" +
    "           AND s.delta_timestamp > l_prev_ts\n" +
    "           AND s.delta_timestamp <= l_next_ts\n" +
    "           AND s.target_type = 'weblogic_j2eeserver'\n" +
    "           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n\n" +
    "         ) t\n" +
    "         ON (   p.target_type = t.target_type\n" +
    "            AND p.target_name = t.target_name\n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info is null\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      -- weblogic_domain/weblogic_cluster/j2ee_application targets depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" + 
    "      -- First get the new weblogic server target or for which snapshot has chaned, now from targets table get the corresponding\n" +
    "      -- weblogic server target guid , use the guid to find the domain/cluster/j2ee_application target from assocs table\n" +
    "      -- and other data from upl_md_table\n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "        SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
    "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
    "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
    "                          FROM mgmt_delta_snap s\n" +
    "                         WHERE s.delta_type = 'HISTORY'\n" +
    "                           AND s.delta_timestamp > l_prev_ts\n" +
    "                           AND s.delta_timestamp <= l_next_ts\n" +
    "                           AND s.target_type =  'weblogic_j2eeserver'\n" +
    "                           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
    "                           AND s.old_right_snapshot_guid IS NULL\n" +
    "                ) new_wlserver,\n" +
    "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs, \n" +
    "\t\t  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs\n" +
    "        WHERE  server.target_name = new_wlserver.target_name\n" +
    "           AND  server.target_type = new_wlserver.target_type\n" +
    "           AND  tgtAssocs.assoc_target_guid = server.target_guid \n" +
    "\t   AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
    "\t   AND  assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster', 'j2ee_application')\n" +
    "\t   AND  h.target_type = assocTgt.target_type\n" +
    "\t   AND  h.snapshot_type in ('weblogic_domain_config', 'weblogic_cluster_config', 'j2ee_application_config')\n" +
    "\t   AND  domainAssocs.source_target_guid = server.target_guid\n" +
    "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
    "           AND  prop.target_guid = domain.target_guid\n" +
    "           AND  prop.property_name = 'WebLogicHome'                \n" +
    "           AND  prop.property_value is not null\n\n" +
    "          ) t\n" +
    "         ON (   p.target_type = t.target_type\n" +
    "            AND p.target_name = t.target_name\n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info = t.addl_target_info\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" + 
    "      COMMIT;\n\n" +

    "      -- oracle_ias_farm target has an association with weblogic domain target\n" +
    "      -- weblogic domain target depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
    "      -- First get the new weblogic server target or for which snapshot has chaned, then get the corresponding domain target from the assocs table.\n" +
    "      -- finally use the domain target guid to find the oracle ias farm target from assocs table\n" +
    "      -- and other data from upl_md_table\n" + 
    "      -- For oracle_ias_farm target we are only collecting association with the wl adminserver target.\n" +
    "      -- The association with the wl adminserver target will not change if there are any config changes for the wlserver target.\n" + 
    "      -- So we are not collecting data for oracle_ias_farm target when there are changes to the wlserver.\n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "\tWITH tbls AS\n" +
    "\t(SELECT /*+ materialize */ table_name\n" +
    "\t FROM mgmt_ocm_upl_md_tbls\n" +
    "\t WHERE target_Type = 'oracle_ias_farm'\n" +
    "\t   AND snapshot_type = 'oracle_ias_farm_config')\n\n" +
    "        SELECT  DISTINCT farm.target_name as target_name, 'oracle_ias_farm' as target_type, 'oracle_ias_farm_config' as snapshot_type,\n" +
    "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
    "          FROM  (SELECT s.new_left_target_name as target_name, 'weblogic_j2eeserver' as target_type\n" +
    "                          FROM mgmt_delta_snap s\n" +
    "                         WHERE s.delta_type = 'HISTORY'\n" +
    "                           AND s.delta_timestamp > l_prev_ts \n" +
    "                           AND s.delta_timestamp <= l_next_ts\n" +
    "                           AND s.target_type =  'weblogic_j2eeserver'\n" +
    "                           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
    "                           AND s.old_right_snapshot_guid IS NULL\n" +
    "                ) new_wlserver,\n" +
    "                  mgmt_targets domain, mgmt_targets server, tbls h, mgmt_target_assocs tgtAssocs, mgmt_target_properties prop,\n" +
    "\t\t  mgmt_targets farm, mgmt_target_assocs farmAssoc\n" +
    "         WHERE  server.target_name = new_wlserver.target_name\n" +
    "           AND  server.target_type = new_wlserver.target_type\n" +
    "           AND  tgtAssocs.source_target_guid = server.target_guid\n" +
    "           AND  domain.target_guid = tgtAssocs.assoc_target_guid\n" +
    "\t   AND  domain.target_type = 'weblogic_domain'\n" +
    "\t   AND  farmAssoc.assoc_target_guid = domain.target_guid\n" +
    "\t   AND  farm.target_guid = farmAssoc.source_target_guid\n" +
    "\t   AND  farm.target_type = 'oracle_ias_farm'\n" +
    "           AND  prop.target_guid = domain.target_guid\n" +
    "           AND  prop.property_name = 'WebLogicHome'\n" +
    "           AND  prop.property_value is not null\n\n" +
    "          ) t\n" +
    "         ON (   p.target_type = t.target_type\n" +
    "            AND p.target_name = t.target_name\n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info = t.addl_target_info\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      -- weblogic_cluster and j2ee_application targets for existing weblogic_server targets that have had config changes.     \n" +
    "      -- An existing wlserver could be added as part of a cluster or a new j2ee_application can be deployed to a existing wlserver.\n" +
    "      -- So we are collecting the data for cluster and j2ee_app targets where there are changes to wlserver. \n\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (\n\n" +
    "         SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
    "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
    "           FROM (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
    "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
    "                 WHERE s.delta_type = 'HISTORY'\n" +
    "                   AND s.delta_timestamp > l_prev_ts\n" +
    "                   AND s.delta_timestamp <= l_next_ts\n" +
    "                   AND s.target_type = 'weblogic_j2eeserver'\n" +
    "                   AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
    "                   AND s.delta_guid = e.delta_guid\n" +
    "                   AND e.operation != 'SAME'\n" +
    "                   AND e.row_guid = i.row_guid\n" +
    "                   AND iv.delta_ids_guid = i.row_guid\n" +
    "                ) changed_wlserver,\n" +
    "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs, \n" +
    "                  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs, mgmt_target_assoc_defs assocDefs\n" +
    "         WHERE  server.target_name = changed_wlserver.target_name\n" +
    "           AND  server.target_type = changed_wlserver.target_type\n" +
    "           AND  tgtAssocs.assoc_target_guid = server.target_guid \n" +
    "           AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
    "           AND  assocTgt.target_type in ('weblogic_cluster', 'j2ee_application')\n" +
    "           AND  assocDefs.assoc_def_name = (CASE WHEN assocTgt.target_type = 'weblogic_cluster' THEN 'contains' ELSE 'managedServer' END)\n" +
    "           AND  assocDefs.assoc_guid = tgtAssocs.assoc_guid\n" +
    "           AND  h.target_type = assocTgt.target_type\n" +
    "           AND  h.snapshot_type in ('weblogic_cluster_config', 'j2ee_application_config')\n" +
    "           AND  domainAssocs.source_target_guid = server.target_guid\n" +
    "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
    "           AND  prop.target_guid = domain.target_guid\n" +
    "           AND  prop.property_name = 'WebLogicHome'\n" +
    "           AND  prop.property_value is not null\n\n" +
    "          ) t\n" +
    "         ON (   p.target_type = t.target_type\n" +
    "            AND p.target_name = t.target_name\n" +
    "            AND p.snapshot_type = t.snapshot_type\n" +
    "            AND p.table_name = t.table_name\n" +
    "            AND p.addl_target_info = t.addl_target_info\n" +
    "            )\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n" +
    "      COMMIT;\n\n" +

    "      IF (NOT l_split) OR l_last_interval THEN\n" +
    "        EXIT;\n" +
    "      ELSE -- split is on and this was not the last interval\n" +
    "        l_prev_ts := l_next_ts;\n" +
    "        l_next_ts := l_next_ts + l_interval;\n" +
    "        IF l_next_ts >= l_max_ts THEN\n" +
    "          l_next_ts := l_max_ts;\n" +
    "          l_last_interval := true;\n" +
    "        END IF;\n" +
    "      END IF;\n\n" +

    "    EXCEPTION WHEN OTHERS THEN\n" +
    "      -- did we already try to split?\n" +
    "      IF l_split THEN \n" +
    "        IF l_interval > 0.04 THEN\n" +
    "          -- last try: attempt minimal interval\n" +
    "          l_interval := 0.04;\n" +
    "        ELSE -- already tried minimal interval\n" +
    "          RAISE;\n" +
    "        END IF;\n" +
    "      ELSE -- had not tried to split yet\n" +
    "        -- split interval: try to split into at least 4 parts\n" +
    "        -- but no more than one day and no less than about an hour each.\n" +
    "        l_overall_interval := l_max_ts - l_min_ts;\n" +
    "        l_interval_div_by_4 := l_overall_interval / 4;\n" +
    "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n" +
    "          l_interval := 1;\n" +
    "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n" +
    "          l_interval := 0.5;\n" +
    "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n" +
    "          l_interval := 0.25;\n" +
    "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n" +
    "          l_interval := 1/8;\n" +
    "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n" +
    "          l_interval := 0.04;\n" +
    "        ELSE\n" +
    "          RAISE; -- overall interval is already too short\n" +
    "        END IF;\n" +
    "      END IF;\n\n" +
    "      l_split := true;\n" +
    "      l_last_interval := false;\n" +
    "      l_prev_ts := l_min_ts;\n" +
    "      l_next_ts := l_prev_ts + l_interval;\n" +
    "    END;\n" +
    "  END LOOP;\n\n" +
    "  UPDATE mgmt_ocm_upl_props\n" +
    "     SET ts_value = l_max_ts\n" +
    "   WHERE name = 'changes_ts';\n\n" +
    "  COMMIT;\n" +
    "EXCEPTION WHEN OTHERS THEN\n\n" +
    "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n" +
    "    'Encountered a problem during history-based updates: ' ||\n" +
    "      SQLCODE || ': ' || SQLERRM,\n" +
    "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" +
    "  RAISE;\n\n" +
    "END;\n";
  
  /**
   * Flags every metrics row of each periodic entry that is due, meaning last_update is NULL or
   * last_update + period is strictly before l_cur_date, then stamps that entry with l_cur_date.
   * l_cur_date is fixed once, so all entries in one run share a stamp. If the single UPDATE fails,
   * it retries in chunks of at most MGMT_GLOBAL.MAX_COMMIT rows still at 0, committing each, and
   * stops after a chunk updates fewer than the limit. Rows totalling 2.5 limits take chunks of 1,
   * 1 and 0.5 limits, while an exact multiple ends with an empty pass. A chunk failure logs -203
   * and re-raises, ending the loop with earlier entries already committed.
   */
  static final String PERIODIC_NON_HISTORY_POPULATE_CODE = 
    "DECLARE \n" +
    "  l_cur_date DATE := sysdate;\n\n" +
    "  -- selects metrics to be updated \n" +
    "  CURSOR full_update_metrics IS\n" +
    "    SELECT target_type, snapshot_type, table_name\n" +
    "      FROM mgmt_ocm_upl_periodic_full f\n" +
    "     WHERE f.last_update IS NULL\n" +
    "        OR f.last_update + f.period < l_cur_date;\n" +
    "BEGIN\n\n" +
    "  FOR f IN full_update_metrics LOOP\n" +
    "    BEGIN \n" +
    "      UPDATE mgmt_ocm_upl_metrics m\n" +
    "         SET m.is_changed = 1\n" +
    "       WHERE m.target_type = f.target_type\n" +
    "         AND m.snapshot_type = f.snapshot_type\n" +
    "         AND m.table_name = f.table_name;\n\n" +
    "      UPDATE mgmt_ocm_upl_periodic_full pf \n" +
    "         SET pf.last_update = l_cur_date\n" +
    "       WHERE pf.target_type = f.target_type\n" +
    "         AND pf.snapshot_type = f.snapshot_type\n" +
    "         AND pf.table_name = f.table_name; \n\n" +
    "      COMMIT;\n\n" +
    "    EXCEPTION WHEN OTHERS THEN\n\n" +
    "      -- perform update in chunks\n" +
    "      DECLARE\n" +
    "        l_num NUMBER;\n" +
    "      BEGIN\n\n" +
    "        LOOP\n" +
    "          UPDATE mgmt_ocm_upl_metrics m\n" +
    "           SET m.is_changed = 1\n" +
    "         WHERE m.is_changed = 0\n" +
    "           AND m.target_type = f.target_type\n" +
    "           AND m.snapshot_type = f.snapshot_type\n" +
    "           AND m.table_name = f.table_name\n" +
    "           AND ROWNUM <= MGMT_GLOBAL.MAX_COMMIT; \n\n" +
    "          l_num := SQL%ROWCOUNT;\n\n" +
    "          COMMIT;\n\n" +
    "          EXIT WHEN l_num < MGMT_GLOBAL.MAX_COMMIT;\n" +
    "        END LOOP; \n\n" +
    "        UPDATE mgmt_ocm_upl_periodic_full pf\n" +
    "           SET pf.last_update = l_cur_date\n" +
    "         WHERE pf.target_type = f.target_type\n" +
    "           AND pf.snapshot_type = f.snapshot_type\n" +
    "           AND pf.table_name = f.table_name;\n\n" +
    "        COMMIT;\n\n" +
    "      EXCEPTION WHEN OTHERS THEN\n\n" +
    "        MGMT_LOG.LOG_ERROR('GCHARVESTER', -203, \n" +
    "          'Encountered a problem during full periodic updates for target type ' ||\n" +
    "          f.target_type || ', snapshot type ' || f.snapshot_type || ', metric ' || \n" +
    "          f.table_name || ': ' || SQLCODE || ': ' || SQLERRM,\n" +
    "          v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n\n" +
    "        RAISE;\n\n" +
    "      END;\n" +
    "    END;\n" +
    "  END LOOP; -- over full_update_metrics\n" +
    "END;\n";

  // snapshot upload-specific SQL

  static final String PREPARE_DATA_SHIPMENT_SQL =
    "BEGIN\n" +
    "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp';\n\n" +
    "  BEGIN\n" +
    "    EXECUTE IMMEDIATE 'DROP SEQUENCE mgmt_ocm_upl_seq';\n" +
    "  EXCEPTION WHEN OTHERS THEN NULL; -- ignore if it did not exist\n" +
    "  END;\n\n" +
    "  EXECUTE IMMEDIATE 'CREATE SEQUENCE mgmt_ocm_upl_seq INCREMENT BY 1 START WITH 1 \n" +
    "    MAXVALUE 1.0E28 MINVALUE 1 CYCLE NOORDER';\n\n" +
    "  EXECUTE IMMEDIATE\n" +
    "  'INSERT INTO mgmt_ocm_upl_metrics_tmp (target_name, target_type, idx)\n" +
    "   SELECT target_name, target_type, mgmt_ocm_upl_seq.nextval\n" +
    "     FROM (SELECT DISTINCT target_name, target_type \n" +
    "             FROM mgmt_ocm_upl_metrics\n" +
    "            ORDER BY target_name, target_type)';\n\n" +
    "  COMMIT;\n\n" +
    "END;\n";

  /**
   * Walks the staging table in batches of 512 idx values, [l_prev_idx, l_next_idx), committing
   * each step. A max idx of 1100 gives batches starting at 1, 513 and 1025, while an empty staging
   * table gives a NULL maximum and no batches. Per batch, it first deletes metrics rows for
   * targets no longer in mgmt_targets, except staged oracle_vm_guest and oracle_vm_server_host
   * rows. It then deletes host home rows whose container_location is gone from the current
   * host_configuration snapshot. Finally, for each home with fewer than three rows, it merges in
   * the missing inventory table rows, leaving existing rows' is_changed as it was.
   */
  static final String FIXUP_METRICS_SQL =
    "DECLARE \n" + 
    "  BATCH_SIZE CONSTANT NUMBER := 512;\n\n" +

    "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n" +
    "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n" +
    "  l_max_idx NUMBER := 1;\n" +
    "BEGIN\n\n" +
    "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n\n" +
    "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n\n" +
    "    -- delete targets that no longer exist\n" +
    "    DELETE FROM mgmt_ocm_upl_metrics m \n" +
    "     WHERE EXISTS (\n" +
    "             SELECT * \n" +
    "               FROM mgmt_ocm_upl_metrics_tmp t\n" +
    "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
    "                AND t.target_name = m.target_name\n" +
    "                -- skip GVM targets as they do not exists as targets in EM\n" +
    "                AND t.target_type != 'oracle_vm_guest'\n" +
    "                AND t.target_type != 'oracle_vm_server_host'\n" +
    "                AND t.target_type = m.target_type)\n" +
    "       AND NOT EXISTS (\n" +
    "             SELECT *\n" +
    "               FROM mgmt_targets tgt \n" +
    "              WHERE m.target_name = tgt.target_name\n" +
    "                AND m.target_type = tgt.target_type);\n\n" +
    "    COMMIT;\n\n" +

    "    -- delete no longer existing Oracle homes on hosts in the batch\n" +
    "    DELETE FROM mgmt_ocm_upl_metrics m \n" +
    "     WHERE m.target_type = 'host'\n" +
    "       AND m.addl_target_info IS NOT NULL\n" +
    "       AND EXISTS (\n" +
    "             SELECT * \n" +
    "               FROM mgmt_ocm_upl_metrics_tmp t\n" +
    "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
    "                AND t.target_name = m.target_name\n" +
    "                AND t.target_type = m.target_type)\n" +
    "       AND NOT EXISTS (\n" +
    "             SELECT *\n" +
    "               FROM mgmt_ecm_snapshot s, mgmt_inv_container c\n" +
    "              WHERE s.target_name = m.target_name\n" +
    "                AND s.target_type = m.target_type\n" +
    "                AND s.snapshot_type = 'host_configuration'\n" +
    "                AND s.is_current = 'Y'\n" +
    "                AND s.snapshot_guid = c.snapshot_guid\n" +
    "                AND c.container_location = m.addl_target_info);\n\n" + 
    "    COMMIT;\n\n" +

    "    FOR home IN -- get homes with missing metrics\n" +
    "      (SELECT target_name, addl_target_info\n" +
    "        FROM (SELECT /*+ LEADING(T)  USE_NL(T,M) INDEX(M MGMT_OCM_UPL_METRICS_UK) */ \n" +
    "                      m.target_name, m.addl_target_info, COUNT(*) metric_count\n" +
    "                 FROM mgmt_ocm_upl_metrics_tmp t, mgmt_ocm_upl_metrics m\n" +
    "                WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
    "                  AND t.target_name = m.target_name\n" +
    "                  AND t.target_type = m.target_type\n" +
    "                  AND t.target_type = 'host'\n" +
    "                  AND m.addl_target_info IS NOT NULL\n" +
    "                  GROUP BY m.target_name, m.addl_target_info)\n" +
    "       WHERE metric_count < 3)\n" +
    "    LOOP\n" +
    "      -- insert missing metric rows\n" +
    "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
    "      USING (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
    "               UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
    "               UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n" +
    "         ON (p.target_type = 'host'\n" +
    "        AND p.target_name = home.target_name\n" +
    "        AND p.snapshot_type = 'host_configuration'\n" +
    "        AND p.table_name = h.table_name\n" +
    "        AND p.addl_target_info = home.addl_target_info)\n" +
    "       WHEN MATCHED THEN UPDATE SET p.is_changed = p.is_changed \n" +
    "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
    "            VALUES (home.target_name, 'host', 'host_configuration', h.table_name, home.addl_target_info);\n" +
    "    END LOOP;\n\n" +

    "    COMMIT;\n\n" +

    "    l_prev_idx := l_next_idx;  \n" +
    "    l_next_idx := l_next_idx + BATCH_SIZE;\n\n" +

    "  END LOOP; -- for each target batch\n" +
    "END;\n";

  // SQL used to log errors to the repository

  static final String LOG_ERROR_TO_REP =
    "BEGIN\n" +
    "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -200, ?,\n" +
    "    v_log_level_in => MGMT_GLOBAL.G_ERROR);\n" +
    "END;    \n";
}
