package oracle.sysman.siebel.management.emagent.discovery;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

/**
 *
 * Reads the gateway name server's port from its install.
 *
 */
public class GatewayDirectoryChecker {

    /**
     * Returns the port of the gateway installed at or above a directory: the
     * directory and then each of its parents is taken in turn as either a
     * gtwysrvr directory or a Siebel root holding one, so a directory inside
     * the Siebel root, such as the OCM home, will do. The port is the Port
     * key of the gateway's bin/gateway.cfg (a line "Port=2320"). Without such
     * a file or a valid key it is GatewayServerDiscoverer.DEFAULT_PORT. The
     * port is kept for GatewayServerDiscoverer.getPort under the fully
     * qualified name of this host.
     */
    public static int getGatewayPort(String p_dir) {
        int l_port = readPort(p_dir);
        try {
            GatewayServerDiscoverer.s_ports.put(InetAddress.getByName(
                InetAddress.getLocalHost().getHostName()).getCanonicalHostName(), new Integer(l_port));
        } catch (IOException e) {
            // no name for this host: getPort answers the default
        }
        return l_port;
    }

    private static int readPort(String p_dir) {
        for (File l_dir = new File(p_dir); l_dir != null; l_dir = l_dir.getParentFile()) {
            File l_root = l_dir;
            if (!"gtwysrvr".equalsIgnoreCase(l_dir.getName()))
                l_root = new File(l_dir, "gtwysrvr");
            File l_cfg = new File(new File(l_root, "bin"), "gateway.cfg");
            if (!l_cfg.isFile())
                continue;
            Properties l_props = new Properties();
            try {
                InputStream l_in = new FileInputStream(l_cfg);
                try {
                    l_props.load(l_in);
                } finally {
                    l_in.close();
                }
                return Integer.parseInt(l_props.getProperty("Port").trim());
            } catch (Exception e) {
                // unreadable, no Port key or not a number
                break;
            }
        }
        return GatewayServerDiscoverer.DEFAULT_PORT;
    }
}
