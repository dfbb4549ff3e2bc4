package oracle.sysman.ccr.collector.cmd;

/**
 * This exception is thrown when target discovery failed.
 */
public class DiscoveryCommandException extends CommandException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public DiscoveryCommandException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public DiscoveryCommandException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
