/*
 * Starts the whole service in this JVM on an embedded Neo4j using free ports, then exercises
 * concepts, relations and connexion rules through a generated SOAP client. Each test checks both
 * the stored graph, through get calls, and the singleton metamodel cache, through cache(). All
 * tests share one database, one service and the pair team/vehicles, so they use distinct type
 * names to keep out of each other's data. Faults are matched on their message text by assertFault.
 */
package fr.belmerix.gind.gov.meta_core;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belmerix.gind.gov.core.service.CoreGovImpl;
import fr.belmerix.gind.gov.meta_core.service.MetaCoreGovImpl;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddRelation;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetRelation;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveRelation;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateRelation;
import fr.belmerix.gind.gov.meta_core_gov.MetaCoreGov;
import fr.belmerix.gind.gov.meta_core_gov.MetaCoreGov_Service;
import fr.belmerix.gind.host.Launcher;
import fr.belmerix.gind.modeler.metamodel.GJaxbConnectionRule;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConcept;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbRelation;
import fr.belmerix.gind.models.generic.modeler.effective_meta_model.EffectiveMetaModelHelper;
import fr.belmerix.gind.models.generic.modeler.plugins.EffectiveMetaModelPluginManager;
import fr.belmerix.gind.sharedOptions.GJaxbRequest;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;

import jakarta.xml.ws.WebServiceException;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The service started as the launcher starts it, called over SOAP. */
class MetaCoreGovWebServiceTest {

	@TempDir
	static Path data;

	private static Map<String, Object> context;
	private static MetaCoreGovWebService service;
	private static MetaCoreGov client;

	@BeforeAll
	static void start() throws Exception {
		// context() starts Neo4j on the second free port and writes its Bolt URL into the context
		// that CoreGovImpl reads.
		context = Launcher.context("127.0.0.1", freePort(), data, freePort());
		service = Launcher.start(context);
		// The client is built from the live WSDL of the GovMetaCore endpoint, so setup fails if
		// that endpoint is not published.
		client = new MetaCoreGov_Service(new URL("http://127.0.0.1:" + service.getPort() + "/GovMetaCore" + "?wsdl")).getMetaCoreGovSOAP();
	}

	@Test
	void startServesEachWsdlAndStartsAgainOnTheSameDatabase() throws Exception {
		// Each name in Launcher.ENDPOINTS must serve a document containing definitions, the WSDL
		// root element.
		for (String name : Launcher.ENDPOINTS) {
			try (InputStream wsdl = new URL("http://127.0.0.1:" + service.getPort() + "/" + name + "?wsdl").openStream()) {
				assertTrue(new String(wsdl.readAllBytes()).contains("definitions"), name);
			}
		}
		// A second core and meta-core built on the same context, and so on the same database, must
		// not throw.
		assertDoesNotThrow(() -> new MetaCoreGovImpl(context, new CoreGovImpl(context, null, List.of(), List.of())));
	}

	@Test
	void conceptsAreStoredAndCached() throws Exception {
		// Each add is read back at once, checking through the service the name it stored.
		for (String name : List.of("Car", "Bike")) {
			client.addConcept(request(GJaxbAddConcept::new, r -> r.setEffectiveConcept(concept(name, name))));
			assertEquals(name, client.getConcept(request(GJaxbGetConcept::new, r -> r.setType(type(name)))).getEffectiveConcept().getName());
		}
		client.updateConcept(request(GJaxbUpdateConcept::new, r -> r.setEffectiveConcept(concept("Car", "Automobile"))));
		assertEquals("Automobile", client.getConcept(request(GJaxbGetConcept::new, r -> r.setType(type("Car")))).getEffectiveConcept().getName());
		// The update must reach the shared cache as well as the store.
		assertEquals("Automobile", EffectiveMetaModelHelper.getConceptByType(cache(), type("Car")).getName());
		client.removeConcept(request(GJaxbRemoveConcept::new, r -> r.setType(type("Bike"))));
		// A missing concept surfaces as a No node fault, with its type in {urn:test}Bike form as
		// the id.
		assertFault("No node {urn:test}Bike is stored", () -> client.getConcept(request(GJaxbGetConcept::new, r -> r.setType(type("Bike")))));
		assertNull(EffectiveMetaModelHelper.getConceptByType(cache(), type("Bike")));
		// Adding Car a second time must fail with a fault whose text contains already exists.
		assertFault("already exists", () -> client.addConcept(request(GJaxbAddConcept::new, r -> r.setEffectiveConcept(concept("Car", "Car")))));
		GJaxbAddConcept unscoped = new GJaxbAddConcept();
		unscoped.setEffectiveConcept(concept("Plane", "Plane"));
		// Without a selected knowledge space, the NullPointerException text must reach the client
		// inside the fault, and no Plane may be cached.
		assertFault("getSelectedKnowledgeSpace()\" is null", () -> client.addConcept(unscoped));
		assertNull(EffectiveMetaModelHelper.getConceptByType(cache(), type("Plane")));
	}

	@Test
	void relationsAreStoredAndCached() throws Exception {
		// Relations follow the same path as concepts; the No node fault below shows they are
		// stored as nodes too.
		for (String name : List.of("owns", "rents")) {
			client.addRelation(request(GJaxbAddRelation::new, r -> r.setRelation(relation(name, name))));
			assertEquals(name, client.getRelation(request(GJaxbGetRelation::new, r -> r.setType(type(name)))).getRelation().getName());
		}
		client.updateRelation(request(GJaxbUpdateRelation::new, r -> r.setRelation(relation("owns", "possesses"))));
		assertEquals("possesses", client.getRelation(request(GJaxbGetRelation::new, r -> r.setType(type("owns")))).getRelation().getName());
		assertEquals("possesses", EffectiveMetaModelHelper.getRelationByType(cache(), type("owns")).getName());
		client.removeRelation(request(GJaxbRemoveRelation::new, r -> r.setType(type("rents"))));
		assertFault("No node {urn:test}rents is stored", () -> client.getRelation(request(GJaxbGetRelation::new, r -> r.setType(type("rents")))));
		assertNull(EffectiveMetaModelHelper.getRelationByType(cache(), type("rents")));
	}

	@Test
	void connexionRulesJoinStoredConceptsAndAreCached() throws Exception {
		// Both concepts and the relation are added before the rule, because the rule needs its two
		// end concepts to be stored.
		for (String name : List.of("Person", "Company")) {
			client.addConcept(request(GJaxbAddConcept::new, r -> r.setEffectiveConcept(concept(name, name))));
		}
		client.addRelation(request(GJaxbAddRelation::new, r -> r.setRelation(relation("worksFor", "works for"))));
		client.addConnexionRule(request(GJaxbAddConnexionRule::new, r -> r.setConnectionRule(rule("Person", "Company"))));
		assertRule("Person", "Company");
		// Reversing from and to must leave the reversed rule in the cache and no rule in the old
		// direction.
		client.updateConnexionRule(request(GJaxbUpdateConnexionRule::new, r -> r.setConnectionRule(rule("Company", "Person"))));
		assertRule("Company", "Person");
		assertNull(EffectiveMetaModelHelper.getConnexionRuleByRelationTypeAndFromAndTo(cache(), type("worksFor"), type("Person"), type("Company")));
		// Removal names the relation type with from and to; after it, reading the rule fails with
		// a No edge fault.
		client.removeConnexionRule(request(GJaxbRemoveConnexionRule::new, r -> {
			r.setRelationType(type("worksFor"));
			r.setFrom(type("Company"));
			r.setTo(type("Person"));
		}));
		assertFault("No edge {urn:test}worksFor is stored", () -> client.getConnexionRule(request(GJaxbGetConnexionRule::new, r -> r.setType(type("worksFor")))));
		assertNull(EffectiveMetaModelHelper.getConnexionRuleByRelationTypeAndFromAndTo(cache(), type("worksFor"), type("Company"), type("Person")));
		// Ghost was never added, so the rule must be refused with a not stored fault; the empty
		// rule list also shows that the removal above cleared the cache.
		assertFault("is not stored", () -> client.addConnexionRule(request(GJaxbAddConnexionRule::new, r -> r.setConnectionRule(rule("Ghost", "Company")))));
		assertTrue(cache().getConnectionRule().isEmpty());
	}

	/**
	 * Checks one rule in both places: the stored relation type, from and to, and a cached rule
	 * with the same three keys.
	 */
	private static void assertRule(String from, String to) throws Exception {
		GJaxbConnectionRule stored = client.getConnexionRule(request(GJaxbGetConnexionRule::new, r -> r.setType(type("worksFor")))).getConnectionRule();
		assertEquals(List.of(type("worksFor"), type(from), type(to)), List.of(stored.getRelationType(), stored.getFrom(), stored.getTo()));
		assertNotNull(EffectiveMetaModelHelper.getConnexionRuleByRelationTypeAndFromAndTo(cache(), type("worksFor"), type(from), type(to)));
	}

	/** The service answers a SOAP fault that carries the message of what failed. */
	private static void assertFault(String message, Executable call) {
		// A JAX-WS client receives SOAP faults as WebServiceException, whose message carries the
		// failure text from the server.
		String fault = assertThrows(WebServiceException.class, call).getMessage();
		assertTrue(fault.contains(message), fault);
	}

	private static GJaxbRelation relation(String type, String name) {
		GJaxbRelation relation = new GJaxbRelation();
		relation.setType(type(type));
		relation.setName(name);
		return relation;
	}

	private static GJaxbConnectionRule rule(String from, String to) {
		GJaxbConnectionRule rule = new GJaxbConnectionRule();
		rule.setRelationType(type("worksFor"));
		rule.setFrom(type(from));
		rule.setTo(type(to));
		return rule;
	}

	private static GJaxbEffectiveConcept concept(String type, String name) {
		GJaxbEffectiveConcept concept = new GJaxbEffectiveConcept();
		concept.setType(type(type));
		concept.setName(name);
		return concept;
	}

	/**
	 * Reads the same singleton the service uses, which works because Launcher starts the service
	 * in this JVM.
	 */
	private static GJaxbEffectiveMetaModel cache() {
		return EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge("team", "vehicles").getGlobalEffectiveMetaModel().getEffectiveMetaModel();
	}

	/**
	 * Every request gets the team/vehicles pair before fields sets its own values, so this one
	 * helper serves all request types.
	 */
	private static <T extends GJaxbRequest> T request(Supplier<T> make, Consumer<T> fields) {
		T request = make.get();
		request.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
		request.getSelectedKnowledgeSpace().setCollaborationName("team");
		request.getSelectedKnowledgeSpace().setKnowledgeName("vehicles");
		fields.accept(request);
		return request;
	}

	private static QName type(String name) {
		// All types share namespace urn:test, so ids and fault messages show them as
		// {urn:test}Name.
		return new QName("urn:test", name);
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free port; the socket is closed so the service can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
