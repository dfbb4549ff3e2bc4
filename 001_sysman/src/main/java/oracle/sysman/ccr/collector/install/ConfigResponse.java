package oracle.sysman.ccr.collector.install;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Base64;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

/**
 * This class writes the response file of the registration tool, configCCR,
 * run as:
 * <pre>
 *   configCCR -R &lt;response file&gt;
 * </pre>
 * It is a properties file of the settings configCCR registers with and then
 * applies to the system configuration: the receiver's address
 * (ccr.endpoint), the registration (see OCMRegistrationPrincipal) and, when
 * the receiver was reached through a proxy, the proxy (http.proxyHost,
 * http.proxyPort, http.proxyUser, and http.proxyPassword obfuscated with the
 * seed ccr.proxypswd.seed in the form Crypt reveals).
 */
public class ConfigResponse
{
   /**
    * This variable contains the receiver's address
    */
   private static String s_endPoint = null;

   /**
    * This variable contains the seed the proxy password is obfuscated with
    */
   private static String s_seed = null;

   /**
    * This method reads the settings of the system configuration, as it is
    * now, that the response file carries over: the receiver's address and the
    * proxy password's seed (a new one when there is none).
    */
   public static void init()
   {
      UplinkSystemConfig config = UplinkSystemConfig.getInstance();

      s_endPoint = config.getProperty("ccr.endpoint");
      s_seed = config.getProperty("ccr.proxypswd.seed");
      if(s_seed == null || s_seed.length() == 0)
      {
         s_seed = Long.toHexString(new SecureRandom().nextLong());
      }
   }

   /**
    * This method writes a response file.
    *
    * @param path The path of the file
    * @param netConf The network configuration the receiver was reached with
    * @param principal The registration
    *
    * @throws IOException if the file cannot be written
    */
   public static void createResponseFile(String path, NetworkConfiguration netConf,
                                         OCMRegistrationPrincipal principal)
      throws IOException
   {
      PrintWriter out = new PrintWriter(new FileWriter(path));

      try
      {
         out.println("# Response file of configCCR -R");
         write(out, "ccr.endpoint", s_endPoint);
         write(out, "ccr.registration_mode", principal.getMode());
         write(out, "ccr.metalink_email.address", principal.getEmailAddress());
         write(out, "ccr.auth_key", principal.getAuthKey());
         if(netConf.getProxyHost() != null)
         {
            write(out, "http.proxyHost", netConf.getProxyHost());
            if(netConf.getProxyPort() > 0)
            {
               write(out, "http.proxyPort", String.valueOf(netConf.getProxyPort()));
            }
            if(netConf.getProxyUser() != null)
            {
               write(out, "http.proxyUser", netConf.getProxyUser());
               write(out, "http.proxyPassword", obfuscate(netConf.getProxyPassword(), s_seed));
               write(out, "ccr.proxypswd.seed", s_seed);
            }
         }
         if(out.checkError())
         {
            throw new IOException("Unable to write the response file " + path);
         }
      }
      finally
      {
         out.close();
      }
   }

   /**
    * This method writes a setting, when it has a value.
    */
   private static void write(PrintWriter out, String name, String value)
   {
      if(value != null)
      {
         out.println(name + "=" + value);
      }
   }

   /**
    * This method obfuscates a value: the Base64 form of its bytes, each
    * XORed with the byte of the UTF-8 seed at the same place (the seed
    * repeated as often as needed).
    */
   private static String obfuscate(byte[] value, String seed)
      throws UnsupportedEncodingException
   {
      byte[] key = seed.getBytes("UTF-8");
      byte[] bytes = new byte[value.length];

      for(int i = 0; i < value.length; i++)
      {
         bytes[i] = (byte) (value[i] ^ key[i % key.length]);
      }
      return Base64.getEncoder().encodeToString(bytes);
   }
}
