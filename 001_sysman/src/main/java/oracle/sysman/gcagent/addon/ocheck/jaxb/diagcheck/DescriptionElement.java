package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The Description element: a Description that is itself an XML element.
 */
public interface DescriptionElement extends Description, Element
{
}
