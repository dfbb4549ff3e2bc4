package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * PlatformCheck content held in a new PlatformCheck element of the factory's ownerDocument.
 */
public class PlatformCheckImpl extends BindingImpl implements PlatformCheck
{
    public PlatformCheckImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "PlatformCheck");
    }
}
