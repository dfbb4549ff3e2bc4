package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class is the content receiver the collector sends its collected
 * configuration to. Each file is posted to the receiver's /em/upload path
 * over HTTP, with its name and the identifying fields of the collector
 * (registration, host and homes) as CCR-* request headers.
 */
public class OCMEndPoint
{
   private static final String UPLOAD_URI = "/em/upload";
   private static final String AUTHENTICATE_URI = "/em/authenticate";

   /**
    * This variable contains the address of the receiver
    */
   private EndPointAddr m_addr = null;

   /**
    * This variable contains the connection to the receiver
    */
   private HTTPConnection m_connection = null;

   /**
    * This constructor creates the end point of a receiver. Nothing is sent
    * until the first file.
    *
    * @param addr The address of the receiver
    *
    * @throws NetworkException if the address's protocol is not supported
    */
   public OCMEndPoint(EndPointAddr addr)
      throws NetworkException
   {
      m_addr = addr;
      try
      {
         m_connection = new HTTPConnection(addr.getURI());
      }
      catch(ProtocolNotSuppException pnse)
      {
         throw new NetworkException("The address of the content receiver, " + addr
            + ", is not valid", pnse);
      }
      m_connection.setAllowUserInteraction(false);
   }

   /**
    * This constructor creates the end point of a tested connection to the
    * receiver; requests go over that connection.
    *
    * @param endPoint The tested connection
    */
   public OCMEndPoint(EndPoint endPoint)
   {
      m_addr = endPoint.m_addr;
      m_connection = endPoint.m_connection;
   }

   /**
    * This method signs a user in at the receiver, posting the user name and
    * password as the form fields user and password to its /em/authenticate
    * path. The receiver answers with the authentication key of the user's
    * registration.
    *
    * @param user The user name, an e-mail address
    * @param password The password
    *
    * @return String The authentication key
    *
    * @throws NetworkException if the receiver cannot be reached or refuses
    * the user
    */
   public String authenticateUser(String user, byte[] password)
      throws NetworkException
   {
      NVPair[] form = new NVPair[] { new NVPair("user", user),
                                     new NVPair("password", new String(password)) };
      try
      {
         HTTPResponse response = m_connection.Post(AUTHENTICATE_URI, form, new NVPair[0]);
         String key = new String(response.getData(), "UTF-8").trim();

         if(response.getStatusCode() != 200 || key.length() == 0)
         {
            throw new NetworkException("The receiver at " + m_addr + " refused the user " + user
               + ": " + response.getStatusCode() + " " + response.getReasonLine());
         }
         return key;
      }
      catch(IOException ioe)
      {
         throw new NetworkException("Unable to sign in " + user + " at the receiver at " + m_addr,
                                    ioe);
      }
      catch(ModuleException me)
      {
         throw new NetworkException("Unable to sign in " + user + " at the receiver at " + m_addr,
                                    me);
      }
   }

   /**
    * This method sends a collection file to the receiver.
    *
    * @param file The file
    * @param authKey The authentication key of the registration
    * @param customerOrgId The customer org id of the registration
    * @param hostname The local host name
    * @param oracleHome The Oracle home
    * @param configHome The configuration home
    *
    * @throws NetworkException if the receiver cannot be reached or does not
    * accept the file
    */
   public void sendContent(File file, String authKey, String customerOrgId, String hostname,
                           String oracleHome, String configHome)
      throws NetworkException
   {
      NVPair[] headers = new NVPair[] { new NVPair("CCR-File-Name", file.getName()),
                                        new NVPair("CCR-Auth-Key", authKey),
                                        new NVPair("CCR-Customer-Org-Id", customerOrgId),
                                        new NVPair("CCR-Hostname", hostname),
                                        new NVPair("CCR-Oracle-Home", oracleHome),
                                        new NVPair("CCR-Config-Home", configHome),
                                        new NVPair("Content-Type", "text/xml") };
      try
      {
         HTTPResponse response = m_connection.Post(UPLOAD_URI, readFile(file), headers);

         if(response.getStatusCode() != 200)
         {
            throw new NetworkException("The content receiver at " + m_addr + " refused "
               + file.getName() + ": " + response.getStatusCode() + " "
               + response.getReasonLine());
         }
      }
      catch(IOException ioe)
      {
         throw new NetworkException("Unable to send " + file.getName()
            + " to the content receiver at " + m_addr, ioe);
      }
      catch(ModuleException me)
      {
         throw new NetworkException("Unable to send " + file.getName()
            + " to the content receiver at " + m_addr, me);
      }
   }

   /**
    * This method reads a whole file.
    *
    * @param file The file
    *
    * @return byte[] Its bytes
    *
    * @throws IOException
    */
   private static byte[] readFile(File file)
      throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      FileInputStream in = new FileInputStream(file);
      byte[] buffer = new byte[8192];
      int count;

      try
      {
         while((count = in.read(buffer)) > 0)
         {
            out.write(buffer, 0, count);
         }
      }
      finally
      {
         in.close();
      }
      return out.toByteArray();
   }
}
