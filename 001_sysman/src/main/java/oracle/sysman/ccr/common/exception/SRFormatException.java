package oracle.sysman.ccr.common.exception;

/**
 * This exception is thrown when a service request number is not in one of the documented forms.
 */
public class SRFormatException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public SRFormatException(String message)
   {
      super(message);
   }
}
