package oracle.sysman.ccr.common;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class gives the texts of the collector's messages. A bundle is the
 * properties file named after the bundle, with the dots turned into slashes
 * and ".properties" appended, found on the class path. Texts take their
 * arguments in the {0} form of java.text.MessageFormat.
 */
public class MessageBundle
{
   /**
    * This variable caches the bundles by name
    */
   private static HashMap s_bundles = new HashMap();

   /**
    * This variable contains the messages of the bundle
    */
   private Properties m_messages = new Properties();

   /**
    * This constructor loads the messages of a bundle. A bundle that cannot
    * be found holds no message.
    *
    * @param bundleName The name of the bundle
    */
   private MessageBundle(String bundleName)
   {
      InputStream in = MessageBundle.class.getClassLoader().getResourceAsStream(
         bundleName.replace('.', '/') + ".properties");

      if(in != null)
      {
         try
         {
            m_messages.load(in);
            in.close();
         }
         catch(IOException ioe)
         {
            // The bundle stays empty; its keys are returned instead of texts
         }
      }
   }

   /**
    * This method returns the bundle of the given name.
    *
    * @param bundleName The name of the bundle
    *
    * @return MessageBundle The bundle
    */
   public static synchronized MessageBundle getInstance(String bundleName)
   {
      MessageBundle bundle = (MessageBundle) s_bundles.get(bundleName);

      if(bundle == null)
      {
         bundle = new MessageBundle(bundleName);
         s_bundles.put(bundleName, bundle);
      }

      return bundle;
   }

   /**
    * This method returns the text of a message that takes no argument.
    *
    * @param id The message
    * @param prefixKey true to put the message key in front of the text
    *
    * @return String The text
    */
   public String getMessage(ResourceID id, boolean prefixKey)
   {
      return getMessage(id, prefixKey, null);
   }

   /**
    * This method returns the text of a message with its arguments. The text
    * is looked up in the bundle that the message's facility names, which
    * need not be this one; a message that no bundle holds gives its key.
    *
    * @param id The message
    * @param prefixKey true to put the message key in front of the text
    * @param args The arguments, or null
    *
    * @return String The text
    */
   public String getMessage(ResourceID id, boolean prefixKey, Object[] args)
   {
      MessageBundle bundle = this;

      if(id.getFacility() != null)
      {
         bundle = getInstance(id.getFacility());
      }

      String text = bundle.m_messages.getProperty(id.getKey(), id.getKey());

      if(args != null)
      {
         text = MessageFormat.format(text, args);
      }

      return prefixKey ? id.getKey() + ": " + text : text;
   }
}
