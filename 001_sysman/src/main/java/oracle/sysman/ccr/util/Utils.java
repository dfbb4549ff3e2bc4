package oracle.sysman.ccr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Properties;

import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;

/**
 * This class holds helpers shared by the collector.
 */
public class Utils
{
   /**
    * This method returns the MD5 digest of a file.
    *
    * @param file The file
    *
    * @return String The digest in hexadecimal
    *
    * @throws IOException if the file cannot be read
    * @throws NoSuchAlgorithmException if MD5 is not available
    */
   public static String getDigest(File file)
      throws IOException, NoSuchAlgorithmException
   {
      MessageDigest md = MessageDigest.getInstance("MD5");
      FileInputStream in = new FileInputStream(file);
      byte[] buffer = new byte[65536];
      int count;

      try
      {
         while((count = in.read(buffer)) > 0)
         {
            md.update(buffer, 0, count);
         }
      }
      finally
      {
         in.close();
      }

      byte[] digest = md.digest();
      StringBuffer hex = new StringBuffer();
      for(int i = 0; i < digest.length; i++)
      {
         hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
      }
      return hex.toString();
   }

   /**
    * This method reads a credentials (CRD) file, a properties file with
    * CRD_VERSION, METALINK_USER, METALINK_PSWD and CRYPT_SEED.
    *
    * @param crdPath The path of the file
    *
    * @return Properties Its properties
    *
    * @throws CredentialsNotFoundException if it cannot be read
    */
   public static Properties getCredInfo(String crdPath)
      throws CredentialsNotFoundException
   {
      Properties credInfo = new Properties();

      try
      {
         FileInputStream in = new FileInputStream(crdPath);
         try
         {
            credInfo.load(in);
         }
         finally
         {
            in.close();
         }
      }
      catch(IOException ioe)
      {
         throw new CredentialsNotFoundException("The credentials file " + crdPath
            + " cannot be read.", ioe);
      }
      return credInfo;
   }

   /**
    * This method de-obfuscates a value of a credentials file. The value is
    * the Base64 form of the UTF-8 bytes of the text, each XORed with the
    * byte of the UTF-8 seed at the same place (the seed repeated as often as
    * needed).
    *
    * @param value The obfuscated value
    * @param seed The seed
    *
    * @return char[] The text
    *
    * @throws ArrayIndexOutOfBoundsException if the value is not Base64 or the
    * seed is empty
    */
   public static char[] decryptValue(String value, String seed)
   {
      byte[] bytes = null;
      byte[] key = null;

      try
      {
         bytes = Base64.getDecoder().decode(value.trim());
         key = seed.getBytes("UTF-8");
      }
      catch(IllegalArgumentException iae)
      {
         throw new ArrayIndexOutOfBoundsException("The value is not Base64: " + iae.getMessage());
      }
      catch(UnsupportedEncodingException uee)
      {
         throw new InternalError(uee.getMessage());
      }
      if(key.length == 0)
      {
         throw new ArrayIndexOutOfBoundsException("The seed is empty");
      }

      for(int i = 0; i < bytes.length; i++)
      {
         bytes[i] ^= key[i % key.length];
      }
      try
      {
         return new String(bytes, "UTF-8").toCharArray();
      }
      catch(UnsupportedEncodingException uee)
      {
         throw new InternalError(uee.getMessage());
      }
   }

   /**
    * This method compares two version numbers of dotted parts, such as
    * 10.2.0.5.0, part by part as numbers; a missing part counts as 0.
    *
    * @param version1 The first version
    * @param version2 The second version
    *
    * @return int 1 if the first is higher, -1 if it is lower, 0 if they are
    * the same
    *
    * @throws NumberFormatException if a part is not a number
    */
   public static int compareVersions(String version1, String version2)
   {
      return compareVersions(version1, version2, 0);
   }

   /**
    * This method compares the first parts of two version numbers of dotted
    * parts, part by part as numbers; a missing part counts as 0.
    *
    * @param version1 The first version
    * @param version2 The second version
    * @param parts The number of leading parts compared, or 0 for all
    *
    * @return int 1 if the first is higher, -1 if it is lower, 0 if they are
    * the same
    *
    * @throws NumberFormatException if a compared part is not a number
    */
   public static int compareVersions(String version1, String version2, int parts)
   {
      String[] parts1 = version1.trim().split("\\.");
      String[] parts2 = version2.trim().split("\\.");
      int count = Math.max(parts1.length, parts2.length);

      if(parts > 0 && parts < count)
      {
         count = parts;
      }
      for(int i = 0; i < count; i++)
      {
         int part1 = (i < parts1.length) ? Integer.parseInt(parts1[i].trim()) : 0;
         int part2 = (i < parts2.length) ? Integer.parseInt(parts2[i].trim()) : 0;

         if(part1 != part2)
         {
            return (part1 > part2) ? 1 : -1;
         }
      }
      return 0;
   }
}
