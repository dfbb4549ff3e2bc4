package oracle.sysman.ccr.collector.install;

/**
 * This class is an anonymous registration that gives an e-mail address to
 * be reached at, without a sign-in.
 */
public class AnonymousMailRegistrationPrincipal extends OCMRegistrationPrincipal
{
   /**
    * This constructor creates the principal.
    *
    * @param email The e-mail address
    */
   public AnonymousMailRegistrationPrincipal(String email)
   {
      super("anon", email, null);
   }
}
