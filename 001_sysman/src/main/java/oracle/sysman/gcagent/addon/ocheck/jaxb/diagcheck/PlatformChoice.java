package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the PlatformChoice element of DiagCheck.xsd.
 */
public interface PlatformChoice
{
}
