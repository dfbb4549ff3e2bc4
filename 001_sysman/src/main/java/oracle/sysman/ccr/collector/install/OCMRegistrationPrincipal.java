package oracle.sysman.ccr.collector.install;

/**
 * This class is the party a collector is registered for, as the registration
 * tool, configCCR, takes it from its response file: the registration mode
 * (ccr.registration_mode: "auth" for a signed-in user, "anon" for an
 * anonymous registration), the user's e-mail address
 * (ccr.metalink_email.address) and the authentication key the user's sign-in
 * gave (ccr.auth_key), each when there is one.
 */
public abstract class OCMRegistrationPrincipal
{
   /**
    * This variable contains the registration mode
    */
   private String m_mode = null;

   /**
    * This variable contains the e-mail address, or null
    */
   private String m_emailAddress = null;

   /**
    * This variable contains the authentication key, or null
    */
   private String m_authKey = null;

   /**
    * This constructor creates a principal.
    *
    * @param mode The registration mode
    * @param emailAddress The e-mail address, or null
    * @param authKey The authentication key, or null
    */
   protected OCMRegistrationPrincipal(String mode, String emailAddress, String authKey)
   {
      m_mode = mode;
      m_emailAddress = emailAddress;
      m_authKey = authKey;
   }

   String getMode()
   {
      return m_mode;
   }

   String getEmailAddress()
   {
      return m_emailAddress;
   }

   String getAuthKey()
   {
      return m_authKey;
   }
}
