/*
 * Stand-in for built-in functions of the repository's database (Oracle) that H2 lacks, and for
 * the repository's PL/SQL package function MGMT_ASSOC.GET_ASSOC_DEF_GUID, made known to the
 * repository stand-in by repository/repository.sql (CREATE ALIAS).
 */
package repository;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleFunctions
{
    /**
     * NLS_UPPER(text): the text in upper case, or NULL for NULL.
     */
    public static String nlsUpper(String text)
    {
        return (text == null) ? null : text.toUpperCase();
    }

    /**
     * TO_NUMBER(text): the number the text holds, or NULL for NULL.
     */
    public static BigDecimal toNumber(String text)
    {
        return (text == null) ? null : new BigDecimal(text.trim());
    }

    /**
     * INSTR(text, sub): the position (from 1) of the first sub in text, 0 when there is none.
     */
    public static Integer instr(String text, String sub)
    {
        return instr(text, sub, 1, 1);
    }

    /**
     * INSTR(text, sub, start, occurrence): the position of the occurrence-th sub in text from
     * position start (1 or more), 0 when there are fewer; NULL when text or sub is NULL. An
     * occurrence may start inside the one before it.
     */
    public static Integer instr(String text, String sub, int start, int occurrence)
    {
        if (text == null || sub == null)
        {
            return null;
        }
        int at = start - 1;
        for (int n = 1; ; n++)
        {
            at = text.indexOf(sub, at);
            if (at < 0)
            {
                return new Integer(0);
            }
            if (n == occurrence)
            {
                return new Integer(at + 1);
            }
            at++;
        }
    }

    /**
     * MGMT_ASSOC.GET_ASSOC_DEF_GUID(name, scopeTargetType): the assoc_guid of the association
     * definition of that name and scope target type ('*' for any) in mgmt_target_assoc_defs, or
     * NULL when there is none.
     */
    public static String getAssocDefGuid(Connection conn, String name, String scopeTargetType)
        throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement("SELECT assoc_guid FROM mgmt_target_assoc_defs"
            + " WHERE assoc_def_name = ? AND scope_target_type = ?");
        try
        {
            ps.setString(1, name);
            ps.setString(2, scopeTargetType);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            ps.close();
        }
    }
}
