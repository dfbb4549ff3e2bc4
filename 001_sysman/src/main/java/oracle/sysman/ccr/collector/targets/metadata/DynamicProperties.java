package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;

/**
 * This class is a DynamicProperties element of a target type's metadata:
 * properties of a target that are found by running a query on it. Of it, it
 * reads the FETCHLET_ID of each QueryDescriptor in it.
 */
public class DynamicProperties
{
   /**
    * This variable tells whether each query runs on one of the collector's
    * fetchlets
    */
   private boolean m_bValidFetchletIds = false;

   /**
    * This constructor reads a DynamicProperties element.
    *
    * @param element The DynamicProperties element
    */
   public DynamicProperties(Element element)
   {
      m_bValidFetchletIds = Metric.areValidFetchletIds(element);
   }

   /**
    * This method tells whether the collector can find the properties.
    *
    * @return boolean true if each query runs on one of the collector's
    * fetchlets
    */
   public boolean areAllValidFetchletIds()
   {
      return m_bValidFetchletIds;
   }
}
