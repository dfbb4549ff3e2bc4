package oracle.sysman.ccr.gcharvester;

/**
 * Raised when the CCR configuration by GCConfigureCCR fails: the connection test, the registration
 * or the configCCR command. The message names the step; the cause, when given, is the failure
 * underneath.
 */
public class GCConfigureCCRException extends Exception
{
    public GCConfigureCCRException(String message)
    {
        super(message);
    }

    public GCConfigureCCRException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
