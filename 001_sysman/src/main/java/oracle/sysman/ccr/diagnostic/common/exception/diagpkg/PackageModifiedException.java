package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a diagnostic package changed since its upload began.
 */
public class PackageModifiedException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public PackageModifiedException(String message)
   {
      super(message);
   }
}
