package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is the Display element of a target type's metadata. Of it, it
 * reads the text of the first Label child, the name the type is shown by.
 */
public class Display
{
   /**
    * This variable contains the name the target type is shown by, or null
    */
   private String m_strDisplayName = null;

   /**
    * This constructor reads a Display element.
    *
    * @param element The Display element
    */
   public Display(Element element)
   {
      NodeList children = element.getChildNodes();

      for(int i = 0; i < children.getLength() && m_strDisplayName == null; i++)
      {
         Node child = children.item(i);

         if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Label"))
         {
            m_strDisplayName = child.getTextContent().trim();
         }
      }
   }

   /**
    * This method returns the name the target type is shown by.
    *
    * @return String The display name, or null when the element has no Label
    */
   public String getDisplayName()
   {
      return m_strDisplayName;
   }
}
