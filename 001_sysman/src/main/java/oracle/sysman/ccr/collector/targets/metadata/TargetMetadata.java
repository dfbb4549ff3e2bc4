package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides specific access to information in one particular target metadata file for a given target type.
 * An instance of this class can be constructed for a particular target type, and the
 * information contained in its corresponding metadata definition file can be accessed.
 */
public class TargetMetadata
{
  // Private variables

  /** The logger */
  private static Logger s_log = Logger.getInstance(
    TargetMetadata.class);

  /** The resource bundle */
  private static MessageBundle s_bundle = MessageBundle.getInstance(
    "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");

  private static String m_strMetadataSystemId = null;

  /** The metadata root element */
  private Element m_elementMetadataRoot = null;
  private HashMap m_hashConfigMetrics = null;

  private HashMap m_typeProperties = null;
  private Vector  m_dynamicProps = null;
  private Vector  m_instanceProps = null;

  private Display m_displayNode = null;

  private boolean m_bCollectedAcrossNodes = false;


  /** The target type */
  private String  m_strTargetType = null;


  /** The metadata version */
  private String  m_metadataVersion = null;

  /** Constant String for Attribute META_VER **/
  private static final String ATTR_META_VER = "META_VER";


  /**
   * Construct a new instance of this class.
   *
   * @param  strTargetType  the target type.
   */
  public
  TargetMetadata(String strTargetType)
                 throws SAXException, FileNotFoundException
  {
    // log a message
    m_strTargetType = strTargetType;
    // The guard skips building the debug string when DEBUG is off.
    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      s_log.debug("Parsing metadata for \"" + strTargetType + "\"");
    }

    // retrieve the metadata root element
    m_elementMetadataRoot = getTargetMetadata();

    // setup the DisplayNode
    setDisplayNode();
    setTargetMetadataVersion();

    // store off the properties
    m_typeProperties = typeProps();
    // dynamicProps and instanceProps both read only the first InstanceProperties element, so one
    // target type yields both lists from the same block.
    m_dynamicProps = dynamicProps();
    m_instanceProps = instanceProps();

    // store off the metrics
    m_hashConfigMetrics = configMetricDefns();
  }


  /**
   * Builds a map from metric NAME to a ValiditySelectorList of every kept definition with that
   * name. A metric is kept only if CONFIG is exactly "TRUE" and isMidTierValid() holds. Also sets
   * m_bCollectedAcrossNodes as a side effect.
   */
  private HashMap
  configMetricDefns()
                             throws SAXException
  {
    // Create the configuration metric hash map
    HashMap hashMap = new HashMap();

    // Create the validity selector list
    ValiditySelectorList vsl = null;

    // iterate over all "Metric" elements
    NodeList listMetrics = m_elementMetadataRoot.getElementsByTagName("Metric");

    // iterate over each Metric definition
    for (int i = 0; i < listMetrics.getLength(); i++)
    {
      // find all metric elements
      Node node = listMetrics.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        NamedNodeMap attrMap = node.getAttributes();
        Node attrName = attrMap.getNamedItem("NAME");

        Node attrConfig = attrMap.getNamedItem("CONFIG");
        Node attrCollect = attrMap.getNamedItem("COLLECT_ON_ALL_NODES");
        // The match is case-sensitive: "true" or "True" does not mark a config metric.
        if ( (attrConfig != null) && (attrConfig.getNodeValue().equals("TRUE")) )
        {
          // found a config metric
          Metric metric = new Metric((Element) node);
          if (metric.isMidTierValid())
            {
              String strMetricName = attrName.getNodeValue();
              // One NAME may be defined several times for different validity conditions. All of
              // them stay in one list, and getMetric later picks the one valid for a given target.
              if (hashMap.containsKey(strMetricName))
              {
                ValiditySelectorList list = (ValiditySelectorList) hashMap.get(strMetricName);
                list.add(metric);
              }
              else
              {
                vsl = new ValiditySelectorList();
                vsl.add(metric);
                hashMap.put(strMetricName, vsl);
              }

              // Boolean.valueOf ignores case, so "true" and "TRUE" both count. A missing or other
              // value counts as false.
              if ( (attrCollect != null) &&
                    (Boolean.valueOf(attrCollect.getNodeValue()).booleanValue()) )
              {
                // The flag is never reset, so one kept metric with COLLECT_ON_ALL_NODES set marks
                // the whole target type as crossing hosts.
                m_bCollectedAcrossNodes = true;
              }
            } // end if (metric.isMidTierValid()
        } // end if (attrConfig normal UI Config metrics...)
      }
      // else - ignore this node
    }

    return hashMap;
  }


  /**
   * Returns definitions of dynamic properties.
   *
   * @return  A vector of DynamicProperties instances (may be empty, but not
   *          null).
   *
   * @exception  SAXException  if an XML-related error occurred.
   */
  private Vector
  dynamicProps()
                throws SAXException
  {
    // result Vector
    Vector result = new Vector();

    // Get child nodes
    NodeList nlInstancePropNodes =
      m_elementMetadataRoot.getElementsByTagName("InstanceProperties");

    // Only the first InstanceProperties element is scanned, and only its direct children. Later
    // InstanceProperties blocks are ignored.
    if (nlInstancePropNodes.getLength() > 0)
    {
      Node nodeInstanceProps = nlInstancePropNodes.item(0);

      if (nodeInstanceProps.getNodeType() == Node.ELEMENT_NODE)
      {
        NodeList nlDynamicProps = nodeInstanceProps.getChildNodes();

        // Scan the DynamicProperties Nodes
        for (int i = 0; i < nlDynamicProps.getLength(); i++)
        {
          Node nodeDynProp = nlDynamicProps.item(i);

          if ( (nodeDynProp.getNodeType() == Node.ELEMENT_NODE) &&
            (nodeDynProp.getNodeName().equals("DynamicProperties")) )
          {
            NamedNodeMap namedNodeMap = nodeDynProp.getAttributes();
            Node attrPropList = namedNodeMap.getNamedItem("PROP_LIST");
            // A DynamicProperties element without PROP_LIST is skipped entirely.
            if (attrPropList != null)
            {
              DynamicProperties dynProp = new DynamicProperties(
                (Element) nodeDynProp);
                // A definition is dropped unless every fetchlet id it uses is valid, so the result
                // can hold fewer entries than the file declares.
                if(dynProp.areAllValidFetchletIds())
                  result.add(dynProp);
            }
            // ignore any other DynamicProperties node
          }
        }
      }
    }

    return result;
  }


  /**
   * Returns the first top-level element named TargetMetadata. Document children can also be
   * comments, processing instructions or a doctype, which are passed over.
   */
  private Element
  findMetadataRoot(Document doc)
                    throws SAXException
  {
    Element result = null;

    // get child nodes
    NodeList list = doc.getChildNodes();

    // find first element with name TargetMetadata
    for (int i = 0; i < list.getLength() && result == null; i++)
    {
      // only check elements
      Node check = list.item(i);
      if (check.getNodeType() == Node.ELEMENT_NODE &&
          check.getNodeName().equals("TargetMetadata"))
      {
        // found it
        result = (Element) check;
      }
    }

    // found root?
    if (result == null)
    {
      // fail: no "TargetMetadata" element
      throw new SAXException("Unable to locate TargetMetadata element.");
    }

    return(result);
  }


  /**
   * Returns the dynamic collection properties defined by this target type.
   *
   * @return  A list of <code>DynamicProperties</code> instances (which may be
   *          empty but not null).
   */
  public Vector
  getDynProps()
  {
    return m_dynamicProps;
  }


  /**
   * Returns the Instance Property with the given name for this target type.
   *
   * @param  propName  the name of the property being requested
   *
   * @return  An <code>InstanceProperty</code> instance, or null if not found
   */
  public InstanceProperty
  getInstanceProperty(String propName)
  {
    InstanceProperty returnValue = null;
    InstanceProperty instanceProp;
    int i = 0;

    if (propName == null)
      return returnValue;

    // A linear scan with an exact, case-sensitive name match. The first matching definition wins
    // if a name repeats.
    while((i < m_instanceProps.size()) && null == returnValue )
    {
      instanceProp =(InstanceProperty) m_instanceProps.elementAt(i++);
      if(instanceProp.getName().equals(propName))
        returnValue = instanceProp;
    }
    return returnValue;
  }


  /**
   * Returns the Instance Properties for this target type.
   *
   * @return  A list of <code>InstanceProperty</code> instances
   */
  public Vector
  getInstanceProps()
  {
    return m_instanceProps;
  }


  /**
   * Get the "is_unique_id_required" flag.
   *
   * @return  true if a unique target ID is required, otherwise false.
   */
  public boolean
  getIsUniqueIdReqd()
  {
    boolean result = false;

    String tempStr = (String)m_typeProperties.get("is_unique_id_required");

    // This property is enabled if its value is "1", otherwise, it is not and
    // the default is false.
    if ((tempStr != null) && tempStr.equals("1"))
    {
      result = true;
    }

    return(result);
  }

  /**
   * <p>
   *
   * Get the system ID to be used for the metadata.  This is a URL which refers to the metadata root path.
   * Once determined this value is cached for future use.
   *
   * @return  The system URL
   *
   * @exception  SAXException  if an error occurred.
   */
  private String
  getMetadataSystemId()
                      throws SAXException
  {

    // The value is cached in a static field, so it is computed once per class and then shared by
    // every instance.
    if (m_strMetadataSystemId == null)
    {
      synchronized (TargetMetadata.class)
      {
        if (m_strMetadataSystemId == null)
        {
          try
          {
            // Yields a file URL for <oracle home>/<METADATA_PATH>. The parser resolves relative
            // references inside a metadata file against it.
            String[] arreSysName = new String[] { Collector.getOracleHome(),
                                          UplinkPath.METADATA_PATH };
            File fileSysName = new File(FileSpec.catfile(arreSysName));
            m_strMetadataSystemId = fileSysName.toURL().toExternalForm();
          }
          catch (MalformedURLException e)
          {
            throw new SAXException("Error in constructing URL for metadata SystemID", e);
          }
        }
      }
    }

    return(m_strMetadataSystemId);
  }

  /**
   * Retrieves Metadata version from Target Metadata root element
   *
   * @returns string containing the version
   *
   */
  public String
  getMetadataVersion()
  {
    return(m_metadataVersion);
  }

  /**
   * Returns the configuration metric definition valid for the given target.
   *
   * @param metricName the name of the metric
   * @param target the target to select the metric definition for
   * @return the matching <code>Metric</code>, or null if none is defined
   */
  public Metric
  getMetric(String metricName, Target target)
  {
    Metric returnValue = null;

    ValiditySelectorList list = (ValiditySelectorList)m_hashConfigMetrics.get(
      metricName);
    if (list == null)
      return returnValue;
    else
      returnValue = (Metric)list.getValidElement(target);
    return returnValue;
  }


  /**
   * Retrieves the root {@link Element} of the XML metadata.
   *
   * @returns the root <code>Element</code> of the XML metadata
   *
   * @exception  SAXException  if an XML-related error occurred
   */
  private Element
  getTargetMetadata()
                     throws SAXException, FileNotFoundException
  {
    Document result = null;
    // generate a filename to parse
    String arrArgs[] =
    { Collector.getOracleHome(), UplinkPath.METADATA_PATH, m_strTargetType +
      ".xml" };
    String filename = FileSpec.catfile(arrArgs);

    // parse the XML file
    try
    {
      // Set up the DOM parser with coalescing enabled
      DocumentBuilderFactory factory =
        DocumentBuilderFactory.newInstance();
      // Coalescing folds CDATA sections into the adjacent text, so callers reading node values see
      // one text node instead of fragments.
      factory.setCoalescing(true);
      DocumentBuilder builder= factory.newDocumentBuilder();

      // parse the DOM document
      File fileMetadata = new File(filename);
      FileInputStream metadataStream = new FileInputStream(fileMetadata);
      InputSource metadataSource = new InputSource(metadataStream);

      // Without a system ID, relative references in the file could not be resolved, because the
      // parser reads from a stream and has no location of its own.
      metadataSource.setSystemId(this.getMetadataSystemId());
      try
      {
        result = builder.parse(metadataSource);
      }
      finally
      {
        metadataStream.close();
      }
    }
    catch (FileNotFoundException fNFExp)
    {
      //Rethrow
      //This exception is handled in calling api
      throw fNFExp;
    }
    catch (IOException exception)
    {
      throw new SAXException(
        "Error reading target metadata file for type " +
        m_strTargetType, exception);
    }
    catch (SAXException exception)
    {
      // The parser's exception is rewrapped so the message names the target type.
      throw new SAXException(
        "Error parsing target metadata file for " + m_strTargetType,
        exception);
    }
    catch (ParserConfigurationException exception)
    {
      throw new SAXException(
        "Error creating DOM document for parsing metadata", exception);
    }

    // extract the root node
    return(findMetadataRoot(result));
  }


  /**
   * Return the display string for the target type.
   *
   * @return  the resource bundle specific string used to describe this target type.
   */
  public String
  getTypeDisplayString()
  {
    // Falls back to the raw target type name when the file has no Display element.
    String result = m_strTargetType;
    if (m_displayNode != null)
    {
      result = m_displayNode.getDisplayName();
    }

    return(result);
  }


  /**
   * Returns the instance property definitions.
   *
   * @return  A vector of instance property definitions (which may be empty but not
   *          null)
   *
   * @exception  SAXException  if an XML-related error occurred
   */
  private Vector
  instanceProps()
                 throws SAXException
  {
    // result Vector
    Vector result = new Vector();

    // Get child nodes
    NodeList nlInstancePropNodes =
      m_elementMetadataRoot.getElementsByTagName("InstanceProperties");

    // Only the direct InstanceProperty children of the first InstanceProperties element are
    // collected. Unlike dynamicProps, there is no further filtering.
    if (nlInstancePropNodes.getLength() > 0)
    {
      Node nodeInstanceProps = nlInstancePropNodes.item(0);

      if (nodeInstanceProps.getNodeType() == Node.ELEMENT_NODE)
      {
        NodeList nlChildren = nodeInstanceProps.getChildNodes();

        // Scan for InstanceProperty Nodes
        for (int i = 0; i < nlChildren.getLength(); i++)
        {
          Node nodeChild= nlChildren.item(i);

          if ((nodeChild.getNodeType() == Node.ELEMENT_NODE) &&
              (nodeChild.getNodeName().equals("InstanceProperty")))
          {
            InstanceProperty instanceProp = new InstanceProperty(
              (Element)nodeChild);
            result.add(instanceProp);
          }
          // else - ignore any other node
        }
      }
    }

    return(result);
  }


  /**
   * Set the DisplayNode instance variable for this target type.
   *
   * @exception  SAXException  if an XML-related error occurred
   */
  private void
  setDisplayNode()
                  throws SAXException
  {

    // set the member variable to null
    m_displayNode = null;

    // Obtain all the children of the metadata root node
    NodeList nlMetadataRoot = m_elementMetadataRoot.getChildNodes();

    // Iterate through all of the child nodes of the metadata root node
    // until the Display node is found, or all of the children are
    // traversed
    for (int i = 0; i < nlMetadataRoot.getLength() && m_displayNode == null; i++)
    {
      // Get a child node
      Node nodeChild = nlMetadataRoot.item(i);

      // look for either an "Display" node
      if (nodeChild.getNodeType() == Node.ELEMENT_NODE)
      {
        if (nodeChild.getNodeName().equals("Display"))
        {
          m_displayNode = new Display((Element)nodeChild);
        }
      }
      // else - the child node is something else, just ignore and keep traversing
    }
  }


  /**
   * Extracts the Metadata Version from XML data.
   */
  private void
  setTargetMetadataVersion()
  {
    // Assign metadata version number
    if(m_elementMetadataRoot.hasAttribute(ATTR_META_VER))
    {
      m_metadataVersion = m_elementMetadataRoot.getAttribute(ATTR_META_VER);
    }
    else if (s_log.isEnabledFor(Logger.WARN))
    {
      s_log.warn(TargetsMetadataMsgID.META_VER_MISSING,
          new String[]{getTypeDisplayString()});
    }

  }
  /**
   * Indicates whether any metrics are supported for the target type.
   *
   * @return  true if the target type supports configuration metrics, and false
   *          otherwise.
   */
  public boolean
  supportsConfigMetrics()
  {
    // True when at least one config metric name passed the filters in configMetricDefns.
    return(m_hashConfigMetrics.size()>0);
  }

  /**
   * Returns the information regarding whether the target type
   *         Crosses Hosts or not.
   *
   * @return  true if the target type Crosses Host
   */
  public boolean
  targetTypeCrossesHosts()
  {

    // Reflects the COLLECT_ON_ALL_NODES setting of the config metrics kept during construction.
    return m_bCollectedAcrossNodes;
  }


  /**
   * Returns the type properties defined by this target type.
   *
   * @return  A map of type properties (which may be empty but not null).
   *
   * @exception  SAXException  if an XML-related error occurred.
   */
  private HashMap
  typeProps()
                throws SAXException
  {
    // result map
    HashMap result = new HashMap();

    // get the TypeProperties node
    NodeList nlTypePropNodes =
      m_elementMetadataRoot.getElementsByTagName("TypeProperties");

    // if it exits, get all TypeProperty elements
    if (nlTypePropNodes.getLength() > 0)
    {
      // Only the first TypeProperties element is used.
      Node node = nlTypePropNodes.item(0);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
          // check if this is a TypeProperty element
          Node propNode = nodes.item(i);
          if (propNode.getNodeType() == Node.ELEMENT_NODE && propNode.getNodeName().
            equals("TypeProperty"))
          {
            // get the attributes (name, value pair)
            NamedNodeMap attrContainer = propNode.getAttributes();
            Node nodeName = attrContainer.getNamedItem("PROPERTY_NAME");
            Node nodeValue = attrContainer.getNamedItem("PROPERTY_VALUE");
            // A TypeProperty missing either attribute is skipped.
            if (nodeName != null && nodeValue != null)
            {
              // store it off in the result map
              s_log.debug("Recording type property (" +
                          nodeName.getNodeValue() + ", " +
                          nodeValue.getNodeValue() + ") for target type " +
                          m_strTargetType);
              // A repeated PROPERTY_NAME overwrites the earlier value, so the last one in document
              // order wins.
              result.put(nodeName.getNodeValue(), nodeValue.getNodeValue());
            }
          }
        }
      }
    }

    // done
    return(result);
  }
}
