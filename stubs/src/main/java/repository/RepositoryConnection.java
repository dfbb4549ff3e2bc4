/*
 * Stand-in for the management service's repository database and its connection: an H2 database
 * in Oracle mode, holding the tables of repository/repository.sql (created on connect when
 * missing), handed out as an oracle.jdbc.OracleConnection. Like the vendor's driver it accepts
 * named placeholders (:tn, :tt ...) and binds them by position, and prepareCall gives an
 * oracle.jdbc.OracleCallableStatement. PL/SQL blocks (BEGIN ... END;) and the repository's
 * packages do not exist in H2: preparing or running one fails with an SQLException.
 */
package repository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

public class RepositoryConnection
{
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
                        args[0] = positional((String) args[0]);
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
