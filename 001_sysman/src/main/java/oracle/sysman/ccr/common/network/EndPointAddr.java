package oracle.sysman.ccr.common.network;

import HTTPClient.URI;

/**
 * This class is the address of a network end point: its URI, and whether it
 * is a repeater that relays to the receiver rather than the receiver itself.
 */
public class EndPointAddr
{
   /**
    * This variable contains the URI of the end point
    */
   private URI m_uri = null;

   /**
    * This variable tells whether the end point is a repeater
    */
   private boolean m_isRepeater = false;

   /**
    * This constructor creates the address of an end point.
    *
    * @param isRepeater true if the end point is a repeater
    * @param uri The URI of the end point
    */
   public EndPointAddr(boolean isRepeater, URI uri)
   {
      m_isRepeater = isRepeater;
      m_uri = uri;
   }

   /**
    * This method returns the URI of the end point.
    *
    * @return URI The URI
    */
   public URI getURI()
   {
      return m_uri;
   }

   /**
    * This method tells whether the end point is a repeater.
    *
    * @return boolean true if it is
    */
   public boolean getIsRepeater()
   {
      return m_isRepeater;
   }
}
