package oracle.sysman.ccr.collector.install;

/**
 * This class is an anonymous registration, with no e-mail address and no
 * sign-in.
 */
public class AnonymousRegistrationPrincipal extends OCMRegistrationPrincipal
{
   /**
    * This constructor creates the principal.
    */
   public AnonymousRegistrationPrincipal()
   {
      super("anon", null, null);
   }
}
