package oracle.sysman.ccr.gcharvester;

import oracle.jdbc.OracleConnection;

/**
 * The harvest job as the management service runs it, with its repository connection.
 */
public class HarvesterJob
{
    /**
     * Runs HarvesterJobUtils.performOCMCollections.
     *
     * @return one of the HarvesterJobUtils.JobResultStatus values
     * @throws HarvesterException if the job fails
     */
    public static int run(OracleConnection conn) throws HarvesterException
    {
        return HarvesterJobUtils.performOCMCollections(conn);
    }
}
