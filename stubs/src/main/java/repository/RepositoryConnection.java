/*
 * Stand-in for the management service's repository database and its connection: an H2 database
 * in Oracle mode, holding the tables of repository/repository.sql (created on connect when
 * missing), handed out as an oracle.jdbc.OracleConnection. Like the vendor's driver it accepts
 * named placeholders (:tn, :tt ...) and binds them by position, and prepareCall gives an
 * oracle.jdbc.OracleCallableStatement. The database's outer joins (a WHERE condition
 * "expression = alias.column (+)"), which H2 lacks, are turned into LEFT JOINs. PL/SQL blocks
 * (BEGIN ... END;) and the repository's packages (but for the function
 * MGMT_ASSOC.GET_ASSOC_DEF_GUID of repository.sql) do not exist in H2: preparing or running one
 * fails with an SQLException.
 */
package repository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

public class RepositoryConnection
{
    /** an outer join condition: expression = alias.column (+) */
    private static final Pattern OUTER_JOIN =
        Pattern.compile("([\\w.']+\\s*=\\s*(\\w+)\\.\\w+)\\s*\\(\\+\\)");

    /**
     * Opens the repository kept in the H2 database files at path (for example /tmp/rep/emrep).
     */
    public static OracleConnection open(String path) throws SQLException
    {
        final Connection h2 = DriverManager.getConnection("jdbc:h2:" + path
            + ";MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:repository/repository.sql'", "sa", "");
        h2.setAutoCommit(false);
        return (OracleConnection) wrap(h2, OracleConnection.class);
    }

    /**
     * Hands every call on to target, with the SQL of prepareStatement and prepareCall turned to
     * positional placeholders, and the statement of prepareCall wrapped as an
     * OracleCallableStatement.
     */
    private static Object wrap(final Object target, Class type)
    {
        return Proxy.newProxyInstance(RepositoryConnection.class.getClassLoader(),
            new Class[] {type},
            new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    String name = method.getName();
                    if ((name.equals("prepareStatement") || name.equals("prepareCall"))
                        && args[0] instanceof String)
                    {
                        args[0] = positional(outerJoins((String) args[0]));
                    }
                    Object result;
                    try
                    {
                        result = method.invoke(target, args);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw e.getTargetException();
                    }
                    if (name.equals("prepareCall"))
                    {
                        return wrap(result, OracleCallableStatement.class);
                    }
                    return result;
                }
            });
    }

    /**
     * Turns outer joins into LEFT JOINs: the FROM list item "table alias" of each alias whose
     * columns are marked (+) becomes, where it stands, "LEFT JOIN table alias ON" its marked
     * conditions, which in the WHERE clause become 1 = 1. The item must come after the tables its
     * conditions name; the FROM list is the first one in the statement.
     */
    static String outerJoins(String sql)
    {
        Matcher m = OUTER_JOIN.matcher(sql);
        HashMap conditions = new HashMap();
        StringBuffer buf = new StringBuffer(sql.length());
        while (m.find())
        {
            String alias = m.group(2);
            String others = (String) conditions.get(alias);
            conditions.put(alias, (others == null) ? m.group(1) : others + " AND " + m.group(1));
            m.appendReplacement(buf, "1 = 1");
        }
        if (conditions.isEmpty())
        {
            return sql;
        }
        m.appendTail(buf);
        Matcher from = Pattern.compile("(?i)\\bFROM\\b").matcher(buf);
        from.find();
        String head = buf.substring(0, from.end());
        String tail = buf.substring(from.end());
        for (Iterator it = conditions.keySet().iterator(); it.hasNext(); )
        {
            String alias = (String) it.next();
            tail = tail.replaceFirst(",\\s*(\\w+\\s+" + Pattern.quote(alias) + ")(?=[\\s,])",
                " LEFT JOIN $1 ON " + Matcher.quoteReplacement((String) conditions.get(alias)));
        }
        return head + tail;
    }

    /**
     * Replaces each named placeholder (a ':' followed by a letter) outside quoted text and
     * comments by '?'.
     */
    static String positional(String sql)
    {
        StringBuffer buf = new StringBuffer(sql.length());
        int i = 0;
        while (i < sql.length())
        {
            char c = sql.charAt(i);
            if (c == '\'')
            {
                int end = sql.indexOf('\'', i + 1);
                end = (end < 0) ? sql.length() : end + 1;
                buf.append(sql.substring(i, end));
                i = end;
            }
            else if (c == '-' && sql.startsWith("--", i))
            {
                int end = sql.indexOf('\n', i);
                end = (end < 0) ? sql.length() : end;
                buf.append(sql.substring(i, end));
                i = end;
            }
            else if (c == ':' && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1)))
            {
                buf.append('?');
                i++;
                while (i < sql.length()
                       && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'))
                {
                    i++;
                }
            }
            else
            {
                buf.append(c);
                i++;
            }
        }
        return buf.toString();
    }
}
