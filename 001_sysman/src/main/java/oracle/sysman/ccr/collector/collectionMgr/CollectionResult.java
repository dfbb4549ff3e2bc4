package oracle.sysman.ccr.collector.collectionMgr;

import java.io.Serializable;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;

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
    * This variable tells whether the rows are uploaded as changes to the rows
    * uploaded before
    */
   private boolean m_bIncremental = false;

   /**
    * This variable contains the names of the metric's columns
    */
   private String[] m_astrTblDesc = null;

   /**
    * This variable contains the rows collected
    */
   private MetricResult m_metricResult = null;

   /**
    * This constructor creates the result of a metric.
    *
    * @param strMetricName The name of the metric
    * @param bIncremental Whether the rows are uploaded as changes to the rows
    * uploaded before (Metric.isIncremental)
    * @param bDiff Whether the rows are only those changed since the previous
    * collection; not kept, the results made here hold all rows
    * @param astrTblDesc The names of the metric's columns (Metric.getTblDesc)
    * @param metricResult The rows collected
    */
   public CollectionResult(String strMetricName, boolean bIncremental, boolean bDiff,
                           String[] astrTblDesc, MetricResult metricResult)
   {
      m_strMetricName = strMetricName;
      m_bIncremental = bIncremental;
      m_astrTblDesc = astrTblDesc;
      m_metricResult = metricResult;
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

   /**
    * This method tells whether the rows are uploaded as changes to the rows
    * uploaded before.
    *
    * @return boolean true if they are
    */
   public boolean isIncremental()
   {
      return m_bIncremental;
   }

   /**
    * This method returns the names of the metric's columns.
    *
    * @return String[] The names
    */
   public String[] getTblDesc()
   {
      return m_astrTblDesc;
   }

   /**
    * This method returns the rows collected.
    *
    * @return MetricResult The rows
    */
   public MetricResult getMetricResult()
   {
      return m_metricResult;
   }
}
