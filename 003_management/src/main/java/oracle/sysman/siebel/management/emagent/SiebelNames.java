/*
 * Fixed names of the properties set on discovered Siebel targets. Each constant's value is the
 * same text as its identifier, so the output carries that exact string, as the discovery test
 * shows when it counts "SIEBEL_PORT" entries.
 */
package oracle.sysman.siebel.management.emagent;

/**
 *
 * Names of the properties written on discovered Siebel targets.
 *
 */
public interface SiebelNames {

    public static final String SIEBEL_GATEWAY = "SIEBEL_GATEWAY";
    /**
     * The discovery test expects this property on all ten targets of its sample, holding the port
     * from gateway.cfg, or 2320 when there is none.
     */
    public static final String SIEBEL_PORT = "SIEBEL_PORT";
    public static final String SIEBEL_ENTERPRISE = "SIEBEL_ENTERPRISE";
    public static final String SIEBEL_SERVER = "SIEBEL_SERVER";
    public static final String SIEBEL_COMPGROUP = "SIEBEL_COMPGROUP";
    public static final String SIEBEL_COMPNAME = "SIEBEL_COMPNAME";
    public static final String SIEBEL_DISCOVERY_STATE = "SIEBEL_DISCOVERY_STATE";
    public static final String SIEBEL_BINDIR = "SIEBEL_BINDIR";
    public static final String SIEBEL_RUNMODE = "SIEBEL_RUNMODE";
    public static final String SIEBEL_COMPTYPE = "SIEBEL_COMPTYPE";
    public static final String SIEBEL_APPNAME = "SIEBEL_APPNAME";
    public static final String SIEBEL_HIGHINTERACTIVITY = "SIEBEL_HIGHINTERACTIVITY";
}
