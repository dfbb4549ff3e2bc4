package oracle.sysman.ccr.collector.collectionMgr;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is one collection item of a target type's default collection,
 * built from its CollectionItem element. Of the element it reads the NAME
 * attribute and the NAME attributes of its MetricColl children, the metrics
 * the item collects.
 */
public class Collection
{
   /**
    * This variable contains the name of the collection item
    */
   private String m_strName = null;

   /**
    * This variable contains the names of the metrics the item collects
    */
   private Vector m_metricNames = new Vector();

   /**
    * This constructor creates the collection item of a CollectionItem
    * element.
    *
    * @param element The CollectionItem element
    */
   public Collection(Element element)
   {
      m_strName = element.getAttribute(CollectionList.ATTR_NAME);

      NodeList children = element.getChildNodes();
      for(int i = 0; i < children.getLength(); i++)
      {
         Node child = children.item(i);

         if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("MetricColl"))
         {
            m_metricNames.add(((Element) child).getAttribute("NAME"));
         }
      }
   }

   /**
    * This method returns the name of the collection item.
    *
    * @return String The name
    */
   public String getName()
   {
      return m_strName;
   }

   /**
    * This method returns the names of the metrics the item collects.
    *
    * @return Vector The metric names, in document order
    */
   public Vector getMetricNames()
   {
      return m_metricNames;
   }
}
