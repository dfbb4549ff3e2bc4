package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * VerRange content held in a new VerRange element of the factory's ownerDocument.
 */
public class VerRangeImpl extends BindingImpl implements VerRange
{
    public VerRangeImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "VerRange");
    }
}
