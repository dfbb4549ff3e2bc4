package oracle.sysman.ccr.gcharvester;

import java.sql.PreparedStatement;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;

import repository.RepositoryConnection;

/**
 * Stores the given OMS version as component CORE in the repository stand-in at the given path and
 * prints GCInit.compareGCVersion of 11.1.0.1.0 with it; then configures CCR for the home of the
 * system property ORACLE_HOME with GCConfigureCCR.configCCR, with the given support-site
 * credentials or else from the repository, and prints the connection mode before and after.
 *
 * Usage: GCConfigureCCRExample repositoryPath omsVersion [user password]
 */
public class GCConfigureCCRExample
{
    public static void main(String[] args) throws Exception
    {
        OracleConnection conn = RepositoryConnection.open(args[0]);
        PreparedStatement ps = conn.prepareStatement("MERGE INTO mgmt_versions v USING dual"
            + " ON (v.component_name = 'CORE') WHEN MATCHED THEN UPDATE SET v.version = ?"
            + " WHEN NOT MATCHED THEN INSERT (component_name, version) VALUES ('CORE', ?)");
        ps.setString(1, args[1]);
        ps.setString(2, args[1]);
        ps.executeUpdate();
        ps.close();
        conn.commit();
        System.out.println("compareGCVersion(11.1.0.1.0) with OMS version "
            + GCInit.gcRepositoryVersion(conn) + ": " + GCInit.compareGCVersion("11.1.0.1.0", conn));

        System.out.println("before: disconnected " + Collector.isDisconnected());
        try
        {
            if (args.length > 3)
            {
                GCConfigureCCR.configCCR(conn, true, new String[] {args[2], args[3]});
            }
            else
            {
                GCConfigureCCR.configCCR(conn);
            }
            System.out.println("after: disconnected " + Collector.isDisconnected()
                + ", unauthenticated mode " + GCConfigureCCR.ocmInUnauthMode());
        }
        catch (GCConfigureCCRException e)
        {
            System.out.println("configCCR failed: " + e.getMessage());
        }
        conn.close();
    }
}
