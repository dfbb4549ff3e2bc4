package oracle.sysman.ccr.collector.collectionMgr;

import org.w3c.dom.Element;

/**
 * This class is one collection item of a target type's default collection,
 * built from its CollectionItem element. Of the element it reads the NAME
 * attribute.
 */
public class Collection
{
   /**
    * This variable contains the name of the collection item
    */
   private String m_strName = null;

   /**
    * This constructor creates the collection item of a CollectionItem
    * element.
    *
    * @param element The CollectionItem element
    */
   public Collection(Element element)
   {
      m_strName = element.getAttribute(CollectionList.ATTR_NAME);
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
}
