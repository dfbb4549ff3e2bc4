/*
 * Builds one in-memory registry, when the class loads, that maps each target type and snapshot
 * type pair to the repository tables and columns feeding its uploaded metrics. The registry covers
 * host, Oracle home, database, RAC database and application server targets, plus snapshots built
 * by other harvester classes. populateRepository copies the registry into the repository: it
 * truncates two metadata tables, inserts one row per metric and a periodic row for each kind 2
 * metric, commits after each snapshot, and then records MAJOR_VERSION and MINOR_VERSION.
 * getRepositoryMetadataVersion reads that stored pair back, and compareVersionVsRepository ranks
 * it against the constants. populateNewTargetsInRepository reads the metadata rows to add upload
 * rows for target types that have none yet.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.ti.weblogic.FarmHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.J2eeApplicationHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLClusterHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLDomainHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLServerHarvester;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Singleton holder of all snapshot metadata. The only instance is built by the static initializer
 * below, so every registration in the constructor, including the factory calls into the VM and
 * application server harvesters, runs once when the class is first loaded.
 */
public class HarvesterMetadata
{
    /**
     * Log4j category shared by all methods; every error is logged with the "GC OCM Harvester: "
     * prefix before it is rethrown as a HarvesterException.
     */
    private static final Category  s_log = Category.getInstance( HarvesterMetadata.class.getName() );

    /**
     * Created eagerly, so getInstance never returns null. A failure in the constructor surfaces as
     * a class initialization error, not as an exception from getInstance.
     */
    private static HarvesterMetadata s_metadata = new HarvesterMetadata();
    
    /**
     * Written to mgmt_ocm_upl_props by populateRepository and compared by
     * compareVersionVsRepository against the stored values. Changing either constant changes the
     * result that comparison gives for an already populated repository.
     */
    public static final int MAJOR_VERSION = 3;
    public static final int MINOR_VERSION = 0;

    /**
     * Results returned by compareVersionVsRepository. Negative values mean the repository holds
     * the newer version and positive values mean the harvester does. The magnitude tells a major
     * difference (2) from a minor one (1). REP_IS_NOT_SET is returned when either stored number is
     * missing.
     */
    public interface VersionCompareResult
    {
        static final int MAJOR_LESS_THAN_REP = -2;         // Harvester's major version is less than the repository's major version
        static final int MAJOR_SAME_MINOR_LESS_THAN_REP = -1; // Same major version, harvester's minor version is less than the repository's
        static final int SAME = 0;                         // Repository version is same as Harvester's current version
        static final int MAJOR_SAME_MINOR_GREATER_THAN_REP = 1  ; // Same major version, harvester's minor version is greater than the repository's
        static final int MAJOR_GREATER_THAN_REP = 2;       // Harvester's major version is greater than the repository's major version
        static final int REP_IS_NOT_SET = 100;             // Repository version is not set
    };
    
    // Snapshot metadata keyed by target type and snapshot type
    private HashMap  m_snapshots = new HashMap(); 
    private HashMap  m_snapshotsPerTargetType = new HashMap(); 

    // Separator used to combine different parts of the snapshots keys
    private static final String KEY_SEPARATOR = ":::";

    /**
     *  Date format used by agent side harvesters to store date and time
     */
    public static final String AGENT_DATE_FORMAT      = "YYYY-MM-DD HH24:MI:SS";

    // OCM metric names registered without tables or columns of their own
    static final String PATCH_COMP_OCM_NAME   = "Patch_Comp";
    static final String HOME_INFO_OCM_NAME   = "HomeInfo";
    // Column placeholder used in place of the UPI column
    static final String UPI_COLUMN_NAME_OR_NULL   = "t1.upi-column-name-or-NULL";

    static final String ONEOFFS_METRIC_NAME   = "Oneoffs";

    static final String VIRTUAL_COMPUTER_METRIC_NAME   = "OVMVirtualComputer";

    
    /**
     * Registers every snapshot through addSnapshotMD. Each HarvesterEMMetricMD gets a name, which
     * populateRepository stores as table_name; a kind, where 1 is used throughout this constructor
     * except for feature usage; a collection frequency; and the OCM metric descriptors. Column
     * entries that start with "(" are SQL expressions and not plain column names. They use t1 for
     * the metric's own table and s for the snapshot, so the query that embeds them must define
     * both aliases.
     */
    private HarvesterMetadata()
    {
        // *** Agent side ECM metadata - Host metadata ****************************************** BEGIN ***
        final HarvesterSnapshotMD  snapshot = new HarvesterSnapshotMD( "host", "host_configuration", "host", "ll_host_config" );
        // Each host metric pairs mgmt_ecm_snapshot with its own history table in the tables array.
        // The column array lists names from that table, with null entries kept in place so that
        // the remaining entries stay at their positions.
        final String               hardwareTable = "ECM$HIST_HARDWARE";
                            
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            hardwareTable, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {
            new HarvesterOCMMetricMD( 
                "ECM_HW", // name 
                new String[] {"mgmt_ecm_snapshot", hardwareTable}, // tables
                new String[] {"hostname", "domain", "vendor_name", "system_config", "machine_architecture", 
                    "clock_freq_in_mhz", "memory_size_in_mb", "local_disk_space_in_gb", "cpu_count", 
                    "cpu_board_count", "iocard_count", null, null, null, null, null, null, null}  )
            }
            ) );
                            
        // CPU, IO card and NIC details follow the same pattern as the hardware metric: kind 1,
        // frequency 0.0f, one OCM metric each.
        final String               cpuTable = "ECM$HIST_CPU_DETAILS";
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            cpuTable, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {
            new HarvesterOCMMetricMD( 
                "ECM_HW_CPU", // name 
                new String[] {"mgmt_ecm_snapshot", cpuTable}, // tables
                new String[] {"vendor_name", "freq_in_mhz", "ecache_in_mb", "impl", "revision", "mask", null}  
            )
            }
            ) );
 
        final String               ioCardTable = "ECM$HIST_IOCARD_DETAILS";
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            ioCardTable, 1, 0.0f, 
            new HarvesterOCMMetricMD[]
            {
            new HarvesterOCMMetricMD( 
                "ECM_HW_IOCARD", // name 
                new String[] { "mgmt_ecm_snapshot", ioCardTable }, // tables
                new String[] { "vendor_name", "name", "freq_in_mhz", "bus", "revision" }  
                )
            }
            ) );
        final String               nicTable = "ECM$HIST_NIC_DETAILS";
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            nicTable, 1, 0.0f, 
            new HarvesterOCMMetricMD[]
            {
            new HarvesterOCMMetricMD(
                "ECM_HW_NIC", // name 
                new String[] { "mgmt_ecm_snapshot", nicTable }, // tables
                new String[] { "name", "flags", "max_transfer_unit", "inet_address", "mask", "broadcast_address", "mac_address", "hostname_aliases",  null, null, null }  )
            }
            ) );
        final String               osSummaryTable = "ECM$HIST_OS_SUMMARY";
        // The last column of ECM_OS is a COALESCE over six sources, and the first non-null one
        // wins. In the ARU branch, a DECODE swaps in a different id only when
        // t1.address_length_in_bits is '64-bit'; for example, property value 2 with '64-bit'
        // yields 59, and otherwise 2 itself. The OUI branch returns NULL for values it does not
        // list, so COALESCE moves on to the category and OS name checks. When no source matches,
        // the result is -999. The ARU and OUI subqueries are limited with ROWNUM = 1, so they
        // return at most one row.
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            osSummaryTable, 1, 0.0f, 
            new HarvesterOCMMetricMD[]
            {
            new HarvesterOCMMetricMD(
                "ECM_OS", 
                new String[] { "mgmt_ecm_snapshot", osSummaryTable },  
                new String[] { "name", "vendor_name", "base_version", "update_level", 
                    "distributor_version", "max_swap_space_in_mb", "address_length_in_bits", null, null, null, null, 

// Platform id: Windows by host category and hardware, then by ARU platform id,
// then by OUI platform id, then by host category, then by OS name, else -999
"(COALESCE(" +
    "   (" +
    "     SELECT" +
    "       (" +
    "         CASE" +
    "           /* sample Itanium/IA64 machine showed" +
    "              this hw.system_config collected:" +
    "              Intel Itanium processor family" +
    "              GenuineIntel Itanium 2 */" +
    "           WHEN NLS_UPPER(t.category_prop_1) LIKE" +
    "           '%WINDOWS%'" +
    "           AND t1.address_length_in_bits = '64-bit'" +
    "          AND NLS_UPPER(hw.system_config) LIKE" +
    "           '%ITANIUM%'" +
    "             THEN 208" +
    "           WHEN NLS_UPPER(t.category_prop_1) LIKE" +
    "           '%WINDOWS%'" +
    "           AND t1.address_length_in_bits = '64-bit'" +
    "            THEN 233" +
    "           WHEN NLS_UPPER(t.category_prop_1) LIKE" +
    "           '%WINDOWS%'" +
    "             /* no evidence of 64 bit itanium or x86," +
    "                assume 32 bit */" +
    "             THEN 912" +
    "           ELSE NULL" +
    "         END)" +
    "     FROM" +
    "       mgmt_targets t," +
    "       ecm$hist_hardware hw" +
    "     WHERE" +
    "       t.target_name   = s.target_name" +
    "     AND t.target_type = 'host'" +
    "     AND s.snapshot_guid = t1.ecm_snapshot_id" +
    "     AND s.snapshot_guid = hw.ecm_snapshot_id" +
    "   )" +
    "   ," +
    "  /* non-windows - try first by aru platform id */" +
    "  (SELECT " +
    " DECODE(cp.property_value," +
    "    2, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 59, cp.property_value)," +
    " 319, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 212, cp.property_value)," +
    " 46, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 226, cp.property_value)," +
    " 276, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 277, cp.property_value)," +
    " 168, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 24, cp.property_value)," +
    " 453, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 23, cp.property_value)," +
    " 173, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 267, cp.property_value)," +
    "      cp.property_value" +
    ")" +
    "  FROM mgmt_inv_container c," +
    "      mgmt_inv_container_property cp" +
    "  WHERE c.snapshot_guid = s.snapshot_guid" +
    "  AND cp.container_guid = c.container_guid" +
    "  AND cp.property_name = 'ARU_PLATFORM_ID'" +
    "  AND cp.property_value IS NOT NULL" +
    "  AND ROWNUM = 1" +
    "   )" +
    "   ," +
    "  /* non-windows - try next by oui platform id */" +
    "  (SELECT " +
    " DECODE(c.oui_platform," +
    "  610, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 212, c.oui_platform)," +
    "  87,      87," +
    " 197,     197," +
    "   2, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 59, c.oui_platform)," +
    " 211,     209," +
    " 227,     227," +
    "  30,      30," +
    "  90,      93," +
    " 110,     214," +
    "  46, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 226, c.oui_platform)," +
    " 453, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 23, c.oui_platform)," +
    "  23,      23," +
    " 173, DECODE(t1.address_length_in_bits," +
    "             '64-bit', 267, c.oui_platform)," +
    " 918,     501," +
    " 162,     612," +
    " 295,     724," +
    "          NULL" +  
    ")" +
    "  FROM mgmt_inv_container c" +
    "  WHERE c.snapshot_guid = s.snapshot_guid" +
    "  AND c.oui_platform IS NOT NULL" +
    "  AND ROWNUM = 1" +
    "   )" +
    "   ," +
    "   /* non-windows - try next by OS category prop */" +
    "   (" +
    "     SELECT" +
    "       (" +
    "         CASE" +
    "           WHEN NLS_UPPER(t.category_prop_1) LIKE" +
    "           '%LINUX%'" +
    "           AND t1.address_length_in_bits = '64-bit'" +
    "            THEN 226" +
    "           WHEN NLS_UPPER(t.category_prop_1) LIKE" +
    "           '%LINUX%'" +
    "             /* no evidence of 64 bit, assume 32 */" +
    "             THEN 46" +
    "           WHEN NLS_UPPER(t.category_prop_1) LIKE" +
    "           '%SOLARIS%'" +
    "           AND t1.address_length_in_bits = '64-bit'" +
    "            THEN 23" +
    "           WHEN NLS_UPPER(t.category_prop_1) LIKE" +
    "           '%SOLARIS%'" +
    "             /* no evidence of 64 bit, assume 32 */" +
    "             THEN 453" +
    "           ELSE NULL" +
    "         END)" +
    "     FROM" +
    "       mgmt_targets t" +
    "     WHERE" +
    "       t.target_name   = s.target_name" +
    "     AND t.target_type = 'host'" +
    "   )" +
    "   ," +
    "   /* non-windows - try next by OS name */" +
    "   (" +
    "     SELECT" +
    "       (" +
    "         CASE" +
    "           WHEN NLS_UPPER(sw.name) LIKE '%LINUX%'" +
    "           AND sw.address_length_in_bits = '64-bit'" +
    "            THEN 226" +
    "           WHEN NLS_UPPER(sw.name) LIKE '%LINUX%'" +
    "             /* no evidence of 64 bit, assume 32 */" +
    "             THEN 46" +
    "           WHEN (NLS_UPPER(sw.name) LIKE '%SOLARIS%'" +
    "           OR NLS_UPPER(sw.name) LIKE '%SUNOS%')" +
    "           AND sw.address_length_in_bits = '64-bit'" +
    "            THEN 23" +
    "           WHEN (NLS_UPPER(sw.name) LIKE '%SOLARIS%'" +
    "           OR NLS_UPPER(sw.name) LIKE '%SUNOS%')" +
    "             /* no evidence of 64 bit, assume 32 */" +
    "             THEN 453" +
    "           ELSE NULL" +
    "         END)" +
    "     FROM" +
    "       ecm$hist_os_summary sw" +
    "     WHERE" +
    "       s.snapshot_guid = sw.ecm_snapshot_id" +
    "   )" +
    "   ," +
    "  /* use -999 if platform id unknown */" +
    "  -999))"                        } )
            }
            ) );

        // NVL turns a missing version into 'N/A', and TO_CHAR formats installation_date with
        // AGENT_DATE_FORMAT. Both are computed in SQL, so the upload receives text and not a null
        // or a DATE value.
        final String               osComponentsTable = "ECM$HIST_OS_COMPONENTS";
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            osComponentsTable, 1, 0.0f, 
            new HarvesterOCMMetricMD[]
            {
                new HarvesterOCMMetricMD(
                "ECM_OS_COMPONENT", 
                new String[] { "mgmt_ecm_snapshot", osComponentsTable },  
                new String[] { "name", "type", "(NVL(t1.version, 'N/A'))", 
                    "(TO_CHAR(t1.installation_date, '" + HarvesterMetadata.AGENT_DATE_FORMAT + "'))", 
                    null
                }  )
            }
            ) );

        // Filesystem mounts supply four source columns; the three trailing nulls keep the column
        // array at seven positions.
        final String               fsMountTable = "ECM$HIST_FS_MOUNT_DETAILS";
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            fsMountTable, 1, 0.0f, 
            new HarvesterOCMMetricMD[]
            {
                new HarvesterOCMMetricMD(
                "ECM_OS_FILESYSTEM", 
                new String[] { "mgmt_ecm_snapshot", fsMountTable },  
                new String[] { "resource_name", "mount_location", "type", 
                    "mount_options", 
                    null, 
                    null, 
                    null }  )
            }
            ) );

        // OS properties are stored as plain type, name and value triples, with no SQL expressions.
        final String               osPropertiesTable = "ECM$HIST_OS_PROPERTIES";
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            osPropertiesTable, 1, 0.0f, 
            new HarvesterOCMMetricMD[]
            {
                new HarvesterOCMMetricMD(
                "ECM_OS_PROPERTY", 
                new String[] { "mgmt_ecm_snapshot", osPropertiesTable },  
                new String[] { "type", 
                    "name", 
                    "value" }  )
            }
            ) );

        // The leading null keeps the first position empty. Version and installation date get the
        // same NVL and TO_CHAR treatment as the OS components.
        final String               osRegisteredSwTable = "ECM$HIST_OS_REGISTERED_SW";
        snapshot.addEMMetricMD( new HarvesterEMMetricMD(
            osRegisteredSwTable, 1, 0.0f, 
            new HarvesterOCMMetricMD[]
            {
                new HarvesterOCMMetricMD(
                "ECM_OS_REGISTERED_SW", 
                new String[] { "mgmt_ecm_snapshot", osRegisteredSwTable },  
                new String[] { null, "name", 
                    "vendor_name", 
                    "(NVL(t1.version, 'N/A'))", 
                    "(TO_CHAR(t1.installation_date, '" + HarvesterMetadata.AGENT_DATE_FORMAT + "'))", 
                    "installed_location", 
                    "description", 
                    "vendor_software_specific_info" }  )
            }
            ) );

        // Registered under the key built from this snapshot's harvester target type and snapshot
        // type. A later snapshot with the same pair would replace it in m_snapshots.
        addSnapshotMD( snapshot ); // Adding host config snapshot metadata

        // *** Agent side ECM metadata - Host metadata ****************************************** END ***

        // *** Agent side ECM metadata - oracle_home metadata ***** BEGIN 
        final HarvesterSnapshotMD snapshotOH = new HarvesterSnapshotMD( "oracle_home", "oracle_home_config", "oracle_home", "oracle_home_config" );
        final String  invComponentsTable = "ECM$HIST_INV_COMPONENTS";

        // The first OCM metric of this group is the only one with tables and columns.
        // ComponentDeps, VersionedPatches, Patch_Comp and HomeInfo are name-only descriptors
        // grouped under the same inventory components table.
        snapshotOH.addEMMetricMD( new HarvesterEMMetricMD(
            invComponentsTable, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {  
            new HarvesterOCMMetricMD( 
                "Components", 
                new String[] {"mgmt_ecm_snapshot", invComponentsTable}, // tables
                new String[] {"name", "(NVL(t1.version, 'N/A'))", "description", "external_name", "languages"
                        , "installed_location", "installer_version", "min_deinstaller_version" , "is_top_level", "(TO_CHAR(t1.timestamp, '" +
                    HarvesterMetadata.AGENT_DATE_FORMAT + "'))"},  // Columns
                    true ),
                    new HarvesterOCMMetricMD( "ComponentDeps"),
                    new HarvesterOCMMetricMD( "VersionedPatches"),
                    new HarvesterOCMMetricMD( HarvesterMetadata.PATCH_COMP_OCM_NAME ),
                    new HarvesterOCMMetricMD( HarvesterMetadata.HOME_INFO_OCM_NAME )
            }
        ) );

        // The Oneoffs column list ends with the UPI_COLUMN_NAME_OR_NULL placeholder, so the upload
        // column for it comes from that constant rather than from a column of
        // ECM$HIST_INV_PATCHES. Patch_Comp appears here as well as under components, so two
        // metrics refer to that name.
        final String invPatchesTable = "ECM$HIST_INV_PATCHES";
        snapshotOH.addEMMetricMD( new HarvesterEMMetricMD(
            invPatchesTable, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {
                new HarvesterOCMMetricMD(
                    HarvesterMetadata.ONEOFFS_METRIC_NAME, // name 
                    new String[] {"mgmt_ecm_snapshot", invPatchesTable}, // tables
                    new String[] {"id", "is_rollbackable", 
                        null,
                        null,
                        "(TO_CHAR(t1.timestamp, '" + HarvesterMetadata.AGENT_DATE_FORMAT + "'))", 
                        HarvesterMetadata.UPI_COLUMN_NAME_OR_NULL 
                    },
                    true ),
                new HarvesterOCMMetricMD( HarvesterMetadata.PATCH_COMP_OCM_NAME ),
                    new HarvesterOCMMetricMD( "Patch_BugFix" )
            }
        ) );
                            
        // Patchsets reuses the NVL version and timestamp formatting used by the components metric.
        final String invPatchsetsTable = "ECM$HIST_INV_PATCHSETS";
        snapshotOH.addEMMetricMD( new HarvesterEMMetricMD(
            invPatchsetsTable, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {
                new HarvesterOCMMetricMD(
                    "Patchsets", // name 
                    new String[] {"mgmt_ecm_snapshot", invPatchsetsTable}, // tables
                    new String[] {"name", "(NVL(t1.version, 'N/A'))", "description", "external_name", null, "min_deinstaller_version", 
                        "(TO_CHAR(t1.timestamp, '" + HarvesterMetadata.AGENT_DATE_FORMAT + "'))" }  , true)
            }
        ) );

        // populateRepository skips every snapshot whose harvester target type is "oracle_home", so
        // this registration never reaches the metadata tables, though getSnapshotMD still returns
        // it.
        addSnapshotMD( snapshotOH ); // Adding oracle_home config snapshot metadata
        // *** Agent side ECM metadata - oracle_home metadata ***** END 

        // *** Agent side ECM metadata - Oracle Database and RAC DB metadata ****** BEGIN 
        final HarvesterSnapshotMD snapshotDB = new HarvesterSnapshotMD( "oracle_database", "oracle_dbconfig", 
                    "oracle_database", "oracle_dbconfig" );
        // The database and RAC snapshots share most metric objects. Each metric built into a local
        // variable is added to both, so any change to one of those objects affects both snapshots.
        final HarvesterSnapshotMD snapshotRACDB = new HarvesterSnapshotMD( "rac_database", "oracle_racconfig", 
                    "rac_database", "oracle_racconfig" );

        // Start with DBCtrlFiles

        final String               name_dbCtrlFiles = "MGMT_DB_CONTROLFILES_ECM";
        // Database metrics use null as the first table, where host and Oracle home metrics use
        // mgmt_ecm_snapshot; only the metric's own table is named.
        final HarvesterEMMetricMD dbCtrlFilesDBMetric = new HarvesterEMMetricMD( name_dbCtrlFiles, 1, 0.0f,
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_controlfiles", // name
                        new String[] {null, name_dbCtrlFiles}, 
                        new String[] {"file_name", "status", "(TO_CHAR(t1.creation_date, '" + HarvesterMetadata.AGENT_DATE_FORMAT + "'))", 
                            null, null, null}  )
                            }
                    );

        // The same instance goes into both snapshots, so populateRepository inserts a separate row
        // for it under each target type.
        snapshotDB.addEMMetricMD( dbCtrlFilesDBMetric );
        snapshotRACDB.addEMMetricMD( dbCtrlFilesDBMetric );

        final String               name_dbDataFiles = "MGMT_DB_DATAFILES_ECM";
        final HarvesterEMMetricMD dbDataFilesDBMetric = new HarvesterEMMetricMD( name_dbDataFiles, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_datafiles", // name
                        new String[] {null, name_dbDataFiles}, // tables
                        new String[] {"file_name", "status", "tablespace_name", 
                            null, "autoextensible", "increment_by", "max_file_size", 
                            null, null}  )
                            }
                    );

        snapshotDB.addEMMetricMD( dbDataFilesDBMetric );
        snapshotRACDB.addEMMetricMD( dbDataFilesDBMetric );

        final String               name_dbdbNInstanceInfo = "MGMT_DB_DBNINSTANCEINFO_ECM";
        // The DBVersion column is a scalar subquery that looks up the target by s.target_name and
        // s.target_type. It returns NULL when the property is missing, and it fails if more than
        // one property row matches.
        final HarvesterEMMetricMD dbdbNInstanceInfoDBMetric = new HarvesterEMMetricMD( name_dbdbNInstanceInfo, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_dbNInstanceInfo", // name
                        new String[] {null, name_dbdbNInstanceInfo}, // tables
                        new String[] {"database_name", "global_name", 
                            "banner", "host_name", 
                            "instance_name", "(TO_CHAR(t1.startup_time, '" + HarvesterMetadata.AGENT_DATE_FORMAT + "'))", 
                            "logins", "log_mode", "open_mode", 
                            "characterset", "national_characterset", "default_temp_tablespace", 
                            null, null, null, "(SELECT property_value FROM mgmt_target_properties WHERE target_guid " +
                                    "= (SELECT target_guid FROM mgmt_targets WHERE target_name = s.target_name " +
                                       "AND target_type   = s.target_type" +
                                      " )" +
                                      " AND property_name='DBVersion'" +
                                      " )", 
                            null, null}  )
                            }
                    );

        snapshotDB.addEMMetricMD( dbdbNInstanceInfoDBMetric );
        snapshotRACDB.addEMMetricMD( dbdbNInstanceInfoDBMetric );

        final String               name_dbFeatureUsage = "MGMT_DB_FEATUREUSAGE";
        // The only metric in this constructor built with kind 2. populateRepository therefore
        // writes it to mgmt_ocm_upl_periodic_full with period "30.0", once for oracle_database and
        // once for rac_database.
        final HarvesterEMMetricMD dbFeatureUsageDBMetric = new HarvesterEMMetricMD( name_dbFeatureUsage, 
                2, 30.0f,   // Periodic full metric, collection frequency 30
                new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD("db_feature_usage")
                    }
                );

        snapshotDB.addEMMetricMD( dbFeatureUsageDBMetric );
        snapshotRACDB.addEMMetricMD( dbFeatureUsageDBMetric );

        final String               name_dbInitParams = "MGMT_DB_INIT_PARAMS_ECM";
        // Init parameters are added to the database snapshot only; the RAC snapshot has no
        // db_init_params metric.
        snapshotDB.addEMMetricMD( 
            new HarvesterEMMetricMD( name_dbInitParams, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_init_params", // name
                        new String[] {null, name_dbInitParams}, // tables
                        new String[] {"name", "value", "isdefault"}  )
                            }
                    )
            );

        final String               name_dbLicense = "MGMT_DB_LICENSE_ECM";
        final HarvesterEMMetricMD dbLicenseDBMetric = new HarvesterEMMetricMD( name_dbLicense, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_license", 
                        new String[] {null, name_dbLicense}, 
                        new String[] {"sessions_max", "sessions_warning", null, "sessions_highwater", "users_max"}
                        )
                            }
                    );
        snapshotDB.addEMMetricMD( dbLicenseDBMetric );
        snapshotRACDB.addEMMetricMD( dbLicenseDBMetric );

        final String               name_dbOptions = "MGMT_DB_OPTIONS_ECM";
        final HarvesterEMMetricMD dbOptionsDBMetric = new HarvesterEMMetricMD( name_dbOptions, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_options", 
                        new String[] {null, name_dbOptions}, // tables
                        new String[] {"name", "selected"}  )
                            }
                    );
        snapshotDB.addEMMetricMD( dbOptionsDBMetric );
        snapshotRACDB.addEMMetricMD( dbOptionsDBMetric );

        final String               name_dbRedoLogs = "MGMT_DB_REDOLOGS_ECM";
        final HarvesterEMMetricMD dbRedoLogsDBMetric = new HarvesterEMMetricMD( name_dbRedoLogs, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_redoLogs", // name
                        new String[] {null, name_dbRedoLogs}, // tables
                        new String[] {"group_num", null, 
                            "members", "file_name", 
                            null, "logsize", 
                            null, null, null, "thread_num" }  )
                            }
                    );
        
        snapshotDB.addEMMetricMD( dbRedoLogsDBMetric );
        snapshotRACDB.addEMMetricMD( dbRedoLogsDBMetric );

        final String               name_dbRollbackSegs = "MGMT_DB_ROLLBACK_SEGS_ECM";
        final HarvesterEMMetricMD dbRollbackSegsDBMetric = new HarvesterEMMetricMD( name_dbRollbackSegs, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_rollback_segs", // name
                        new String[] {null, name_dbRollbackSegs}, // tables
                        new String[] {"rollname", "status", "tablespace_name", 
                            "extents", null, "initial_size", 
                            "next_size", "maximum_extents", "minimum_extents", 
                            "pct_increase", "optsize", "aveactive", 
                            "wraps", "shrinks", "aveshrink", 
                            null }  )
                            }
                    );
        snapshotDB.addEMMetricMD( dbRollbackSegsDBMetric );
        snapshotRACDB.addEMMetricMD( dbRollbackSegsDBMetric );


        final String               name_dbSga = "MGMT_DB_SGA_ECM";
        // The SGA metric, like init parameters, is added to the database snapshot only.
        snapshotDB.addEMMetricMD( 
            new HarvesterEMMetricMD( name_dbSga, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_sga", // name
                        new String[] {null, name_dbSga}, // tables
                        new String[] {"sganame", "sgasize"}  )
                            }
                    )
            );


        final String               name_dbTablespaces = "MGMT_DB_TABLESPACES_ECM";
        final HarvesterEMMetricMD dbTablespacesDBMetric = new HarvesterEMMetricMD( name_dbTablespaces, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "db_tablespaces", // name
                        new String[] {null, name_dbTablespaces}, // tables
                        new String[] {"tablespace_name", "status", "contents", 
                            "extent_management", "allocation_type", "logging", null, 
                            "initial_ext_size", "next_extent", "increment_by", 
                            "max_extents", null, "min_extents", "min_extlen", 
                            "segment_space_management", "block_size", "bigfile"}  )
                            }
                    );
        snapshotDB.addEMMetricMD( dbTablespacesDBMetric );
        snapshotRACDB.addEMMetricMD( dbTablespacesDBMetric );

       // Add HA_INFO and remaining MD

        final String               name_haInfo = "MGMT_HA_INFO_ECM";
        // HA info and the backup configuration metric below are shared by both snapshots like the
        // earlier database metrics.
        final HarvesterEMMetricMD haInfoDBMetric = new HarvesterEMMetricMD( name_haInfo, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "ha_info", // name
                        new String[] {null, name_haInfo}, // tables
                        new String[] {"dbid", "log_mode", 
                            "force_logging", "database_role", 
                            "flashback_on"}  )
                            }
                    );

        snapshotDB.addEMMetricMD( haInfoDBMetric );
        snapshotRACDB.addEMMetricMD( haInfoDBMetric );

        final String               name_rmanConfig = "MGMT_HA_RMAN_CONFIG_ECM";
        final HarvesterEMMetricMD dbRmanConfigDBMetric = new HarvesterEMMetricMD( 
                name_rmanConfig, 1, 0.0f,  
                    new HarvesterOCMMetricMD[] {
                    new HarvesterOCMMetricMD( 
                        "ha_rman_config", 
                        new String[] {null, name_rmanConfig}, 
                        new String[] {"name", "value"} )
                            }
                    );
        snapshotDB.addEMMetricMD( dbRmanConfigDBMetric );
        snapshotRACDB.addEMMetricMD( dbRmanConfigDBMetric );
        
        // Both snapshots are registered only after all their metrics are added. addSnapshotMD
        // stores the object itself, so metrics added after registration would still be visible
        // through the map.
        addSnapshotMD( snapshotDB ); // Adding oracle_database snapshot metadata
        addSnapshotMD( snapshotRACDB ); // Adding rac_database snapshot metadata
        
        // *** Agent side ECM metadata - Oracle database and RAC DB metadata ****** END 

//**************** IAS metadata - BEGIN *****************************
        final HarvesterSnapshotMD snapshotIAS = new HarvesterSnapshotMD( "oracle_ias", "oracle_ias_config", 
                                        "oracle_ias", "oracle_ias_config" );
        final String               name_md = "MGMT_IAS_CONFIGFILES";

        // The modification time is formatted in SQL with AGENT_DATE_FORMAT, as in the other date
        // columns; the third column position is null.
        snapshotIAS.addEMMetricMD( new HarvesterEMMetricMD(
            name_md, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {  
            new HarvesterOCMMetricMD( 
                "ConfigFiles", // name 
                new String[] {null, name_md}, // tables
                new String[] {"displayfilepath", "filepath", null,
                		"("+"TO_CHAR(t1.modificationtime, " +
                		"'"+HarvesterMetadata.AGENT_DATE_FORMAT +"'))"}  )
            }
        ) );

        final String               name_cc = "MGMT_IAS_CONSOLECONFIG";
        snapshotIAS.addEMMetricMD( new HarvesterEMMetricMD(
            name_cc, 1, 0.0f,  
            new HarvesterOCMMetricMD[] {
                new HarvesterOCMMetricMD(
                    "ConsoleConfig", // name 
                    new String[] {null, name_cc}, // tables
                    new String[] {"agentprotocol", "agenthost", "agentport", "agentpath", 
                        "consoleprotocol", "consolehost", "consoleport"} )
            }
        ) );

        final String               name_dc = "MGMT_IAS_DCMCONFIG";
        snapshotIAS.addEMMetricMD( new HarvesterEMMetricMD(
            name_dc, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {  
            	new HarvesterOCMMetricMD( 
                "DCMConfig", // name 
                new String[] {null, name_dc}, // tables
                new String[] {"repositorytype"} )
            }
        ) );

        final String               name_da = "MGMT_IAS_DEPLOYEDAPPS";
        snapshotIAS.addEMMetricMD( new HarvesterEMMetricMD(  // DeployedApps
            name_da, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {  
            	new HarvesterOCMMetricMD( 
                    "DeployedApps", 
                    new String[] {null, name_da}, 
                    new String[] {"oc4jinstancename", "applicationname"} )
            }
        ) );

        final String               name_g = "MGMT_IAS_GENERAL"; 
        snapshotIAS.addEMMetricMD( new HarvesterEMMetricMD(
            name_g, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {  
            	new HarvesterOCMMetricMD( 
                    "General", 
                    new String[] {null, name_g}, 
                    new String[] {"installtype", "infrastructuredbname", "version"} )
            }
        ) );
    
        final String               name_oc = "MGMT_IAS_OPMNCONFIG";
        snapshotIAS.addEMMetricMD( new HarvesterEMMetricMD(
            name_oc, 1, 0.0f,  
            new HarvesterOCMMetricMD[]
            {  
            	new HarvesterOCMMetricMD( 
            		"OPMNConfig", 
                    new String[] {null, name_oc}, 
                    new String[] {"requestport", "remoteport", "localport", "usessl",
                    "onsloglevel", "processmanagerloglevel"} )
            }
        ) );

        // The application server snapshot has six kind 1 metrics, each with a single OCM metric
        // and no SQL expressions except the date conversion.
        addSnapshotMD( snapshotIAS ); // Adding oracle_ias snapshot metadata
        
//**************** IAS metadata - END *******************************

//**************** OVM metadata agent targets ************ BEGIN **************
        addSnapshotMD( OVMServerHarvester.createOVMVSSnapshotMD() );
        // The snapshot metadata for these target types is built by the harvester classes
        // themselves. Their target types are the VM types that populateRepository can skip.
        addSnapshotMD( OVMServerHostHarvester.createOVMVSHostSnapshotMD() );
        addSnapshotMD( OVMGuestVMHarvester.createOVMGuestMachineSnapshotMD() );
        addSnapshotMD( OVMServerPoolHarvester.createOVMPoolSnapshotMD() );
//**************** OVM metadata agent targets ************ END   **************

//**************** WL (appserver+domain) Metadata ********** BEGIN ***
        addSnapshotMD( WLServerHarvester.createWLSnapshotMD() );
        // The application server, domain, cluster, farm and J2EE application snapshots registered
        // here and below are the target types populateRepository skips when
        // populateForAgentsNotSupportingAll is set.
        addSnapshotMD( WLDomainHarvester.createWLDomainSnapshotMD() );
//**************** WL (appserver+domain) Metadata ********** END   ***

//**************** WL(cluster) Metadata      ******** BEGIN *******
          addSnapshotMD( WLClusterHarvester.createWLClusterSnapshotMD() );
//**************** WL(cluster) Metadata      ******** END ***********

//**************** IAS (farm) Metadata       ******** BEGIN *******
          addSnapshotMD( FarmHarvester.createFarmSnapshotMD() );
//**************** IAS (farm) Metadata       ******** END ***********

//**************** WL(j2ee application) Metadata ****** BEGIN *******
          addSnapshotMD( J2eeApplicationHarvester.createJ2eeApplicationSnapshotMD() );
//**************** WL(j2ee application) Metadata ****** END ***********

   } 

    /**
     * Synchronized, although the instance is already built at class initialization; the lock only
     * guards the read of s_metadata.
     */
    public static synchronized HarvesterMetadata getInstance()
    {
        return s_metadata;
    }
    
    /**
     * Add (_registers) a new SnapshotMD
     * @param ssMD
     * @return true if previously added already
     */
    private boolean addSnapshotMD( HarvesterSnapshotMD ssMD )
    {
        // A null argument is rejected before the key is built, since the key needs both getters of
        // ssMD.
        if (  ssMD == null )
        {
            throw new IllegalArgumentException( "GC OCM Harvester: " +  
                "null parameter passed to HarvesterMetadata.addSnapshotMD method" );
        }

        // For a snapshot whose harvester target type is host and whose snapshot type is
        // host_configuration, the key is "host:::host_configuration". The separator keeps pairs
        // such as "a:b" plus "c" apart from "a" plus "b:c".
        final String key = ssMD.getHarvesterTargetType() + KEY_SEPARATOR + ssMD.getHarvesterSnapshotType();

        // HashMap.put returns the value it replaced, so the result is true only when a snapshot
        // with the same key was registered before; the new one always wins.
        return ( m_snapshots.put( key, ssMD ) != null );
    }

    /**
     * Get (access to) a pre-registered SnapshotMD
     * @param targetType
     * @param snapshotType
     * @return The registered SnapshotMD with the specified targetType and snapshotType
     *         (null returened when no registered SnapshotMD with this combination)
     */
    HarvesterSnapshotMD getSnapshotMD( 
        String targetType,
        String snapshotType 
    )
    {
        // Builds the same key as addSnapshotMD. An unknown pair, or a null part, which
        // concatenates as the text "null", returns null rather than throwing.
        return (HarvesterSnapshotMD)m_snapshots.get( targetType + 
                                                     KEY_SEPARATOR +
                                                     snapshotType );
    }
    
    /**
     * Compare the harvester's metadata version with the version stored in the repository
     * @return one of the VersionCompareResult values
     */
    static int compareVersionVsRepository( OracleConnection oc )
        throws HarvesterException 
    {
        // Throws HarvesterException when the query fails. A null array means at least one of the
        // two stored values is missing.
        int[] repositoryVersion = getRepositoryMetadataVersion( oc );

        if ( repositoryVersion == null )
        {
             return VersionCompareResult.REP_IS_NOT_SET;
        }
        
        // For example, with the harvester at 3.0: a stored 3.0 gives SAME, 3.1 gives
        // MAJOR_SAME_MINOR_LESS_THAN_REP (-1), 4.x gives MAJOR_LESS_THAN_REP (-2), and 2.x gives
        // MAJOR_GREATER_THAN_REP (2).
        if (repositoryVersion[0] == MAJOR_VERSION)
        {
            if (  repositoryVersion[1] == MINOR_VERSION )
            {
                return VersionCompareResult.SAME; // same
            }
            else if (  repositoryVersion[1] > MINOR_VERSION ) // Repositroy minor version is greater than agent minor version
            {
                return VersionCompareResult.MAJOR_SAME_MINOR_LESS_THAN_REP; 
            }
            else
            {
                return VersionCompareResult.MAJOR_SAME_MINOR_GREATER_THAN_REP; 
            }
        }
        else if ( repositoryVersion[0] > MAJOR_VERSION )
        {
            return VersionCompareResult.MAJOR_LESS_THAN_REP;
        }
        
        // Reached only when the stored major version is below MAJOR_VERSION; minor versions are
        // not compared in that case.
        return VersionCompareResult.MAJOR_GREATER_THAN_REP;
    }

    /**
     * Find target types present in mgmt_ocm_upl_md_tbls but missing from mgmt_ocm_upl_metrics
     * and add their targets to mgmt_ocm_upl_metrics.
     * @param oc repository connection.
     * @throws HarvesterException on failure.
     */    
    void populateNewTargetsInRepository( OracleConnection oc )
        throws HarvesterException
    {
        // The anonymous block reads mgmt_ocm_upl_md_tbls, so it only finds target types that
        // populateRepository has already written. Each target type is handled by one INSERT ...
        // SELECT, followed by a COMMIT, so types finished before an error stay committed. The
        // error handler logs through MGMT_LOG and re-raises, which reaches Java as a SQLException.
        // A type that already has at least one row in mgmt_ocm_upl_metrics is never revisited,
        // even if some of its targets are missing.
        final String sql =
"BEGIN  \n" +
"     -- This is the harvester upgarde scenario WHERE the major version gets upgraded , the procedure will take   \n" +
"     -- care of adding the new targets coming FROM new target type if were introduced with upgrade  \n" +
"\n" + 
"     -- Find all the target types which are present in mgmt_ocm_upl_md_tbls but not in mgmt_ocm_upl_metrics  \n" +
"     -- Loop over each target type and update the mgmt_ocm_upl_metrics if new targets found  \n" +
"\n" + 
"     FOR record IN ( SELECT DISTINCT(target_type) FROM mgmt_ocm_upl_md_tbls mt    \n" +
"                     WHERE NOT EXISTS (SELECT target_type FROM mgmt_ocm_upl_metrics um \n" +
"                                       WHERE um.target_type = mt.target_type))  \n" +
"     LOOP  \n" +
"\n" +
"        -- GVM target type requires special casing\n" +
"        -- GVM is not a target in EMGC and its snapshot comes from oracle_vm_server target\n" + 
"        IF record.target_type = 'oracle_vm_guest' THEN  \n" +
"\n" +
"               -- populate oracle guest vm target type metrics  \n" +
"               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
"                 (target_name, target_type, snapshot_type, table_name, addl_target_info)  \n" +
"                 -- defaults used for:  is_changed  \n" +
"               SELECT gvm.vm_domain_name, h.target_type, h.snapshot_type, \n" +
"                      h.table_name, (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid)  \n" +
"                 FROM mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h  \n" +
"                WHERE h.target_type = 'oracle_vm_guest'\n" + 
"                  AND gvm.vm_ovm_id is not null\n" +
"                  AND h.snapshot_type = 'oracle_ovm_vm_config';  \n" +
"\n" +
"        -- OVSP target type requires special casing\n" +
"        -- OVSP is a repository side target in EMGC and does not have any snapshot\n" + 
"        ELSIF  record.target_type = 'oracle_vm_server_pool' THEN  \n" +
"\n" +
"             -- populate oracle vm server pool target type metrics  \n" +
"               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
"                 (target_name, target_type, snapshot_type, table_name)  \n" +
"                 -- defaults used for:  addl_target_info, is_changed  \n" +
"               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name  \n" +
"                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h  \n" +
"                WHERE t.target_type = 'oracle_vm_server_pool'  \n" +
"                  AND h.target_type = 'oracle_vm_server_pool';  \n" +
"\n" +
"        ELSIF  record.target_type = 'oracle_vm_server_host' THEN\n" +
"\n" +
"             -- populate oracle vm server host target type metrics\n" +
"               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
"                 (target_name, target_type, snapshot_type, table_name)\n" +
"                 -- defaults used for:  addl_target_info, is_changed\n" +
"               SELECT t.target_name, 'oracle_vm_server_host', h.snapshot_type, h.table_name\n" +
"                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h\n" +
"                WHERE t.target_type = 'oracle_vm_server'\n" +
"                  AND h.target_type = 'oracle_vm_server_host';\n" +
"\n" +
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
"\t\t  AND p.property_name = 'WebLogicHome';\n" +
"\n" +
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
"                  AND p.property_name = 'WebLogicHome'; \n" + 
"\n" +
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
"                  AND s.target_type = record.target_type;  \n" +
"\n" +            
"        END IF;  \n" +
"       COMMIT;\n" +
"     END LOOP;  \n" +
"\n" + 
"     EXCEPTION WHEN OTHERS THEN   \n" +
"\n" + 
"       MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,   \n" +
"         'Encountered a problem during addtion of new targets for OCM upload: ' ||   \n" + 
"           SQLCODE || ': ' || SQLERRM,   \n" +
"         v_log_level_in =>  MGMT_GLOBAL.G_ERROR);   \n" +
"\n" + 
"       RAISE;   \n" +
"\n" + 
"END;  \n";

        // Declared outside the try so the finally block can close it whether preparing or
        // executing fails.
        OracleCallableStatement ocs = null;
        try
        {
         // The block has no bind variables, so it is prepared and executed without setting any
         // parameters.
         ocs = (OracleCallableStatement)oc.prepareCall(sql);
         ocs.execute();
           
        }
        catch ( SQLException se )
        {
            // The SQLException message includes the text re-raised by the block, so the logged
            // message carries the repository error code and text.
            final String errMsg = 
                "Failed to add new targets to repository for OCM uploads: " + 
                se.getMessage();
            s_log.error( "GC OCM Harvester: " +  errMsg );
            throw new HarvesterException( errMsg, se );
        }
        finally 
        {
            JDBCUtil.close( ocs );
        }
        
    }

        
    /**
     * Rebuilds the repository copy of the metadata from scratch. It first truncates both tables,
     * then inserts rows per snapshot with a commit after each snapshot, and writes the version
     * last. Because the version is merged only after every snapshot succeeded, a failure in
     * between leaves the old stored version (or none) next to partially rebuilt tables. It throws
     * HarvesterException on the first failure.
     */
    void populateRepository( OracleConnection oc )
        throws HarvesterException 
    {
        OracleCallableStatement ocs = null; 

        try
        { // First - delete all data from the table
            // TRUNCATE is DDL, so it is run through EXECUTE IMMEDIATE inside a PL/SQL block. As
            // DDL it commits implicitly and cannot be rolled back, so both tables are empty from
            // here on even if a later step fails.
            ocs = (OracleCallableStatement)oc.prepareCall( 
                "BEGIN EXECUTE IMMEDIATE 'TRUNCATE TABLE " +
                "mgmt_ocm_upl_md_tbls'; " + 
                " EXECUTE IMMEDIATE 'TRUNCATE TABLE " +
                "mgmt_ocm_upl_periodic_full'; END;"
            );
            ocs.execute();
        
        }
        catch ( SQLException se )
        {
            final String errMsg = 
                "Failed to clear metadata tables before [re]populating them: " + 
                se.getMessage();
            s_log.error( "GC OCM Harvester: " +  errMsg );
            throw new HarvesterException( errMsg, se );
        }
        finally 
        {
            JDBCUtil.close( ocs );
        }

        // When GCInit.compareGCVersion returns 1 for "11.1.0.1.0", the VM and application server
        // target types are left out of the metadata tables. Initializing the flag to false makes
        // the first condition always true.
        boolean populateForAgentsNotSupportingAll = false;
        if ( !populateForAgentsNotSupportingAll && 
              GCInit.compareGCVersion( "11.1.0.1.0", oc ) == 1 )
        {
            populateForAgentsNotSupportingAll = true;
        }
        
        // HashMap iteration order is unspecified, so the order in which snapshots are inserted and
        // committed can vary between runs.
        final Collection col = m_snapshots.values();

        float collectionFrequency = 0.0f; 

        if (  col != null )
        {
            final Iterator snapshotIter = col.iterator();
           
            if ( snapshotIter != null )
            {
                while ( snapshotIter.hasNext() )
                {
                    final HarvesterSnapshotMD ssMD = (HarvesterSnapshotMD)snapshotIter.next();
                    String targetType = ssMD.getHarvesterTargetType();
                    String snapshotType = ssMD.getHarvesterSnapshotType();

                    final Set metricsSet = ssMD.getMetricNames();
                    // Decides per snapshot whether it is written at all. The VM and application
                    // server types depend on the version flag; "oracle_home" is always skipped,
                    // regardless of the flag.
                    boolean oldAgentSkip = false;
                    if ( "oracle_vm_server".equals(targetType) || 
                         "oracle_vm_server_pool".equals(targetType) ||
                         "oracle_vm_guest".equals(targetType) ||
                         "oracle_vm_server_host".equals(targetType))
                    {
                    	if ( populateForAgentsNotSupportingAll )
                    	{
                    		oldAgentSkip = true;
                    	}
                    }
                    if ( "weblogic_domain".equals(targetType) ||
                         "weblogic_j2eeserver".equals(targetType) ||
                         "weblogic_cluster".equals(targetType) ||
                         "j2ee_application".equals(targetType) ||
                         "oracle_ias_farm".equals(targetType))
                    {
                    	if (populateForAgentsNotSupportingAll)
                    	{
                    		oldAgentSkip = true;
                    	}
                    }
                    if ( "oracle_home".equals(targetType) )
                    {
                    	oldAgentSkip = true;
                    }
                    // Skipped snapshots and snapshots with no metric names still reach the commit
                    // below, which then commits nothing new.
                    if ( metricsSet != null && !oldAgentSkip )
                    {
                        final Iterator metricIter = metricsSet.iterator();
           
                        if ( metricIter != null )
                        {
                            // Both lists are rebuilt for each snapshot, so each batch insert
                            // covers only one snapshot's metrics.
                            ArrayList targetToCollectionAll = new ArrayList(); 
                            ArrayList targetToCollectionPeriodic = new ArrayList(1); 
    
                            while ( metricIter.hasNext() )
                            {
                                String metricName = (String)metricIter.next();
    
                                // The metric name from getMetricNames is both the lookup key here
                                // and the value stored in the table_name column.
                                final HarvesterEMMetricMD emMetricMD = ssMD.getEMMetricMD(metricName);
                                
                                int metricCategory = emMetricMD.getKind();
    
                                // Row order matches the VALUES placeholders (target_type,
                                // snapshot_type, table_name, kind). The type codes passed with it
                                // pair Types.CHAR with the three strings and Types.NUMERIC with the
                                // Integer kind.
                                targetToCollectionAll.add( new Object[] {
                                            targetType,
                                            snapshotType,
                                            metricName,
                                            new Integer( metricCategory )
                                        } );
    
                                if ( metricCategory == 2 ) // periodic full metric
                                {
                                    // Only kind 2 metrics go into the periodic table, with the
                                    // frequency as text: 30.0f + "" gives "30.0", which is why the
                                    // period is also bound as Types.CHAR, like the other strings.
                                    collectionFrequency = emMetricMD.getCollectionFrequency();
    
                                    targetToCollectionPeriodic.add( new Object[] {
                                            targetType, // target_type
                                            snapshotType, // snapshot_type
                                            metricName, // table_name,
                                            collectionFrequency + ""                                            
                                    } );
                                }
                            }
                            
                            // Tracks which insert was running when an exception occurs. true means
                            // the overall insert already succeeded, so the error message and the
                            // logged parameters refer to the periodic table.
                            boolean done = false;
    
                            try
                            {
                                // Inserts every row in targetToCollectionAll with the four bind
                                // types listed. The null result-type arguments match an insert
                                // that returns no rows.
                                TrackUtilities.executePreparedStatement(
                                    oc,
                                    "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_md_tbls " +
                                    " (target_type, snapshot_type, table_name, kind) " +
                                    " VALUES (?, ?, ?, ?) ", 
                                    new int[] {// Parameter types
                                        Types.CHAR, 
                                        Types.CHAR, 
                                        Types.CHAR,
                                        Types.NUMERIC
                                    },
                                    targetToCollectionAll,
                                    null,
                                    null,
                                    true
                                    );
                                done = true;
    
                                // Most snapshots have no kind 2 metric, so the periodic insert is
                                // skipped when its list is empty.
                                if ( !targetToCollectionPeriodic.isEmpty() )
                                {
                                    TrackUtilities.executePreparedStatement(
                                        oc,
                                        "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_periodic_full " +
                                        " (target_type, snapshot_type, table_name, period) " +
                                        " VALUES (?, ?, ?, ?) ", 
                                        new int[] {// Parameter types
                                            Types.CHAR, 
                                            Types.CHAR, 
                                            Types.CHAR,
                                            Types.CHAR 
                                        },
                                        targetToCollectionPeriodic,
                                        null,
                                        null,
                                        true
                                        );
                                }
                            }
                            catch ( Exception e )
                            {
                                // For example, a failure in the second insert produces "Failed to
                                // populate periodic table: ..." and logs each periodic row as a
                                // list such as [oracle_database, oracle_dbconfig,
                                // MGMT_DB_FEATUREUSAGE, 30.0].
                                final String errMsg = "Failed to populate " + 
                                    ( done ? "periodic" : "overall" ) + 
                                    " table: " 
                                    + e.getMessage();
    
                                s_log.error("GC OCM Harvester: " +  errMsg);
                                    // The logged rows are the ones bound to the statement that
                                    // failed, so the log shows exactly what the repository
                                    // rejected.
                                    ArrayList parameters = done ? targetToCollectionPeriodic
                                        : targetToCollectionAll;
    
                                    s_log.error("GC OCM Harvester: Parameters: ");
    
                                    if ( parameters == null )
                                    {
                                        s_log.error("none");
                                    }
                                    else
                                    {
                                        for ( int i = 0, n = parameters.size(); 
                                              i < n; 
                                              i++ )
                                        {
                                            s_log.error( Arrays.asList(
                                                (Object[])parameters.get(i) )
                                                .toString() );
                                        }
                                    }
                                throw new HarvesterException( errMsg, e );
                            }
                        }
                    }

                    // Runs after every snapshot, skipped or not, so the rows of all earlier
                    // snapshots stay committed if a later snapshot fails.
                    try
                    {
                        oc.commit(); // do not forget to commit!
                    }
                    catch ( SQLException se )
                    {
                        String errMsg = "Failed to commit connection while populating metadata: " + 
                                        se.getMessage();
                        s_log.error( "GC OCM Harvester: " +  errMsg );
                        throw new HarvesterException( errMsg, se );
                    }
                }
            }
        } // if Harvester metadata exists at all
        
        // add version information into mgmt_ocm_upl_props
        ArrayList specialRowAll;
        final Integer majorVersion = new Integer( MAJOR_VERSION );
        final Integer minorVersion = new Integer( MINOR_VERSION );
        
        specialRowAll = new ArrayList( 1 );
        // Each value appears twice because each MERGE binds it once in the UPDATE branch and once
        // in the INSERT branch. The row order must match the four placeholders in the block below.
        specialRowAll.add( new Object[] {majorVersion, majorVersion, minorVersion, minorVersion } );

        try
        {
            int[] paramTypes = {
                /* major_version (update)        */    Types.NUMERIC,
                /* major_version (insert)        */    Types.NUMERIC,
                /* minor_version (update)        */    Types.NUMERIC,
                /* minor_version (insert)        */    Types.NUMERIC 
            };
            // Each MERGE against dual updates the existing property row or inserts it if absent,
            // so repeated runs keep a single major_version and a single minor_version row. The
            // block commits both changes itself.
            TrackUtilities.executeCallableStatement( 
                oc,
                "BEGIN\n" +
                "\n" +
                "  MERGE INTO mgmt_ocm_upl_props p\n" +
                "  USING dual \n" +
                "     ON ( name = 'major_version' )\n" +
                "   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n" +
                "   WHEN NOT MATCHED THEN INSERT (name, num_value)\n" +
                "        VALUES ('major_version', ?);\n" +
                "\n" +
                "  MERGE INTO mgmt_ocm_upl_props p\n" +
                "  USING dual \n" +
                "     ON ( name = 'minor_version' )\n" +
                "   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n" +
                "   WHEN NOT MATCHED THEN INSERT (name, num_value)\n" +
                "        VALUES ('minor_version', ?);\n" +
                "\n" +
                "   COMMIT;\n" +
                "\n" +
                "END;\n", 
                paramTypes,
                (Object[])specialRowAll.get(0),
                0
                );
        }
        catch ( Exception e )
        {
            final String errMsg = "Failed to populate version information after populating metadata tables: " +  
                e.getMessage(); 
            s_log.error("GC OCM Harvester: " +  errMsg);
            throw new HarvesterException( errMsg, e );
        }
        
    }
    
   /**
    * Reads the stored version as {major, minor}, or null if either value is missing.
    * compareVersionVsRepository turns null into REP_IS_NOT_SET.
    */
   static int[] getRepositoryMetadataVersion( OracleConnection oc )
        throws HarvesterException
    {
        ArrayList versionRows;
        try
        {
             // Each value comes from a scalar subquery selected from dual, so the query returns
             // exactly one row even when mgmt_ocm_upl_props is empty; missing names come back as
             // NULL, not as an empty result.
             versionRows = TrackUtilities.executePreparedStatement(
                  oc,
                 "SELECT (SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'major_version'), " +
                 "   (SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'minor_version') " +
                 "  FROM dual ", // query string
                 null,
                 null,
                 new int[] {
                        Types.NUMERIC,    //    major_version
                        Types.NUMERIC,    //    minor_version
                 },
                 new int[] {
                        0,
                        0,
                 },
                 false);
        }
        catch( Exception e )
        {
            final String errMsg = "Failed to get repository metadata version for OCM upload metadata: " +  
                e.getMessage();

            s_log.error("GC OCM Harvester: " +  errMsg);

            throw new HarvesterException( errMsg, e );
        }
        // A single-row query from dual should never come back empty. An empty or null result is
        // treated as a repository failure and not as an unset version.
        if ( versionRows == null || versionRows.isEmpty() )
        {
            final String errMsg = "Failed to get repository metadata version for OCM upload metadata: " +  
                "no rows returned but expected exactly 1 row with version information.";

            s_log.error("GC OCM Harvester: " +  errMsg);

            throw new HarvesterException( errMsg );
        }

        // The casts assume that Types.NUMERIC results come back as Integer values.
        final Integer major_v = ( (Integer)((Object[])versionRows.get(0))[0] );
        final Integer minor_v = ( (Integer)((Object[])versionRows.get(0))[1] );

        // Both values must be present. A stored major version without a minor version, or the
        // reverse, is reported the same way as a repository where nothing is set.
        if (major_v == null || minor_v == null ) // if null
        {
            return null;
        }
        else
        {
            return new int[] {   
                major_v.intValue(),
                minor_v.intValue(),
            };
        }
    }
}
