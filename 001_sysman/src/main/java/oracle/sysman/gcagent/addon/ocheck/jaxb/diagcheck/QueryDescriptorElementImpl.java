package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A QueryDescriptor element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class QueryDescriptorElementImpl extends BindingImpl implements QueryDescriptorElement
{
    public QueryDescriptorElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "QueryDescriptor");
    }

    public QueryDescriptorElementImpl(XMLElement element)
    {
        super(element);
    }
}
