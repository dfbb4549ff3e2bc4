package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import repository.RepositoryConnection;

/**
 * Runs the harvest job against the repository stand-in at the given path, or collects one of its
 * targets as the job does, for the home of the system property ORACLE_HOME.
 *
 * Usage: HarvesterJobExample repositoryPath
 *          runs HarvesterJob.run and prints its status, or the start of the exception that ends it
 *        HarvesterJobExample repositoryPath targetName targetType snapshotType [info] [table]...
 *          collects the snapshot type of the target (display name, host, time zone and Oracle home
 *          as mgmt_targets holds them) with the given changed tables, all of them by default, and
 *          prints isGCUploaded before, the status, and the upload file and isGCUploaded after.
 *          The types whose staging rows carry additional info take it as info, passed in the
 *          Oracle home's place as the job does: oracle_home (the home's path; targetName is its
 *          host), oracle_vm_guest (the VM id and uuid), and the WebLogic domain, cluster, farm and
 *          application (the domain's WebLogic home)
 */
public class HarvesterJobExample
{
    static final String[] STATUSES = {"SUCCESS", "PREVIOUS_PENDING", "SNAPSHOT_CHANGING",
        "NO_SUCH_TARGET_OR_SNAPSHOT"};
    static final String ADDL_INFO_TYPES =
        " oracle_home oracle_vm_guest weblogic_domain weblogic_cluster oracle_ias_farm j2ee_application ";

    public static void main(String[] args) throws Exception
    {
        OracleConnection conn = RepositoryConnection.open(args[0]);
        if (args.length == 1)
        {
            try
            {
                System.out.println("status " + HarvesterJob.run(conn));
            }
            catch (HarvesterException e)
            {
                // the repository's message repeats the whole statement: its first 160 characters
                String msg = e.getMessage();
                System.out.println("failed: " + (msg.length() > 160 ? msg.substring(0, 160) + " ..." : msg));
            }
            conn.close();
            return;
        }

        GcCollectionMgr mgr = new GcCollectionMgr();
        HarvesterSnapshotMD snapshot = HarvesterMetadata.getInstance().getSnapshotMD(args[2], args[3]);
        int first = (ADDL_INFO_TYPES.indexOf(" " + args[2] + " ") >= 0) ? 5 : 4;
        Iterator tables = (args.length > first) ? Arrays.asList(args).subList(first, args.length).iterator()
            : new TreeSet(snapshot.getMetricNames()).iterator();
        ArrayList metrics = new ArrayList();
        while (tables.hasNext())
        {
            metrics.addAll(Arrays.asList(snapshot.getEMMetricMD((String) tables.next()).getOCMMetrics()));
        }

        PreparedStatement ps = conn.prepareStatement("SELECT t.display_name, t.host_name,"
            + " t.timezone_region, p.property_value FROM mgmt_targets t LEFT JOIN"
            + " mgmt_target_properties p ON p.target_guid = t.target_guid"
            + " AND p.property_name = 'OracleHome' WHERE t.target_name = ? AND t.target_type = ?");
        ps.setString(1, args[1]);
        ps.setString(2, "oracle_home".equals(args[2]) ? "host" : args[2]);
        ResultSet rs = ps.executeQuery();
        rs.next();
        GcCollectionInfo info = new GcCollectionInfo(conn, args[1], rs.getString(1), args[2], args[3],
            rs.getString(3), rs.getString(2), (first == 5) ? args[4] : rs.getString(4), null, snapshot.getOCMTargetType(),
            snapshot.getOCMSnapshotType(), metrics);
        ps.close();

        Target target = info.getOcmTarget();
        System.out.println("target " + info.getOcmTargetName() + " (" + target.getTargetType()
            + "), GUID " + target.getGUID() + ", collection " + info.getOcmSnapshotType());
        System.out.println("isGCUploaded before: "
            + CollectionMgr.isGCUploaded(target, info.getOcmSnapshotType()));
        int status = mgr.collectAndPersistGcMetrics(info);
        System.out.println("status " + status + " " + STATUSES[status]);
        File upload = new File(FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(),
            UplinkPath.STATE_UPLOAD_PATH, "external", CollectionResultList.getObjectBaseSubDir(
            target.getGUID()), CollectionResultList.getObjectBaseFilename(target,
            info.getOcmSnapshotType()) + ".xml"}));
        System.out.println("upload file " + upload + (upload.exists() ? "" : " (none)"));
        System.out.println("isGCUploaded after: "
            + CollectionMgr.isGCUploaded(target, info.getOcmSnapshotType()));
        conn.close();
    }
}
