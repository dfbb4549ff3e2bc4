package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * KeyList content held in a new KeyList element of the factory's ownerDocument.
 */
public class KeyListImpl extends BindingImpl implements KeyList
{
    public KeyListImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "KeyList");
    }
}
