package oracle.sysman.ccr.collector.cmd;

/**
 * This exception is thrown when a command was given a qualifier it does not accept.
 */
public class InvalidQualifierException extends CommandException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidQualifierException(String message)
   {
      super(message);
   }
}
