package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a diagnostic package cannot be read.
 */
public class PackageAccessException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public PackageAccessException(String message)
   {
      super(message);
   }

   /**
    * Creates the exception with its message and the exception that caused it.
    *
    * @param message The message
    * @param cause The cause
    */
   public PackageAccessException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
