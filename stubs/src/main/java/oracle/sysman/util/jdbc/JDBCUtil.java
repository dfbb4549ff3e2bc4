/*
 * Stand-in for oracle.sysman.util.jdbc.JDBCUtil, the management service's JDBC helpers: closes a
 * statement quietly.
 */
package oracle.sysman.util.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

public class JDBCUtil
{
    /**
     * Closes the statement. A null statement is allowed, and a failure to close is ignored.
     */
    public static void close(Statement stmt)
    {
        if (stmt == null)
        {
            return;
        }
        try
        {
            stmt.close();
        }
        catch (SQLException e)
        {
            // nothing more can be done with it
        }
    }
}
