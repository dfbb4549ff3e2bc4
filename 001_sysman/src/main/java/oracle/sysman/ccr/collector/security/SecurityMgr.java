package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

/**
 * This class gives the registration of the collector: the customer org id
 * and the authentication key that the registration tool, configCCR, writes
 * into the system configuration (ccr.customer_org_id and ccr.auth_key in
 * collector.properties of the configuration home).
 */
public class SecurityMgr
{
   /**
    * This variable contains the single instance
    */
   private static SecurityMgr s_instance = null;

   /**
    * This variable contains the authentication key loaded for this process,
    * or null when none has been set
    */
   private AuthenticationKey m_authKey = null;

   private SecurityMgr()
   {
   }

   /**
    * This method returns the security manager.
    *
    * @return SecurityMgr The security manager
    */
   public static synchronized SecurityMgr getInstance()
   {
      if(s_instance == null)
      {
         s_instance = new SecurityMgr();
      }
      return s_instance;
   }

   /**
    * This method returns the authentication key of the registration.
    *
    * @return String The key that was set, else the configured one, or null
    * when the collector is not registered
    */
   public String getAuthenticationKeyString()
   {
      if(m_authKey != null)
      {
         return m_authKey.toString();
      }
      return UplinkSystemConfig.getInstance().getProperty("ccr.auth_key");
   }

   /**
    * This method returns the customer org id of the registration.
    *
    * @return String The org id, or null when the collector is not registered
    */
   public String getCustomerOrgId()
   {
      return UplinkSystemConfig.getInstance().getProperty("ccr.customer_org_id");
   }

   /**
    * This method sets the authentication key that this process uses from now
    * on, as loaded after a (re)registration.
    *
    * @param authKey The key
    */
   public synchronized void setAuthenticationKey(AuthenticationKey authKey)
   {
      m_authKey = authKey;
   }
}
