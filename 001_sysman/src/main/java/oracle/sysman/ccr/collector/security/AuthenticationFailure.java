package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the collector is not registered, or its authentication key cannot be loaded.
 */
public class AuthenticationFailure extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public AuthenticationFailure(String message)
   {
      super(message);
   }
}
