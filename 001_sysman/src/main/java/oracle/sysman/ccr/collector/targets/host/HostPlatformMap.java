package oracle.sysman.ccr.collector.targets.host;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * This class maps a host's platform to its platform version id. The table is
 * the resource bundle oracle.sysman.ccr.collector.targets.host.HostPlatformMap
 * (a .properties file shipped with the collector), one line per platform:
 * <pre>
 *   &lt;platform id&gt;/&lt;OS name&gt;/&lt;OS version&gt;/&lt;OS vendor&gt; = &lt;platform version id&gt;
 * </pre>
 * with a space in a name written as "\ ".
 */
public class HostPlatformMap
{
   /**
    * The name of the table's resource bundle
    */
   private static final String BUNDLE = "oracle.sysman.ccr.collector.targets.host.HostPlatformMap";

   /**
    * This variable contains the single instance
    */
   private static HostPlatformMap s_instance = null;

   /**
    * This variable maps the platforms to their platform version ids
    */
   private HashMap m_platforms = new HashMap();

   private HostPlatformMap()
   {
   }

   /**
    * This method returns the map, reading its table when first asked for.
    *
    * @return HostPlatformMap The map
    *
    * @throws HostPlatformMappingException if a platform version id in the
    * table is not a number
    * @throws java.util.MissingResourceException if the table is missing
    */
   public static synchronized HostPlatformMap getInstance()
      throws HostPlatformMappingException
   {
      if(s_instance == null)
      {
         ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
         HostPlatformMap map = new HostPlatformMap();

         for(Enumeration keys = bundle.getKeys(); keys.hasMoreElements(); )
         {
            String strKey = (String) keys.nextElement();
            String strValue = bundle.getString(strKey).trim();
            try
            {
               map.m_platforms.put(strKey, Integer.valueOf(strValue));
            }
            catch(NumberFormatException e)
            {
               throw new HostPlatformMappingException("The platform version id \"" + strValue
                  + "\" of " + strKey + " in " + BUNDLE + " is not a number");
            }
         }
         s_instance = map;
      }
      return s_instance;
   }

   /**
    * This method returns the platform version id of a platform. The
    * parameters are named as the caller names them; they are looked up in
    * the table's order, platform id (arch), OS name (vendor), OS version
    * (count), OS vendor (model).
    *
    * @param strArch The platform id
    * @param strVendor The OS name
    * @param strCount The OS version
    * @param strModel The OS vendor
    *
    * @return Integer The platform version id, or -1 when the table has none
    */
   public Integer getPlatformVersionID(String strArch, String strVendor, String strCount,
                                       String strModel)
   {
      Integer id = (Integer) m_platforms.get(strArch + "/" + strVendor + "/" + strCount + "/"
                                             + strModel);

      return (id == null) ? new Integer(-1) : id;
   }
}
