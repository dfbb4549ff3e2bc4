package oracle.sysman.ccr.common;

/**
 * This class identifies a message: the facility names the message bundle
 * that holds it and the key names the message in that bundle.
 */
public class ResourceID
{
   /**
    * This variable contains the name of the message bundle
    */
   private String m_facility = null;

   /**
    * This variable contains the message key
    */
   private String m_key = null;

   /**
    * This constructor creates a message identifier.
    *
    * @param facility The name of the message bundle
    * @param key The message key
    */
   public ResourceID(String facility, String key)
   {
      m_facility = facility;
      m_key = key;
   }

   /**
    * This method returns the name of the message bundle.
    *
    * @return String The facility
    */
   public String getFacility()
   {
      return m_facility;
   }

   /**
    * This method returns the message key.
    *
    * @return String The key
    */
   public String getKey()
   {
      return m_key;
   }

   /**
    * This method returns the message identifier as facility and key.
    *
    * @return String The identifier
    */
   public String toString()
   {
      return m_facility + ":" + m_key;
   }
}
