package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the credentials given are not valid.
 */
public class InvalidCredentialsException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidCredentialsException(String message)
   {
      super(message);
   }
}
