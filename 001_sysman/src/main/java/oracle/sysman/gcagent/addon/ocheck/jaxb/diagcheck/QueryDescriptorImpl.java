package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * QueryDescriptor content held in a new QueryDescriptor element of the factory's ownerDocument.
 */
public class QueryDescriptorImpl extends BindingImpl implements QueryDescriptor
{
    public QueryDescriptorImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "QueryDescriptor");
    }
}
