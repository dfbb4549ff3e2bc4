package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the Description element of DiagCheck.xsd.
 */
public interface Description
{
}
