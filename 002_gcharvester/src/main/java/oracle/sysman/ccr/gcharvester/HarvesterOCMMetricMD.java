/*
 * Builds, for one metric, the SQL text that reads repository data, and records the order its bind
 * parameters must be filled in and how many columns each row returns. Constructors that take table
 * and column arrays go through generateSql. That method either assembles a generic snapshot join
 * or, for virtual-machine target types, hands off to a guest or server builder. The constructor
 * that takes only a name picks one of the fixed builders by exact name match, and some of those
 * builders also replace the stored name. Every builder that runs sets the query text and the
 * parameter layout that callers read through the getters; setEmToOcmQuery can later swap only the
 * text.
 */
package oracle.sysman.ccr.gcharvester;

import org.apache.log4j.Category;

/**
 * Class contains meta-data information for an OCM metric. This is the "source"
 * information used to generate OCM metrics.
 */

public class HarvesterOCMMetricMD  {

    /**
     * Constant that defines parameter layout for the SQL.
     */
    public interface ParameterLayout {
        /** parameter layout {:tn, :st, :tt, :hp} */
        int TN_ST_TTHP = 1;
        /** parameter layout {:tn, :tt, :hp} */
        int TN_TTHP = 2;
        /** parameter layout {:tn, :tt, :tn, :tt, :tn, :tt} */
        int TNTT_TNTT_TNTT = 3;
        /** parameter layout for query with halted GVM */
        int HALTED_GVM_TYPE = 4;
        /** parameter layout for query to get snapshot_id of GVM  */
        int GVM_TN = 5;
        /** parameter layout for query to get snapshot_id of GVM */
        int TN_TTHP_TTHP = 6;
        /** parameter layout for query to get snapshot_id of VirtualSystem */
        int TNTT_TNTT = 6;
    }

    /** the Log */
    private static final Category s_log = Category.getInstance(oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD.class.getName());

    /** generated table prefixes */
    private static final String TABLE1_PREFIX = "t1.";

    /**
     * A column already starting with this prefix or with t1. is kept as given. In generateSql the
     * table at array index 1 gets alias t1 and index 2 gets alias t2, while index 0 is the
     * snapshot alias s.
     */
    private static final String TABLE2_PREFIX = "t2.";

    /**
     * A column starting with an opening parenthesis is treated as a complete expression, such as a
     * TO_CHAR wrapper or a scalar subquery, and gets no table prefix.
     */
    private static final String OPEN_PAREN = "(";

    /**
     * Oracle TO_CHAR format mask with a four-digit year and a 24-hour clock, so date columns come
     * back as text in one fixed layout rather than in the session's date format.
     */
    private static final String AGENT_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS";
    
    /** the subscribed-to metric group */
    private String m_name;

    /**
     * The EM query associated with these table objects
     */
    private String m_emToOcmQuery;

    /**
     * one of the ParameterLayout interface constants
     */
    private int m_emToOcmQueryParamLayout;

    /** number of columns in the OCM query */
    private int m_ocmColumnCount;

    /**
     * Construct an HarvesterOCMMetricMD object.
     *
     * @param name
     *            the name of the metric; the em.collection.MetricGroup name
     * @param tableNames
     *            the list of EM tables that this metric uses; used for
     *            generating SQL only
     * @param columnNames
     *            the list of columns that this metric uses; used for generating
     *            SQL only
     */
    public HarvesterOCMMetricMD(String name, String[] tableNames,
            String[] columnNames) {
        // Passes isHost false and null target and snapshot types, so generateSql always takes the
        // generic path and binds the target type through :tt.
        this(name, tableNames, columnNames, false, null /*targetType*/, null /*snapshotType*/);
    }

    /**
     * Construct an HarvesterOCMMetricMD object.
     *
     * @param name
     *            the name of the metric; the em.collection.MetricGroup name
     * @param tableNames
     *            the list of EM tables that this metric uses; used for
     *            generating SQL only
     * @param columnNames
     *            the list of columns that this metric uses; used for generating
     *            SQL only
     * @param isHost
     *            ignored; the query is always generated for a host target
     */
    public HarvesterOCMMetricMD(String name, String[] tableNames,
            String[] columnNames, boolean isHost) {
        // Passes true whatever isHost is. The generic query then fixes s.target_type to 'host'
        // and, when at least two tables are given, ties container_location to :hp.
        this(name, tableNames, columnNames, true, null /*targetType*/, null /*snapshotType*/);
    }
    
    /**
     * Construct an HarvesterOCMMetricMD object.
     *
     * @param name
     *            the name of the metric; the em.collection.MetricGroup name
     * @param tableNames
     *            the list of EM tables that this metric uses; used for
     *            generating SQL only
     * @param columnNames
     *            the list of columns that this metric uses; used for generating
     *            SQL only
     * @param targetType
     *            the targetType of the OCM metric being created.
     */
    public HarvesterOCMMetricMD(String name, String[] tableNames,
            String[] columnNames, String targetType) {
        // A targetType of oracle_vm_guest goes to the guest builder. The server branch needs a
        // non-null snapshotType, so here oracle_vm_server falls through to the generic query.
        this(name, tableNames, columnNames, false, targetType, null /*snapshotType*/);
    }

    /**
     * Construct an HarvesterOCMMetricMD object.
     *
     * @param name
     *            the name of the metric; the em.collection.MetricGroup name
     * @param tableNames
     *            the list of EM tables that this metric uses; used for
     *            generating SQL only
     * @param columnNames
     *            the list of columns that this metric uses; used for generating
     *            SQL only
     * @param targetType
     *            the targetType of the OCM metric being created.
     * @param snapshotType
     *            the snapshotType of the OCM metric being created.
     */
    public HarvesterOCMMetricMD(String name, String[] tableNames,
            String[] columnNames, String targetType, String snapshotType) {
        // With a non-null snapshotType, oracle_vm_server or oracle_vm_server_host selects the
        // server builder, which puts snapshotType into the query. For any other target type,
        // snapshotType has no effect.
        this(name, tableNames, columnNames, false, targetType, snapshotType);
    }

    /**
     * Construct an HarvesterOCMMetricMD object.
     *
     * @param name
     *            the name of the metric; the em.collection.MetricGroup name
     * @param tableNames
     *            the list of EM tables that this metric uses; used for
     *            generating SQL only
     * @param columnNames
     *            the list of columns that this metric uses; used for generating
     *            SQL only
     * @param isHost
     *            use 'host' as target type instead of ':tt' in query
     * @param targetType
     *            the targetType of the OCM metric being created.
     * @param snapshotType
     *            the snapshotType of the OCM metric being created.
     */
    public HarvesterOCMMetricMD(String name, String[] tableNames,
            String[] columnNames, boolean isHost,
            String targetType, String snapshotType) {
        // Only the name is checked. A null columnNames throws NullPointerException on the next
        // length read. A null or empty tableNames fails later at tables[0] inside the query
        // builder.
        if (name == null) {
            throw new IllegalArgumentException(
                    "GC OCM Harvester: invalid parameter passed to HarvesterOCMMetricMD constructor");
        }

        m_name = name;
        // Counts null entries too. generateSql writes each null as a NULL select item, so the
        // count always equals the width of the select list.
        m_ocmColumnCount = columnNames.length;

        // Neither generateSql nor the two virtual-machine builders it may call assign
        // m_ocmColumnCount, so the count set just above is the only one this path gets.
        generateSql(tableNames, columnNames, isHost, targetType, snapshotType);
    }

    /**
     * Construct an HarvesterOCMMetricMD object.
     *
     * @param name
     *            the name of the metric; the em.collection.MetricGroup name
     */
    public HarvesterOCMMetricMD(String name) {
        // The name-only constructor builds no query from arrays, so the column count must come
        // from the builder chosen below.
        if (name == null) {
            throw new IllegalArgumentException(
                    "GC OCM Harvester: invalid parameter passed to HarvesterOCMMetricMD constructor(String)");
        }

        // Stored before dispatch so the association branches below can overwrite it.
        m_name = name;

        // The name must match exactly and is case-sensitive. An unmatched name leaves the query
        // null, the layout 0 (which no ParameterLayout constant uses) and the column count 0, and
        // no exception is thrown.
        if ("ComponentDeps".equals(name)) {
            generateComponentDepsMetricQuery();
        } else if ("VersionedPatches".equals(name)) {
            generateVersionedPatchesMetricQuery();
        } else if ("db_feature_usage".equals(name)) {
            generateDbFeatureUsageMetricQuery();
        } else if ("Patch_Comp".equals(name)) {
            generatePatchCompMetricQuery();
        } else if ("Patch_BugFix".equals(name)) {
            generatePatchBugFixMetricQuery();
        } else if ("HomeInfo".equals(name)) {
            generateHomeInfoMetricQuery();
        } else if ("OVMVirtualServerPoolDetails".equals(name)) {
            generateOVMVSPDetailsMetricQuery();
        } else if ("OVMVspVmAssoc".equals(name)) {
            generateOVMVspVmAssocQuery();
        } else if ("OVMGvmHostAssoc".equals(name)) {
            generateOVMGvmHostAssocQuery();
        } else if ("OVMVsAssoc".equals(name)) {
            generateOVMVsAssocQuery();
        } else if ("weblogic_domain_assocs".equals(name)) {
            // All five association names store the same name, ECM_ASSOCIATIONS, so getName no
            // longer returns the argument. Each still builds its own four-column query of
            // association type, target name, target type and target property.
            m_name = "ECM_ASSOCIATIONS";
	    generateWLDomainAssocQuery();
        } else if ("weblogic_server_assocs".equals(name)) {
            m_name = "ECM_ASSOCIATIONS";
	    generateWLServerAssocQuery();
        } else if ("weblogic_cluster_assocs".equals(name)) {
            m_name = "ECM_ASSOCIATIONS";
            generateWLClusterAssocQuery();
        } else if ("oracle_ias_farm_assocs".equals(name)) {
            m_name = "ECM_ASSOCIATIONS";
	    generateFarmAssocQuery();
        } else if ("IAS_FARM_CONFIG".equals(name)){
	    // Unlike the association builders, this branch keeps the passed-in name, and its query
	    // returns two columns.
	    generateFarmConfigQuery();
        } else if ("j2ee_application_assocs".equals(name)) {
            m_name = "ECM_ASSOCIATIONS";
            generateJ2eeAppAssocQuery();
        } else if ("Application".equals(name)) {
            generateApplicationQuery();
        } 
    }

    /**
     * Returns the name.
     *
     * @return String
     */
    String getName() {
        // May differ from the constructor argument: the association metrics return
        // ECM_ASSOCIATIONS.
        return m_name;
    }

    /**
     * Return the EMtoOCM query associated with this map.
     *
     * @return the query as a string
     */
    String getEmToOcmQuery() {
        // Null when the name-only constructor received a name that matches no builder.
        return m_emToOcmQuery;
    }

    /**
     * Set the EMtoOCM query associated with this map.
     *
     * @param emToOcmQuery
     *            the query as a string
     */
    void setEmToOcmQuery(String emToOcmQuery) {
        // Only the text changes. The layout and column count stay as built, so a replacement must
        // use the same bind order and return the same number of columns.
        m_emToOcmQuery = emToOcmQuery;
    }

    /**
     * @see #m_emToOcmQueryParamLayout
     *
     * @return one of the ParameterLayout interface constants
     */
    int getEmToOcmQueryParamLayout() {
        // Callers bind values in the order this constant names. It is 0 if no builder ran.
        return m_emToOcmQueryParamLayout;
    }

    /**
     * @return the number of data columns coming out of the OCM query
     */
    int getOcmColumnCount() {
        // Set from the column array length or, for the fixed queries, by hand in each builder. It
        // is 0 for an unmatched name.
        return m_ocmColumnCount;
    }

    /**
     * Used to generate a SQL query from tables and columns passed in.
     * @param tables list of tables used to generate SQL
     * @param columns list of columns used to generate SQL
     * @param isHost use 'host' as target type instead of ':tt' in query
     * @param targetType the target type of the OCM metric
     * @param snapshotType the snapshot type of the OCM metric
     */
    private void generateSql(String[] tables, String[] columns,
                                                        boolean isHost,
                                                        String targetType,
                                                        String snapshotType) {
        // The virtual-machine branches are checked first and return early, so for those targets
        // the generic layout TN_ST_TTHP is never set.
        if (targetType != null) {
            if (targetType.equals("oracle_vm_guest")) {
                generateOVMGuestMetricQuery(tables, columns);
                return;
            } 
            else if ((targetType.equals("oracle_vm_server") || targetType.equals("oracle_vm_server_host")) && snapshotType != null) {
                generateOVMServerMetricQuery(tables, columns, snapshotType);
                return;
            }
        }

        // sep starts empty so no comma comes before the first item. Example: columns {"name",
        // "t2.value", null} give "SELECT t1.name, t2.value, NULL".
        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            // A null entry becomes a literal NULL, which keeps later columns at the same positions
            // that m_ocmColumnCount describes.
            if (null != columns[i]) {
                // Only the t1., t2. and "(" prefixes are recognised. Any other column, including
                // one for a third or later table, gets t1. put in front.
                if (! (columns[i].startsWith(TABLE1_PREFIX) ||
                    columns[i].startsWith(OPEN_PAREN) ||
                    columns[i].startsWith(TABLE2_PREFIX))) {

                    /**We should always fully qualify table names and avoid SQL
                     * ambiguity errors
                     */
                    buf.append(TABLE1_PREFIX);
                }
                buf.append(columns[i]);
            } else
                buf.append("NULL");
        }

        buf.append(" FROM ");

        // The first array entry is the snapshot table, aliased s. A null entry means
        // mgmt_ecm_gen_snapshot.
        if (null != tables[0])
            buf.append(tables[0]);
        else
            buf.append("mgmt_ecm_gen_snapshot");

        buf.append(" s ");

        // Later tables get aliases t1, t2 and so on by array index. Example: {null, "A", "B"}
        // gives "FROM mgmt_ecm_gen_snapshot s , A t1 , B t2 ".
        for (int i = 1; i < tables.length; i++) {
            buf.append(", ");
            buf.append(tables[i]);
            buf.append(" t" + i);
            buf.append(' ');
        }

        // Only the current snapshot row is read. Binds appear in the order :tn then :st, then :tt
        // when not in host mode.
        buf.append("WHERE s.is_current = 'Y' AND " +
                "s.target_name = :tn AND " +
                "s.snapshot_type = :st ");
        // In host mode the target type is a literal, so the text has no :tt placeholder.
        if(isHost) {
            buf.append("AND s.target_type = 'host' ");
        }
        else {
            buf.append("AND s.target_type = :tt ");
        }

        // Every extra table is joined to the same snapshot through its ecm_snapshot_id. With only
        // one table no join is added, and in host mode no :hp appears either.
        for (int i = 1; i < tables.length; i++) {
            buf.append("AND s.snapshot_guid = ");
            buf.append(" t" + i);
            buf.append(".ecm_snapshot_id ");
            // For two extra tables in host mode this adds "AND :hp =  t1.container_location" and
            // then "AND t1.container_location =  t2.container_location". :hp is bound once, and
            // every later table is chained to t1's location.
            if (isHost) {
                /**
                 * If the :hp is the first parameter in the query,
                 * it must be just ":hp" and not like
                 * "t1.container_location = :hp".
                 */
                if (i > 1) {
                    buf.append("AND t1.container_location = ");
                } else {
                    buf.append("AND :hp = ");
                }
                buf.append(" t" + i);
                buf.append(".container_location ");
            }
        }

        // Concatenating with an empty string turns the buffer into the String that is stored.
        m_emToOcmQuery = "" + buf; 
        // The same constant is set in both modes. The non-host text holds :tn, :st and :tt, while
        // the host text holds :tn, :st and, with two or more tables, :hp.
        m_emToOcmQueryParamLayout = ParameterLayout.TN_ST_TTHP;
    }

    /**
     * Generates the component_deps metric. NOTE: this is HARD CODED!
     */
    private void generateComponentDepsMetricQuery() {
        // These columns carry their own aliases and are copied as they are. Unlike generateSql,
        // this builder adds no t1. prefix.
        String[] columns = { "r.name AS referencer", "r.version AS ref_version",
                "d.name AS dependee", "d.version AS dependee_version" };
        // Four columns: referencer name and version, dependee name and version.
        m_ocmColumnCount = columns.length;

        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            if (null != columns[i]) {
                buf.append(columns[i]);
            } else
                buf.append("NULL");
        }

        // Finds the home container at location :hp in the current host_configuration snapshot. It
        // then follows the dependency rules from each component r to its dependee d, and keeps d
        // only if it is in the same container. Binds are :tn then :hp.
        buf.append(" FROM mgmt_ecm_snapshot s, " +
                " mgmt_inv_container c, " +
                " mgmt_inv_component r, " +
                " mgmt_inv_dependency_rule dr, " +
                " mgmt_inv_component d " +
                "WHERE s.target_name    = :tn " +
                "AND s.target_type        = 'host' " +
                "AND s.snapshot_type      = 'host_configuration' " +
                "AND s.is_current         = 'Y' " +
                "AND c.container_location = :hp " +
                "AND c.snapshot_guid      = s.snapshot_guid " +
                "AND r.container_guid     = c.container_guid " +
                "AND dr.referencer_guid   = r.component_guid " +
                "AND d.component_guid     = dr.dependee_guid " +
                "AND d.container_guid     = c.container_guid ");

        m_emToOcmQuery = "" + buf;
        // The text has no :tt, because the target type is the literal 'host'; the binds that occur
        // are :tn and :hp.
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * This method generates the versioned_patches metric. Note this SQL
     * is hard-coded.
     */
    private void generateVersionedPatchesMetricQuery() {
        // The null at index 6 becomes a NULL select item, so the row keeps ten columns. The last
        // column turns the patch timestamp into text with AGENT_DATE_FORMAT.
        String[] columns = { "vp.name", "vp.version",
                "ps.name as ps_name",
                "ps.version as ps_version",
                "vp.description", "vp.external_name",
                null,
                "vp.installed_location",
                "vp.min_deinstaller_version",
                "(TO_CHAR(vp.timestamp, '" + AGENT_DATE_FORMAT + "'))"
            };
        // Ten, counting the NULL placeholder.
        m_ocmColumnCount = columns.length;

        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            if (null != columns[i]) {
                buf.append(columns[i]);
            } else
                buf.append("NULL");
        }

        // The (+) on ps is an Oracle outer join. Versioned patches with no patchset row are still
        // returned, with ps_name and ps_version null.
        buf.append(" FROM mgmt_ecm_snapshot s, " +
                " mgmt_inv_container h, " +
                " mgmt_inv_component c, " +
                " mgmt_inv_versioned_patch vp, " +
                " mgmt_inv_patchset ps " +
                "WHERE s.target_name    = :tn " +
                "AND s.target_type        = 'host' " +
                "AND s.snapshot_type      = 'host_configuration' " +
                "AND s.is_current         = 'Y' " +
                "AND h.container_location = :hp " +
                "AND h.snapshot_guid      = s.snapshot_guid " +
                "AND c.container_guid     = h.container_guid " +
                "AND vp.component_guid    = c.component_guid " +
                "AND vp.patchset_guid     = ps.patchset_guid (+) ");

        m_emToOcmQuery = "" + buf;
        // Binds :tn and :hp, in that order.
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * Generates the db_feature_usage metric. NOTE: this is HARD CODED!
     */
    private void generateDbFeatureUsageMetricQuery() {
        // Plain names are prefixed with t1. by the loop below. The three TO_CHAR expressions start
        // with "(" and already name t1 themselves. The trailing null gives a twelfth, NULL column.
        String[] columns = { "dbid", "name", "version", "detected_usages",
                "total_samples", "currently_used",
                "(TO_CHAR(t1.first_usage_date, '" + AGENT_DATE_FORMAT + "'))",
                "(TO_CHAR(t1.last_usage_date, '" + AGENT_DATE_FORMAT + "'))",
                "aux_count",
                "(TO_CHAR(t1.last_sample_date, '" + AGENT_DATE_FORMAT + "'))",
                "last_sample_period", null };
        m_ocmColumnCount = columns.length;

        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            if (null != columns[i]) {
                // Only the parenthesis check applies here. A column already starting with t1.
                // would get a second prefix.
                if (! columns[i].startsWith(OPEN_PAREN))
                    buf.append(TABLE1_PREFIX);
                buf.append(columns[i]);
            } else {
                buf.append("NULL");
            }
        }

        // Reads every feature-usage row for the target, found by name and type through
        // mgmt_targets. There is no snapshot or is_current filter. Binds are :tn then :tt.
        buf.append(" FROM mgmt_db_featureusage t1, " +
                " mgmt_targets tgt " +
                "WHERE t1.target_guid = tgt.target_guid " +
                "AND tgt.target_name = :tn " +
                "AND tgt.target_type = :tt ");

        m_emToOcmQuery = "" + buf;
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    
    /**
     *  Generates the 'OVMVirtualServerPoolDetails' metric at the virtualizationserverpool level.
     */
    private void generateOVMVSPDetailsMetricQuery() {

        // Each column is a scalar subquery for one target property, and each binds :tn and :tt. If
        // a property row is missing, that column is NULL rather than the row being dropped.
        String[] columns = { "(SELECT property_value FROM mgmt_target_properties p , mgmt_targets t"
                                                                 +" WHERE p.target_guid = t.target_guid AND"
                             +" t.target_name = :tn AND t.target_type   = :tt AND "
                             +"property_name='ha_enabled' )",

                              "(SELECT property_value FROM mgmt_target_properties p , mgmt_targets t"
                                                                 +" WHERE p.target_guid = t.target_guid AND"
                             +" t.target_name = :tn AND t.target_type   = :tt AND "
                             +"property_name='master_vs_name' )",

                              "(SELECT property_value FROM mgmt_target_properties p , mgmt_targets t"
                                                                 +" WHERE p.target_guid = t.target_guid AND"
                             +" t.target_name = :tn AND t.target_type   = :tt AND "
                             +"property_name='master_vip' )"
                           };

        // Three, one per property subquery.
        m_ocmColumnCount = columns.length;

        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            buf.append(columns[i]);

        }

        // Selecting from dual yields exactly one row, whatever the subqueries return.
        buf.append(" FROM dual");

        m_emToOcmQuery = "" + buf;
        // The six binds occur in the order :tn, :tt three times over, which is what this layout
        // constant names.
        m_emToOcmQueryParamLayout = ParameterLayout.TNTT_TNTT_TNTT;
    }

    /**
     * Generates the guest metric from the snapshot of the OVM Server hosting the guest.
     */
    private void generateOVMGuestMetricQuery(String[] tables, String[] columns) {
        // The select list and FROM clause are built exactly as in generateSql. Only the WHERE
        // clause differs.
        String separator = "";
        StringBuffer buffer = new StringBuffer();

        buffer.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buffer.append(separator);
            separator = ", ";
            if (null != columns[i]) {
                if (! (columns[i].startsWith(TABLE1_PREFIX) ||
                        columns[i].startsWith(OPEN_PAREN) ||
                        columns[i].startsWith(TABLE2_PREFIX))) {

                    /**We should always fully qualify table names and avoid SQL
                     * ambiguity errors
                     */
                    buffer.append(TABLE1_PREFIX);
                }
                buffer.append(columns[i]);
            } else
                buffer.append("NULL");
        }

        buffer.append(" FROM ");

        if (null != tables[0])
          buffer.append(tables[0]);
        else
          buffer.append("mgmt_ecm_gen_snapshot");

        buffer.append(" s ");

        for (int i = 1; i < tables.length; i++) {
            buffer.append(", ");
            buffer.append(tables[i]);
            buffer.append(" t" + i);
            buffer.append(' ');
        }

        // The guest's snapshot is found through the server that hosts it. :tn matches the VM
        // domain name, and the UUID is the part of :vcid after its second underscore. Example:
        // "a_b_c" has its second '_' at position 4, so substr starts at 5 and gives "c".
        buffer.append("WHERE s.is_current = 'Y' " +
                "AND s.target_name = (select P_VS_TARGET_NAME from mgmt_ovm_gvm_summary "
                + "WHERE VM_DOMAIN_NAME = :tn AND VM_UUID = (substr(:vcid, instr(:vcid,'_',1,2)+1)) ) "
                + "AND s.snapshot_type = 'oracle_ovm_vm_config' "
                + "AND s.target_type = 'oracle_vm_server' ");

        for (int i = 1; i < tables.length; i++) {
            buffer.append("AND s.snapshot_guid = ");
            buffer.append(" t" + i);
            buffer.append(".ecm_snapshot_id ");
            // Added only for the first extra table. regexp_substr takes the text before the first
            // underscore, "a" for "a_b_c", and matches it to t1.vc_id.
            if (i == 1) {
                buffer.append("AND regexp_substr(:vcid , '[^_]+') =  t1.vc_id ");
            }
        }

        m_emToOcmQuery = "" + buffer;
        // The query binds :tn and :vcid (used three times), and no :st or :hp.
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP_TTHP;
    }

    /**
     * Generates the OVM  Server metric based on what type of snapshot was collected.
     */
    private void generateOVMServerMetricQuery(String[] tables, String[] columns, String snapshotType) {
        // The select list and FROM clause are the same as in generateSql. The WHERE clause fixes
        // the target type and takes its snapshot type from the argument.
        String separator = "";
        StringBuffer buffer = new StringBuffer();

        buffer.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buffer.append(separator);
            separator = ", ";
            if (null != columns[i]) {
                if (! (columns[i].startsWith(TABLE1_PREFIX) ||
                    columns[i].startsWith(OPEN_PAREN) ||
                    columns[i].startsWith(TABLE2_PREFIX))) {

                    /**We should always fully qualify table names and avoid SQL
                     * ambiguity errors
                     */
                    buffer.append(TABLE1_PREFIX);
                }
                buffer.append(columns[i]);
            } else
                buffer.append("NULL");
        }

        buffer.append(" FROM ");

        if (null != tables[0])
            buffer.append(tables[0]);
        else
            buffer.append("mgmt_ecm_gen_snapshot");

        buffer.append(" s ");

        for (int i = 1; i < tables.length; i++) {
            buffer.append(", ");
            buffer.append(tables[i]);
            buffer.append(" t" + i);
            buffer.append(' ');
        }

        // snapshotType is written into the text inside quotes rather than bound, so :tn is the
        // only placeholder.
        buffer.append("WHERE s.is_current = 'Y' " +
                "AND s.target_name = :tn " +
                "AND s.snapshot_type = '" + snapshotType + "' " +
                "AND s.target_type = 'oracle_vm_server' ");

        for (int i = 1; i < tables.length; i++) {
            buffer.append("AND s.snapshot_guid = ");
            buffer.append(" t" + i);
            buffer.append(".ecm_snapshot_id ");
        }

        m_emToOcmQuery = "" + buffer;
        // This layout is also used by the OVMGvmHostAssoc query, which likewise binds only :tn.
        m_emToOcmQueryParamLayout = ParameterLayout.GVM_TN;
    }

    /**
     * This method generates the patch_comp metric this SQL is hard-coded
     */
    private void generatePatchCompMetricQuery() {
        // No  metric mapping setup. Add the full list of column names here
        String[] columns = {
                "p.id",
                "ct.name",
                "DECODE(vp.version, NULL, ct.version, vp.version)"
            };
        // Three columns. DECODE(vp.version, NULL, ct.version, vp.version) gives the component's
        // own version when there is no versioned-patch version, for example when the outer join
        // below found no row.
        m_ocmColumnCount = columns.length;

        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            buf.append(columns[i]);
        }

        // One row per patch and component it touches, for containers at :hp in the current host
        // snapshot. vp is outer-joined with (+), so components without a versioned patch still
        // appear.
        buf.append(" FROM mgmt_ecm_snapshot s,  " +
                " mgmt_inv_patch p,  " +
                " mgmt_inv_container c,  " +
                " mgmt_inv_component_patch cp,  " +
                " mgmt_inv_component ct,  " +
                " mgmt_inv_versioned_patch vp " +
                " WHERE s.target_name      = :tn " +
                " AND s.target_type        = 'host' " +
                " AND s.snapshot_type      = 'host_configuration' " +
                " AND s.is_current         = 'Y' " +
                " AND c.container_location = :hp " +
                " AND c.snapshot_guid      = s.snapshot_guid " +
                " AND c.container_guid     = p.container_guid " +
                " AND cp.patch_guid        = p.patch_guid " +
                " AND cp.component_guid    = ct.component_guid " +
                " AND ct.component_guid    = vp.component_guid(+)");

        m_emToOcmQuery = "" + buf;
        // Binds :tn then :hp.
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * This method generates the patch/bugfix metric this SQL is hard-coded
     */
    private void generatePatchBugFixMetricQuery() {
        // No  metric mapping setup. Add the full list of column names here
        String[] columns = {
                "p.id",
                "b.bug_number"
            };
        // Two columns: patch id and bug number.
        m_ocmColumnCount = columns.length;

        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            buf.append(columns[i]);
        }

        // Returns one row for each bug a patch fixes, so a patch that fixes three bugs gives three
        // rows with the same id.
        buf.append(" FROM mgmt_ecm_snapshot s,  " +
                " mgmt_inv_patch p,  " +
                " mgmt_inv_container c,  " +
                " mgmt_inv_patch_fixed_bug b " +
                " WHERE s.target_name      = :tn " +
                " AND s.target_type        = 'host' " +
                " AND s.snapshot_type      = 'host_configuration' " +
                " AND s.is_current         = 'Y' " +
                " AND c.container_location = :hp " +
                " AND c.snapshot_guid      = s.snapshot_guid " +
                " AND c.container_guid = p.container_guid " +
                " AND b.patch_guid    = p.patch_guid");

        m_emToOcmQuery = "" + buf;
        // Binds :tn then :hp.
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }
    
    /**
     * This method generates the homeinfo metric this SQL is hard-coded
     */
    private void generateHomeInfoMetricQuery() {
        // No metric mapping setup. Add the full list of column names here
        String[] columns = {
                "c.container_location", "c.container_name",
                "  (COALESCE( " +
                "  /* if windows, return one of three aru platform ids */ " +
                "  ( " +
                "    SELECT " +
                "      ( " +
                "        CASE " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE " +
                "          '%WINDOWS%' " +
                "          AND sw.address_length_in_bits = '32-bit' " +
                "            /* OS is 32 bit, home must be too */ " +
                "            THEN 912 " +
                "          /* sample Itanium/IA64 machine showed " +
                "             this hw.system_config collected: " +
                "             Intel Itanium processor family " +
                "             GenuineIntel Itanium 2 */ " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE " +
                "          '%WINDOWS%' " +
                "          AND sw.address_length_in_bits = '64-bit' " +
                "         AND NLS_UPPER(hw.system_config) LIKE " +
                "          '%ITANIUM%' " +
                "          AND (SELECT cp.property_value " +
                "               FROM mgmt_inv_container_property cp " +
                "               WHERE cp.container_guid  = c.container_guid " +
                "               AND cp.property_name   = 'ARU_PLATFORM_ID' " +
                "               AND cp.property_value IS NOT NULL) IN " +
                "          /* new/old Itanium 64 (IA64) aru IDs */ " +
                "          ('208', '244', '287', '206') " +
                "            THEN 208 " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE " +
                "          '%WINDOWS%' " +
                "          AND sw.address_length_in_bits = '64-bit' " +
                "         AND NLS_UPPER(hw.system_config) LIKE " +
                "          '%ITANIUM%' " +
                "            /* no evidence of 64 bit, assume 32 */ " +
                "            THEN 912 " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE " +
                "          '%WINDOWS%' " +
                "          AND sw.address_length_in_bits = '64-bit' " +
                "         AND (SELECT cp.property_value " +
                "               FROM mgmt_inv_container_property cp " +
                "               WHERE cp.container_guid  = c.container_guid " +
                "               AND cp.property_name   = 'ARU_PLATFORM_ID' " +
                "               AND cp.property_value IS NOT NULL) IN " +
                "          /* new/old x86-64 (AMD64/EM64T) aru IDs */ " +
                "          ('233', '268', '288', '270', '232') " +
                "            THEN 233 " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE " +
                "          '%WINDOWS%' " +
                "            /* no evidence of 64 bit, assume 32 */ " +
                "            THEN 912 " +
                "          ELSE NULL " +
                "        END) " +
                "    FROM " +
                "      mgmt_targets t, " +
                "      ecm$hist_os_summary sw, " +
                "      ecm$hist_hardware hw " +
                "    WHERE " +
                "      t.target_name   = s.target_name " +
                "    AND t.target_type = 'host' " +
                "    AND s.snapshot_guid = sw.ecm_snapshot_id " +
                "    AND s.snapshot_guid = hw.ecm_snapshot_id " +
                "    AND s.snapshot_guid = c.snapshot_guid " +
                "  ) " +
                "  , " +
                "  /* non-windows - try next by aru platform id */ " +
                "  ( " +
                "    SELECT " +
                "      TO_NUMBER(cp.property_value) " +
                "    FROM " +
                "      mgmt_inv_container_property cp " +
                "    WHERE " +
                "      c.snapshot_guid      = s.snapshot_guid " +
                "    AND cp.container_guid  = c.container_guid " +
                "    AND cp.property_name   = 'ARU_PLATFORM_ID' " +
                "    AND cp.property_value IS NOT NULL " +
                "  ) " +
                "  , " +
                "  /* non-windows - try next by oui platform id */ " +
                " DECODE(c.oui_platform, " +
                " 610,     610, " +
                " 87,      87, " +
                "197,     197, " +
                "  2,       2, " +
                "211,     209, " +
                "227,     227, " +
                " 30,      30, " +
                " 90,      93, " +
                "110,     214, " +
                " 46,      46, " +
                "453,     453, " +
                " 23,      23, " +
                "173,     173, " +
                "918,     501, " +
                "162,     612, " +
                "295,     724, " +
                "         NULL) " +
                "  , " +
                "  /* non-windows - try next by OS category prop */ " +
                "  ( " +
                "    SELECT " +
                "      ( " +
                "        CASE " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE '%LINUX%' " +
                "          AND sw.address_length_in_bits = '64-bit' " +
                "           THEN 226 " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE '%LINUX%' " +
                "            /* no evidence of 64 bit, assume 32 */ " +
                "            THEN 46 " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE '%SOLARIS%' " +
                "          AND sw.address_length_in_bits = '64-bit' " +
                "           THEN 23 " +
                "          WHEN NLS_UPPER(t.category_prop_1) LIKE '%SOLARIS%' " +
                "            /* no evidence of 64 bit, assume 32 */ " +
                "            THEN 453 " +
                "          ELSE NULL " +
                "        END) " +
                "    FROM " +
                "      mgmt_targets t, " +
                "      ecm$hist_os_summary sw " +
                "    WHERE " +
                "      t.target_name   = s.target_name " +
                "    AND t.target_type = 'host' " +
                "    AND s.snapshot_guid = sw.ecm_snapshot_id " +
                "  ) " +
                "  , " +
                "  /* non-windows - try next by OS name */ " +
                "  ( " +
                "    SELECT " +
                "      ( " +
                "        CASE " +
                "          WHEN NLS_UPPER(sw.name) LIKE '%LINUX%' " +
                "          AND sw.address_length_in_bits = '64-bit' " +
                "           THEN 226 " +
                "          WHEN NLS_UPPER(sw.name) LIKE '%LINUX%' " +
                "            /* no evidence of 64 bit, assume 32 */ " +
                "            THEN 46 " +
                "          WHEN (NLS_UPPER(sw.name) LIKE '%SOLARIS%' " +
                "          OR NLS_UPPER(sw.name) LIKE '%SUNOS%') " +
                "          AND sw.address_length_in_bits = '64-bit' " +
                "           THEN 23 " +
                "          WHEN (NLS_UPPER(sw.name) LIKE '%SOLARIS%' " +
                "          OR NLS_UPPER(sw.name) LIKE '%SUNOS%') " +
                "            /* no evidence of 64 bit, assume 32 */ " +
                "            THEN 453 " +
                "          ELSE NULL " +
                "        END) " +
                "    FROM " +
                "      ecm$hist_os_summary sw " +
                "    WHERE " +
                "      s.snapshot_guid = sw.ecm_snapshot_id " +
                "  ) " +
                "  , " +
                "  /* use -999 if platform id unknown */ " +
                "  -999))",
                "c.is_clonable"
            };
        // The third column is one COALESCE, which returns the first non-null of: the Windows CASE,
        // the container's ARU_PLATFORM_ID property as a number, the DECODE mapping of
        // c.oui_platform, the Linux and Solaris CASE on the host category property, the CASE on
        // the OS name, and finally the constant -999. The column is therefore never null.
        m_ocmColumnCount = columns.length;

        String sep = "";
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ");

        for (int i = 0; i < columns.length; i++) {
            buf.append(sep);
            sep = ", ";
            buf.append(columns[i]);
        }

        // One row per home container at location :hp in the current host_configuration snapshot of
        // target :tn.
        buf.append(" FROM mgmt_ecm_snapshot s, " +
                "mgmt_inv_container c " +
                "WHERE s.is_current  = 'Y' " +
                "AND s.target_name   = :tn " +
                "AND s.snapshot_type = 'host_configuration' " +
                "AND s.target_type   = 'host' " +
                "AND s.snapshot_guid = c.snapshot_guid " +
                "AND c.container_location = :hp");

        m_emToOcmQuery = "" + buf;
        // Binds :tn then :hp.
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }
    
    /**
     * This method generates the OVMVspVmAssoc metric.
     */
    private void generateOVMVspVmAssocQuery() {
        // Lists, as 'contains' rows, the guest VMs of pool :tn/:tt that are not placed on a server
        // (p_vs_target_guid is null) and not in OPERATION_ERROR state. The master table is matched
        // on both UUID and domain name.
        m_emToOcmQuery="SELECT 'contains' as ASSOCIATION_TYPE , mas.vm_domain_name as TARGET_NAME,\n" +
                            "        'oracle_vm_guest' as TARGET_TYPE , mas.vm_ovm_id as TARGET_PROPERTY \n" +
                            " FROM mgmt_ovm_gvm_summary gvm , mgmt_virt_vm_master mas\n" +
                            " WHERE gvm.p_vsp_target_name = :tn\n" +
                            " AND gvm.p_vsp_target_type = :tt\n" +
                            " AND gvm.p_vs_target_guid is null\n" +
                            " AND gvm.power_state != 'OPERATION_ERROR'\n" +
                            " AND mas.vm_uuid = gvm.vm_uuid \n" +
                            " AND mas.vm_domain_name = gvm.vm_domain_name\n";
        // Set by hand, so it must be kept equal to the four select items above when the text
        // changes.
        m_ocmColumnCount = 4;
        m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * This method generates the OVMGvmHostAssoc metric.
     */
    private void generateOVMGvmHostAssocQuery() {
        // One 'contains' row linking guest VM :tn to its host target, with the VM's primary MAC
        // address as the property. Only guests whose summary row has a target_guid are returned.
        m_emToOcmQuery="SELECT 'contains' as ASSOCIATION_TYPE , gvm.target_name as TARGET_NAME,\n" +
                            "        'host' as TARGET_TYPE , cfg.vm_pri_mac_addr as TARGET_PROPERTY\n" +
                            " FROM mgmt_ovm_gvm_summary gvm , mgmt_virt_vm_config cfg\n" +
                            " WHERE gvm.vm_domain_name = :tn\n" +
                            " AND gvm.target_guid is not null\n" +
                            " AND gvm.vm_uuid = cfg.vm_uuid\n" +
                            " AND gvm.power_state != 'OPERATION_ERROR'\n";
        m_ocmColumnCount = 4;
        // Only :tn is bound in this query.
        m_emToOcmQueryParamLayout = ParameterLayout.GVM_TN;
    }

    /**
     * This method generates the OVMVsAssoc metric.
     */
    private void generateOVMVsAssocQuery() {
        // The first half lists guests placed on server :tn/:tt; the second half lists the pools
        // that server belongs to, with the pool's vsp_uuid property. UNION also removes duplicate
        // rows across the two halves.
        m_emToOcmQuery="SELECT 'contains' as ASSOCIATION_TYPE , mas.vm_domain_name as TARGET_NAME,\n" +
                            "        'oracle_vm_guest' as TARGET_TYPE , mas.vm_ovm_id as TARGET_PROPERTY\n" +
                            " FROM mgmt_ovm_gvm_summary gvm , mgmt_virt_vm_master mas\n" +
                            " WHERE gvm.p_vs_target_name = :tn\n" +
                            " AND gvm.p_vs_target_type = :tt\n" +
                            " AND gvm.p_vs_target_guid is not null\n" +
                            " AND gvm.power_state != 'OPERATION_ERROR'\n" +
                            " AND mas.vm_uuid = gvm.vm_uuid\n" +
                            " AND mas.vm_domain_name = gvm.vm_domain_name\n" +
                            "\nUNION\n" +
                            "\nSELECT 'member_of' as ASSOCIATION_TYPE , t.target_name as TARGET_NAME,\n" +
                            "        'oracle_vm_server_pool' as TARGET_TYPE , p.property_value as TARGET_PROPERTY\n" +
                            " FROM mgmt_targets t, mgmt_target_properties p, mgmt_ovm_vs_vsp_assoc vva\n" +
                            " WHERE vva.vs_target_name = :tn\n" +
                            " AND vva.vs_target_type = :tt\n" +
                            " AND t.target_type = 'oracle_vm_server_pool'\n" +
                            " AND t.target_guid = vva.vsp_target_guid\n" +
                            " AND t.target_guid = p.target_guid\n" +
                            " AND p.property_name = 'vsp_uuid'\n" +
                            " AND p.property_type= 'INSTANCE'\n";
        m_ocmColumnCount = 4;
        // :tn and :tt each appear twice, once per half of the UNION, in the order tn, tt, tn, tt.
        m_emToOcmQueryParamLayout = ParameterLayout.TNTT_TNTT;
    }

    /**
     * Returns, as 'depends_on', the admin server of weblogic domain :tn/:tt. Its property is the
     * admin host and the OracleHome value joined by a colon.
     */
    private void generateWLDomainAssocQuery() {
        // When isJRFApplicable is 'true', the name is '/Farm_' plus the server name from the
        // segment between its 2nd and 3rd '/'. Example "/a/b/c": the slashes are at 3 and 5, so
        // substr(name,4,1) gives "b", which is found at 4, and the result is "/Farm_b/c". Any
        // other value gives the text from the 2nd '/', "/b/c".
        m_emToOcmQuery="SELECT 'depends_on' as ASSOCIATION_TYPE,\n"
            + "        -- check isJRFApplicable property for the domain target\n"
            + "       (CASE WHEN tgtProp2.property_value = 'true'\n"
            + "            -- case when the isJRFApplicable property value is true\n"
            + "            THEN ( '/Farm_' || substr(assocTgt.target_name,\n"
            + "                    instr(assocTgt.target_name,\n"
            + "                          substr(assocTgt.target_name,\n"
            + "                                 instr(assocTgt.target_name, '/', 1, 2) + 1 ,\n"
            + "                                 instr(assocTgt.target_name, '/', 1, 3) - instr(assocTgt.target_name, '/', 1, 2) - 1\n"
            + "                                )\n"
            + "                         )\n"
            + "                   )\n )\n"
            + "             -- case when the isJRFApplicable property value is false\n"
            + "             ELSE ( substr(assocTgt.target_name, \n"
            + "       instr(assocTgt.target_name, '/', 1, 2)\n"
            + "      )\n )\n"
	    + "            END) TARGET_NAME,\n"
	    + " 'weblogic_j2eeserver' as TARGET_TYPE, assocTgt.host_name || ':' || tgtProp1.property_value as TARGET_PROPERTY\n"
	    + " FROM mgmt_targets domainTgt, mgmt_targets assocTgt, mgmt_target_assocs tgtAssocs, mgmt_target_properties tgtProp, mgmt_target_properties tgtProp1, mgmt_target_properties tgtProp2\n"
	    + " WHERE domainTgt.target_name = :tn\n"
	    + "   AND domainTgt.target_type = :tt\n"
	    + "   AND tgtAssocs.assoc_target_guid = domainTgt.target_guid\n"
	    + "   AND assocTgt.target_type = 'weblogic_j2eeserver'\n"
	    + "   AND assocTgt.target_guid = tgtAssocs.source_target_guid\n"
	    + "   AND tgtProp.target_guid = assocTgt.target_guid\n"
	    + "   AND tgtProp.property_name = 'isAdminServer'\n"
	    + "   AND tgtProp.property_value = 'YES'\n"
	    + "   AND tgtProp1.target_guid = tgtProp.target_guid\n"
	    + "   AND tgtProp1.property_name = 'OracleHome'\n"
	    + "   AND tgtProp2.target_guid = domainTgt.target_guid\n"
	    + "   AND tgtProp2.property_name = 'isJRFApplicable'\n";
	    // Four columns, kept equal to the select list by hand.
	    m_ocmColumnCount = 4;
	    // Binds :tn then :tt.
	    m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

     /**
      * Returns, as 'member_of', the domain and any cluster that contain server :tn/:tt. The
      * association used is the one get_assoc_def_guid returns for 'contains'. The property is the
      * host of the server's managedBy target plus the domain's WebLogicHome.
      */
     private void generateWLServerAssocQuery() {
	    // For a domain target in JRF mode, the name keeps everything after the 2nd '/': "/a/b/c"
	    // gives substr(name,4) "b/c" and then "/Farm_b/c". For a cluster it uses the segment
	    // between the 2nd and 3rd '/', as in the domain query. If isJRFApplicable is not 'true',
	    // the name is the text from the 2nd '/'.
	    m_emToOcmQuery = "SELECT 'member_of' as ASSOCIATION_TYPE, \n"
		+" -- check isJRFApplicable property for the domain target\n"
		+"(CASE WHEN isJRFApp.property_value = 'true'\n"
		+"           -- case when the isJRFApplicable property value is true\n"
		+"           THEN\n"
		+"             -- case when the associated target is weblogic domain\n"
		+"            (CASE WHEN assocTgt.target_type = 'weblogic_domain'\n"
		+"                THEN ( '/Farm_' || substr(assocTgt.target_name,\n"
		+"                    instr(assocTgt.target_name,\n"
		+"                          substr(assocTgt.target_name,\n"
		+"                                 instr(assocTgt.target_name, '/', 1, 2) + 1\n"
		+"                                )\n"
		+"                         )\n"
		+"                   )\n )\n"
		+"                -- case when the associated target is weblogic cluster\n"
		+"                ELSE ( '/Farm_' || substr(assocTgt.target_name,\n"
		+"                    instr(assocTgt.target_name,\n"
		+"                          substr(assocTgt.target_name,\n"
		+"                                 instr(assocTgt.target_name, '/', 1, 2) + 1 ,\n"
		+"                                 instr(assocTgt.target_name, '/', 1, 3) - instr(assocTgt.target_name, '/', 1, 2) - 1\n"
		+"                                )\n"
		+"                         )\n"
		+"                   )\n )\n"
		+"              END)\n"
		+"             -- case when isJRFApplicable property value is false\n"
		+"             ELSE ( substr(assocTgt.target_name, \n"
		+"       instr(assocTgt.target_name, '/', 1, 2)\n"
		+"      )\n )\n"
		+"            END) TARGET_NAME,\n"
		+" assocTgt.target_type as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n"
		+"FROM mgmt_targets assocTgt, mgmt_targets srvrTgt, mgmt_target_assocs tgtAssoc, mgmt_target_properties trgtProp,\n"
		+"     mgmt_targets domain, mgmt_target_properties isJRFApp, mgmt_target_assocs domainAssocs, mgmt_target_assocs adminServerAssocs, mgmt_target_assoc_defs assocDef, mgmt_targets adminSrvr\n"
		+"WHERE srvrTgt.target_name = :tn\n"
		+"  and srvrTgt.target_type = :tt\n"
		+"  and tgtAssoc.assoc_target_guid = srvrTgt.target_guid  \n"
		+"  and assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster')\n"
		+"  and assocTgt.target_guid = tgtAssoc.source_target_guid\n"
		+"  and tgtAssoc.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*')\n"
		+"  and domainAssocs.source_target_guid = srvrTgt.target_guid\n"
		+"  and domain.target_guid = domainAssocs.assoc_target_guid\n"
		+"  and domain.target_type = 'weblogic_domain'\n"
		+"  and isJRFApp.target_guid = domain.target_guid\n"
		+"  and isJRFApp.property_name = 'isJRFApplicable'\n"
		+"  and adminServerAssocs.source_target_guid = srvrTgt.target_guid\n"
		+"  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n"
		+"  and adminServerAssocs.assoc_guid = assocDef.assoc_guid\n"
		+"  and assocDef.assoc_def_name = 'managedBy'\n"
		+"  and trgtProp.target_guid = domain.target_guid\n"
		+"  and trgtProp.property_name = 'WebLogicHome'\n";
            // Four columns, matching the select list.
            m_ocmColumnCount = 4;
            // Binds :tn then :tt.
            m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * Returns the weblogic_domain that contains cluster :tn/:tt as a 'member_of' row. The property
     * is the host of the cluster's managedBy target plus the domain's WebLogicHome.
     */
    private void generateWLClusterAssocQuery() {
	    // In JRF mode the name is '/Farm_' plus everything after the domain name's 2nd '/'.
	    // Example "/a/b" gives "/Farm_b". Otherwise the name is the text from the 2nd '/', here
	    // "/b".
	    m_emToOcmQuery = "SELECT 'member_of' as ASSOCIATION_TYPE,\n"
		+" -- check isJRFApplicable property for the domain target\n"
		+"(CASE WHEN isJRFApp.property_value = 'true'\n"
		+"            -- case when the isJRFApplicable property value is true\n"
		+"            THEN ( '/Farm_' || substr(assocTgt.target_name,\n"
		+"                    instr(assocTgt.target_name,\n"
		+"                          substr(assocTgt.target_name,\n"
		+"                                 instr(assocTgt.target_name, '/', 1, 2) + 1\n"
		+"                                )\n"
		+"                         )\n"
		+"                   )\n )\n"
		+"             -- case when the isJRFApplicable property value is false\n"
		+"             ELSE ( substr(assocTgt.target_name, \n"
		+"       instr(assocTgt.target_name, '/', 1, 2)\n"
		+"      )\n )\n"
		+"            END) TARGET_NAME,\n"
		+" 'weblogic_domain' as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n"
		+"FROM mgmt_targets assocTgt, mgmt_targets clusterTgt, mgmt_target_assocs tgtAssoc, mgmt_target_properties trgtProp, mgmt_target_properties isJRFApp, mgmt_target_assocs adminServerAssocs, mgmt_target_assoc_defs assocDef, mgmt_targets adminSrvr\n"
		+"WHERE clusterTgt.target_name = :tn\n"
		+"  and clusterTgt.target_type = :tt\n"
		+"  and tgtAssoc.assoc_target_guid = clusterTgt.target_guid\n"
		+"  and assocTgt.target_type = 'weblogic_domain'\n"
		+"  and assocTgt.target_guid = tgtAssoc.source_target_guid\n"
		+"  and trgtProp.target_guid = assocTgt.target_guid\n"
		+"  and trgtProp.property_name = 'WebLogicHome'\n"
		+"  and isJRFApp.target_guid = assocTgt.target_guid\n"
		+"  and isJRFapp.property_name = 'isJRFApplicable'\n"
		+"  and adminServerAssocs.source_target_guid = clusterTgt.target_guid\n"
		+"  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n"
		+"  and adminServerAssocs.assoc_guid = assocDef.assoc_guid\n"
		+"  and assocDef.assoc_def_name = 'managedBy'\n";
            // Four columns, matching the select list.
            m_ocmColumnCount = 4;
            m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * Here the farm is the association source and the domain the target, the reverse of the
     * cluster query. The admin server is picked by its isAdminServer property being 'YES' rather
     * than by a managedBy association.
     */
    private void generateFarmAssocQuery() {
	    m_emToOcmQuery = "SELECT 'contains' as ASSOCIATION_TYPE,\n"
		+" -- check isJRFApplicable property for the domain target\n"
		+"(CASE WHEN isJRFApp.property_value = 'true'\n"
		+"            -- case when the isJRFApplicable property value is true\n"
		+"            THEN ( '/Farm_' || substr(assocTgt.target_name,\n"
		+"                    instr(assocTgt.target_name,\n"
		+"                          substr(assocTgt.target_name,\n"
		+"                                 instr(assocTgt.target_name, '/', 1, 2) + 1\n"
		+"                                )\n"
		+"                         )\n"
		+"                   )\n )\n"
		+"             -- case when the isJRFApplicable property value is false\n"
		+"             ELSE ( substr(assocTgt.target_name, \n"
		+"       instr(assocTgt.target_name, '/', 1, 2)\n"
		+"      )\n )\n"
		+"            END) TARGET_NAME,\n"
		+" 'weblogic_domain' as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n"
		+"FROM mgmt_targets assocTgt, mgmt_targets farmTgt, mgmt_target_assocs tgtAssoc, mgmt_target_properties trgtProp, mgmt_target_properties isJRFApp, mgmt_target_assocs adminServerAssocs, mgmt_target_properties adminSrvrProps, mgmt_targets adminSrvr\n"
		+"WHERE farmTgt.target_name = :tn\n"
		+"  and farmTgt.target_type = :tt\n"
		+"  and tgtAssoc.source_target_guid = farmTgt.target_guid\n"
		+"  and assocTgt.target_type = 'weblogic_domain'\n"
		+"  and assocTgt.target_guid = tgtAssoc.assoc_target_guid\n"
		+"  and trgtProp.target_guid = assocTgt.target_guid\n"
		+"  and trgtProp.property_name = 'WebLogicHome'\n"
		+"  and isJRFApp.target_guid = assocTgt.target_guid\n"
		+"  and isJRFapp.property_name = 'isJRFApplicable'\n"
		+"  and adminServerAssocs.source_target_guid = assocTgt.target_guid\n"
		+"  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n"
		+"  and adminSrvrProps.target_guid = adminSrvr.target_guid\n"
		+"  and adminSrvrProps.property_name = 'isAdminServer'\n"
		+"  and adminSrvrProps.property_value = 'YES'\n";
            // Four columns, matching the select list.
            m_ocmColumnCount = 4;
            // Binds :tn then :tt.
            m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * The farm name has every occurrence of the associated domain's farmPrefix replaced with
     * 'Farm_'. Example: farm "/P_x" with prefix "P_" gives "/Farm_x". The second column is the
     * farm's version property.
     */
    private void generateFarmConfigQuery() {
	    m_emToOcmQuery = "SELECT replace(farm.target_name, domainProps.property_value, 'Farm_') as FARMNAME, farmProps.property_value as VERSION\n"
		+"FROM mgmt_targets farm, mgmt_targets domain, mgmt_target_assocs assocs, mgmt_target_properties farmProps, mgmt_target_properties domainProps\n"
		+"WHERE farm.target_name = :tn\n"
		+"  AND farm.target_type = :tt\n"
		+"  AND farmProps.target_guid = farm.target_guid\n"
		+"  AND farmProps.property_name = 'version'\n"
		+"  AND assocs.source_target_guid = farm.target_guid\n"
		+"  AND domain.target_guid = assocs.assoc_target_guid\n"
		+"  AND domain.target_type = 'weblogic_domain'\n"
		+"  AND domainProps.target_guid = domain.target_guid\n"
		+"  AND domainProps.property_name = 'farmPrefix'\n";
            // Two columns, farm name and version, unlike the four of the association queries.
            m_ocmColumnCount = 2;
            m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * Returns, as 'runs_on', each weblogic_j2eeserver associated with application :tn/:tt. The
     * domain association is limited by the IN subquery to weblogic_domain targets, and it supplies
     * isJRFApplicable and WebLogicHome. The name is built as in the domain query.
     */
    private void generateJ2eeAppAssocQuery() {
	    m_emToOcmQuery = "SELECT 'runs_on' as ASSOCIATION_TYPE,\n"
		+" -- check isJRFApplicable property for the domain target\n"
		+"(CASE WHEN isJRFApp.property_value = 'true'\n"
		+"            -- case when the isJRFApplicable property value is true\n"
		+"            THEN ( '/Farm_' || substr(assocTgt.target_name,\n"
		+"                    instr(assocTgt.target_name,\n"
		+"                          substr(assocTgt.target_name,\n"
		+"                                 instr(assocTgt.target_name, '/', 1, 2) + 1 ,\n"
		+"                                 instr(assocTgt.target_name, '/', 1, 3) - instr(assocTgt.target_name, '/', 1, 2) - 1\n"
		+"                                )\n"
		+"                         )\n"
		+"                   )\n )\n"
		+"             -- case when the isJRFApplicable property value is false\n"
		+"             ELSE ( substr(assocTgt.target_name, \n"
		+"       instr(assocTgt.target_name, '/', 1, 2)\n"
		+"      )\n )\n"
		+"            END) TARGET_NAME,\n"
		+" 'weblogic_j2eeserver' as TARGET_TYPE, adminSrvr.host_name || ':' || trgtProp.property_value as TARGET_PROPERTY\n"
		+"FROM mgmt_targets assocTgt, mgmt_targets app, mgmt_target_assocs assocs, mgmt_target_assocs domainAssoc, mgmt_target_properties isJRFApp, mgmt_target_properties trgtProp, mgmt_target_assocs adminServerAssocs, mgmt_target_assoc_defs assocDef, mgmt_targets adminSrvr\n"
		+"WHERE app.target_name = :tn\n"
		+"  and app.target_type = :tt\n"
		+"  and assocs.assoc_target_guid = app.target_guid\n"
		+"  and assocTgt.target_guid = assocs.source_target_guid\n"
		+"  and assocTgt.target_type = 'weblogic_j2eeserver'\n"
		+"  and domainAssoc.source_target_guid = app.target_guid\n"
		+"  and domainAssoc.assoc_target_guid  = trgtProp.target_guid\n"
		+"  and domainAssoc.assoc_target_guid  = isJRFApp.target_guid\n"
		+"  and isJRFApp.property_name = 'isJRFApplicable'\n"
		+"  and trgtProp.property_name = 'WebLogicHome'\n"
	        +"  and domainAssoc.assoc_target_guid IN (select domain.target_guid from mgmt_targets domain where domain.target_type = 'weblogic_domain')\n"
		+"  and adminServerAssocs.source_target_guid = app.target_guid\n"
		+"  and adminServerAssocs.assoc_target_guid = adminSrvr.target_guid\n"
		+"  and adminServerAssocs.assoc_guid = assocDef.assoc_guid\n"
		+"  and assocDef.assoc_def_name = 'managedBy'\n";
	    // Four columns, matching the select list.
	    m_ocmColumnCount = 4;
            m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

    /**
     * Lists path, load order and type of applications in the current weblogic_j2eeserver_config
     * snapshot of each server linked by 'managedServer'. An application name with '#' is cut
     * before it to match simpleAppName: "app#v1" has '#' at 4, so substr(name,1,3) gives "app".
     */
    private void generateApplicationQuery() {
	    m_emToOcmQuery = "SELECT app.path as PATH, app.loadorder as LOADORDER, app.type as TYPE\n"
		+"FROM mgmt_ecm_gen_snapshot gen_snapshot, mgmt_targets assocTgt, mgmt_targets appTgt, mgmt_target_assocs assocs, mgmt_weblogic_application app, mgmt_target_properties appProps, mgmt_target_assoc_defs defName\n"
		+"WHERE appTgt.target_name = :tn\n"
		+"  AND appTgt.target_type = :tt\n"
		+"  AND assocs.source_target_guid = appTgt.target_guid\n"
		+"  AND assocTgt.target_guid = assocs.assoc_target_guid\n"
		+"  AND assocTgt.target_type = 'weblogic_j2eeserver'\n"
		+"  AND gen_snapshot.target_name = assocTgt.target_name\n"
		+"  AND gen_snapshot.snapshot_type = 'weblogic_j2eeserver_config'\n"
	        +"  AND gen_snapshot.is_current = 'Y'  \n"
		+"  AND app.ecm_snapshot_id = gen_snapshot.snapshot_guid\n"
		+"  AND defName.assoc_guid = assocs.assoc_guid\n"
		+"  AND defName.assoc_def_name = 'managedServer'\n"
		+"  AND appProps.target_guid = appTgt.target_guid\n"
		+"  AND appProps.property_name = 'simpleAppName'\n"
		+"  AND appProps.property_value = (CASE WHEN instr(app.name, '#') != 0 THEN substr(app.name, 1, instr(app.name, '#') -1) ELSE app.name END )\n";
            // Three columns: path, load order and type.
            m_ocmColumnCount = 3;
            m_emToOcmQueryParamLayout = ParameterLayout.TN_TTHP;
    }

}
