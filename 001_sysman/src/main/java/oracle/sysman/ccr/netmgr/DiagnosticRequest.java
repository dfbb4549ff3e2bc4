package oracle.sysman.ccr.netmgr;

/**
 * This class is the base of the requests sent to the diagnostic upload
 * service. A request is sent as the text its toString() returns.
 */
public abstract class DiagnosticRequest
{
   /**
    * This method returns the request as it is sent.
    *
    * @return String The request XML
    */
   public abstract String toString();
}
