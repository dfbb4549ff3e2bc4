/*
 * Stand-in for oracle.sysman.eml.admin.rep.proxy.Util, the management service's helper that reads
 * the proxy configured for reaching the vendor's support site from the repository: here the
 * stand-in table mgmt_metalink_proxy of repository/repository.sql, one row per protocol.
 */
package oracle.sysman.eml.admin.rep.proxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Util
{
    /**
     * Returns the proxy configured for a protocol ("http" or "https"), or null when there is none.
     */
    public static Proxy fetchMetalinkProxy(Connection conn, String protocol) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(
            "SELECT host, port, proxy_user, proxy_password FROM mgmt_metalink_proxy WHERE protocol = ?");
        try
        {
            stmt.setString(1, protocol);
            ResultSet rs = stmt.executeQuery();
            Proxy proxy = null;
            if (rs.next())
            {
                proxy = new Proxy(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4));
            }
            rs.close();
            return proxy;
        }
        finally
        {
            stmt.close();
        }
    }
}
