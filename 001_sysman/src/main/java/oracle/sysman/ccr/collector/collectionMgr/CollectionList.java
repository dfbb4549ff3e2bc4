/*
 * Loads the default collection XML for one target type from the Oracle home's default collection
 * directory and keeps its CollectionItem elements as Collection entries in this Vector. The
 * constructor parses the file, finds the top-level TargetCollection element without a NAME
 * attribute, then adds every item whose CONFIG attribute is true. When CollectionMgr reports a
 * requested target type equal to this one, only the requested item is kept, and not finding it is
 * an error. The system id URL is cached in a static field shared by all instances.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
   Collection definition for a target type.
 */
public class CollectionList extends Vector
{
  private static Logger s_log = Logger.getInstance(CollectionList.class);

  private String m_strTargetType;
  private String m_strName;
  private String m_strLevel;
  /**
   * Static despite the member-style prefix, so every CollectionList shares one value; it stays
   * null until getSystemId first builds it.
   */
  private static String m_strSystemId = null;

  public static final String TAGNAME   = "TargetCollection";
  public static final String ATTR_NAME = "NAME";

  /**
   Constructor.

   @param strTargetType Target type.
   @throws SAXException, FileNotFoundException
   */
  public CollectionList(String strTargetType)
    throws SAXException, FileNotFoundException
  {
    m_strTargetType = strTargetType;
    // Order matters: the document must be parsed before its root is found, and items are appended
    // to this list only after the root is known.
    Document document = parseCollection();
    getCollectionItems(getRootElement(document));
  }

  /**
   Adds a collection item to the list.

   @param collection The collection to add.
   */
  private void addCollection(Collection collection)
  {
    add(collection);
  }

  /**
   Evaluates the collection items.

   @throws SAXException
   */
  private void getCollectionItems(Element element) throws SAXException
  {
    // getElementsByTagName searches all descendants, not only direct children, so nested
    // CollectionItem elements are also considered.
    NodeList nodelist = element.getElementsByTagName("CollectionItem");
    
    String strCollectionItem = null; 

    CollectionMgr cmgr = CollectionMgr.getInstance();
    
    boolean foundCollectionItem = false;
    
    try
    {
      // Only restrict to a single collection item when the requested
      // target type matches this one.
      String strRequestTargetType = cmgr.getCollectionTargetType();
      // When no target type is requested, or another type is, strCollectionItem stays null and
      // every item marked CONFIG is added.
      if (strRequestTargetType != null && m_strTargetType.equals(strRequestTargetType))
      {
        strCollectionItem = cmgr.getCollectionItem();
      }
    }
    catch (CommandException ce)
    {
      // The CommandException is rewrapped keeping only its message, because this method and the
      // constructor declare SAXException.
      throw new SAXException(ce.getMessage());
    }
    for(int i=0; i<nodelist.getLength();++i)
    {
        if(nodelist.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
            Element nodelement = (Element)nodelist.item(i);

            // Boolean.valueOf accepts only "true" in any case; a missing attribute or a value such
            // as "1" or "yes" skips the item. For example, CONFIG="TRUE" is kept and CONFIG="1" is
            // skipped.
            if (!nodelement.hasAttribute("CONFIG") || !Boolean.valueOf(nodelement.getAttribute("CONFIG")).booleanValue())
            {
              continue;
            }
            if (strCollectionItem != null)
            {
              // skip items other than the requested collection item
              if (!strCollectionItem.equals(nodelement.getAttribute(ATTR_NAME)))
              {
                continue;
              }
            }
            addCollection(new Collection(nodelement));
            // The requested collection item was found, so stop looking
            if (strCollectionItem != null)
            {
              foundCollectionItem = true;
              // Stopping at the first match means that if several items share the requested NAME,
              // only the first is added.
              break;
            }
        }
    }
    // Also thrown when the named item exists but its CONFIG is not true, since the CONFIG check
    // skips it before the name is compared.
    if((strCollectionItem != null) && (!foundCollectionItem))
    {
      throw new SAXException("CollectionItem " + strCollectionItem +  " not found in default collection for type "+m_strTargetType);
    }
  }

  /**
   *  Find the TargetCollection root element without a NAME attribute
   *  that contains the default collection
   *
   * @param document
   * @return element
   * @throws SAXException
   */
  private Element getRootElement(Document document) throws SAXException
  {
    Element rootLevelElement = null;

    // The children of a Document are its top-level nodes, and well-formed XML has only one root
    // element, so this in effect checks whether the document element is a TargetCollection with no
    // NAME.
    NodeList elements = document.getChildNodes();
    for (int i = 0; i < elements.getLength() && rootLevelElement == null; i++)
    {
      Node node = elements.item(i);

      if( (node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals(TAGNAME)))
      {
        Element element = (Element)node;
        if (!element.hasAttribute(ATTR_NAME))
        {
         //If we find element node then break out and
         // return with the "leafElement" value.
          rootLevelElement = element;
        }
      }
    }
    
    if (rootLevelElement == null)
    {
        throw new SAXException("TargetCollection root element for default collection for type "+ m_strTargetType + " not found.");
    }
    else
    {
      return (rootLevelElement);
    }
  }

  /**
   Return a fully qualified URL (String) that points
   to the default collection directory.

   @return A fully qualified URL.
   */
  private String getSystemId()
    throws SAXException
  {
    // The first call builds the URL from the Oracle home and the default collection path; later
    // calls return the cached value. The second null check inside the lock keeps a thread that was
    // waiting from building it again.
    if (m_strSystemId == null)
    {
      synchronized (CollectionList.class)
      {
        if (m_strSystemId == null)
        {
          try
          {
            File file = new File(FileSpec.catfile(new String[] {Collector.getOracleHome(),
                                                  UplinkPath.DEFAULT_COLLECTION_PATH}));
            m_strSystemId = file.toURL().toExternalForm();
          }
          catch (MalformedURLException e)
          {
            throw (new SAXException(
                       "Error in constructing URL for metadata SystemID\n" +
                       e.getMessage()));
          }
        }
      }
    }
    return (m_strSystemId);
  }

  /**
   Parse file and return the Document.
   */
  private Document parseCollection()
    throws SAXException, FileNotFoundException
  {
    // Build the file name for the default collection of the target type.
    File   file     = new File(FileSpec.catfile(new String[] {Collector.getOracleHome(),
                                                UplinkPath.DEFAULT_COLLECTION_PATH,
                                                m_strTargetType + ".xml"
                                                })
                               );
    Document document = null;

    try
    {
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("Parsing default collection file for " + m_strTargetType);
      }

      FileInputStream fileInputStream = new FileInputStream(file);
      InputSource     inputSource     = new InputSource(fileInputStream);

      // The system id gives the parser a base URL for resolving relative references inside the
      // document, such as external entities.
      inputSource.setSystemId(getSystemId());

      DocumentBuilderFactory dbf     = DocumentBuilderFactory.newInstance();
      DocumentBuilder        builder = dbf.newDocumentBuilder();
      try
      {
        document = builder.parse(inputSource);
      }
      finally
      {
        // The inner finally closes the stream whether parse succeeds or throws; an IOException
        // from close is reported through the IOException clause below.
        fileInputStream.close();
      }
    }
    catch (FileNotFoundException fe)
    {
      // FileNotFoundException is a subclass of IOException, so it must be caught ahead of that
      // clause to reach the caller unwrapped rather than converted to a SAXException.
      throw (fe);
    }
    catch (SAXException se)
    {
      throw (new SAXException(
          "Default Collection parser failure\n" + se.getMessage()));
    }
    catch (IOException ioe)
    {
      throw (new SAXException(
          "IO Error parsing default collection for " +
          m_strTargetType + "\n" +
          ioe.getMessage()));
    }
    catch (ParserConfigurationException pce)
    {
      throw (new SAXException(
          "Problem with configuring parser for defaultCollection for " +
          m_strTargetType + "\n" +
          pce.getMessage()));
    }

    return (document);
  }
}
