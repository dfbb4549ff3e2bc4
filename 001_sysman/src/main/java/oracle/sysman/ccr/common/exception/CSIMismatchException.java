package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the customer support identifier of an upload does not match the service request.
 */
public class CSIMismatchException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public CSIMismatchException(String message)
   {
      super(message);
   }
}
