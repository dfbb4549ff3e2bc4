package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when an unexpected internal error occurred.
 */
public class InternalException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InternalException(String message)
   {
      super(message);
   }
}
