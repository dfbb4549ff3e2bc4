package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a request to a server could not be sent or answered.
 */
public class NetworkException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public NetworkException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public NetworkException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
