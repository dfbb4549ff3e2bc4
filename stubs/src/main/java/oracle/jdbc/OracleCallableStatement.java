/*
 * Stand-in for oracle.jdbc.OracleCallableStatement, the callable statement type of the vendor's
 * JDBC driver. Its callers cast prepareCall's result to it and use only what
 * java.sql.CallableStatement has, so it adds nothing.
 */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement
{
}
