package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the server's response could not be understood.
 */
public class InvalidResponseException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidResponseException(String message)
   {
      super(message);
   }
}
