package fr.belmerix.gind.gov.core.service;

import jakarta.jws.WebService;

/** The GovNeo4J endpoint: the Neo4j connector of the shared core it is given. It has no web method yet. */
@WebService
public class Neo4JBasicConnectorImpl {

	private final CoreGovImpl coreGov;

	public Neo4JBasicConnectorImpl(CoreGovImpl coreGov) {
		this.coreGov = coreGov;
	}
}
