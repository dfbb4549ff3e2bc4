package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the VerRange element of DiagCheck.xsd.
 */
public interface VerRange
{
}
