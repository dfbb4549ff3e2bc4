package oracle.sysman.ccr.collector.targets;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * This class is a target whose configuration is collected. It is saved
 * along with its collection results, so it is Serializable. Its GUID is the
 * MD5 digest of its name and type, "&lt;name&gt;:&lt;type&gt;", in upper case
 * hex; it names the target's result files.
 */
public class Target implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * This variable contains the target name
    */
   private String m_strTargetName = null;

   /**
    * This variable contains the target type
    */
   private String m_strTargetType = null;

   /**
    * This variable contains the GUID, in hex
    */
   private String m_strGUID = null;

   /**
    * This variable contains the time zone of the target
    */
   private String m_strTimeZone = null;

   /**
    * This variable contains the time the collection is stamped with instead
    * of the time it was made, or null
    */
   private Date m_dateCollectionTimestampOverride = null;

   /**
    * This variable maps the target's property names, such as those its
    * metric definitions are valid for, to their values
    */
   private HashMap m_properties = new HashMap();

   /**
    * This variable tells whether the collector runs on the target's host
    */
   private boolean m_bOnTarget = false;

   /**
    * This variable contains the host the target runs on
    */
   private String m_strHostName = null;

   /**
    * This variable contains the target's Oracle home
    */
   private String m_strHomePath = null;

   /**
    * This variable contains the host of the agent that monitors the target
    */
   private String m_strAgentHostName = null;

   /**
    * This variable contains the target's unique id, or null
    */
   private String m_strUniqueId = null;

   /**
    * This constructor creates a target.
    *
    * @param strTargetName The target name
    * @param strTargetType The target type
    * @param strTimeZone The time zone of the target
    */
   public Target(String strTargetName, String strTargetType, String strTimeZone)
   {
      m_strTargetName = strTargetName;
      m_strTargetType = strTargetType;
      m_strTimeZone = strTimeZone;
      try
      {
         byte[] digest = MessageDigest.getInstance("MD5").digest(
            (strTargetName + ":" + strTargetType).getBytes("UTF-8"));
         String strHex = new BigInteger(1, digest).toString(16).toUpperCase();

         while(strHex.length() < 32)
         {
            strHex = "0" + strHex;
         }
         m_strGUID = strHex;
      }
      catch(NoSuchAlgorithmException e)
      {
         throw new IllegalStateException(e.getMessage());
      }
      catch(UnsupportedEncodingException e)
      {
         throw new IllegalStateException(e.getMessage());
      }
   }

   /**
    * This constructor creates a target that the harvester collects from the
    * management service's repository. Its time zone is null when Java does
    * not know the zone.
    *
    * @param strTargetName The target name
    * @param strTargetType The target type
    * @param bOnTarget Whether the collector runs on the target's host
    * @param strDisplayName The display name; not kept
    * @param bProxy Whether the target is collected by a proxy collector; not
    * kept, the harvester's targets are not
    * @param strHostName The host the target runs on
    * @param strHomePath The target's Oracle home
    * @param strProxyHome The home of the proxy collector; not kept
    * @param bHostTarget Whether the target is on a host; not kept
    * @param strAgentHostName The host of the agent that monitors the target
    * @param strTimeZone The time zone of the target
    * @param strMetadataVersion The version of the type's metadata; not kept,
    * the collection result list holds it
    */
   public Target(String strTargetName, String strTargetType, boolean bOnTarget,
                 String strDisplayName, boolean bProxy, String strHostName, String strHomePath,
                 String strProxyHome, boolean bHostTarget, String strAgentHostName,
                 String strTimeZone, String strMetadataVersion)
   {
      this(strTargetName, strTargetType,
           Arrays.asList(TimeZone.getAvailableIDs()).contains(strTimeZone) ? strTimeZone : null);
      m_bOnTarget = bOnTarget;
      m_strHostName = strHostName;
      m_strHomePath = strHomePath;
      m_strAgentHostName = strAgentHostName;
   }

   /**
    * This constructor creates a target that the harvester collects from the
    * management service's repository, with a unique id.
    *
    * @param strUniqueId The target's unique id
    *
    * @see #Target(String, String, boolean, String, boolean, String, String,
    * String, boolean, String, String, String) for the others
    */
   public Target(String strTargetName, String strTargetType, boolean bOnTarget,
                 String strDisplayName, boolean bProxy, String strHostName, String strHomePath,
                 String strProxyHome, boolean bHostTarget, String strAgentHostName,
                 String strTimeZone, String strMetadataVersion, String strUniqueId)
   {
      this(strTargetName, strTargetType, bOnTarget, strDisplayName, bProxy, strHostName,
           strHomePath, strProxyHome, bHostTarget, strAgentHostName, strTimeZone,
           strMetadataVersion);
      m_strUniqueId = strUniqueId;
   }

   /**
    * This method returns the target name.
    *
    * @return String The target name
    */
   public String getTargetName()
   {
      return m_strTargetName;
   }

   /**
    * This method returns the target type.
    *
    * @return String The target type
    */
   public String getTargetType()
   {
      return m_strTargetType;
   }

   /**
    * This method tells whether the collector runs on the target's host.
    *
    * @return boolean true if it does
    */
   public boolean isOnTarget()
   {
      return m_bOnTarget;
   }

   /**
    * This method returns the host the target runs on.
    *
    * @return String The host name, or null
    */
   public String getHostName()
   {
      return m_strHostName;
   }

   /**
    * This method returns the target's Oracle home.
    *
    * @return String The home, or null
    */
   public String getHomePath()
   {
      return m_strHomePath;
   }

   /**
    * This method returns the host of the agent that monitors the target.
    *
    * @return String The host name, or null
    */
   public String getAgentHostName()
   {
      return m_strAgentHostName;
   }

   /**
    * This method returns the target's unique id.
    *
    * @return String The unique id, or null when it has none
    */
   public String getUniqueId()
   {
      return m_strUniqueId;
   }

   /**
    * This method returns the GUID of the target.
    *
    * @return String The GUID, in hex
    */
   public String getGUID()
   {
      return m_strGUID;
   }

   /**
    * This method returns the time zone of the target.
    *
    * @return String The time zone
    */
   public String getTimeZone()
   {
      return m_strTimeZone;
   }

   /**
    * This method returns the time the target's collection is stamped with
    * instead of the time it was made.
    *
    * @return Date The time, or null when the collection time is used
    */
   public Date getCollectionTimestampOverride()
   {
      return m_dateCollectionTimestampOverride;
   }

   /**
    * This method sets the time the target's collection is stamped with
    * instead of the time it was made.
    *
    * @param date The time, or null to use the collection time
    */
   public void setCollectionTimestampOverride(Date date)
   {
      m_dateCollectionTimestampOverride = date;
   }

   /**
    * This method returns the value of a target property.
    *
    * @param strName The property name
    *
    * @return String The value, or null when the target has none
    */
   public String getProperty(String strName)
   {
      return (String) m_properties.get(strName);
   }
}
