/*
 * Stand-in for oracle.jdbc.OracleConnection, the connection type of the vendor's JDBC driver.
 * Its callers use only what java.sql.Connection has, so it adds nothing. The repository stand-in
 * (repository.RepositoryConnection) hands out one over H2.
 */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection
{
}
