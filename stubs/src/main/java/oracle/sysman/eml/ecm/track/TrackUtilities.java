/*
 * Stand-in for oracle.sysman.eml.ecm.track.TrackUtilities, the management service's helpers that
 * run a statement on the repository connection with typed binds and hand back typed rows. Type
 * codes are java.sql.Types values: 1 (CHAR) for text, 2 (NUMERIC) and 4 (INTEGER) for numbers.
 * Named placeholders (:tn, :tt ...) are bound by position, as the driver does. Neither method
 * commits; the callers do.
 */
package oracle.sysman.eml.ecm.track;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;

public class TrackUtilities
{
    /**
     * Runs a query or DML statement.
     *
     * @param conn the repository connection
     * @param sql the statement
     * @param bindTypes type code of each placeholder; may be longer than a row of values, and only
     *        as many as the row has values are bound
     * @param bindRows Object[] rows of values in placeholder order, or null for none. A DML
     *        statement runs once per row; a query uses the first row
     * @param resultTypes type code of each result column: numbers come back as Integer (null for
     *        SQL NULL), anything else as String
     * @param resultMaxSizes the columns' maximum sizes; not needed here
     * @param isDml true for DML, which returns null
     * @return the rows, each an Object[] of resultTypes.length values, or null when there are none
     */
    public static ArrayList executePreparedStatement(OracleConnection conn, String sql,
                                                     int[] bindTypes, ArrayList bindRows,
                                                     int[] resultTypes, int[] resultMaxSizes,
                                                     boolean isDml)
        throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try
        {
            if (isDml)
            {
                if (bindRows == null)
                {
                    stmt.executeUpdate();
                }
                else
                {
                    for (int i = 0; i < bindRows.size(); i++)
                    {
                        bind(stmt, bindTypes, (Object[]) bindRows.get(i));
                        stmt.addBatch();
                    }
                    stmt.executeBatch();
                }
                return null;
            }

            if (bindRows != null && !bindRows.isEmpty())
            {
                bind(stmt, bindTypes, (Object[]) bindRows.get(0));
            }
            ResultSet rs = stmt.executeQuery();
            ArrayList rows = new ArrayList();
            while (rs.next())
            {
                Object[] row = new Object[resultTypes.length];
                for (int i = 0; i < resultTypes.length; i++)
                {
                    if (resultTypes[i] == Types.NUMERIC || resultTypes[i] == Types.INTEGER)
                    {
                        int value = rs.getInt(i + 1);
                        row[i] = rs.wasNull() ? null : new Integer(value);
                    }
                    else
                    {
                        // a number as the vendor's driver gives it: 2900, not 2.9E+3
                        Object value = rs.getObject(i + 1);
                        row[i] = (value instanceof BigDecimal)
                            ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                            : rs.getString(i + 1);
                    }
                }
                rows.add(row);
            }
            rs.close();
            return rows.isEmpty() ? null : rows;
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Runs a PL/SQL block with IN binds.
     *
     * @param conn the repository connection
     * @param plsql the block
     * @param bindTypes type code of each value
     * @param bindValues the values in placeholder order
     * @param outCount the number of OUT parameters after the IN binds; every caller passes 0
     */
    public static void executeCallableStatement(OracleConnection conn, String plsql,
                                                int[] bindTypes, Object[] bindValues, int outCount)
        throws SQLException
    {
        CallableStatement stmt = conn.prepareCall(plsql);
        try
        {
            bind(stmt, bindTypes, bindValues);
            stmt.execute();
        }
        finally
        {
            stmt.close();
        }
    }

    /** Binds the values of one row by position; a null value is bound as NULL of its type. */
    private static void bind(PreparedStatement stmt, int[] types, Object[] values)
        throws SQLException
    {
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == null)
            {
                stmt.setNull(i + 1, types[i]);
            }
            else
            {
                stmt.setObject(i + 1, values[i]);
            }
        }
    }
}
