package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;

/**
 * This class is a tested connection to the receiver: its address and the
 * HTTP connection that reached it, directly or through a proxy. Requests
 * made over it, such as a user's sign-in, go the same way.
 */
public class EndPoint
{
   /**
    * This variable contains the address of the receiver
    */
   EndPointAddr m_addr = null;

   /**
    * This variable contains the connection that reached it
    */
   HTTPConnection m_connection = null;

   /**
    * This constructor creates the end point of a connection that reached the
    * receiver.
    *
    * @param addr The address of the receiver
    * @param connection The connection, with its proxy and default headers set
    */
   public EndPoint(EndPointAddr addr, HTTPConnection connection)
   {
      m_addr = addr;
      m_connection = connection;
   }

   /**
    * This method closes the connection, ending any request still running.
    */
   public void disconnect()
   {
      m_connection.stop();
   }
}
