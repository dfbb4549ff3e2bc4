package oracle.sysman.ccr.gcharvester;

/**
 * Raised for a target that the harvester skips on purpose. The job logs it at debug level only and
 * goes on with the next target.
 */
public class IgnoreTargetException extends HarvesterException
{
    public IgnoreTargetException(String message)
    {
        super(message);
    }
}
