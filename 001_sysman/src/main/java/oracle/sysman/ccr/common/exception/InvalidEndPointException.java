package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the address of an end point is missing or not valid.
 */
public class InvalidEndPointException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidEndPointException(String message)
   {
      super(message);
   }
}
