/*
 * Stand-in for the maker's SPI web service base class. The host creates the service and calls
 * init(context); each endpoint is then published over HTTP with jakarta.xml.ws.Endpoint (Apache CXF).
 * This stand-in has no proxy: proxyPort stays 0 and addresses use the port.
 */
package fr.belmerix.gind.commons.utils.ws;

import fr.belmerix.gind.commons.utils.net.IPUtil;

import jakarta.xml.ws.Endpoint;

import java.util.Map;

public abstract class SPIWebServicePrimitives {

	protected String host;
	protected int port;
	protected int proxyPort;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String createAddress(IPUtil.TRANSPORT_PROTOCOL protocol, String host, int port, int proxyPort, String name) {
		return protocol.name().toLowerCase() + "://" + host + ":" + port + "/" + name;
	}

	public void registerWSImplementation(String name, Object implementation) {
		Endpoint.publish(createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, host, port, proxyPort, name), implementation);
	}

	public abstract void onInit(Map<String, Object> context);

	/** The host's entry: takes host and port from the context keys "host" and "port", then calls onInit. */
	public void init(Map<String, Object> context) {
		this.host = (String) context.get("host");
		this.port = (Integer) context.get("port");
		onInit(context);
	}
}
