package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * This exception is thrown when an upload state file cannot be created.
 */
public class StateCreationException extends DiagnosticStateException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public StateCreationException(String message)
   {
      super(message);
   }
}
