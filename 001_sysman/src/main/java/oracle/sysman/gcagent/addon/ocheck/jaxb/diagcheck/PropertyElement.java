package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The Property element: a Property that is itself an XML element.
 */
public interface PropertyElement extends Property, Element
{
}
