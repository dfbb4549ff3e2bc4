package oracle.sysman.ccr.collector.install;

/**
 * This class is a registration for a user who signed in at the receiver:
 * the user's e-mail address and the authentication key the sign-in gave.
 */
public class MetaLinkEmailPrincipal extends OCMRegistrationPrincipal
{
   /**
    * This constructor creates the principal of a signed-in user. The password
    * was checked at the sign-in and is not kept; the key stands for it.
    *
    * @param user The user name, an e-mail address
    * @param password The password
    * @param authKey The authentication key the sign-in gave
    */
   public MetaLinkEmailPrincipal(String user, byte[] password, String authKey)
   {
      super("auth", user, authKey);
   }
}
