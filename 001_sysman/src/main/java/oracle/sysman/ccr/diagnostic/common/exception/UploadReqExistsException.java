package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when an unfinished upload request already exists for a package.
 */
public class UploadReqExistsException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public UploadReqExistsException(String message)
   {
      super(message);
   }
}
