package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The Key element: a Key that is itself an XML element.
 */
public interface KeyElement extends Key, Element
{
}
