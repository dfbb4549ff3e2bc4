package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the registration key does not match the one the server holds.
 */
public class KeyMismatchException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public KeyMismatchException(String message)
   {
      super(message);
   }
}
