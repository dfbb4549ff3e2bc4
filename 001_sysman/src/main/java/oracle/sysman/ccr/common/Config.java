package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class holds a set of configuration properties, read from a
 * properties file of the configuration home: first its shipped default,
 * &lt;config home&gt;/config/default/&lt;file&gt;, then its site copy,
 * &lt;config home&gt;/config/&lt;file&gt;, which overrides what the default sets.
 * A file that does not exist is passed over.
 */
public class Config
{
   /**
    * This variable contains the files the properties are read from
    */
   private File[] m_files = null;

   /**
    * This variable contains the properties
    */
   private Properties m_properties = new Properties();

   /**
    * This constructor reads the properties of a configuration file.
    *
    * @param configHome The configuration home
    * @param fileName The name of the properties file
    */
   public Config(String configHome, String fileName)
   {
      File configDir = new File(configHome, "config");

      m_files = new File[] { new File(new File(configDir, "default"), fileName),
                             new File(configDir, fileName) };
      load();
   }

   /**
    * This method reads the properties again from their files.
    */
   public synchronized void load()
   {
      Properties properties = new Properties();

      for(int i = 0; i < m_files.length; i++)
      {
         if(m_files[i].isFile())
         {
            try
            {
               FileInputStream in = new FileInputStream(m_files[i]);
               properties.load(in);
               in.close();
            }
            catch(IOException ioe)
            {
               // An unreadable file sets nothing
            }
         }
      }

      m_properties = properties;
   }

   /**
    * This method returns the value of a property.
    *
    * @param name The property name
    *
    * @return String The value, or null when it is not set
    */
   public String getProperty(String name)
   {
      return m_properties.getProperty(name);
   }
}
