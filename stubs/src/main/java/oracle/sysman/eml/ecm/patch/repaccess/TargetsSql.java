/*
 * Stand-in for oracle.sysman.eml.ecm.patch.repaccess.TargetsSql, the management service's
 * repository access of its patching feature; only the support-site credentials it keeps are read,
 * here from the stand-in table mgmt_metalink_credentials of repository/repository.sql.
 */
package oracle.sysman.eml.ecm.patch.repaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TargetsSql
{
    /**
     * Returns the support-site credentials configured in the repository as {user, password}, or
     * null when none are.
     */
    public static String[] getMetalinkCredentials(Connection conn) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(
            "SELECT user_name, password FROM mgmt_metalink_credentials");
        try
        {
            ResultSet rs = stmt.executeQuery();
            String[] credentials = null;
            if (rs.next())
            {
                credentials = new String[] {rs.getString(1), rs.getString(2)};
            }
            rs.close();
            return credentials;
        }
        finally
        {
            stmt.close();
        }
    }
}
