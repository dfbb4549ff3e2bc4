package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a command cannot be carried out.
 */
public class CommandException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public CommandException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public CommandException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
