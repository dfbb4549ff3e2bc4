package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

/**
 * Java content type of the TargetVersionRule element of DiagMetadata.xsd.
 */
public interface TargetVersionRule
{
}
