package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the state of a diagnostic upload cannot be used.
 */
public class DiagnosticStateException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public DiagnosticStateException(String message)
   {
      super(message);
   }
}
