package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when the credentials could not be obtained.
 */
public class CredentialsNotFoundException extends CCRException
{
   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public CredentialsNotFoundException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
