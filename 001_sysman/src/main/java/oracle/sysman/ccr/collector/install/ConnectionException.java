package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a connection test cannot reach the receiver.
 */
public class ConnectionException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public ConnectionException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public ConnectionException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
