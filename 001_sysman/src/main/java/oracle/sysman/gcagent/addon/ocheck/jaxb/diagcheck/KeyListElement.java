package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The KeyList element: a KeyList that is itself an XML element.
 */
public interface KeyListElement extends KeyList, Element
{
}
