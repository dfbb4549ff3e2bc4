package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import javax.xml.bind.Element;

/**
 * The DiagGroup element: a DiagGroup that is itself an XML element.
 */
public interface DiagGroupElement extends DiagGroup, Element
{
}
