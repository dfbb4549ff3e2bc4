package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a diagnostic package does not exist.
 */
public class PackageNotFoundException extends CCRException
{
   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public PackageNotFoundException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
