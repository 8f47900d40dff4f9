/*
 * Stand-in for the host program that loads this SPI web service: it starts Neo4j embedded with Bolt
 * on 127.0.0.1, builds the service's context, starts MetaCoreGovWebService and prints its endpoints.
 * Settings (system properties): host, port, neo4j.bolt.port, neo4j.data.
 */
package fr.belmerix.gind.host;

import fr.belmerix.gind.commons.utils.net.IPUtil;
import fr.belmerix.gind.gov.meta_core.MetaCoreGovWebService;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.configuration.helpers.SocketAddress;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;

public final class Launcher {

	public static final String[] ENDPOINTS = {"GovCoreSubscriber", "GovCore", "GovMetaCore", "GovNeo4J"};

	public static void main(String[] args) throws Exception {
		String host = System.getProperty("host", "127.0.0.1");
		int port = Integer.getInteger("port", 9090);
		Map<String, Object> context = context(host, port, Path.of(System.getProperty("neo4j.data", "target/neo4j")), Integer.getInteger("neo4j.bolt.port", 7687));
		MetaCoreGovWebService service = start(context);
		for (String name : ENDPOINTS) {
			System.out.println(service.createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, host, port, 0, name));
		}
		Thread.currentThread().join();
	}

	/** Starts Neo4j in the data folder, stopped when the JVM ends, and returns the service's context. */
	public static Map<String, Object> context(String host, int port, Path data, int boltPort) {
		DatabaseManagementService neo4j = new DatabaseManagementServiceBuilder(data).setConfig(BoltConnector.enabled, true)
				.setConfig(BoltConnector.listen_address, new SocketAddress("127.0.0.1", boltPort)).build();
		Runtime.getRuntime().addShutdownHook(new Thread(neo4j::shutdown));
		Map<String, Object> context = new HashMap<>();
		context.put("host", host);
		context.put("port", port);
		context.put("storage", data.toString());
		context.put("neo4jUrl", "bolt://127.0.0.1:" + boltPort);
		context.put("neo4jLogin", "neo4j");
		context.put("neo4jPassword", "neo4j");
		return context;
	}

	public static MetaCoreGovWebService start(Map<String, Object> context) throws Exception {
		MetaCoreGovWebService service = new MetaCoreGovWebService();
		service.init(context);
		return service;
	}
}
