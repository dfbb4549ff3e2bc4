package oracle.sysman.ccr.gcharvester;

import java.sql.Types;

import oracle.jdbc.OracleConnection;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * Raised when a step of the GC OCM Harvester fails. The message names the step; the cause, when
 * given, is the failure underneath.
 */
public class HarvesterException extends Exception
{
    private static final Category s_log = Category.getInstance(HarvesterException.class.getName());

    public HarvesterException(String message)
    {
        super(message);
    }

    public HarvesterException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Writes the message to the repository's error log (HarvesterSql.LOG_ERROR_TO_REP, as error
     * -200 of GCHARVESTER). It is used while a failure is being handled, so a failure to log is
     * only logged here and never thrown.
     */
    public static void logToRepository(OracleConnection conn, String message)
    {
        try
        {
            TrackUtilities.executeCallableStatement(conn, HarvesterSql.LOG_ERROR_TO_REP,
                new int[] {Types.CHAR}, new Object[] {message}, 0);
        }
        catch (Throwable t)
        {
            s_log.error("GC OCM Harvester: Failed to log error to repository: " + t.getMessage());
        }
    }
}
