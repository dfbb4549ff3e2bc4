package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Description content held in a new Description element of the factory's ownerDocument.
 */
public class DescriptionImpl extends BindingImpl implements Description
{
    public DescriptionImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "Description");
    }
}
