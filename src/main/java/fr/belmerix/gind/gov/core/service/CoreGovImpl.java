/*
 * Stores graph nodes and edges in Neo4j, scoping each query to the collaboration and knowledge
 * pair of the request. Each graph operation builds a Cypher string from the node() pattern or the
 * EDGE fragment. It fills a parameter map through parameters() or one of its node and edge
 * variants, then sends both through run(). Reads hand their records to first(), which turns an
 * empty result into a NoSuchElementException that names the id and the pair. Types are stored as
 * QName strings, written by string() and read back by qname(). The single driver opened in the
 * constructor is the only state shared between calls.
 */
package fr.belmerix.gind.gov.core.service;

import fr.belmerix.gind.event.producer.NotificationManagerImpl;
import fr.belmerix.gind.gov.core.util.interceptors.CorePopulateEdgeInterceptor;
import fr.belmerix.gind.gov.core.util.interceptors.CorePopulateNodeInterceptor;
import fr.belmerix.gind.gov.core_gov.GJaxbAddEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbAddNode;
import fr.belmerix.gind.gov.core_gov.GJaxbEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbGetEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbGetEdgeResponse;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNode;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNodeResponse;
import fr.belmerix.gind.gov.core_gov.GJaxbNode;
import fr.belmerix.gind.gov.core_gov.GJaxbRemoveEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbRemoveNode;
import fr.belmerix.gind.gov.core_gov.GJaxbUpdateEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbUpdateNode;
import fr.belmerix.gind.sharedOptions.GJaxbRequest;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.namespace.QName;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Record;
import org.neo4j.driver.Session;

/**
 * SOAP endpoint of the generic graph store. Nodes and edges belong to the collaboration and
 * knowledge pair of the request and are kept in Neo4j: a node carries the request's labels and its
 * id as modelNodeId; an edge is an EDGE relationship, its id as modelEdgeId, its type as a property.
 */
@WebService
public class CoreGovImpl {

	public static final String DEFAULT_CONCEPT_NODE_LABEL = "Concept";

	/**
	 * Cypher map entries that pin a node or relationship to the request's pair; the two $ names
	 * are filled by parameters(), so every pattern built from this needs that map.
	 */
	private static final String SCOPE = "collaborationName: $collaborationName, knowledgeName: $knowledgeName";

	/**
	 * Relationship pattern bound to r. In MATCH it finds the EDGE of id $id within the pair; in
	 * CREATE it writes those three properties onto the new relationship.
	 */
	private static final String EDGE = "[r:EDGE {modelEdgeId: $id, " + SCOPE + "}]";

	/**
	 * The one driver all queries go through; run() opens a short-lived session from it for each
	 * query.
	 */
	private final Driver driver;

	/** Opens the driver from the context keys neo4jUrl, neo4jLogin and neo4jPassword. */
	public CoreGovImpl(Map<String, Object> context, NotificationManagerImpl producer, List<CorePopulateNodeInterceptor> nodeInterceptors, List<CorePopulateEdgeInterceptor> edgeInterceptors) {
		// The three context values are cast to String, so a non-string entry fails here with a
		// ClassCastException.
		this.driver = GraphDatabase.driver((String) context.get("neo4jUrl"), AuthTokens.basic((String) context.get("neo4jLogin"), (String) context.get("neo4jPassword")));
	}

	/**
	 * Excluded from the SOAP contract, so this accessor is not published as an operation.
	 */
	@WebMethod(exclude = true)
	public Driver getDriver() {
		return driver;
	}

	public void addNode(GJaxbAddNode request) {
		// CREATE makes a new node on each call, carrying the request's labels, modelNodeId and
		// pair; type is stored in QName string form, for example {urn:test}Car.
		run("CREATE " + node("n", request.getLabel(), "id") + " SET n.type = $type, n.name = $name", nodeParameters(request, request.getNode()));
	}

	public void updateNode(GJaxbUpdateNode request) {
		// The MATCH includes the request's labels, so a node lacking one of them is not matched;
		// zero matches update nothing and raise no error.
		run("MATCH " + node("n", request.getLabel(), "id") + " SET n.type = $type, n.name = $name", nodeParameters(request, request.getNode()));
	}

	public GJaxbGetNodeResponse getNode(GJaxbGetNode request) {
		// No labels are given, so a node with this id is found whatever its labels; if several
		// match, first() keeps the first record.
		Record record = first(run("MATCH " + node("n", List.of(), "id") + " RETURN n.type AS type, n.name AS name", parameters(request, request.getId())), "node", request.getId(), request);
		GJaxbGetNodeResponse response = new GJaxbGetNodeResponse();
		response.setNode(new GJaxbNode());
		response.getNode().setId(request.getId());
		// asString(null) gives null for a missing property, and qname() keeps it null; a stored
		// {urn:test}Car becomes namespace urn:test with local part Car.
		response.getNode().setType(qname(record.get("type").asString(null)));
		response.getNode().setName(record.get("name").asString(null));
		return response;
	}

	public void removeNode(GJaxbRemoveNode request) {
		// DETACH DELETE also deletes the node's relationships, so no edge is left without an
		// endpoint; an unknown id matches nothing.
		run("MATCH " + node("n", List.of(), "id") + " DETACH DELETE n", parameters(request, request.getId()));
	}

	/** Joins the stored nodes of ids sourceNodeId and targetNodeId; fails when either is not stored. */
	public void addEdge(GJaxbAddEdge request) {
		Map<String, Object> parameters = edgeParameters(request, request.getEdge(), request.getSourceNodeId(), request.getTargetNodeId());
		// If either node is missing, MATCH yields no row, CREATE runs zero times and RETURN r
		// gives an empty list, which becomes the exception. Each matching source and target pair
		// gets its own edge: two sources with one id and one target create two edges.
		if (run("MATCH " + node("s", List.of(), "source") + ", " + node("t", List.of(), "target") + " CREATE (s)-" + EDGE + "->(t) SET r.type = $type RETURN r", parameters).isEmpty()) {
			throw new NoSuchElementException("Edge " + request.getEdge().getId() + " not added: node " + request.getSourceNodeId() + " or " + request.getTargetNodeId() + " is not stored");
		}
	}

	/** Moves the edge of the request's id onto the stored source and target nodes of the edge given, with its type. */
	public void updateEdge(GJaxbUpdateEdge request) {
		GJaxbEdge edge = request.getEdge();
		// Cypher cannot move a relationship's endpoints, so a new EDGE e is created between the
		// given nodes. It copies every property of r, including modelEdgeId and the pair, takes
		// the new type, and then r is deleted. If a node or the edge is missing, no row matches
		// and nothing changes, with no error.
		run("MATCH " + node("s", List.of(), "source") + ", " + node("t", List.of(), "target") + ", ()-" + EDGE + "->() CREATE (s)-[e:EDGE]->(t) SET e = properties(r), e.type = $type DELETE r",
				edgeParameters(request, edge, edge.getSource().getId(), edge.getTarget().getId()));
	}

	public GJaxbGetEdgeResponse getEdge(GJaxbGetEdge request) {
		// The source and target ids are read from the endpoint nodes' modelNodeId, not from the
		// relationship itself.
		Record record = first(run("MATCH (s)-" + EDGE + "->(t) RETURN r.type AS type, s.modelNodeId AS source, t.modelNodeId AS target LIMIT 1", parameters(request, request.getId())), "edge", request.getId(), request);
		GJaxbGetEdgeResponse response = new GJaxbGetEdgeResponse();
		response.setEdge(new GJaxbEdge());
		response.getEdge().setId(request.getId());
		response.getEdge().setType(qname(record.get("type").asString(null)));
		response.getEdge().setSource(new GJaxbNode());
		response.getEdge().getSource().setId(record.get("source").asString());
		response.getEdge().setTarget(new GJaxbNode());
		response.getEdge().getTarget().setId(record.get("target").asString());
		return response;
	}

	public void removeEdge(GJaxbRemoveEdge request) {
		// Deletes every EDGE with this id in the pair; an unknown id is a no-op.
		run("MATCH ()-" + EDGE + "->() DELETE r", parameters(request, request.getId()));
	}

	/**
	 * list() reads all records before the try block closes the session, since a result cannot be
	 * consumed after that; each call runs in its own session and auto-commit transaction.
	 */
	private List<Record> run(String query, Map<String, Object> parameters) {
		try (Session session = driver.session()) {
			return session.run(query, parameters).list();
		}
	}

	/** The pattern of the node whose id is the parameter named, in the request's pair, with the labels given. */
	private static String node(String variable, List<String> labels, String idParameter) {
		StringBuilder pattern = new StringBuilder("(").append(variable);
		// Backticks inside a label are doubled, so a label a`b becomes :`a``b` and stays one
		// quoted name.
		labels.forEach(label -> pattern.append(":`").append(label.replace("`", "``")).append('`'));
		// Example: node("n", List.of("Concept"), "id") gives (n:`Concept` {modelNodeId: $id,
		// collaborationName: $collaborationName, knowledgeName: $knowledgeName}).
		return pattern.append(" {modelNodeId: $").append(idParameter).append(", ").append(SCOPE).append("})").toString();
	}

	/**
	 * Returns a mutable map so the node and edge variants can add keys; a request with no selected
	 * knowledge space fails here with a NullPointerException.
	 */
	private static Map<String, Object> parameters(GJaxbRequest request, String id) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("id", id);
		parameters.put("collaborationName", request.getSelectedKnowledgeSpace().getCollaborationName());
		parameters.put("knowledgeName", request.getSelectedKnowledgeSpace().getKnowledgeName());
		return parameters;
	}

	/**
	 * Adds type (as a QName string, or null) and name, feeding the $type and $name of addNode and
	 * updateNode.
	 */
	private static Map<String, Object> nodeParameters(GJaxbRequest request, GJaxbNode node) {
		Map<String, Object> parameters = parameters(request, node.getId());
		parameters.put("type", string(node.getType()));
		parameters.put("name", node.getName());
		return parameters;
	}

	/**
	 * The id key holds the edge's id; source and target hold node ids, used by the $source and
	 * $target patterns that node() builds.
	 */
	private static Map<String, Object> edgeParameters(GJaxbRequest request, GJaxbEdge edge, String sourceNodeId, String targetNodeId) {
		Map<String, Object> parameters = parameters(request, edge.getId());
		parameters.put("type", string(edge.getType()));
		parameters.put("source", sourceNodeId);
		parameters.put("target", targetNodeId);
		return parameters;
	}

	/**
	 * Message example: No node {urn:test}Bike is stored in team/vehicles.
	 */
	private static Record first(List<Record> records, String kind, String id, GJaxbRequest request) {
		if (records.isEmpty()) {
			throw new NoSuchElementException("No " + kind + " " + id + " is stored in " + request.getSelectedKnowledgeSpace().getCollaborationName() + "/" + request.getSelectedKnowledgeSpace().getKnowledgeName());
		}
		return records.get(0);
	}

	/**
	 * QName.toString gives {namespace}local, or just local when the namespace is empty.
	 */
	private static String string(QName name) {
		return name == null ? null : name.toString();
	}

	/**
	 * Inverse of string(): null stays null, and any other string is parsed by QName.valueOf.
	 */
	private static QName qname(String name) {
		return name == null ? null : QName.valueOf(name);
	}
}
