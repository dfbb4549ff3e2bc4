package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the server failed to process a request.
 */
public class ServerException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public ServerException(String message)
   {
      super(message);
   }
}
