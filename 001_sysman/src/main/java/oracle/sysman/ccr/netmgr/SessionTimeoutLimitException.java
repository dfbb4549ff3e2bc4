package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when the session timeout has grown past its limit.
 */
public class SessionTimeoutLimitException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public SessionTimeoutLimitException(String message)
   {
      super(message);
   }
}
