package oracle.sysman.ccr.collector.install;

/**
 * This exception is thrown when the configured address is a repeater, which
 * relays to the receiver, and it does not answer as one.
 */
public class InvalidRepeaterException extends ConnectionException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidRepeaterException(String message)
   {
      super(message);
   }
}
