package oracle.sysman.ccr.collector.targets.host;

/**
 * This exception is thrown when the host platform table cannot be read.
 */
public class HostPlatformMappingException extends Exception
{
   /**
    * This constructor creates the exception.
    *
    * @param strMessage The message
    */
   public HostPlatformMappingException(String strMessage)
   {
      super(strMessage);
   }
}
