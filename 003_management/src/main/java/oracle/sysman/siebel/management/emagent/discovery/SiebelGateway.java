package oracle.sysman.siebel.management.emagent.discovery;

/**
 *
 * The gateway name server an enterprise is registered with.
 *
 */
public class SiebelGateway extends SiebelObject {

    public SiebelGateway(SiebelObject p_parent, String p_name) {
        super(p_parent, p_name);
    }
}
