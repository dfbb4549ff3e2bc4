package oracle.sysman.ccr.netmgr;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.ccr.common.exception.network.InvalidResponseException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This class is a reply of the diagnostic upload service, parsed from its
 * XML:
 * <pre>
 *   &lt;DiagnosticResponse STATUS="SUCCESS" SESSIONID="&lt;session id&gt;"/&gt;
 *   &lt;DiagnosticResponse STATUS="FAILURE" CODE="&lt;failure code&gt;" MESSAGE="&lt;text&gt;"/&gt;
 * </pre>
 */
public class DiagnosticResponse
{
   /**
    * This variable tells whether the request succeeded
    */
   private boolean m_successful = false;

   /**
    * This variable contains the session id the reply gives
    */
   private String m_sessionID = null;

   /**
    * This variable contains the failure code, or -1
    */
   private int m_failureCode = -1;

   /**
    * This variable contains the failure message
    */
   private String m_failureMsg = null;

   /**
    * This constructor parses a reply.
    *
    * @param response The reply XML
    *
    * @throws InvalidResponseException if it is no reply of the service
    */
   public DiagnosticResponse(String response)
      throws InvalidResponseException
   {
      try
      {
         Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new InputSource(new StringReader(response))).getDocumentElement();

         m_successful = root.getAttribute("STATUS").equals("SUCCESS");
         if(m_successful && root.hasAttribute("SESSIONID"))
         {
            m_sessionID = root.getAttribute("SESSIONID");
         }
         else if(!m_successful && root.getAttribute("STATUS").equals("FAILURE"))
         {
            m_failureCode = Integer.parseInt(root.getAttribute("CODE"));
            m_failureMsg = root.getAttribute("MESSAGE");
         }
         else
         {
            throw new InvalidResponseException("The reply of the diagnostic upload service is "
               + "not valid: " + response);
         }
      }
      catch(InvalidResponseException ire)
      {
         throw ire;
      }
      catch(Exception e)
      {
         throw new InvalidResponseException("The reply of the diagnostic upload service is not "
            + "valid: " + e.getMessage());
      }
   }

   /**
    * This method tells whether the request succeeded.
    *
    * @return boolean true if it did
    */
   public boolean isSuccessful()
   {
      return m_successful;
   }

   /**
    * This method returns the session id the reply gives; "0" when the upload
    * is complete.
    *
    * @return String The session id, or null after a failure
    */
   public String getSessionID()
   {
      return m_sessionID;
   }

   /**
    * This method returns the failure code.
    *
    * @return int The failure code, or -1 after a success
    */
   public int getFailureCode()
   {
      return m_failureCode;
   }

   /**
    * This method returns the failure message.
    *
    * @return String The failure message, or null after a success
    */
   public String getFailureMsg()
   {
      return m_failureMsg;
   }
}
