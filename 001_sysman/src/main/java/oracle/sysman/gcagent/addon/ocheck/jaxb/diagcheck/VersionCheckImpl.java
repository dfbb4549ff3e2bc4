package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * VersionCheck content held in a new VersionCheck element of the factory's ownerDocument.
 */
public class VersionCheckImpl extends BindingImpl implements VersionCheck
{
    public VersionCheckImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "VersionCheck");
    }
}
