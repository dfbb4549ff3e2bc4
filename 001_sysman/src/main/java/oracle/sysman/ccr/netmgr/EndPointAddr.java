package oracle.sysman.ccr.netmgr;

import HTTPClient.URI;

/**
 * This class is the address of an end point the collector connects to, with
 * an optional name that is shown with it.
 */
public class EndPointAddr extends oracle.sysman.ccr.common.network.EndPointAddr
{
   /**
    * This variable contains the name of the end point, or null
    */
   private String m_name = null;

   /**
    * This constructor creates the address of an end point.
    *
    * @param name The name of the end point, or null
    * @param isRepeater true if the end point is a repeater
    * @param uri The URI of the end point
    */
   public EndPointAddr(String name, boolean isRepeater, URI uri)
   {
      super(isRepeater, uri);
      m_name = name;
   }

   /**
    * This method returns the address as it is shown in messages: the URI,
    * after the name when there is one.
    *
    * @return String The address
    */
   public String toString()
   {
      return (m_name == null) ? getURI().toExternalForm()
                              : m_name + " " + getURI().toExternalForm();
   }
}
