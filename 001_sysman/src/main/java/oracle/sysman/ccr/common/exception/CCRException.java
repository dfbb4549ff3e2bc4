package oracle.sysman.ccr.common.exception;

/**
 * This exception is the root of the collector's checked exceptions.
 */
public class CCRException extends Exception
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public CCRException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public CCRException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
