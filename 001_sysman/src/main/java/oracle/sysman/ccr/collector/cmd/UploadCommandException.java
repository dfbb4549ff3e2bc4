package oracle.sysman.ccr.collector.cmd;

/**
 * This exception is thrown when the upload command failed.
 */
public class UploadCommandException extends CommandException
{
   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public UploadCommandException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
