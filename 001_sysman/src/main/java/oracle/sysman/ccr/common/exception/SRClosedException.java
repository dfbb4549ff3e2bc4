package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the service request is closed.
 */
public class SRClosedException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public SRClosedException(String message)
   {
      super(message);
   }
}
