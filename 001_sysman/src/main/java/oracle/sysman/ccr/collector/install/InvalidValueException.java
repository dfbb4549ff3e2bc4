package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This exception is thrown when a network setting, such as a proxy port, is
 * out of its range.
 */
public class InvalidValueException extends CCRException
{
   /**
    * Creates the exception with its message.
    *
    * @param message The message
    */
   public InvalidValueException(String message)
   {
      super(message);
   }
}
