package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a package has already been uploaded.
 */
public class AlreadyUploadedException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public AlreadyUploadedException(String message)
   {
      super(message);
   }
}
