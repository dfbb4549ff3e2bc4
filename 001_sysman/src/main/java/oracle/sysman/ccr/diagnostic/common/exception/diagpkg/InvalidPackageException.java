package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a diagnostic package cannot be uploaded.
 */
public class InvalidPackageException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidPackageException(String message)
   {
      super(message);
   }
}
