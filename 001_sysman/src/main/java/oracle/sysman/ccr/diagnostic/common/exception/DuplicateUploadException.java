package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the server already holds an upload of a package.
 */
public class DuplicateUploadException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public DuplicateUploadException(String message)
   {
      super(message);
   }
}
