package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the server does not support a request.
 */
public class NotSupportedException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public NotSupportedException(String message)
   {
      super(message);
   }
}
