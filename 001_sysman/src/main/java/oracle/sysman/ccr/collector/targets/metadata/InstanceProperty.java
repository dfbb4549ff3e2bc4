package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;

/**
 * This class is an InstanceProperty element of a target type's metadata, a
 * property each target of the type has. Of it, it reads the NAME attribute.
 */
public class InstanceProperty
{
   /**
    * This variable contains the property name
    */
   private String m_strName = null;

   /**
    * This constructor reads an InstanceProperty element.
    *
    * @param element The InstanceProperty element
    */
   public InstanceProperty(Element element)
   {
      m_strName = element.getAttribute("NAME");
   }

   /**
    * This method returns the property name.
    *
    * @return String The name
    */
   public String getName()
   {
      return m_strName;
   }
}
