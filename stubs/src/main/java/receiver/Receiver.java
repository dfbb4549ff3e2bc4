/*
 * Stand-in for the vendor's receiver, the server the collector uploads to: its content receiver
 * (/em/upload), its diagnostic upload service (/emdiag/upload, /emdiag/continuation,
 * /emdiag/restartUpload) and the sign-in behind them. A small HTTP server on localhost (JDK
 * com.sun.net.httpserver) that keeps what it receives in a directory:
 *
 *   java -cp stubs/target/stubs-1.0.jar receiver.Receiver <port> <directory>
 *
 * The client sends its identifying fields as CCR-* request headers (CCR-Auth-Key,
 * CCR-Customer-Org-Id, CCR-Hostname, CCR-Oracle-Home, CCR-Config-Home, and CCR-File-Name for
 * content; CCR-SR-Number, CCR-Package-Name, CCR-Package-Size, CCR-Package-Digest, CCR-Session-ID
 * for diagnostic packages). The sign-in is a plain stand-in: any registration key and customer org
 * id that are present are accepted, and so is any user name and password that are not empty.
 *
 * /em/ping answers 200 to the collector's connection test. /em/authenticate signs a user in: the
 * user name and password come as the form fields user and password, and the answer is a new
 * authentication key, or 401 without them. /em/register registers a collector: the body holds its
 * ccr.registration_mode and, when given, ccr.metalink_email.address and ccr.auth_key (properties);
 * the answer is the registration, ccr.customer_org_id=<new id> and ccr.auth_key=<the key given, or
 * a new one>, in the same form.
 *
 * /em/upload: the body is a collection file; it is kept as <dir>/content/<n>-<file name> with its
 * fields in <n>-<file name>.properties. Answers 200, or 403 without a registration.
 *
 * /emdiag/*: the body is the collector's request XML; the answer is
 * <DiagnosticResponse STATUS="SUCCESS" SESSIONID="s"/> or
 * <DiagnosticResponse STATUS="FAILURE" CODE="n" MESSAGE="text"/>. A package is kept as
 * <dir>/diagnostic/<SR>/<package file name>, with its fields and state in a .properties file
 * beside it, so an upload survives a restart of the receiver. The validation request (ML_CRD)
 * starts a request and opens a session; each chunk is written at its offset, and a chunk past the
 * bytes received so far is refused (code 17); the empty chunk completes the upload, after the
 * copy's size and MD5 digest are checked against the package's (code 10), with session "0". A
 * restart continues a known request without a session and opens a new one; an unknown request
 * gets code 3, an unknown session code 9, a registration missing code 4, credentials missing
 * code 22, a chunk whose data does not match its SIZE code 18.
 */
package receiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Receiver implements HttpHandler
{
    private File m_dir;
    private HttpServer m_server;

    /**
     * Open sessions: session id to the package file of their request
     */
    private HashMap m_sessions = new HashMap();
    private int m_lastSession = 0;
    private SecureRandom m_random = new SecureRandom();

    /**
     * Creates the receiver, listening on localhost.
     *
     * @param port The port, or 0 for any free one
     * @param dir The directory to keep what is received in
     */
    public Receiver(int port, File dir) throws IOException
    {
        m_dir = dir;
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/em/upload", this);
        m_server.createContext("/em/ping", this);
        m_server.createContext("/em/authenticate", this);
        m_server.createContext("/em/register", this);
        m_server.createContext("/emdiag/", this);
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.err.println("Usage: java receiver.Receiver <port> <directory>");
            System.exit(1);
        }
        Receiver receiver = new Receiver(Integer.parseInt(args[0]), new File(args[1]));
        receiver.start();
        System.out.println("Receiver listening on http://localhost:" + receiver.getPort()
            + ", keeping what it receives in " + new File(args[1]).getAbsolutePath());
    }

    public void start()
    {
        m_server.start();
    }

    public void stop()
    {
        m_server.stop(0);
    }

    public int getPort()
    {
        return m_server.getAddress().getPort();
    }

    public synchronized void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();

            if (path.equals("/em/upload"))
            {
                receiveContent(exchange, body);
            }
            else if (path.equals("/em/ping"))
            {
                System.out.println(exchange.getRequestMethod() + " /em/ping");
                answer(exchange, 200, "OK");
            }
            else if (path.equals("/em/authenticate"))
            {
                authenticate(exchange, body);
            }
            else if (path.equals("/em/register"))
            {
                register(exchange, body);
            }
            else
            {
                answer(exchange, 200, diagnostic(exchange, path, body));
            }
        }
        catch (Exception e)
        {
            System.out.println("  failed: " + e);
            answer(exchange, 500, String.valueOf(e));
        }
    }

    private void receiveContent(HttpExchange exchange, byte[] body) throws IOException
    {
        String name = new File(header(exchange, "CCR-File-Name")).getName();

        System.out.println("POST /em/upload " + name + " (" + body.length + " bytes) from "
            + header(exchange, "CCR-Hostname"));
        if (!registered(exchange))
        {
            System.out.println("  refused: no registration");
            answer(exchange, 403, "No registration key or customer org id");
            return;
        }
        File dir = new File(m_dir, "content");
        dir.mkdirs();
        File file = new File(dir, (dir.list().length / 2 + 1) + "-" + name);
        write(file, body);
        store(fields(exchange), new File(file.getPath() + ".properties"));
        System.out.println("  kept as " + file);
        answer(exchange, 200, "OK");
    }

    private void authenticate(HttpExchange exchange, byte[] body) throws IOException
    {
        Properties form = new Properties();
        String[] fields = new String(body, "UTF-8").split("&");
        for (int i = 0; i < fields.length; i++)
        {
            int eq = fields[i].indexOf('=');
            if (eq > 0)
            {
                form.setProperty(URLDecoder.decode(fields[i].substring(0, eq), "UTF-8"),
                                 URLDecoder.decode(fields[i].substring(eq + 1), "UTF-8"));
            }
        }

        System.out.println("POST /em/authenticate " + form.getProperty("user", ""));
        if (form.getProperty("user", "").length() == 0 || form.getProperty("password", "").length() == 0)
        {
            System.out.println("  refused: no user name or password");
            answer(exchange, 401, "No user name or password");
            return;
        }
        answer(exchange, 200, newKey());
    }

    private void register(HttpExchange exchange, byte[] body) throws IOException
    {
        Properties registration = new Properties();
        registration.load(new ByteArrayInputStream(body));
        String key = registration.getProperty("ccr.auth_key", newKey());
        String orgId = String.valueOf(10000000 + m_random.nextInt(90000000));

        System.out.println("POST /em/register " + registration.getProperty("ccr.registration_mode")
            + " " + registration.getProperty("ccr.metalink_email.address", "") + " -> customer org id " + orgId);
        answer(exchange, 200, "ccr.customer_org_id=" + orgId + "\nccr.auth_key=" + key + "\n");
    }

    private String newKey()
    {
        return new BigInteger(128, m_random).toString(16);
    }

    private String diagnostic(HttpExchange exchange, String path, byte[] body) throws Exception
    {
        String sessionID = header(exchange, "CCR-Session-ID");
        Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(body)).getDocumentElement();
        File pkg;

        System.out.println("POST " + path + " SR " + header(exchange, "CCR-SR-Number") + " "
            + header(exchange, "CCR-Package-Name") + " session " + sessionID);
        if (!registered(exchange))
        {
            return failure(4, "No registration key or customer org id");
        }
        if (path.equals("/emdiag/upload"))
        {
            if (text(request, "METALINK_USER").length() == 0
                || text(request, "METALINK_PSWD").length() == 0)
            {
                return failure(22, "No user name or password");
            }
            pkg = packageFile(exchange);
            pkg.getParentFile().mkdirs();
            write(pkg, new byte[0]);
            Properties fields = fields(exchange);
            fields.setProperty("state", "STARTED");
            store(fields, new File(pkg.getPath() + ".properties"));
            return success(openSession(pkg));
        }
        if (path.equals("/emdiag/restartUpload"))
        {
            pkg = packageFile(exchange);
            if (!pkg.isFile())
            {
                return failure(3, "No upload request for this package");
            }
            if ("COMPLETED".equals(load(pkg).getProperty("state")))
            {
                return failure(21, "The package has been uploaded");
            }
            sessionID = openSession(pkg);
        }
        else if (!path.equals("/emdiag/continuation") || !m_sessions.containsKey(sessionID))
        {
            return failure(9, "Unknown session " + sessionID);
        }
        return chunk((File) m_sessions.get(sessionID), sessionID, request);
    }

    private String chunk(File pkg, String sessionID, Element request) throws Exception
    {
        Element chunk = (Element) request.getElementsByTagName("Chunk").item(0);
        long offset = Long.parseLong(chunk.getAttribute("OFFSET"));
        byte[] data = Base64.getMimeDecoder().decode(chunk.getTextContent());

        System.out.println("  chunk of " + data.length + " bytes at offset " + offset);
        if (data.length != Integer.parseInt(chunk.getAttribute("SIZE")))
        {
            return failure(18, "The chunk holds " + data.length + " bytes, not " + chunk.getAttribute("SIZE"));
        }
        if (offset > pkg.length())
        {
            return failure(17, "Chunk offset " + offset + " is past the " + pkg.length() + " bytes received");
        }
        RandomAccessFile out = new RandomAccessFile(pkg, "rw");
        out.setLength(offset);
        out.seek(offset);
        out.write(data);
        out.close();
        if (data.length > 0)
        {
            return success(sessionID);
        }

        m_sessions.remove(sessionID);
        Properties fields = load(pkg);
        String digest = digest(pkg);
        if (pkg.length() != Long.parseLong(fields.getProperty("CCR-Package-Size"))
            || !digest.equalsIgnoreCase(fields.getProperty("CCR-Package-Digest")))
        {
            return failure(10, "The copy (" + pkg.length() + " bytes, digest " + digest
                + ") does not match the package");
        }
        fields.setProperty("state", "COMPLETED");
        store(fields, new File(pkg.getPath() + ".properties"));
        System.out.println("  completed: " + pkg + " (" + pkg.length() + " bytes, MD5 " + digest + ")");
        return success("0");
    }

    private String openSession(File pkg)
    {
        String sessionID = "s" + (++m_lastSession);
        m_sessions.put(sessionID, pkg);
        return sessionID;
    }

    private File packageFile(HttpExchange exchange)
    {
        return new File(new File(new File(m_dir, "diagnostic"), new File(header(exchange, "CCR-SR-Number")).getName()),
                        new File(header(exchange, "CCR-Package-Name")).getName());
    }

    private boolean registered(HttpExchange exchange)
    {
        return header(exchange, "CCR-Auth-Key").length() > 0
            && header(exchange, "CCR-Customer-Org-Id").length() > 0;
    }

    private static String header(HttpExchange exchange, String name)
    {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /**
     * Returns the identifying fields of a request, its CCR-* headers
     */
    private static Properties fields(HttpExchange exchange)
    {
        Properties fields = new Properties();
        String[] names = { "CCR-Auth-Key", "CCR-Customer-Org-Id", "CCR-Hostname", "CCR-Oracle-Home",
                           "CCR-Config-Home", "CCR-File-Name", "CCR-SR-Number", "CCR-Package-Name",
                           "CCR-Package-Size", "CCR-Package-Digest" };
        for (int i = 0; i < names.length; i++)
        {
            if (exchange.getRequestHeaders().containsKey(names[i]))
            {
                fields.setProperty(names[i], header(exchange, names[i]));
            }
        }
        return fields;
    }

    private static String text(Element element, String name)
    {
        return element.getElementsByTagName(name).getLength() == 0 ? ""
            : element.getElementsByTagName(name).item(0).getTextContent();
    }

    private static String success(String sessionID)
    {
        System.out.println("  -> session " + sessionID);
        return "<DiagnosticResponse STATUS=\"SUCCESS\" SESSIONID=\"" + sessionID + "\"/>";
    }

    private static String failure(int code, String message)
    {
        System.out.println("  -> failure " + code + ": " + message);
        return "<DiagnosticResponse STATUS=\"FAILURE\" CODE=\"" + code + "\" MESSAGE=\""
            + message.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;") + "\"/>";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String digest(File file) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            md.update(buf, 0, n);
        }
        in.close();
        StringBuffer hex = new StringBuffer();
        byte[] d = md.digest();
        for (int i = 0; i < d.length; i++)
        {
            hex.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
        }
        return hex.toString();
    }

    private static Properties load(File pkg) throws IOException
    {
        Properties fields = new Properties();
        InputStream in = new FileInputStream(pkg.getPath() + ".properties");
        fields.load(in);
        in.close();
        return fields;
    }

    private static void store(Properties fields, File file) throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        fields.store(out, null);
        out.close();
    }

    private static void write(File file, byte[] data) throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
