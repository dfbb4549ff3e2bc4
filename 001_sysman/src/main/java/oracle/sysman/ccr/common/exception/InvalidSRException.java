package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the service request is not known to the server.
 */
public class InvalidSRException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidSRException(String message)
   {
      super(message);
   }
}
