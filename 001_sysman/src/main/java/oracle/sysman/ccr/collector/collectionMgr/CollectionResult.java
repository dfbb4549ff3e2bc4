package oracle.sysman.ccr.collector.collectionMgr;

import java.io.Serializable;

/**
 * This class is the result of collecting one metric of a target. It is
 * saved along with its CollectionResultList, so it is Serializable.
 */
public class CollectionResult implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * This variable tells whether the collection being made is an OCheck
    * collection; these ignore the target's collection timestamp override
    */
   static boolean s_isOCheckCollection = false;

   /**
    * This variable tells whether the collection being made is an ADR info
    * collection; these ignore the target's collection timestamp override
    */
   static boolean s_isAdrInfoCollection = false;

   /**
    * This variable contains the name of the metric
    */
   private String m_strMetricName = null;

   /**
    * This constructor creates the result of a metric.
    *
    * @param strMetricName The name of the metric
    */
   public CollectionResult(String strMetricName)
   {
      m_strMetricName = strMetricName;
   }

   /**
    * This method returns the name of the metric.
    *
    * @return String The name
    */
   public String getMetricName()
   {
      return m_strMetricName;
   }
}
