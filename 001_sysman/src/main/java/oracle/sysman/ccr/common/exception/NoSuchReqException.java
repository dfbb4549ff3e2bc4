package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when no upload request exists for a service request and package.
 */
public class NoSuchReqException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public NoSuchReqException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public NoSuchReqException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
