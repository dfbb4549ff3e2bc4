package oracle.sysman.ccr.util.crypt;

import oracle.sysman.ccr.util.Utils;

/**
 * This class reveals the values the collector keeps obfuscated in its
 * configuration, such as the proxy password (http.proxyPassword, with its
 * seed ccr.proxypswd.seed). The form is that of the credentials files; see
 * Utils.decryptValue.
 */
public class Crypt
{
   /**
    * This method reveals an obfuscated value.
    *
    * @param cipherText The obfuscated value
    * @param seed The seed it was obfuscated with
    *
    * @return String The text
    *
    * @throws ArrayIndexOutOfBoundsException if the value is not Base64 or the
    * seed is empty
    */
   public String decrypt(String cipherText, String seed)
   {
      return new String(Utils.decryptValue(cipherText, seed));
   }
}
