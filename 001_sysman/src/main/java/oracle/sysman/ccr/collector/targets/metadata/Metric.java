package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is one definition of a configuration metric, a Metric element
 * of a target type's metadata. Of it, it reads:
 * <ul>
 * <li>the CategoryProp children (NAME, CHOICES: values separated by ";") of
 *     its ValidIf children: the definition is valid for a target whose
 *     property NAME has one of the CHOICES, for every CategoryProp;</li>
 * <li>the FETCHLET_ID of each QueryDescriptor in it: the definition can be
 *     collected by the collector, outside an agent, when each is one of the
 *     collector's fetchlets, FETCHLETS;</li>
 * <li>its INCREMENTAL attribute ("TRUE": its results are uploaded as changes
 *     to the rows uploaded before) and the NAMEs of the ColumnDescriptor
 *     children of its TableDescriptor, the columns of its rows in order.</li>
 * </ul>
 */
public class Metric
{
   /**
    * The fetchlets the collector runs
    */
   static final List FETCHLETS = Arrays.asList(new String[] {
      "OS", "OSLines", "OSLineToken", "SQL" });

   /**
    * This variable tells whether the collector can collect the metric
    */
   private boolean m_bMidTierValid = false;

   /**
    * This variable contains the validity conditions, each a String[] of the
    * property name followed by its choices
    */
   private Vector m_conditions = new Vector();

   /**
    * This variable tells whether the metric's results are incremental
    */
   private boolean m_bIncremental = false;

   /**
    * This variable contains the names of the metric's columns
    */
   private String[] m_astrColumns = null;

   /**
    * This constructor reads a Metric element.
    *
    * @param element The Metric element
    */
   public Metric(Element element)
   {
      m_bMidTierValid = areValidFetchletIds(element);
      m_bIncremental = "TRUE".equals(element.getAttribute("INCREMENTAL"));

      NodeList columns = element.getElementsByTagName("ColumnDescriptor");
      m_astrColumns = new String[columns.getLength()];
      for(int i = 0; i < columns.getLength(); i++)
      {
         m_astrColumns[i] = ((Element) columns.item(i)).getAttribute("NAME");
      }

      NodeList children = element.getChildNodes();
      for(int i = 0; i < children.getLength(); i++)
      {
         if(children.item(i).getNodeName().equals("ValidIf"))
         {
            NodeList props = ((Element) children.item(i)).getElementsByTagName("CategoryProp");
            for(int j = 0; j < props.getLength(); j++)
            {
               Element prop = (Element) props.item(j);
               String[] choices = prop.getAttribute("CHOICES").split(";");
               String[] condition = new String[choices.length + 1];

               condition[0] = prop.getAttribute("NAME");
               System.arraycopy(choices, 0, condition, 1, choices.length);
               m_conditions.add(condition);
            }
         }
      }
   }

   /**
    * This method tells whether every QueryDescriptor in an element names one
    * of the collector's fetchlets.
    *
    * @param element The element
    *
    * @return boolean true if each does
    */
   static boolean areValidFetchletIds(Element element)
   {
      NodeList queries = element.getElementsByTagName("QueryDescriptor");

      for(int i = 0; i < queries.getLength(); i++)
      {
         if(!FETCHLETS.contains(((Element) queries.item(i)).getAttribute("FETCHLET_ID")))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * This method tells whether the collector can collect the metric.
    *
    * @return boolean true if each of its fetchlets is one the collector runs
    */
   public boolean isMidTierValid()
   {
      return m_bMidTierValid;
   }

   /**
    * This method tells whether the metric's results are uploaded as changes
    * to the rows uploaded before.
    *
    * @return boolean true if they are
    */
   public boolean isIncremental()
   {
      return m_bIncremental;
   }

   /**
    * This method returns the metric's table descriptor: the names of its
    * columns, in the order of its rows' values.
    *
    * @return String[] The column names; empty when it has no TableDescriptor
    */
   public String[] getTblDesc()
   {
      return m_astrColumns;
   }

   /**
    * This method tells whether the definition is valid for a target: the
    * target has, for each condition, one of its choices as the value of its
    * property.
    *
    * @param target The target
    *
    * @return boolean true if it is
    */
   boolean isValidFor(Target target)
   {
      for(int i = 0; i < m_conditions.size(); i++)
      {
         String[] condition = (String[]) m_conditions.get(i);
         String strValue = target.getProperty(condition[0]);

         if(!Arrays.asList(condition).subList(1, condition.length).contains(strValue))
         {
            return false;
         }
      }
      return true;
   }
}
