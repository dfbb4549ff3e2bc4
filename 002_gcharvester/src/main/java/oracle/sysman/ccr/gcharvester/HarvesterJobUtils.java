/*
 * Runs one OCM harvesting pass over an EM repository connection, driven from
 * performOCMCollections. That method tries to put OCM into connected and authenticated mode and
 * refreshes harvester metadata when versions differ. It then either rebuilds the
 * mgmt_ocm_upl_metrics tracking table from current ECM snapshots, or marks its rows changed from
 * ECM history and from due periodic refreshes. generateDataFiles numbers the tracked targets into
 * mgmt_ocm_upl_metrics_tmp, walks them in index batches, hands each snapshot group of changed
 * metrics to GcCollectionMgr and clears is_changed after a successful write. Run-to-run state
 * lives in mgmt_ocm_upl_props, and a finally block truncates the staging table.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.scheduler.Scheduler;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Every member is static and the class keeps no instance state: state between calls lives in
 * repository tables reached through the OracleConnection passed to each method, plus the
 * per-thread formatter below.
 */
public class HarvesterJobUtils
{
  // return values of the performOCMCollections method
  public interface JobResultStatus {
    /**
     * Returned once all the steps through generateDataFiles have finished, even if some targets
     * failed or were skipped without reaching the abort threshold in generateDataFiles.
     */
    public static final int SUCCESS = 0;
    /**
     * Returned when compareVersionVsRepository reports MAJOR_LESS_THAN_REP; no tracking or data
     * file work is done in that run.
     */
    public static final int OLD_OMS_VERSION =  1;
    /**
     * Returned when Collector reports disconnected mode and the configCCR attempt to reconnect
     * throws GCConfigureCCRException.
     */
    public static final int OCM_IN_DISCONNECTED_MODE = 2;
    /**
     * Returned when Scheduler.isStopped is true after both configuration attempts, before any
     * metadata or tracking table is touched.
     */
    public static final int OCM_IS_STOPPED = 3;
  }

  /**
   * Every message this class logs carries the "GC OCM Harvester: " prefix. The two best-effort
   * methods also pass their failure text to HarvesterException.logToRepository.
   */
  private static final Category s_log =
    Category.getInstance(HarvesterJobUtils.class.getName());

  /**
   * Numeric property that the resync PL/SQL block raises by one each time it runs.
   * getResyncNumberFromRepository reads it with mustExist set, so a missing row makes that read
   * throw.
   */
  private static final String RESYNC_SEQ_NUM_PROP_NAME = "resync_seq_num";
  /**
   * Holds the upper edge of the ECM history already applied. Both the resync block and the history
   * block set it ten minutes behind the database clock. It is deleted after a failed resync, which
   * forces the next run to resync.
   */
  static final String CHANGES_TS_PROP_NAME = "changes_ts";
  /**
   * Written by the resync block as SYSTIMESTAMP at time zone GMT. It is read back by
   * getChangesTSFromRepository as text in the shape TIMESTAMP_PATTERN expects.
   */
  static final String LAST_FULL_RESYNC_TS = "last_full_resync_ts_gmt";
  /**
   * Must match the text built in getChangesTSFromRepository, which is 'YYYY-MM-DD HH24:MI:SS' plus
   * ' GMT'. The z letter parses the GMT zone name, so the resulting instant does not depend on the
   * JVM default time zone. The string from GCInit.fullCollectionDate must follow the same pattern
   * or convertStringToTS throws.
   */
  static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss z";

  /**
   * get creates a formatter on a thread's first call and hands back that same instance on its
   * later calls. convertStringToTS is the only caller, so each formatter is used by exactly one
   * thread.
   */
  private static ThreadLocal s_formatter  =
    new ThreadLocal() {
      // initialValue runs once per thread, on that thread's first get; the synchronized modifier
      // locks the anonymous ThreadLocal instance shared by all threads.
      protected synchronized Object initialValue() {
        return new SimpleDateFormat(TIMESTAMP_PATTERN);
      }
    };

  // number of staged targets read per batch
  private static final int NUM_OF_TARGET_IN_BATCH = 256;

  /**
   * Used twice in generateDataFiles: as the number of "Could not determine OCM target name"
   * failures that are logged one by one, and as the count of consecutive failures sharing a
   * message prefix that aborts the whole pass.
   */
  private static final int NUM_OF_TGT_EXCEPTIONS_TO_IGNORE = 10;

  /**
   * Failures are compared by their first 15 characters. For example, "Failed to clear metrics for
   * generated snapshot (for target A..." and the same text for target B both reduce to "Failed to
   * clear", so they count as repeats of one failure.
   */
  private static final int MSG_PREFIX_LENGTH = 15;

  /**
   * Turns text in TIMESTAMP_PATTERN form into a Timestamp using the calling thread's formatter. A
   * ParseException is logged and rethrown as HarvesterException, with msgSuffix added so the
   * message says which source held the bad text.
   */
  private static Timestamp convertStringToTS(
    String text, String msgSuffix) throws HarvesterException
  {
    // Null or zero-length text yields null without calling the parser.
    if (text == null || text.length() == 0)
      return null;

    Timestamp t = null;
    try {
      // instances of SimpleDateFormat are not thread safe,
      // so we keep one per thread
      SimpleDateFormat formatter  =
        (SimpleDateFormat) s_formatter.get();

      // parse reads from the start of the text and throws ParseException when no leading part
      // matches the pattern.
      Date d = formatter.parse(text);
      // The Timestamp is built from epoch milliseconds, so the nanosecond part is zero and after()
      // compares whole instants.
      t = new Timestamp(d.getTime());
    } catch (ParseException pe) {
        // A null msgSuffix is left out rather than printed as "null"; the offending text is quoted
        // in full.
        String msg = "Internal Error: failed to parse " +
          "timestamp \"" + text + "\" " +
          (msgSuffix == null ? "" : msgSuffix) + ": " +
          pe.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg);
    }

    return t;
  }

  /**
   * Reads one column of the mgmt_ocm_upl_props row called name. The type code chooses both the
   * column and the result type passed on: Types.NUMERIC reads num_value, Types.CHAR reads
   * str_value, 4 reads ts_value, and any other code throws. When mustExist is false, a missing row yields null. Otherwise only
   * the first column of the first row is returned.
   */
  private static Object getProperty(OracleConnection conn, String name,
    int type, boolean mustExist) throws HarvesterException
  {
    // Each element of the bind list is one Object[] holding the values for a single execution;
    // here one row carries the property name for the only placeholder.
    ArrayList bindValues = new ArrayList(1);
    bindValues.add(new Object[] {name});

    String sql;
    switch (type) {
      case Types.NUMERIC:
        sql = "SELECT num_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
        break;

      case Types.CHAR:
        sql = "SELECT str_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
        break;

      case 4:
        sql = "SELECT ts_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
        break;

      default:
        String msg = "Internal Error: " +
          "Unsupported type of OCM upload property: " + type;
        s_log.error("GC OCM Harvester: " + msg);
        throw new HarvesterException(msg);
    }

    ArrayList propValues;
    try {
      // The same type code given to choose the column is also passed as the expected result type.
      // Any exception from the call, whether SQLException or not, is logged and wrapped with the
      // property name.
      propValues = TrackUtilities.executePreparedStatement(
        conn, sql, new int[] {Types.CHAR}, bindValues,
        new int[] {type}, new int[] {0}, false);
    }
    catch (Exception e) {
      String msg = "Failed to get OCM upload property " +
        name + " from EM repository: " + e.getMessage();

      s_log.error("GC OCM Harvester: " + msg);

      throw new HarvesterException(msg, e);
    }

    // Both a null and an empty result mean no row matched. Only mustExist turns that into an
    // exception; otherwise the method falls through to return null.
    if (mustExist && (propValues == null || propValues.isEmpty())) {
      String msg = "Failed to get OCM upload property " +
        "from EM repository: property " + name + " is not found.";

      s_log.error("GC OCM Harvester: " + msg);

      throw new HarvesterException(msg);
    }

    return ((propValues == null || propValues.isEmpty()) ? null : ((Object []) propValues.get(0))[0]);
  }

  private static int getResyncNumberFromRepository(
    OracleConnection conn) throws HarvesterException
  {
    // The value is cast to Integer, so the object produced for a NUMERIC read must be an Integer
    // or ClassCastException escapes. Because mustExist is true, a missing row throws
    // HarvesterException instead of reaching intValue on null.
    return ((Integer) getProperty(conn, RESYNC_SEQ_NUM_PROP_NAME,
      Types.NUMERIC, true)).intValue();
  }

  // Reads the changes_ts and last_full_resync_ts_gmt properties
  // from mgmt_ocm_upl_props.
  //
  // Return:
  //   array of two elements:
  //   [0] - non-null if changes_ts is set
  //   [1] - last full resync timestamp (GMT) as String, or null
  //
  private static String [] getChangesTSFromRepository(
    OracleConnection conn)  throws HarvesterException
  {
    // The query selects from DUAL with two scalar subqueries, so it yields one row whether or not
    // the property rows exist. A missing row and a NULL ts_value both give NULL and cannot be told
    // apart. The first column only carries the marker 'a', so a size of 1 is enough. The second
    // adds ' GMT' so convertStringToTS can parse it.
    ArrayList propValues;
    try {
      propValues = TrackUtilities.executePreparedStatement (
        conn,
        "  SELECT \n" +
        "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE 'a' END\n" +
        "       FROM mgmt_ocm_upl_props\n" +
        "      WHERE NAME = '" + CHANGES_TS_PROP_NAME + "') s1,\n" +
        "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE\n" +
        "              to_char(ts_value, 'YYYY-MM-DD HH24:MI:SS') || ' GMT' \n" +
        "            END\n" +
        "       FROM mgmt_ocm_upl_props\n" +
        "      WHERE NAME = '" + LAST_FULL_RESYNC_TS + "') s2 \n" +
        "    FROM DUAL\n" ,
        null, null,
        /* result types */
        new int[] {Types.CHAR, Types.CHAR},
        /* result max sizes */
        new int[] {1, 100},
        false);
    }
    catch (Exception e) {
      // Any exception from the query, not only SQLException, ends here and is rethrown with its
      // cause.
      String msg =
        "Failed to get last OCM collection timestamps " +
          "from repository: " + e.getMessage();

      s_log.error("GC OCM Harvester: " + msg);

      throw new HarvesterException(msg, e);
    }

    // this should never happen, as code above would
    // always select something
    if (propValues == null || propValues.isEmpty())  {
      String msg =
        "Failed to get last OCM collection timestamps from " +
        "repository: empty set of results returned.";
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg);
    }

    // The first element is rebuilt as the literal "a" or null, so callers test it only for null.
    // The second element is the formatted GMT string, or null when the resync time was never
    // recorded.
    return new String [] {
        ((Object []) propValues.get(0))[0] == null ? null : "a",
        (String) ((Object []) propValues.get(0))[1]};
  }

  // This method executes OCM actions. It checks if OCM is configured
  // and if it is in in the right mode (authenticated) and if not,
  // it tries to do that.
  // It synchronizes upload data inventory based on ECM history
  // if needed - see initOrResyncIfNeeded method.
  // Then it checks for all targets, if their data if changed and
  // if so, generates new data files.
  //
  // Return:
  // One of JobResultStatus interface values
  static int performOCMCollections(OracleConnection conn)
    throws HarvesterException
  {
    // Created once per pass and shared by every generateDataFile call made through
    // generateDataFiles.
    GcCollectionMgr gcCollectionMgr = new GcCollectionMgr();

    // If OCM is not running in authenticated mode, but there are
    // MetaLink credentials in EM repository - use them to
    // re-configure CCR so OCM runs in authenticated mode.
    // Failing to do so is not an error - just log it.
    if (GCConfigureCCR.ocmInUnauthMode() && !Scheduler.isStopped()) {
      // Skipped while the scheduler is stopped. A configuration failure is logged and the pass
      // continues, so failing to switch modes never changes the returned status.
      try {
        String [] mlCreds =
          GCConfigureCCR.getEMMetalinkCredentials(conn);

        // A null result means no credentials are stored, and the CCR configuration is left as it
        // is.
        if (mlCreds != null) {
          GCConfigureCCR.configCCR(conn, true, mlCreds);
        }
      } catch (GCConfigureCCRException e) {
        // do not rethrow exception - continue processing in unauth mode
        s_log.error("GC OCM Harvester: Error while configuring CCR to " +
          "authenticated mode using credentials from EM Repository:  " +
            e.getMessage());
      }
    }

    // If OCM is in disconnected mode - try to put it into conenected mode
    if (Collector.isDisconnected()) {
      // Unlike the step above, a failure here ends the pass with OCM_IN_DISCONNECTED_MODE. This
      // return comes before the try/finally below, so connectionCleanup does not run on this path.
      try {
        s_log.info("GC OCM Harvester: " +
          "OCM is in disconnected mode. Trying to Configure it...");

        GCConfigureCCR.configCCR(conn);
        s_log.info("GC OCM Harvester: CCR configured to connected mode.");
      } catch (GCConfigureCCRException e) {
        s_log.error("GC OCM Harvester: Error while configuring CCR: " +
          e.getMessage());

        return HarvesterJobUtils.JobResultStatus.OCM_IN_DISCONNECTED_MODE;
      }
    }

    // Checked after both configuration attempts, so a stop detected here returns before any
    // repository table is read or changed.
    if (Scheduler.isStopped()) {
      // OCM is stopped, so back off and return
      s_log.warn("GC OCM Harvester: " +
        "OCM was stopped and is not running");
      return HarvesterJobUtils.JobResultStatus.OCM_IS_STOPPED;
    }

    // All repository work from here on sits inside this try, so the staging table is truncated
    // after success, after the OLD_OMS_VERSION return and after any exception.
    try {
      // update metadata, if needed - return if old OMS version
      switch (HarvesterMetadata.compareVersionVsRepository(conn)) {

        // A repository that is equal, or newer only in its minor version, keeps its metadata as it
        // is.
        case HarvesterMetadata.VersionCompareResult.MAJOR_SAME_MINOR_LESS_THAN_REP:
        case HarvesterMetadata.VersionCompareResult.SAME:
          break;

        // A repository with a higher major version means this OMS is older; returning here skips
        // tracking and data files, though the finally block still runs.
        case HarvesterMetadata.VersionCompareResult.MAJOR_LESS_THAN_REP:
          return HarvesterJobUtils.JobResultStatus.OLD_OMS_VERSION;

        // repository metadata differs from ours: repopulate it
        case HarvesterMetadata.VersionCompareResult.MAJOR_SAME_MINOR_GREATER_THAN_REP:
        // Our metadata is newer than the repository's or the repository has none, so it is written
        // out first and populateNewTargetsInRepository then runs against the refreshed metadata.
        case HarvesterMetadata.VersionCompareResult.MAJOR_GREATER_THAN_REP:
        case HarvesterMetadata.VersionCompareResult.REP_IS_NOT_SET:
          HarvesterMetadata.getInstance().populateRepository(conn);

          HarvesterMetadata.getInstance().populateNewTargetsInRepository(conn);
          break;

        // Catches any comparison value not listed above; the exception propagates after
        // connectionCleanup.
        default:
          throw new HarvesterException(
            "Unknown metadata version comparison result.");
      }

      // initialize OCM if needed, otherwise detect changes
      if (initOrResyncIfNeeded(conn)) {
        // mark metrics changed according to ECM history since changes_ts
        performHistoryBasedUpdates(conn);

        // mark metrics whose periodic full update is due
        performPeriodicCollectionUpdates(conn);
      }

      // Runs whether or not a resync happened, so a pass that rebuilt the tracking table still
      // writes files from the new rows.
      generateDataFiles(conn, gcCollectionMgr);
    } finally {
      connectionCleanup(conn);
    }

    // Only reached when generateDataFiles returns normally, which includes passes where some
    // targets were ignored or failed without reaching the abort threshold.
    return HarvesterJobUtils.JobResultStatus.SUCCESS;
  }

  // Does a full resync of the metrics tracking table from ECM when
  // changes_ts or the last full resync timestamp is missing in the
  // repository, or when OMS requested a full collection later than
  // the last full resync. The resync sets changes_ts, marks all
  // periodic full metrics as updated and records the resync time.
  //
  // If the resync fails, changes_ts is deleted so that the resync
  // is attempted again next time.
  //
  // Return:
  //   true if no resync was done and history-based updates
  //   should be performed
  //
  private static boolean initOrResyncIfNeeded(
    OracleConnection conn) throws HarvesterException
  {
    // Always two elements, because getChangesTSFromRepository throws rather than return an empty
    // result.
    String [] tsAsStrings = getChangesTSFromRepository(conn);

    // A missing changes_ts (first run, or left deleted by a failed resync) or a missing last full
    // resync time forces a resync.
    boolean synch = tsAsStrings[0] == null || tsAsStrings[1] == null;

    // also synch if OMS provided resync date that is later then
    // last full resync date in repository
    String lastResyncDateTSFromOMSAsString = GCInit.fullCollectionDate();
    // The OMS request is compared only when both sides exist; when the repository has no resync
    // time, synch is already true.
    if (lastResyncDateTSFromOMSAsString != null &&
      tsAsStrings[1] != null)
    {
      // For example, an OMS request that parses to one hour after the repository's
      // last_full_resync_ts_gmt makes after() true and triggers a resync. An equal or earlier
      // instant leaves synch as it was. Both sides are parsed with the same GMT-aware pattern, so
      // they are compared as absolute instants.
      Timestamp lastResyncDateTSFromOMS = convertStringToTS(
        lastResyncDateTSFromOMSAsString, "from OMS resync file");
      Timestamp lastFullResyncTSFromRepository = convertStringToTS(
        tsAsStrings[1], "from repository resync parameter");

      synch = synch ||
        lastResyncDateTSFromOMS.after(lastFullResyncTSFromRepository);
    }

    // Fixed before the resync runs: after a successful resync the method returns false, and the
    // caller skips the history and periodic passes whose markers the block has just reset.
    boolean updateBasedOnHistory = !synch;
    if (synch) {
      OracleCallableStatement stmt = null;
      // The block truncates mgmt_ocm_upl_metrics and refills it with one row per tracked table for
      // each current target. The sources are generic snapshots, server pools, guest VMs, VM
      // servers stored as oracle_vm_server_host, weblogic domains and related targets keyed by the
      // domain's WebLogicHome, host configurations, and Oracle homes on each host under three
      // inventory tables. It then sets changes_ts, stamps every periodic full row with sysdate,
      // raises resync_seq_num and records the GMT resync time.
      try {
        // run PL/SQL block to do inventory synch:

        stmt =
          (OracleCallableStatement)conn.prepareCall(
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
          "     ON ( name = '" + CHANGES_TS_PROP_NAME +"' )\n" +
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n" +
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n" +
          "        VALUES ('" + CHANGES_TS_PROP_NAME +"', l_changes_ts);\n\n" +
          "  -- update periodic full table since all its metrics are marked\n" +
          "  UPDATE mgmt_ocm_upl_periodic_full\n" +
          "     SET last_update = sysdate;\n\n" +
          "  -- increment resync_seq_num for older code\n" +
          "  UPDATE mgmt_ocm_upl_props\n" +
          "     SET num_value = num_value + 1\n" +
          "   WHERE name = '" + RESYNC_SEQ_NUM_PROP_NAME + "';\n\n" +
          "  -- update last full resynch timestamp\n" +
          "  MERGE INTO mgmt_ocm_upl_props p\n" +
          "  USING (SELECT SYSTIMESTAMP AT TIME ZONE 'GMT' AS ts FROM dual) t\n" +
          "     ON ( name = '" + LAST_FULL_RESYNC_TS + "' )\n" +
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = t.ts\n" +
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value) values\n" +
          "        ('" + LAST_FULL_RESYNC_TS + "', t.ts);\n\n" +
          "  COMMIT;\n\n" +
          "EXCEPTION WHEN OTHERS THEN\n\n" +
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n" +
          "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n" +
          "      SQLCODE || ': ' || SQLERRM,\n" +
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n\n" +
          "  RAISE;\n\n" +
          "END;\n");

        stmt.execute();

      } catch (SQLException e) {
        // Covers failures from prepareCall as well as from execute.
        String msg = "Failed to [re]initialize repository " +
          "for OCM uploads: " +  e.getMessage();

        s_log.error("GC OCM Harvester: " + msg);

        // With changes_ts deleted, the next getChangesTSFromRepository returns a null first
        // element and the resync is tried again. A failure of this cleanup is only logged; the
        // original resync failure is still thrown below.
        try {
          // delete changes_ts, so we can try again next time.
          // We do not catch OOM error, as we should not continue
          ArrayList bindValues = new ArrayList(1);
          bindValues.add(new Object[]
             {HarvesterJobUtils.CHANGES_TS_PROP_NAME});

          TrackUtilities.executePreparedStatement(conn,
            "DELETE FROM mgmt_ocm_upl_props" +
            " WHERE NAME = ?",
            new int[] {Types.CHAR}, bindValues, null, null, true);

          // The delete is committed here so it persists although the HarvesterException thrown
          // next ends the job.
          conn.commit();
        } catch (Exception te) {
          String tm = "Failed to delete " +
            "changes_ts property when recovering from " +
            "an error during resync: " +
            te.getMessage();

          s_log.error("GC OCM Harvester: " + tm);
        }

        // Rethrown after recovery, so performOCMCollections skips generateDataFiles and goes
        // straight to its finally block.
        throw new HarvesterException(msg, e);
      } finally {
        // Closes the statement on every path, including after the rethrow.
        JDBCUtil.close(stmt);
      }
    }

    // the OMS resync request has been handled
    if (lastResyncDateTSFromOMSAsString != null) {
      // Only reached when no resync failure was thrown, so after a failure the OMS request file
      // stays and is compared again next run. The file is also deleted when its date was not later
      // than the repository's, because that request is already covered.
      GCInit.deleteFullCollFile();
    }

    return updateBasedOnHistory;
  }

  // Marks metrics in the tracking table as changed based on
  // ECM history between changes_ts and the current time, then
  // advances changes_ts. If processing the whole interval fails,
  // the PL/SQL block retries it split into smaller sub-intervals
  // and gives up when even the minimal interval fails.
  private static void performHistoryBasedUpdates(
    OracleConnection conn) throws HarvesterException
  {
    // Each MERGE in the block keys on target name, type, snapshot type and table name plus
    // addl_target_info. That last column is compared with IS NULL for plain targets and by
    // equality for Oracle homes, guest VMs and weblogic related rows, so a host's own row and its
    // home rows never match each other. Matched rows get is_changed = 1; unmatched rows are
    // inserted and take the column default for is_changed.
    OracleCallableStatement stmt = null;
    // The block first processes the whole range from changes_ts to now minus ten minutes in one
    // pass. On the first failure it restarts from l_min_ts in windows of 1, 0.5, 0.25 or 1/8 day,
    // choosing the largest not above a quarter of the range; when a quarter is under 1/8 day it
    // uses 0.04 day. For example, 3 days gives a quarter of 0.75 and so 12-hour windows. A second
    // failure restarts with 0.04-day windows, and a failure at 0.04 is raised. A range of 0.04 day
    // or less is raised at once.
    try {
      // run the PL/SQL block that does the updates
      stmt =
        (OracleCallableStatement)conn.prepareCall(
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
        "     WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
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
        "   WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n\n" +
        "  COMMIT;\n" +
        "EXCEPTION WHEN OTHERS THEN\n\n" +
        "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n" +
        "    'Encountered a problem during history-based updates: ' ||\n" +
        "      SQLCODE || ': ' || SQLERRM,\n" +
        "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" +
        "  RAISE;\n\n" +
        "END;\n");

      // Each window takes history rows with delta_timestamp above its start and at or below its
      // end. changes_ts moves to l_max_ts only after the loop ends, so the next pass begins
      // exactly where this one stopped. If the block raises, changes_ts stays where it was and the
      // whole range is reprocessed next run. Marks committed by earlier MERGEs remain, and setting
      // is_changed to 1 again leaves them unchanged.
      stmt.execute();

    } catch (SQLException e) {
      // Any failure, including the re-raised minimum-window failure, is logged and rethrown, so
      // performOCMCollections skips periodic updates and data files for this pass.
      String msg = "Failed to populate OCM metrics based on ECM history: " +
        e.getMessage();

      s_log.error("GC OCM Harvester: " + msg);

      throw new HarvesterException(msg, e);
    } finally {
      // Closes the statement on success and on the rethrow path alike.
      JDBCUtil.close(stmt);
    }
  }

  // Stages all tracked targets with sequential indexes in the
  // temp table, then removes tracking rows of targets and Oracle
  // homes that no longer exist and adds missing Oracle home
  // metric rows.
  private static void prepareTargetsForShipment(
    OracleConnection conn) throws HarvesterException
  {
    OracleCallableStatement stmt = null;
    // The first block drops and recreates mgmt_ocm_upl_seq so idx values restart at 1 on every
    // pass; a failed drop, as on the first run, is ignored. The INSERT goes through EXECUTE
    // IMMEDIATE because static SQL naming the sequence would fail to compile while the sequence
    // does not exist yet. Distinct targets are numbered in name and type order.
    try {
      // populate the staging table with all tracked targets
      stmt =
        (OracleCallableStatement)conn.prepareCall(
        "BEGIN\n" +
        "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp';\n\n" +
        "  BEGIN\n" +
        "    EXECUTE IMMEDIATE 'DROP SEQUENCE mgmt_ocm_upl_seq';\n" +
        "  EXCEPTION WHEN OTHERS THEN NULL; -- ignore if it did not exist\n" +
        "  END;\n\n" +
        "  EXECUTE IMMEDIATE 'CREATE SEQUENCE mgmt_ocm_upl_seq INCREMENT BY 1 START WITH 1 \n" +
        "    MAXVALUE 1.0E28 MINVALUE 1 CYCLE NOORDER';\n\n" +
        "  EXECUTE IMMEDIATE\n" +
        "  'INSERT INTO mgmt_ocm_upl_metrics_tmp" +
        " (target_name, target_type, idx)\n" +
        "   SELECT target_name, target_type, mgmt_ocm_upl_seq.nextval\n" +
        "     FROM (SELECT DISTINCT target_name, target_type \n" +
        "             FROM mgmt_ocm_upl_metrics\n" +
        "            ORDER BY target_name, target_type)';\n\n" +
        "  COMMIT;\n\n" +
        "END;\n");

      stmt.execute();
    } catch (SQLException e) {
      // A staging failure ends the pass before any data files are written; the finally in
      // performOCMCollections still truncates the staging table.
      String msg =
        "Failed to stage targets for shipment to Oracle: " +
        e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    } finally {
      // Closes the first statement before the same variable is reused for the second block below.
      JDBCUtil.close(stmt);
    }

    // fix up the tracking table, one batch of staged targets at a time
    try {
      // The second block walks idx ranges [1, 513), [513, 1025), and so on, committing after each
      // step so that no single transaction spans the whole table. If nothing was staged, max(idx)
      // is NULL, the WHILE test is not true and the block does nothing. Each batch removes
      // tracking rows for targets that have no mgmt_targets row of the same name and type,
      // skipping oracle_vm_guest and oracle_vm_server_host. It also removes home rows whose
      // location no longer appears in the host's current host_configuration containers.
      stmt =
        (OracleCallableStatement)conn.prepareCall(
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
        "END;\n");

      // In the last step of each batch, a home with fewer than three rows gets the missing
      // inventory table rows. For example, a home tracked only under ECM$HIST_INV_COMPONENTS has a
      // count of 1, so rows for PATCHES and PATCHSETS are inserted. The MATCHED branch sets
      // is_changed to itself, so existing rows keep their flags.
      stmt.execute();
    } catch (SQLException e) {
      String msg =
        "Failed to fix up metrics tracking table: " +
        e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      // Failure here also aborts the pass before getMaxStagingIndex, with the staging table
      // truncated later by performOCMCollections.
      throw new HarvesterException(msg, e);
    } finally {
      JDBCUtil.close(stmt);
    }
  }

  // For each staged target (in batches), determine which
  // metrics have changed and generate data files for them
  private static void generateDataFiles(OracleConnection conn,
    GcCollectionMgr gcCollectionMgr)
    throws HarvesterException
  {
    // Must run first: getMaxStagingIndex and getTargetsBatch read the staging table it fills, and
    // its pruning keeps removed targets and homes from being shipped.
    prepareTargetsForShipment(conn);

    // -1 when nothing was staged, which makes the loop below run zero times.
    int maxStagingIdx = getMaxStagingIndex(conn);

    // Holds the message prefix of the most recent counted failure; it is kept across successes.
    String prevMessagePrefix = null;
    // Counts consecutive failures sharing prevMessagePrefix; a successful target resets it to
    // zero.
    int numberOfFailures = 0;
    // Counts every target-name failure in the pass, including those no longer logged one by one.
    int numberOfIgnoredTgts = 0;

    // read all targets in batches and process them
    // 1 target at a time
    int prevTargetIdx = 1;
    // Java batches are 256 indexes wide, independent of the 512 used by the PL/SQL fix-up:
    // [1,257), [257,513), and so on until prevTargetIdx passes maxStagingIdx. Both ends move
    // together, so the ranges never overlap.
    int nextTargetIdx = prevTargetIdx + NUM_OF_TARGET_IN_BATCH;
    while (prevTargetIdx <= maxStagingIdx) {
      // Rows come back in idx order; a staged target with no matching mgmt_targets row is simply
      // absent from the batch.
      ArrayList batch = getTargetsBatch(conn,
        prevTargetIdx, nextTargetIdx);

      // An index range can yield no rows, for example when every target in it fails to join in
      // getTargetsBatch; the range is still advanced below.
      if (batch != null && !batch.isEmpty()) {
        // The metadata singleton is fetched once per non-empty batch and passed to every target in
        // it.
        HarvesterMetadata metadataInstance =
          HarvesterMetadata.getInstance();

        int numTargets = batch.size();

        for (int i = 0; i < numTargets; ++i) {
          int indx = 0;
          // Column positions follow the select list of getTargetsBatch: name, type, display name,
          // host name, timezone region and Oracle home.
          Object [] vals = (Object[])batch.get(i);

          String targetName = (String) vals[indx++];
          String internalTargetType = (String) vals[indx++];
          String targetDisplayName = (String) vals[indx++];
          String hostName = (String) vals[indx++];
          String targetTimezoneRegion = (String) vals[indx++];
          String oracleHome = (String) vals[indx++];

          try {

            generateDataFilesForEMTarget(
              gcCollectionMgr, conn, targetName, internalTargetType,
              targetDisplayName, hostName, targetTimezoneRegion,
              oracleHome, metadataInstance);

            // Only the counter is reset; prevMessagePrefix is kept, so a later failure with the
            // same prefix counts again from 1.
            numberOfFailures = 0;

          } catch (IgnoreTargetException e) {
            // Ignored targets touch neither counter, so they do not break a run of consecutive
            // failures.
            if (s_log.isDebugEnabled()) {
                String emsg = e.getMessage();
                s_log.debug("GC OCM Harvester: " + emsg);
            }
          } catch (HarvesterException e) {
            String exceptionMessage = e.getMessage();
            // Target-name failures never abort the pass. Only the first ten are logged one by one,
            // and all of them count toward the summary after the loop.
            if (null != exceptionMessage && exceptionMessage.startsWith("Could not determine OCM target name")) {
              // log only the first few such failures
              if (numberOfIgnoredTgts++ < NUM_OF_TGT_EXCEPTIONS_TO_IGNORE) {
                s_log.error("GC OCM Harvester: " + exceptionMessage);
              } 
            } else {
              // abort after too many consecutive failures with the same message prefix
              String msgPrefix = (exceptionMessage == null ? null :
              exceptionMessage.substring(0,
                Math.min(MSG_PREFIX_LENGTH, exceptionMessage.length())));

              // Two null prefixes count as equal. For example, failures with prefixes "Failed to
              // clear", "Failed to clear" and then "Unrecognized sn" give counts 1, 2 and then 1
              // again.
              if ((msgPrefix == null && prevMessagePrefix == null) ||
              (msgPrefix != null && msgPrefix.equals(prevMessagePrefix)))
              {
                ++numberOfFailures;
              } else {
                  prevMessagePrefix = msgPrefix;
                  numberOfFailures = 1;
              }

              // On the tenth consecutive failure with the same prefix the exception escapes and
              // ends the pass. Targets already handled keep their cleared flags, and the rest are
              // processed next run.
              if (numberOfFailures >= NUM_OF_TGT_EXCEPTIONS_TO_IGNORE) {
                  throw e;
              }
            }
          }
        }
      }

      // Both ends move by the fixed width, whatever number of rows the batch held, so every idx up
      // to maxStagingIdx falls into exactly one range.
      prevTargetIdx += NUM_OF_TARGET_IN_BATCH;
      nextTargetIdx += NUM_OF_TARGET_IN_BATCH;
    }

    // Print log messsage if we have hit 10 or more failures to determine
    // OCM target name
    if (numberOfIgnoredTgts >= NUM_OF_TGT_EXCEPTIONS_TO_IGNORE) {
      // The total includes the first ten failures that were already logged one by one.
      s_log.error("GC OCM Harvester: Could not determine OCM target name for a total of "+ numberOfIgnoredTgts + " targets");
    }
  }

  // Determine whose data has changed, read data from
  // repository and persist it to metrics files, then
  // clear change flags
  private static void generateDataFilesForEMTarget(
    GcCollectionMgr gcCollectionMgr,
    OracleConnection conn,
    String targetName, String targetType,
    String targetDisplayName,
    String host, String timezoneRegion,
    String oracleHome,
    HarvesterMetadata metadataInstance) throws HarvesterException
  {
    // rows are ordered by additional target info and snapshot
    // type, so metrics are processed in groups
    ArrayList props =
      getMetricsForTarget(conn, targetName, targetType);

    // A null result is taken to mean the target lost its tracking rows after staging; it is only
    // debug-logged and counts as a success in generateDataFiles.
    if (props == null) {
      String msg = "Failed to get any metrics from OCM tracking " +
        "table for target " + targetName + " of type " +
        targetType + " even though the target is in the " +
        "staging table: target was most likely removed";

      s_log.debug("GC OCM Harvester: " + msg);

      return;
    }

    int numRows = props.size();

    // Becomes true for groups with non-null addl_target_info on plain targets, meaning Oracle
    // homes stored under their host; it stays true for the remaining rows.
    boolean isOracleHome = false;
    // These group fields describe the group being filled. They are compared with each row to
    // detect a boundary and passed to generateDataFile when the group is flushed.
    String groupAddlTargetInfo = null;
    String groupSnapshotType = null;
    String groupAddlTargetInfoLower = null;

    HarvesterSnapshotMD snapMD = null;

    // Collects the OCM metrics of the current group. It may stay empty when every row of the group
    // is unchanged, and generateDataFile then skips clearing flags.
    ArrayList metricGroup = new ArrayList();

    Object [] vals = null;
    String addlTargetInfo = null;
    String addlTargetInfoLower = null;
    String ocmTgtType = null;
    String ocmSnapType = null;

    String snapshotType = null;
    String currTableName = null;

    // Rows arrive with null addl_target_info first and ordered by snapshot type, and the null
    // table name comes first within each group, so each group is contiguous. For example, host
    // rows (null, host_configuration, T1) followed by (H1, host_configuration,
    // ECM$HIST_INV_PATCHES) form a host group holding T1 metrics. They then form an oracle_home
    // group for H1 holding PATCHES metrics.
    for (int j = 0; j < numRows; ++j) {
      vals = (Object[]) props.get(j);

      int indx = 0;
      addlTargetInfo = (String) vals[indx++];
      // Column 3 is the lowercased addl_target_info and is non-null only when the target name is a
      // host whose category_prop_1 contains WINDOWS.
      addlTargetInfoLower = (String) vals[3];

      // Once rows are home rows, snapshotType stays "oracle_home_config", so home groups are split
      // by addl_target_info alone.
      if (!isOracleHome) {
        // Oracle homes keep their pseudo snapshot type
        snapshotType = (String) vals[indx++];
      }

      // Null means the row stands for the unchanged tables of a snapshot, and addOCMMetricsToList
      // then adds nothing.
      currTableName = (String) vals[2];

      // j == 0 is tested first so the equals call on groupSnapshotType, which is still null, is
      // never reached on the first row.
      if (j == 0 ||
          (groupAddlTargetInfo == null && addlTargetInfo != null) ||
          (groupAddlTargetInfo != null &&
           !groupAddlTargetInfo.equals(addlTargetInfo)) ||
          !groupSnapshotType.equals(snapshotType) ) {

        if (j > 0) {
          // For these target types addl_target_info is passed to generateDataFile as the home; the
          // oracleHome parameter is overwritten, so the last flushed group's value carries over.
          if ("oracle_vm_guest".equals(targetType) ||
              "weblogic_domain".equals(targetType) ||
              "weblogic_cluster".equals(targetType) ||
              "oracle_ias_farm".equals(targetType) ||
              "j2ee_application".equals(targetType) ) {
            oracleHome = groupAddlTargetInfo;
          }

          // Flushes the finished group with its own group values, before the fields are replaced
          // by those of the new group.
          generateDataFile(gcCollectionMgr, conn, targetName,
            targetType, groupSnapshotType, ocmTgtType,
            ocmSnapType,
            isOracleHome ? groupAddlTargetInfo : oracleHome,
            (isOracleHome ? groupAddlTargetInfoLower : null),
            targetDisplayName, host, timezoneRegion, metricGroup);
        }

        // A fresh list is needed because the flushed list was handed to GcCollectionInfo.
        metricGroup = new ArrayList();

        // Guest VMs and the weblogic related types also store addl_target_info, but it is not a
        // home location, so they keep their own types.
        isOracleHome = (addlTargetInfo != null && !"oracle_vm_guest".equals(targetType)
                            && !"weblogic_domain".equals(targetType)
                            && !"weblogic_cluster".equals(targetType)
                            && !"oracle_ias_farm".equals(targetType)
                            && !"j2ee_application".equals(targetType) );

        // Oracle homes use pseudo target and snapshot types
        if (isOracleHome) {
          // targetType is reassigned for the rest of the loop, so later groups and the final flush
          // use "oracle_home" as well.
          targetType = "oracle_home";
          snapshotType = "oracle_home_config";
        }

        // Looked up once per group; each row in the group reuses snapMD to resolve its table name.
        snapMD = metadataInstance.getSnapshotMD(
          targetType, snapshotType);

        // An unknown snapshot type aborts this target; generateDataFiles counts it by its
        // "Unrecognized sn" prefix.
        if (snapMD == null) {
          throw new HarvesterException("Unrecognized snapshot type " +
            snapshotType + " for target type " + targetType);
        }

        ocmTgtType = snapMD.getOCMTargetType();
        ocmSnapType = snapMD.getOCMSnapshotType();

        // determine what we already have in
        // current group
        groupAddlTargetInfo = addlTargetInfo;
        groupAddlTargetInfoLower = addlTargetInfoLower;
        groupSnapshotType = snapshotType;
      }

      // Unchanged rows pass a null table name and add nothing, so a group can end with an empty
      // list.
      addOCMMetricsToList(snapMD, targetType, snapshotType,
        currTableName, metricGroup);
    }

    // Deal with last group
    if ("oracle_vm_guest".equals(targetType) ||
        "weblogic_domain".equals(targetType) ||
        "weblogic_cluster".equals(targetType) ||
        "oracle_ias_farm".equals(targetType) ||
        "j2ee_application".equals(targetType) ) {
      // Mirrors the flush inside the loop: the final group uses the last row's values, which are
      // also the group's values.
      oracleHome = addlTargetInfo;
    }

    generateDataFile(gcCollectionMgr, conn, targetName,
      targetType, snapshotType, ocmTgtType, ocmSnapType,
      isOracleHome ? addlTargetInfo : oracleHome,
      (isOracleHome ? addlTargetInfoLower : null),
      targetDisplayName, host, timezoneRegion, metricGroup);
  }

  /**
   * Bundles one snapshot group into a GcCollectionInfo and asks gcCollectionMgr to collect and
   * persist it. The tracking flags of that snapshot are cleared only when collection returns
   * SUCCESS and the metric list is not empty. A failure to clear is logged and rethrown, so
   * generateDataFiles counts it like any other target failure.
   */
  private static void generateDataFile(
    GcCollectionMgr gcCollectionMgr,
    OracleConnection conn,
    String targetName, String targetType,
    String snapshotType,
    String ocmTargetType, String ocmSnapshotType,
    String oracleHome, String oracleHomeLower,
    String targetDisplayName, String host,
    String timezoneRegion,
    ArrayList arrayListMetricGroup)
    throws HarvesterException
  {
    GcCollectionInfo gcCollectionInfo = 
      new GcCollectionInfo(
                       conn, 
                       targetName, 
                       targetDisplayName,
                       targetType, 
                       snapshotType,
                       timezoneRegion, 
                       host, 
                       oracleHome, 
                       oracleHomeLower,
                       ocmTargetType, 
                       ocmSnapshotType, 
                       arrayListMetricGroup);
   
    // Any status other than SUCCESS leaves is_changed set, so the same metrics are selected again
    // next run.
    int retVal = gcCollectionMgr.collectAndPersistGcMetrics(gcCollectionInfo);

    // clear change flags of the processed metrics:
    // 1) Oracle homes: host_configuration rows of their host for that home
    // 2) weblogic and guest vm targets: rows with their additional target info
    // 3) other targets: rows without additional target info

    if (retVal == GcCollectionMgr.CollectionStatuses.SUCCESS && !arrayListMetricGroup.isEmpty()) {
      // Each UPDATE clears every table row of the snapshot for the target, not only the tables in
      // the metric group.
      try {

        ArrayList bindValues = new ArrayList(1);

        // Home rows are stored under the host: targetName is the host name and oracleHome is the
        // addl_target_info as stored, not the lowercased copy. So a home H1 on host A clears only
        // rows (A, host, host_configuration, H1).
        if ("oracle_home".equals(targetType)) {
          // OH targets: clear is_changed in host_configuration snapshot type
          // track table.

          bindValues.add(new Object[]
            {targetName, "host", "host_configuration", oracleHome});

          TrackUtilities.executePreparedStatement(conn,
            "UPDATE mgmt_ocm_upl_metrics" + 
            "    SET is_changed = 0 " + 
            " WHERE target_name = ? " +
            "   AND target_type = ? " +
            "   AND snapshot_type = ? " +
            "   AND addl_target_info = ?",
            new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR},
            bindValues, null, null, true);
        } else if ("weblogic_domain".equals(targetType) ||
                   "weblogic_cluster".equals(targetType) ||
                   "oracle_ias_farm".equals(targetType) ||
                   "j2ee_application".equals(targetType) ) {
          // match on additional target info

          bindValues.add(new Object[]
            {targetName, targetType, snapshotType, oracleHome});

          // For these types the caller passed addl_target_info in as oracleHome, so the UPDATE
          // matches the exact stored value.
          TrackUtilities.executePreparedStatement(conn,
            "UPDATE mgmt_ocm_upl_metrics" +
            "    SET is_changed = 0 " +
            " WHERE target_name = ? " +
            "   AND target_type = ? " +
            "   AND snapshot_type = ? " +
            "   AND addl_target_info = ?",
            new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR},
            bindValues, null, null, true);
        } else if ("oracle_vm_guest".equals(targetType)) {
          // For guest VMs the value passed in as oracleHome is the stored vm_ovm_id and vm_uuid
          // string.
          bindValues.add(new Object[]
            {targetName, targetType, snapshotType, oracleHome});

          TrackUtilities.executePreparedStatement(conn,
            "UPDATE mgmt_ocm_upl_metrics" +
            "    SET is_changed = 0 " +
            " WHERE target_name = ? " +
            "   AND target_type = ? " +
            "   AND snapshot_type = ? " +
            "   AND addl_target_info = ?",
            new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR},
            bindValues, null, null, true);
        } else {
          // Only rows with null addl_target_info are cleared, so clearing a host's own snapshot
          // leaves the flags of its home rows alone.
          bindValues.add(new Object[]
            {targetName, targetType, snapshotType});

          TrackUtilities.executePreparedStatement(conn,
            "UPDATE mgmt_ocm_upl_metrics" + 
            "    SET is_changed = 0 " + 
            " WHERE target_name = ? " +
            "   AND target_type = ? " +
            "   AND snapshot_type = ? " +
            "   AND addl_target_info IS NULL",
            new int[] {Types.CHAR, Types.CHAR, Types.CHAR},
            bindValues, null, null, true);
        }

        // Commits the flag reset, so flags cleared for earlier groups stay cleared even if a later
        // target aborts the pass.
        conn.commit();
      } catch (Exception e) {
        String msg = "Failed to clear metrics for generated snapshot " +
          "(for target " + targetName + " of type " + targetType +
          " for snapshot type " + snapshotType + "): " + e.getMessage();

        s_log.error("GC OCM Harvester: " + msg);

        throw new HarvesterException(msg, e);
      }
    }
  }

  // Get name, type, display name, host, timezone and Oracle home
  // of staged targets whose index is in [lowTargetIdx, highTargetIdx)
  private static ArrayList getTargetsBatch(
    OracleConnection conn, int lowTargetIdx, int highTargetIdx)
    throws HarvesterException
  {
    // One bind row supplies the inclusive low index and the exclusive high index used in the idx
    // test.
    ArrayList bindValues = new ArrayList(1);
    bindValues.add(new Object[] {
      new Integer(lowTargetIdx),
      new Integer(highTargetIdx)});

    ArrayList propValues;
    // Staged rows join mgmt_targets in three ways. Guest VMs map to their server pool through the
    // vm_uuid after the second underscore of addl_target_info; for "X_APPEND_U" that is "U", as
    // long as the id part has no underscore. Guest VMs keep their own name as both name and
    // display name. oracle_vm_server_host rows map to the oracle_vm_server of the same name. Other
    // types join on equal name and type. The home is null when the target has no OracleHome
    // property.
    try {
      // Oracle home is lowercased for targets on Windows hosts
      propValues = TrackUtilities.executePreparedStatement(
        conn,
        "  SELECT temp.target_name, temp.target_type, temp.display_name, temp.host_name, temp.timezone_region,  \n" +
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
        "     (SELECT t.target_guid, (CASE WHEN o.target_type = 'oracle_vm_guest' THEN o.target_name ELSE t.target_name END) target_name, \n" +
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
        "               )\n" +
        "             )\n" +
        "      OR (\n" +
        "               o.target_type = 'oracle_vm_server_host' AND\n" +
        "               t.target_type = 'oracle_vm_server' AND\n" +
        "               t.target_name = o.target_name\n" +
        "      )\n" +
        "             /* or look for other target types and there target_guid */\n" +
        "      OR     ( o.target_type = t.target_type  AND \n" +
        "               o.target_name = t.target_name \n" +
        "             )\n\n" +
        "      ) AND o.idx >= ? AND o.idx < ? )temp  \n\n" +
        "  WHERE temp.target_guid = p.target_guid (+) \n" +
        "  AND 'OracleHome' = p.property_name(+) \n" +
        "  ORDER BY temp.idx\n" ,
        new int[] {Types.NUMERIC, Types.NUMERIC},
        bindValues,
        new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR},
        new int[] {256, 64, 256, 256, 64, 1024}, false);
    }
    catch (Exception e) {
      String msg =
        "Failed to get a batch of targets to process: " +
          e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    }

    // Rows are ordered by idx, and the column order matches the unpacking in generateDataFiles.
    return propValues;
  }

  private static int getMaxStagingIndex(OracleConnection conn)
    throws HarvesterException
  {
    ArrayList propValues;
    try {
      propValues = TrackUtilities.executePreparedStatement(
        conn, "SELECT max(idx) FROM " +
        "mgmt_ocm_upl_metrics_tmp",
        null, null,
        new int[] {Types.NUMERIC},
        new int[] {0}, false);
    }
    catch (Exception e) {
      String msg =
        "Failed to get maximum staging index: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    }

    // this should never happen, as code above would
    // always select something
    if (propValues == null || propValues.isEmpty())  {
      String msg = "Failed to get maximum staging index: is the staging table empty?";
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg);
    }

    // MAX over an empty table returns one row holding NULL, which becomes -1 so the batch loop
    // runs zero times.
    return ((Object [])propValues.get(0))[0] == null ? -1 :
      ((Integer)((Object [])propValues.get(0))[0]).intValue();
  }

  /**
   * Lists the tracking rows of one target for grouping in generateDataFilesForEMTarget. A null
   * result is passed through unchanged for the caller to handle.
   */
  private static ArrayList getMetricsForTarget(
    OracleConnection conn, String targetName, String targetType)
    throws HarvesterException
  {
    ArrayList bindValues = new ArrayList(1);
    // Bind order is type then name, matching the two placeholders in the WHERE clause.
    bindValues.add(new Object[] {targetType, targetName});

    // DISTINCT with a null table name for unchanged rows collapses all unchanged tables of a
    // snapshot into one row. For example, tables A (changed), B and C (unchanged) come back as
    // (null) followed by (A), because of DESC NULLS FIRST.
    ArrayList propValues;
    try {
      // Returns additional target info, snapshot type, table name
      // (only for changed metrics) and additional target info
      // lowercased (only for hosts running Windows), ordered to
      // allow group processing of additional target info values
      propValues =
        TrackUtilities.executePreparedStatement (
        conn,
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
        "            table_name DESC NULLS FIRST \n" ,
        new int[] {Types.CHAR, Types.CHAR},
        bindValues,
        new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR},
        new int[] {128, 64, 30, 128}, false);
    }
    catch (Exception e) {
      String msg =
        "Failed to get changed metrics and unchanged " +
        "snapshots for target " + targetName + " of type " + targetType +
        ": " + e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    }

    return propValues;
  }

  // Adds to toAddTo all OCM metrics (instances of
  // HarvesterOCMMetricMD) that are populated from the given
  // changed ECM metric.
  private static void addOCMMetricsToList(
    HarvesterSnapshotMD snapMD,
    String targetType, String snapshotType, String metricName,
    ArrayList toAddTo) throws HarvesterException
  {
    // caller indicates an unchanged snapshot, if metricName is null
    if (metricName == null) {
      // A null name stands for the unchanged tables of a snapshot, so the group is kept without
      // adding metrics.
      return;
    }

    // Looks the table name up in the group's snapshot metadata, which for Oracle homes is the
    // oracle_home_config snapshot.
    HarvesterEMMetricMD emMetricMD = snapMD.getEMMetricMD(metricName);

    // An unknown table name aborts the whole target, not only this group, since the exception
    // leaves generateDataFilesForEMTarget.
    if (emMetricMD == null) {
      throw new HarvesterException("Unrecognized metric " +
        metricName + " in snapshot type " + snapshotType +
        " for target type " + targetType);
    }

    // A null array adds nothing. The list is not checked for duplicates, so an OCM metric fed by
    // two changed tables is added twice.
    HarvesterOCMMetricMD [] ocmMetrics = emMetricMD.getOCMMetrics();

    if (ocmMetrics != null) {
      for (int i = 0; i < ocmMetrics.length; ++i) {
        toAddTo.add(ocmMetrics[i]);
      }
    }
  }

  // Marks as changed all tracked metrics listed in
  // mgmt_ocm_upl_periodic_full whose period has elapsed since
  // their last full update. Failures are logged but do not
  // cause the job to fail.
  private static void performPeriodicCollectionUpdates(
    OracleConnection conn)
  {
    OracleCallableStatement stmt = null;
    // The block takes sysdate once, so every due row gets the same last_update. A row is due when
    // last_update is null or last_update plus period in days is past that time; for example, a row
    // last updated 31 days ago with a period of 30 is due. If the single UPDATE fails, it retries
    // in MGMT_GLOBAL.MAX_COMMIT-sized chunks, committing each and stopping once a chunk updates
    // fewer rows than that limit. A second failure is logged and raised, which skips the remaining
    // due rows.
    try {
      stmt =
        (OracleCallableStatement)conn.prepareCall(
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
        "END;\n");

      stmt.execute();
    } catch (SQLException e) {
      String msg = "Failed to populate OCM metrics based on full " +
        "periodic updates: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      // The error is logged locally and to the repository but not rethrown, so data files are
      // still generated from whatever marks were committed.
      HarvesterException.logToRepository(conn, msg);

      // ignore the rest
    } finally {
      // Closes the statement whether the block succeeded or failed.
      JDBCUtil.close(stmt);
    }
  }

  // clear the staging table when the job is done
  private static void connectionCleanup(OracleConnection conn)
  {
    // Called from the finally in performOCMCollections after every pass that got past the mode
    // checks, so staged target rows do not carry over into the next pass.
    OracleCallableStatement stmt = null;
    try {
      // TRUNCATE runs through EXECUTE IMMEDIATE in a PL/SQL block because DDL cannot be written as
      // a static statement inside PL/SQL.
      stmt = (OracleCallableStatement)conn.prepareCall(
        "BEGIN EXECUTE IMMEDIATE 'TRUNCATE TABLE " +
        "mgmt_ocm_upl_metrics_tmp'; " +
        "END;");

      stmt.execute();

    } catch (SQLException e) {
      // cleanup is best effort: only log the failure
      String msg = "Failed to release OCM temp tables: "  +
        e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      // Nothing is thrown from here, so a failed truncate cannot replace an exception already
      // unwinding from performOCMCollections.
      HarvesterException.logToRepository(conn, msg);
    } finally {
      JDBCUtil.close(stmt);
    }
  }
}
