package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the KeyList element of DiagCheck.xsd.
 */
public interface KeyList
{
}
