package oracle.sysman.ccr.netmgr;

/**
 * This exception is thrown when a server cannot be reached.
 */
public class ServerAccessException extends NetworkException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public ServerAccessException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public ServerAccessException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
