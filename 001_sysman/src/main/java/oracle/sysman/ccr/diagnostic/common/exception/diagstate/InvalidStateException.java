package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * This exception is thrown when an upload state file is not valid.
 */
public class InvalidStateException extends DiagnosticStateException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidStateException(String message)
   {
      super(message);
   }
}
