package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

/**
 * This class is the authentication key of the collector's registration, the
 * key the registration tool, configCCR, writes into the system configuration
 * (ccr.auth_key in collector.properties of the configuration home).
 */
public class AuthenticationKey
{
   /**
    * This variable contains the key
    */
   private String m_key = null;

   private AuthenticationKey(String key)
   {
      m_key = key;
   }

   /**
    * This method loads the authentication key from the system configuration
    * as it is now.
    *
    * @return AuthenticationKey The key
    *
    * @throws AuthenticationFailure if the configuration holds no key, that
    * is, the collector is not registered
    */
   public static AuthenticationKey instantiate()
      throws AuthenticationFailure
   {
      String key = UplinkSystemConfig.getInstance().getProperty("ccr.auth_key");

      if(key == null || key.trim().length() == 0)
      {
         throw new AuthenticationFailure("The collector is not registered: its configuration "
            + "holds no authentication key (ccr.auth_key).");
      }
      return new AuthenticationKey(key.trim());
   }

   /**
    * This method returns the key as it is sent to the receiver.
    *
    * @return String The key
    */
   public String toString()
   {
      return m_key;
   }
}
