package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.BindingImpl;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A TargetVersionRule element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class TargetVersionRuleElementImpl extends BindingImpl implements TargetVersionRuleElement
{
    public TargetVersionRuleElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "TargetVersionRule");
    }

    public TargetVersionRuleElementImpl(XMLElement element)
    {
        super(element);
    }
}
