package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * PlatformChoice content held in a new PlatformChoice element of the factory's ownerDocument.
 */
public class PlatformChoiceImpl extends BindingImpl implements PlatformChoice
{
    public PlatformChoiceImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "PlatformChoice");
    }
}
