package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import java.io.IOException;

import oracle.sysman.ccr.collector.diagnosticUpload.UploaderMsgID;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;

/**
 * This class is the HTTP connection to the diagnostic upload service for the
 * upload of one package. Each request is posted as XML to a path of the
 * service, with the identifying fields of the upload (registration, host,
 * homes, service request and package) and the session id as CCR-* request
 * headers; the reply is a DiagnosticResponse.
 */
public class UploadConnection
{
   private static MessageBundle s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);

   /**
    * This variable contains the connection to the service
    */
   private HTTPConnection m_connection = null;

   /**
    * This variable contains the identifying fields sent with each request
    */
   private NVPair[] m_fields = null;

   /**
    * This constructor creates the connection. Nothing is sent until the first
    * request.
    *
    * @param uri The URI of the service
    * @param hostName The local host name
    * @param oracleHome The Oracle home
    * @param cfgHome The configuration home
    * @param customerOrgId The customer org id of the registration
    * @param authKeyString The authentication key of the registration
    * @param srNumber The service request number
    * @param pkgName The package name
    * @param pkgSize The package size
    * @param pkgDigest The package digest
    * @param isRepeater true if the service is reached through a repeater
    *
    * @throws InvalidEndPointException if the URI's protocol is not supported
    * @throws KeyMismatchException if the collector is not registered
    */
   public UploadConnection(URI uri, String hostName, String oracleHome, String cfgHome,
                           String customerOrgId, String authKeyString, String srNumber,
                           String pkgName, long pkgSize, String pkgDigest, boolean isRepeater)
      throws InvalidEndPointException, KeyMismatchException
   {
      if(customerOrgId == null || authKeyString == null)
      {
         throw new KeyMismatchException(DiagnosticUtil.prefixMsg(
            s_msgBundle.getMessage(UploaderMsgID.INVALID_REG_KEY, false), srNumber, pkgName));
      }

      try
      {
         m_connection = new HTTPConnection(uri);
      }
      catch(ProtocolNotSuppException pnse)
      {
         throw new InvalidEndPointException(DiagnosticUtil.prefixMsg(
            s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false) + " "
            + pnse.getMessage(), srNumber, pkgName));
      }
      m_connection.setAllowUserInteraction(false);

      m_fields = new NVPair[] { new NVPair("CCR-Hostname", hostName),
                                new NVPair("CCR-Oracle-Home", oracleHome),
                                new NVPair("CCR-Config-Home", cfgHome),
                                new NVPair("CCR-Customer-Org-Id", customerOrgId),
                                new NVPair("CCR-Auth-Key", authKeyString),
                                new NVPair("CCR-SR-Number", srNumber),
                                new NVPair("CCR-Package-Name", pkgName),
                                new NVPair("CCR-Package-Size", Long.toString(pkgSize)),
                                new NVPair("CCR-Package-Digest", pkgDigest),
                                new NVPair("CCR-Repeater", String.valueOf(isRepeater)),
                                new NVPair("Content-Type", "text/xml; charset=utf-8") };
   }

   /**
    * This method sends a request and returns the reply.
    *
    * @param path The path of the service to send it to
    * @param request The request
    * @param sessionID The session id, or null when there is no session
    *
    * @return DiagnosticResponse The reply
    *
    * @throws ServerAccessException if the service cannot be reached or does
    * not answer with HTTP status 200
    * @throws NetworkException if the request fails otherwise
    * @throws InvalidResponseException if the reply cannot be understood
    */
   public DiagnosticResponse send(String path, DiagnosticRequest request, String sessionID)
      throws NetworkException, ServerAccessException, InvalidResponseException
   {
      NVPair[] headers = m_fields;

      if(sessionID != null)
      {
         headers = new NVPair[m_fields.length + 1];
         System.arraycopy(m_fields, 0, headers, 0, m_fields.length);
         headers[m_fields.length] = new NVPair("CCR-Session-ID", sessionID);
      }

      try
      {
         HTTPResponse response = m_connection.Post(path, request.toString().getBytes("UTF-8"),
                                                   headers);

         if(response.getStatusCode() != 200)
         {
            throw new ServerAccessException("The diagnostic upload service answered "
               + response.getStatusCode() + " " + response.getReasonLine());
         }
         return new DiagnosticResponse(new String(response.getData(), "UTF-8"));
      }
      catch(IOException ioe)
      {
         throw new ServerAccessException("Unable to reach the diagnostic upload service at "
            + m_connection.getProtocol() + "://" + m_connection.getHost() + ":"
            + m_connection.getPort(), ioe);
      }
      catch(ModuleException me)
      {
         throw new NetworkException("The request to the diagnostic upload service failed", me);
      }
   }
}
