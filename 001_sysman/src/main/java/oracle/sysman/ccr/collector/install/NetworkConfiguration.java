package oracle.sysman.ccr.collector.install;

import HTTPClient.AuthorizationInfo;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.ProtocolNotSuppException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * This class tests the connection to the receiver at its configured address
 * (ccr.endpoint of the system configuration), directly or through a proxy,
 * and keeps the proxy settings last set, which the response file carries.
 * The test is a GET of the receiver's /em/ping path, which answers 200.
 */
public class NetworkConfiguration
{
   private static final String PING_URI = "/em/ping";

   /**
    * This variable contains the proxy host, or null for none
    */
   private String m_proxyHost = null;

   /**
    * This variable contains the proxy port, or 0 for the default, 80
    */
   private int m_proxyPort = 0;

   /**
    * This variable contains the proxy user, or null for none
    */
   private String m_proxyUser = null;

   /**
    * This variable contains the proxy user's password, or null
    */
   private byte[] m_proxyPassword = null;

   /**
    * This constructor creates a network configuration without a proxy.
    */
   public NetworkConfiguration()
   {
   }

   /**
    * This method tests the direct connection to the receiver, without a
    * proxy.
    *
    * @return EndPoint The connection, or null when the receiver cannot be
    * reached directly
    *
    * @throws InvalidEndPointException if the address is not configured or
    * not valid, or what answers there is not the receiver
    * @throws InvalidRepeaterException if the address is a repeater that does
    * not answer as one
    * @throws ConnectionException if the test fails otherwise
    * @throws IOException if a secure connection cannot be made
    */
   public EndPoint testExtendedConnection()
      throws ConnectionException, IOException
   {
      try
      {
         return connect(null, 0, null, null);
      }
      catch(SSLException ssle)
      {
         throw ssle;
      }
      catch(IOException ioe)
      {
         // Not reachable directly; a proxy may reach it
         return null;
      }
   }

   /**
    * This method tests the direct connection to the receiver as
    * testExtendedConnection does, with its failures given as IOExceptions.
    *
    * @return EndPoint The connection, or null when the receiver cannot be
    * reached directly
    *
    * @throws IOException if the test fails
    */
   public EndPoint testConnection()
      throws IOException
   {
      try
      {
         return testExtendedConnection();
      }
      catch(ConnectionException ce)
      {
         throw new IOException(ce.getMessage(), ce);
      }
   }

   /**
    * This method clears the proxy settings.
    */
   public void resetProxyInformation()
   {
      m_proxyHost = null;
      m_proxyPort = 0;
      m_proxyUser = null;
      m_proxyPassword = null;
   }

   /**
    * This method sets the proxy host.
    *
    * @param host The host name or address
    *
    * @throws UnknownHostException if the host cannot be found
    */
   public void setProxyHost(String host)
      throws UnknownHostException
   {
      InetAddress.getByName(host.trim());
      m_proxyHost = host.trim();
   }

   /**
    * This method sets the proxy port.
    *
    * @param port The port
    *
    * @throws InvalidValueException if it is not from 1 to 65535
    */
   public void setProxyPort(int port)
      throws InvalidValueException
   {
      if(port < 1 || port > 65535)
      {
         throw new InvalidValueException("The proxy port " + port + " is not from 1 to 65535.");
      }
      m_proxyPort = port;
   }

   /**
    * This method sets the credentials the proxy asks for, given as HTTP basic
    * authorization for the realm the proxy names.
    *
    * @param user The proxy user
    * @param password The password
    */
   public void setProxyCreds(String user, byte[] password)
   {
      m_proxyUser = user;
      m_proxyPassword = password;
   }

   /**
    * This method tests the connection to the receiver through the proxy set.
    *
    * @return EndPoint The connection
    *
    * @throws ConnectionException if no proxy host is set, or the receiver
    * cannot be reached through the proxy
    */
   public EndPoint testProxyConnection()
      throws ConnectionException
   {
      if(m_proxyHost == null)
      {
         throw new ConnectionException("No proxy host is set.");
      }
      try
      {
         return connect(m_proxyHost, m_proxyPort, m_proxyUser, m_proxyPassword);
      }
      catch(IOException ioe)
      {
         throw new ConnectionException("Unable to reach the receiver through the proxy "
            + m_proxyHost + ":" + m_proxyPort + ": " + ioe.getMessage(), ioe);
      }
   }

   String getProxyHost()
   {
      return m_proxyHost;
   }

   int getProxyPort()
   {
      return m_proxyPort;
   }

   String getProxyUser()
   {
      return m_proxyUser;
   }

   byte[] getProxyPassword()
   {
      return m_proxyPassword;
   }

   /**
    * This method connects to the receiver and tests the connection.
    *
    * @param proxyHost The proxy host, or null for a direct connection
    * @param proxyPort The proxy port, or 0 for 80
    * @param proxyUser The proxy user, or null
    * @param proxyPassword The proxy user's password
    *
    * @return EndPoint The connection
    *
    * @throws ConnectionException if the address is not valid or what answers
    * is not the receiver
    * @throws IOException if the receiver cannot be reached
    */
   private static EndPoint connect(String proxyHost, int proxyPort, String proxyUser,
                                   byte[] proxyPassword)
      throws ConnectionException, IOException
   {
      EndPointAddr addr = null;
      HTTPConnection connection = null;

      try
      {
         addr = UplinkSystemConfig.getOCMServiceEndPoint();
      }
      catch(oracle.sysman.ccr.common.exception.InvalidEndPointException iepe)
      {
         throw new InvalidEndPointException(iepe.getMessage());
      }
      if(addr == null)
      {
         throw new InvalidEndPointException("The receiver address, ccr.endpoint, is not configured.");
      }
      try
      {
         connection = new HTTPConnection(addr.getURI());
      }
      catch(ProtocolNotSuppException pnse)
      {
         throw new InvalidEndPointException("The receiver address " + addr + " is not valid: "
            + pnse.getMessage());
      }
      connection.setAllowUserInteraction(false);
      connection.setCurrentProxy(proxyHost, proxyPort);

      try
      {
         HTTPResponse response = connection.Get(PING_URI);
         int status = response.getStatusCode();

         response.getData();
         if(status == 407 && proxyUser != null)
         {
            // The proxy names the realm it wants credentials for; they are
            // kept for it and the test is made again
            String challenge = String.valueOf(response.getHeader("Proxy-Authenticate"));
            int start = challenge.indexOf("realm=\"") + 7;

            AuthorizationInfo.addBasicAuthorization(connection.getProxyHost(),
               connection.getProxyPort(),
               (start < 7) ? "" : challenge.substring(start, challenge.indexOf('"', start)),
               proxyUser, new String(proxyPassword));
            response = connection.Get(PING_URI);
            status = response.getStatusCode();
            response.getData();
         }
         if(status != 200)
         {
            String message = addr + " does not answer as the receiver: " + status + " "
               + response.getReasonLine();
            if(addr.getIsRepeater())
            {
               throw new InvalidRepeaterException(message);
            }
            throw new InvalidEndPointException(message);
         }
      }
      catch(ModuleException me)
      {
         throw new ConnectionException("The connection test to " + addr + " failed: "
            + me.getMessage(), me);
      }
      return new EndPoint(addr, connection);
   }
}
