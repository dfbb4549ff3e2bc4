package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the server does not know the upload session.
 */
public class InvalidSessionException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidSessionException(String message)
   {
      super(message);
   }
}
