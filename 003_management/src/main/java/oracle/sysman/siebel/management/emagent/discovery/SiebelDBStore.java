package oracle.sysman.siebel.management.emagent.discovery;

/**
 *
 * The database an enterprise keeps its data in.
 *
 */
public class SiebelDBStore extends SiebelObject {

    public SiebelDBStore(SiebelObject p_parent, String p_name) {
        super(p_parent, p_name);
    }
}
