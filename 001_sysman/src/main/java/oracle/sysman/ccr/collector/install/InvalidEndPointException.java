package oracle.sysman.ccr.collector.install;

/**
 * This exception is thrown when the receiver's configured address is missing
 * or not valid, or what answers there is not the receiver.
 */
public class InvalidEndPointException extends ConnectionException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidEndPointException(String message)
   {
      super(message);
   }
}
