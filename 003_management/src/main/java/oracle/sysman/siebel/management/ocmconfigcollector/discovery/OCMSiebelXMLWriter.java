/*
 * Writes a Siebel topology as nested Target elements with Property children. Every line goes to
 * the main stream and, when a second stream was given, the same line goes to it too. Each start
 * method raises the indent and each end method lowers it, so starts and ends must be called in
 * matching pairs. Enterprise, gateway, server, database store, component group and component go
 * through startItem and endItem, while web servers and applications print their own tags. OCM
 * parameters go to the second stream only.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.sysman.siebel.management.emagent.SiebelTopologyWriter;

public class OCMSiebelXMLWriter implements SiebelTopologyWriter {
	private PrintStream stream;
	private PrintStream fileStream;

	/**
	 * Nesting depth, which is -1 before the first start, so the outermost element gets no indent.
	 */
	private int indentLevel;
	private String indent;

	/**
	 * Sliced at three spaces per level; a depth whose three-fold exceeds this string's length
	 * makes substring throw.
	 */
	static final String INDENT = "                                                                    ";

	OCMSiebelXMLWriter(OutputStream output) {
		stream = new PrintStream(output);
		indentLevel = -1;
	}

	/**
	 * Everything written to output is also written to fileOut. With the one-argument constructor
	 * fileStream stays null and every mirrored write is skipped.
	 */
	OCMSiebelXMLWriter(OutputStream output, OutputStream fileOut) {
		stream = new PrintStream(output);
		fileStream = new PrintStream(fileOut);
		indentLevel = -1;
	}
	
	public void writeHeader() {

	}

	public void writeFooter() {

	}

	/**
	 * The webserver tag itself is printed without indent, but incIndent still runs, so the host
	 * and installDir properties below it are indented. endWebServer must follow to restore the
	 * depth.
	 */
	public void startWebServer(String name, String host, String port, String protocol, String installDir) {
		incIndent();
		stream.println("<webserver name=\""+name+"\" type=\"siebel_webserver\">");
		if(fileStream != null) {
			fileStream.println("<webserver name=\""+name+"\" type=\"siebel_webserver\">");
		}
		writeParam("host", host);
		writeParam("installDir", installDir);
	}

	public void endWebServer() {
		stream.println("</webserver>");
		if(fileStream != null) {
			fileStream.println("</webserver>");
		}
		decIndent();
	}

	public void startApplication(String name, String type, String applicationType, String uri, String componentName) {
		incIndent();
		stream.println("<application name=\""+name+"\" type=\""+type+"\">");
		if(fileStream != null) {
			fileStream.println("<application name=\""+name+"\" type=\""+type+"\">");
		}
		writeParam("applicationType", applicationType);
		writeParam("uri", uri);
		writeParam("componentName", componentName);
	}

	public void endApplication() {
		stream.println("</application>");
		if(fileStream != null) {
			fileStream.println("</application>");
		}
		decIndent();
	}

	/**
	 * Only the name is written; user and password reach neither stream.
	 */
	public void startEnterprise(String name, String user, String password) {
		startItem("enterprise", name, "siebel_enterprise");
	}

	public void endEnterprise() {
		endItem("enterprise");
	}

	private void startItem(String nodeName, String name, String type) {
		startItem(nodeName, name, type, null);
	}
	
	/**
	 * ON_HOST appears only for a non-null host, and both streams receive the same tag text.
	 */
	private void startItem(String nodeName, String name, String type, String host) {
		incIndent();
		if(host != null) {
			stream.println(indent + "<Target TYPE=\"" + type + "\"" + " NAME=\"" + name + "\" ON_HOST=\"" + host + "\">");	
		} else {
			stream.println(indent + "<Target TYPE=\"" + type + "\"" + " NAME=\"" + name + "\">");	
		}
		
		if(fileStream != null) {
			fileStream.println(indent + "<Target TYPE=\"" + type + "\"" + " NAME=\"" + name + "\""
					+ (host != null ? " ON_HOST=\"" + host + "\"" : "") + ">");
		}

	}

	/**
	 * The closing tag uses the current indent before decIndent runs, so it lines up with its
	 * opening tag.
	 */
	private void endItem(String nodeName) {
		stream.println(indent + "</Target>");
		if(fileStream != null) {
			fileStream.println(indent + "</Target>");
		}
		decIndent();
	}

	public void startGateway(String name) {
		startItem("siebelgateway", name, "siebel_gateway");
	}

	public void endGateway() {
		endItem("siebelgateway");
	}

	public void startServer(String name) {
		startServer(name, null);
	}
	
	public void startServer(String name, String host) {
		startItem("siebelserver", name, "siebel_server", host);
	}

	public void endServer() {
		endItem("siebelserver");
	}

	public void startDBStore(String name) {
		startItem("siebeldbstore", name, "siebel_dbstore");
	}

	public void endDBStore() {
		endItem("siebeldbstore");
	}

	public void startCompGroup(String name) {
		startCompGroup(name, null);
	}
	
	public void startCompGroup(String name, String host) {
		startItem("compgroup", name, "siebel_component_group", host);
	}

	public void endCompGroup() {
		endItem("compgroup");
	}

	public void startComponent(String name) {
		startComponent(name, null);
	}
	
	public void startComponent(String name, String host) {
		startItem("component", name, "siebel_component", host);
	}

	public void endComponent() {
		endItem("component");
	}

	private void incIndent() {
		indentLevel ++;
		indent = INDENT.substring(0, indentLevel * 3); 
	}

	/**
	 * At depth 0 or below the indent is cleared instead of sliced, which keeps substring away from
	 * a negative end index at depth -1.
	 */
	private void decIndent() {
		indentLevel --;
		if (indentLevel <= 0)
			indent = "";
		else
			indent = INDENT.substring(0, indentLevel * 3); 
	}

	/**
	 * Entries come out in the Properties table's iteration order. Each key and value is cast to
	 * String, so a non-String entry throws ClassCastException.
	 */
	public void writeProps(Properties props) {
		Set keys = props.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			writeParam(k, (String) props.get(k));
		}
	}

	/**
	 * Property lines sit three spaces deeper than the enclosing Target. Key and value are escaped
	 * for XML, and a null value prints as "null".
	 */
	public void writeParam(String key, String value) {
		stream.println(indent + "   <Property NAME=\"" + escape(key)
				+ "\" VALUE=\"" + escape(value) + "\" />");
		if(fileStream != null) {
			fileStream.println(indent + "   <Property NAME=\"" + escape(key)
					+ "\" VALUE=\"" + escape(value) + "\" />");			
		}
	}

	/**
	 * Escapes the characters that may not stand as they are in an attribute value; null stays null.
	 */
	private static String escape(String value) {
		if (value == null)
			return null;
		// The ampersand must be replaced first, otherwise the ampersands added by the later
		// replacements would be escaped again, turning < into &amp;lt; instead of &lt;.
		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
	}

	/**
	 * Each entry goes through writeOCMParam, so without a second stream nothing is written.
	 */
	public void writeOCMParams(Map params) {
		Set keys = params.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			writeOCMParam(k, (String) params.get(k));
		}		
	}

	// OCM parameters are written to the file output only
	public void writeOCMParam(String key, String value) {
		if(fileStream != null) {
			fileStream.println(indent + "   <Property NAME=\"" + escape(key)
					+ "\" VALUE=\"" + escape(value) + "\" />");			
		}
	}
}
