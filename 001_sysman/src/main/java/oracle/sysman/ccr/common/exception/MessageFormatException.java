package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when a message did not have the format the server expects.
 */
public class MessageFormatException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public MessageFormatException(String message)
   {
      super(message);
   }
}
