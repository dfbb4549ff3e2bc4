package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the server rejected a request as not valid.
 */
public class InvalidRequestException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidRequestException(String message)
   {
      super(message);
   }
}
