package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * This exception is thrown when an upload state file cannot be read or written.
 */
public class StateAccessException extends DiagnosticStateException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public StateAccessException(String message)
   {
      super(message);
   }
}
