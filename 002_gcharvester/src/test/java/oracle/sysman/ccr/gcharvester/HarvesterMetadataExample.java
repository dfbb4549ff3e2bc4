/*
 * Command-line program that walks every snapshot in SNAPSHOTS through HarvesterMetadata. For each
 * snapshot it prints the OCM types, and for each EM table its kind, its frequency for kind 2, and
 * its OCM metric names. It then prints two full queries. Finally it opens the repository at
 * args[0] and prints compareVersionVsRepository, first with no stored version, then once for each
 * later argument after store writes that version. store deletes both version rows before each
 * write and commits every change.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.TreeSet;

import oracle.jdbc.OracleConnection;

import repository.RepositoryConnection;

/**
 * Prints the harvester metadata: each registered target type / snapshot type with its OCM types,
 * tables and OCM metric names, and the query of one OVM and one WebLogic metric. Then stores each
 * given version "major.minor" in the repository stand-in at the given path and prints
 * compareVersionVsRepository for it, after the result for no stored version.
 *
 * Usage: HarvesterMetadataExample repositoryPath [major.minor]...
 */
public class HarvesterMetadataExample
{
    /** target type and snapshot type of every snapshot HarvesterMetadata registers */
    static final String[][] SNAPSHOTS = {
        {"host", "host_configuration"},
        {"oracle_home", "oracle_home_config"},
        {"oracle_database", "oracle_dbconfig"},
        {"rac_database", "oracle_racconfig"},
        {"oracle_ias", "oracle_ias_config"},
        {"oracle_vm_server", "oracle_ovm_vs_config"},
        {"oracle_vm_server_host", "oracle_ovm_host_config"},
        {"oracle_vm_guest", "oracle_ovm_vm_config"},
        {"oracle_vm_server_pool", "oracle_ovm_vsp_config"},
        {"weblogic_j2eeserver", "weblogic_j2eeserver_config"},
        {"weblogic_domain", "weblogic_domain_config"},
        {"weblogic_cluster", "weblogic_cluster_config"},
        {"oracle_ias_farm", "oracle_ias_farm_config"},
        {"j2ee_application", "j2ee_application_config"},
    };

    /**
     * args[0] must name the repository; each later argument must have the form major.minor with
     * integer parts, or store throws.
     */
    public static void main(String[] args) throws Exception
    {
        HarvesterMetadata md = HarvesterMetadata.getInstance();
        for (int i = 0; i < SNAPSHOTS.length; i++)
        {
            HarvesterSnapshotMD ss = md.getSnapshotMD(SNAPSHOTS[i][0], SNAPSHOTS[i][1]);
            System.out.println(SNAPSHOTS[i][0] + " / " + SNAPSHOTS[i][1] + " (OCM "
                + ss.getOCMTargetType() + " / " + ss.getOCMSnapshotType() + ")");
            // Sorted by table name so the listing comes out in a fixed order.
            Iterator tables = new TreeSet(ss.getMetricNames()).iterator();
            while (tables.hasNext())
            {
                HarvesterEMMetricMD em = ss.getEMMetricMD((String) tables.next());
                // Kind 2 metrics also show their frequency in days; a frequency of 30 prints as
                // "(kind 2, every 30.0 days)".
                StringBuffer line = new StringBuffer("    " + em.getName() + " (kind "
                    + em.getKind() + (em.getKind() == 2 ? ", every " + em.getCollectionFrequency()
                    + " days" : "") + "):");
                HarvesterOCMMetricMD[] ocm = em.getOCMMetrics();
                for (int j = 0; j < ocm.length; j++)
                {
                    line.append(" " + ocm[j].getName());
                }
                System.out.println(line);
            }
        }
        // Prints the guest's config query and a WebLogic domain association query in full, with
        // column count and parameter layout.
        printQuery(md, "oracle_vm_guest", "oracle_ovm_vm_config", "MGMT_OVM_VM_CONFIG");
        printQuery(md, "weblogic_domain", "weblogic_domain_config", "MGMT_ECM_ASSOCIATIONS");

        OracleConnection conn = RepositoryConnection.open(args[0]);
        System.out.println("\nharvester metadata version " + HarvesterMetadata.MAJOR_VERSION + "."
            + HarvesterMetadata.MINOR_VERSION);
        // Clears any stored version, so the first result printed is the one for no version.
        store(conn, null);
        System.out.println("repository version none: "
            + result(HarvesterMetadata.compareVersionVsRepository(conn)));
        // Starts at 1 because args[0] is the repository path.
        for (int i = 1; i < args.length; i++)
        {
            // split takes a regular expression, hence the escaped dot; "3.1" gives {"3", "1"}, and
            // an argument with no dot fails on version[1].
            store(conn, args[i].split("\\."));
            System.out.println("repository version " + args[i] + ": "
                + result(HarvesterMetadata.compareVersionVsRepository(conn)));
        }
        conn.close();
    }

    /** Replaces the stored version by {major, minor}, or removes it for null. */
    private static void store(OracleConnection conn, String[] version) throws Exception
    {
        // Removes both rows first, so each call leaves exactly the given pair, or none for null.
        conn.createStatement().executeUpdate(
            "DELETE FROM mgmt_ocm_upl_props WHERE name IN ('major_version', 'minor_version')");
        if (version != null)
        {
            PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES (?, ?)");
            ps.setString(1, "major_version");
            // The parts are stored as integers in num_value; a non-numeric part throws
            // NumberFormatException.
            ps.setInt(2, Integer.parseInt(version[0]));
            ps.executeUpdate();
            ps.setString(1, "minor_version");
            ps.setInt(2, Integer.parseInt(version[1]));
            ps.executeUpdate();
            ps.close();
        }
        // Commits the delete even when nothing is inserted.
        conn.commit();
    }

    /**
     * Turns a comparison result into its number and constant name; any value other than the five
     * named constants is printed as REP_IS_NOT_SET.
     */
    private static String result(int result)
    {
        switch (result)
        {
            case HarvesterMetadata.VersionCompareResult.MAJOR_LESS_THAN_REP:
                return result + " MAJOR_LESS_THAN_REP";
            case HarvesterMetadata.VersionCompareResult.MAJOR_SAME_MINOR_LESS_THAN_REP:
                return result + " MAJOR_SAME_MINOR_LESS_THAN_REP";
            case HarvesterMetadata.VersionCompareResult.SAME:
                return result + " SAME";
            case HarvesterMetadata.VersionCompareResult.MAJOR_SAME_MINOR_GREATER_THAN_REP:
                return result + " MAJOR_SAME_MINOR_GREATER_THAN_REP";
            case HarvesterMetadata.VersionCompareResult.MAJOR_GREATER_THAN_REP:
                return result + " MAJOR_GREATER_THAN_REP";
            default:
                return result + " REP_IS_NOT_SET";
        }
    }

    private static void printQuery(HarvesterMetadata md, String targetType, String snapshotType,
                                   String table)
    {
        HarvesterOCMMetricMD ocm = md.getSnapshotMD(targetType, snapshotType).getEMMetricMD(table)
            .getOCMMetrics()[0];
        System.out.println("\nquery of " + ocm.getName() + " (" + targetType + " / " + table
            + ", " + ocm.getOcmColumnCount() + " columns, parameter layout "
            + ocm.getEmToOcmQueryParamLayout() + "):\n" + ocm.getEmToOcmQuery());
    }
}
