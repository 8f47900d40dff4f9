/*
 * Exposes meta-model operations as a SOAP service, covering concepts, relations and connexion
 * rules. Each request is translated into a node or edge request for a CoreGovImpl graph service,
 * and writes are then mirrored into a cached effective domain. Concepts and relations are stored
 * as nodes carrying the default concept label, and connexion rules as edges. Each write converts
 * the payload with M2MMConverter, calls the core service, and only then updates the cache that
 * EffectiveMetaModelPluginManager returns for the request's collaboration and knowledge names.
 * Reads go to the core service alone and convert the result back. The constructor stores the core
 * service that every method delegates to and installs a uniqueness constraint in Neo4j.
 */
package fr.belmerix.gind.gov.meta_core.service;

import fr.belmerix.gind.gov.core.service.CoreGovImpl;
import fr.belmerix.gind.gov.core_gov.GJaxbAddEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbAddNode;
import fr.belmerix.gind.gov.core_gov.GJaxbGetEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbGetEdgeResponse;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNode;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNodeResponse;
import fr.belmerix.gind.gov.core_gov.GJaxbRemoveEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbRemoveNode;
import fr.belmerix.gind.gov.core_gov.GJaxbUpdateEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbUpdateNode;
import fr.belmerix.gind.gov.meta_core_gov.FaultMessage;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddConceptResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddConnexionRuleResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddRelation;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbAddRelationResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetConceptResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetConnexionRuleResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetRelation;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbGetRelationResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveConceptResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveConnexionRuleResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveRelation;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbRemoveRelationResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateConcept;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateConceptResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateConnexionRule;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateConnexionRuleResponse;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateRelation;
import fr.belmerix.gind.gov.meta_core_gov.GJaxbUpdateRelationResponse;
import fr.belmerix.gind.gov.meta_core_gov.MetaCoreGov;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveDomain;
import fr.belmerix.gind.models.generic.modeler.effective_domain.EffectiveDomainHelper;
import fr.belmerix.gind.models.generic.modeler.effective_meta_model.EffectiveMetaModelHelper;
import fr.belmerix.gind.models.generic.modeler.plugins.EffectiveMetaModelPluginManager;
import fr.belmerix.gind.models.generic.modeler.utils.M2MMConverter;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;

import jakarta.jws.WebService;

import java.util.Map;

import org.neo4j.driver.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to the meta_core_gov WSDL through the endpoint interface, so operation names and message
 * types follow the MetaCoreGov contract this class implements.
 */
@WebService(serviceName = "meta_core_gov", portName = "meta_core_govSOAP", targetNamespace = "http://www.gind.belmerix.fr/gov/meta_core_gov/", wsdlLocation = "wsdl/meta-core-gov.wsdl", endpointInterface = "fr.belmerix.gind.gov.meta_core_gov.MetaCoreGov")
public class MetaCoreGovImpl implements MetaCoreGov {

    private static final Logger LOG = LoggerFactory.getLogger(MetaCoreGovImpl.class.getName());

    /**
     * Graph service that every operation delegates to; it also supplies the Neo4j driver used in
     * the constructor. It is set once in the constructor and never reassigned here.
     */
    private CoreGovImpl coreGov = null;

    /**
     * Needs a core service whose driver can already open a session, because the constraint is
     * created before the constructor returns; any failure other than an already existing
     * constraint aborts construction.
     */
    public MetaCoreGovImpl(Map<String, Object> context, CoreGovImpl coreGov) throws Exception {
        this.coreGov = coreGov;
        // Create the uniqueConceptNodeModelId constraint in neo4j, ignoring the error if it already exists
        try (Session session = coreGov.getDriver().session()) {
            // Makes modelNodeId unique across all nodes with the default concept label, which
            // addConcept, updateConcept, addRelation and updateRelation all attach, so the
            // database rejects a second such node with the same modelNodeId.
            session.run("CREATE CONSTRAINT uniqueConceptNodeModelId FOR (c:" + CoreGovImpl.DEFAULT_CONCEPT_NODE_LABEL + ") REQUIRE c.modelNodeId IS UNIQUE");
        } catch (Throwable e) {
            // Creating the constraint again, for example on each start against the same database,
            // fails with a message containing "constraint already exists". This case-insensitive
            // check treats that failure as success and rethrows anything else.
            if (!e.getMessage().toLowerCase().contains("constraint already exists")) {
                throw e;
            }
        }
    }

    /**
     * The only synchronized operation: concurrent addConcept calls on this instance run one at a
     * time, covering both the graph write and the cache update, while the other operations do not
     * take this lock.
     */
    @Override
    public synchronized GJaxbAddConceptResponse addConcept(GJaxbAddConcept parameters) throws FaultMessage {
        GJaxbAddConceptResponse response = new GJaxbAddConceptResponse();
        try {
            GJaxbAddNode req = new GJaxbAddNode();
            // The concept is converted to a graph node before anything is sent, so a conversion
            // error writes nothing and reaches the caller as a FaultMessage.
            req.setNode(M2MMConverter.getInstance().convertConceptToNode(parameters.getEffectiveConcept()));
            // Notification and pre/post treatment are copied only when set on the incoming
            // request; otherwise the core request keeps its own defaults.
            if (parameters.isSetNotification())
                req.setNotification(parameters.getNotification());
            if (parameters.isSetPreAndPostTreatment())
                req.setPreAndPostTreatment(parameters.getPreAndPostTreatment());
            req.setAuthInfo(parameters.getAuthInfo());
            // A fresh knowledge space is built rather than passing on the incoming one, and only
            // the collaboration and knowledge names are copied into it. A request without a
            // selected knowledge space fails here with a NullPointerException, reported as a
            // FaultMessage.
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            // Marks the node with the concept label so it falls under the uniqueness constraint
            // created by the constructor.
            req.getLabel().add(CoreGovImpl.DEFAULT_CONCEPT_NODE_LABEL);
            coreGov.addNode(req);
            // The returned type is read from the node held by the request after the core call, not
            // from the incoming concept.
            response.setType(req.getNode().getType());
            // The cache is touched only after addNode returns, so a failing graph write leaves the
            // cached domain unchanged. The domain is looked up by the same collaboration and
            // knowledge names that were sent to the core service.
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            EffectiveDomainHelper.addConcept(effDomain,parameters.getEffectiveConcept());

            return response;
        } catch (Exception e) {
            // Any exception, including a failed cache update after the graph write has already
            // succeeded, is rewrapped as a FaultMessage carrying the original message and cause,
            // with no fault detail object.
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Follows addConcept step for step but calls updateNode and
     * EffectiveDomainHelper.updateConcept, and unlike addConcept it is not synchronized.
     */
    @Override
    public GJaxbUpdateConceptResponse updateConcept(GJaxbUpdateConcept parameters) throws FaultMessage {
        GJaxbUpdateConceptResponse response = new GJaxbUpdateConceptResponse();
        try {
            GJaxbUpdateNode req = new GJaxbUpdateNode();
            req.setNode(M2MMConverter.getInstance().convertConceptToNode(parameters.getEffectiveConcept()));
            if (parameters.isSetNotification())
                req.setNotification(parameters.getNotification());
            if (parameters.isSetPreAndPostTreatment())
                req.setPreAndPostTreatment(parameters.getPreAndPostTreatment());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            req.getLabel().add(CoreGovImpl.DEFAULT_CONCEPT_NODE_LABEL);
            // The graph update comes first, so the cached concept is replaced only when the core
            // service accepts the change.
            coreGov.updateNode(req);
            response.setType(req.getNode().getType());
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            EffectiveDomainHelper.updateConcept(effDomain,parameters.getEffectiveConcept());
            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Read-only: queries the core service and converts the returned node back into a concept,
     * without consulting or changing the cached domain.
     */
    @Override
    public GJaxbGetConceptResponse getConcept(GJaxbGetConcept parameters) throws FaultMessage {
        GJaxbGetConceptResponse response = new GJaxbGetConceptResponse();
        try {
            GJaxbGetNode req = new GJaxbGetNode();
            // The node id sent to the core service is the string form of the requested concept
            // type.
            req.setId(parameters.getType().toString());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            GJaxbGetNodeResponse resp = coreGov.getNode(req);
            response.setEffectiveConcept(M2MMConverter.getInstance().convertNodeToConcept(resp.getNode()));
            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Removes the node first, then removes from the cache the concept found by the same type.
     */
    @Override
    public GJaxbRemoveConceptResponse removeConcept(GJaxbRemoveConcept parameters) throws FaultMessage {
        GJaxbRemoveConceptResponse response = new GJaxbRemoveConceptResponse();
        try {
            GJaxbRemoveNode req = new GJaxbRemoveNode();
            req.setId(parameters.getType().toString());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            coreGov.removeNode(req);
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            // The concept to drop from the cache is looked up by type in the domain's global
            // effective meta model rather than built from the request. This lookup runs after the
            // graph node is already gone.
            EffectiveDomainHelper.removeConcept(effDomain,EffectiveMetaModelHelper.getConceptByType(effDomain.getGlobalEffectiveMetaModel().getEffectiveMetaModel(),parameters.getType()));

            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Same flow as addConcept, applied to relations: the relation is converted to a node, stored
     * with the concept label, then added to the cached domain. This method is not synchronized.
     */
    @Override
    public GJaxbAddRelationResponse addRelation(GJaxbAddRelation parameters) throws FaultMessage {
        GJaxbAddRelationResponse response = new GJaxbAddRelationResponse();
        try {
            GJaxbAddNode req = new GJaxbAddNode();
            req.setNode(M2MMConverter.getInstance().convertRelationToNode(parameters.getRelation()));
            if (parameters.isSetNotification())
                req.setNotification(parameters.getNotification());
            if (parameters.isSetPreAndPostTreatment())
                req.setPreAndPostTreatment(parameters.getPreAndPostTreatment());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            // Relation nodes carry the concept label too, so concepts and relations share one
            // uniqueness constraint on modelNodeId.
            req.getLabel().add(CoreGovImpl.DEFAULT_CONCEPT_NODE_LABEL);
            coreGov.addNode(req);
            response.setType(req.getNode().getType());
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            EffectiveDomainHelper.addRelation(effDomain,parameters.getRelation());

            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Same as updateConcept but for relations, using convertRelationToNode and
     * EffectiveDomainHelper.updateRelation.
     */
    @Override
    public GJaxbUpdateRelationResponse updateRelation(GJaxbUpdateRelation parameters) throws FaultMessage {
        GJaxbUpdateRelationResponse response = new GJaxbUpdateRelationResponse();
        try {
            GJaxbUpdateNode req = new GJaxbUpdateNode();
            req.setNode(M2MMConverter.getInstance().convertRelationToNode(parameters.getRelation()));
            if (parameters.isSetNotification())
                req.setNotification(parameters.getNotification());
            if (parameters.isSetPreAndPostTreatment())
                req.setPreAndPostTreatment(parameters.getPreAndPostTreatment());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            req.getLabel().add(CoreGovImpl.DEFAULT_CONCEPT_NODE_LABEL);
            coreGov.updateNode(req);
            response.setType(req.getNode().getType());
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            EffectiveDomainHelper.updateRelation(effDomain,parameters.getRelation());

            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Fetches the node whose id is the string form of the relation type and converts it back with
     * convertNodeToRelation. The cache is not consulted.
     */
    @Override
    public GJaxbGetRelationResponse getRelation(GJaxbGetRelation parameters) throws FaultMessage {
        GJaxbGetRelationResponse response = new GJaxbGetRelationResponse();
        try {
            GJaxbGetNode req = new GJaxbGetNode();
            req.setId(parameters.getType().toString());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            GJaxbGetNodeResponse resp = coreGov.getNode(req);
            response.setRelation(M2MMConverter.getInstance().convertNodeToRelation(resp.getNode()));
            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Removes the relation's node by type, then removes from the cache the relation found by that
     * same type in the global effective meta model.
     */
    @Override
    public GJaxbRemoveRelationResponse removeRelation(GJaxbRemoveRelation parameters) throws FaultMessage {
        GJaxbRemoveRelationResponse response = new GJaxbRemoveRelationResponse();
        try {
            GJaxbRemoveNode req = new GJaxbRemoveNode();
            req.setId(parameters.getType().toString());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            coreGov.removeNode(req);
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            EffectiveDomainHelper.removeRelation(effDomain,EffectiveMetaModelHelper.getRelationByType(effDomain.getGlobalEffectiveMetaModel().getEffectiveMetaModel(),parameters.getType()));

            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Stores a connexion rule as a graph edge rather than a node, so no label is attached and the
     * concept constraint does not apply.
     */
    @Override
    public GJaxbAddConnexionRuleResponse addConnexionRule(GJaxbAddConnexionRule parameters) throws FaultMessage {
        GJaxbAddConnexionRuleResponse response = new GJaxbAddConnexionRuleResponse();
        try {
            GJaxbAddEdge req = new GJaxbAddEdge();
            req.setEdge(M2MMConverter.getInstance().convertConnexionRuleToEdge(parameters.getConnectionRule()));
            if (parameters.isSetNotification())
                req.setNotification(parameters.getNotification());
            if (parameters.isSetPreAndPostTreatment())
                req.setPreAndPostTreatment(parameters.getPreAndPostTreatment());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            // The core edge request carries its endpoints separately, and they are read from the
            // converted edge. If the converted edge has a null source or target, this throws
            // before anything is written.
            req.setSourceNodeId(req.getEdge().getSource().getId());
            req.setTargetNodeId(req.getEdge().getTarget().getId());
            coreGov.addEdge(req);
            // As with concepts, the returned type comes from the converted edge held by the
            // request after addEdge returns.
            response.setType(req.getEdge().getType());
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            EffectiveDomainHelper.addConnexionRule(effDomain,parameters.getConnectionRule());

            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Converts the rule to an edge and sends it through updateEdge. The cached domain is updated
     * only after that call returns.
     */
    @Override
    public GJaxbUpdateConnexionRuleResponse updateConnexionRule(GJaxbUpdateConnexionRule parameters) throws FaultMessage {
        GJaxbUpdateConnexionRuleResponse response = new GJaxbUpdateConnexionRuleResponse();
        try {
            GJaxbUpdateEdge req = new GJaxbUpdateEdge();
            req.setEdge(M2MMConverter.getInstance().convertConnexionRuleToEdge(parameters.getConnectionRule()));
            if (parameters.isSetNotification())
                req.setNotification(parameters.getNotification());
            if (parameters.isSetPreAndPostTreatment())
                req.setPreAndPostTreatment(parameters.getPreAndPostTreatment());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            coreGov.updateEdge(req);
            response.setType(req.getEdge().getType());
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            EffectiveDomainHelper.updateConnexionRule(effDomain,parameters.getConnectionRule());

            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    /**
     * Fetches the edge whose id is the string form of the requested type and converts it back to a
     * connexion rule, leaving the cache untouched.
     */
    @Override
    public GJaxbGetConnexionRuleResponse getConnexionRule(GJaxbGetConnexionRule parameters) throws FaultMessage {
        GJaxbGetConnexionRuleResponse response = new GJaxbGetConnexionRuleResponse();
        try {
            GJaxbGetEdge req = new GJaxbGetEdge();
            req.setId(parameters.getType().toString());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            GJaxbGetEdgeResponse resp = coreGov.getEdge(req);
            response.setConnectionRule(M2MMConverter.getInstance().convertEdgeToConnexionRule(resp.getEdge()));
            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }

    @Override
    public GJaxbRemoveConnexionRuleResponse removeConnexionRule(GJaxbRemoveConnexionRule parameters) throws FaultMessage {
        GJaxbRemoveConnexionRuleResponse response = new GJaxbRemoveConnexionRuleResponse();
        try {
            GJaxbRemoveEdge req = new GJaxbRemoveEdge();
            // The graph edge is identified by the string form of the relation type alone; from and
            // to play no part in this removal.
            req.setId(parameters.getRelationType().toString());
            req.setAuthInfo(parameters.getAuthInfo());
            req.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
            req.getSelectedKnowledgeSpace().setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
            req.getSelectedKnowledgeSpace().setKnowledgeName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            coreGov.removeEdge(req);
            GJaxbEffectiveDomain effDomain = EffectiveMetaModelPluginManager.getInstance().getCacheEffectiveDomainByCollaborationAndKnowledge(parameters.getSelectedKnowledgeSpace().getCollaborationName(), parameters.getSelectedKnowledgeSpace().getKnowledgeName());
            // The cache entry removed is the rule in the global effective meta model that matches
            // the relation type together with from and to.
            EffectiveDomainHelper.removeConnexionRule(effDomain,EffectiveMetaModelHelper.getConnexionRuleByRelationTypeAndFromAndTo(effDomain.getGlobalEffectiveMetaModel().getEffectiveMetaModel(),parameters.getRelationType(),parameters.getFrom(), parameters.getTo()));

            return response;
        } catch (Exception e) {
            throw new FaultMessage(e.getMessage(), null, e);
        }
    }
}
