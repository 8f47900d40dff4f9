package fr.belmerix.gind.models.generic.modeler.utils;

import fr.belmerix.gind.gov.core_gov.GJaxbEdge;
import fr.belmerix.gind.gov.core_gov.GJaxbNode;
import fr.belmerix.gind.modeler.metamodel.GJaxbConnectionRule;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConcept;
import fr.belmerix.gind.modeler.metamodel.GJaxbRelation;

import javax.xml.namespace.QName;

/**
 * Converts the metamodel to the core's graph and back. A concept or a relation is a node whose id is
 * its type; a connexion rule is an edge whose id and type are its relation type, joining the nodes
 * whose ids are its from and to types.
 */
public class M2MMConverter {

	private static final M2MMConverter INSTANCE = new M2MMConverter();

	public static M2MMConverter getInstance() {
		return INSTANCE;
	}

	public GJaxbNode convertConceptToNode(GJaxbEffectiveConcept concept) {
		// The node id is the type's text. For example, the type {urn:test}Car gives the id
		// "{urn:test}Car".
		return node(concept.getType(), concept.getName());
	}

	public GJaxbEffectiveConcept convertNodeToConcept(GJaxbNode node) {
		GJaxbEffectiveConcept concept = new GJaxbEffectiveConcept();
		concept.setType(node.getType());
		concept.setName(node.getName());
		return concept;
	}

	public GJaxbNode convertRelationToNode(GJaxbRelation relation) {
		return node(relation.getType(), relation.getName());
	}

	public GJaxbRelation convertNodeToRelation(GJaxbNode node) {
		GJaxbRelation relation = new GJaxbRelation();
		relation.setType(node.getType());
		relation.setName(node.getName());
		return relation;
	}

	public GJaxbEdge convertConnexionRuleToEdge(GJaxbConnectionRule rule) {
		GJaxbEdge edge = new GJaxbEdge();
		// The id is the relation type alone, so all rules of one relation type map to the same
		// edge id.
		edge.setId(rule.getRelationType().toString());
		edge.setType(rule.getRelationType());
		// Endpoint nodes carry only an id and a type; their names stay null.
		edge.setSource(node(rule.getFrom(), null));
		edge.setTarget(node(rule.getTo(), null));
		return edge;
	}

	public GJaxbConnectionRule convertEdgeToConnexionRule(GJaxbEdge edge) {
		GJaxbConnectionRule rule = new GJaxbConnectionRule();
		rule.setRelationType(edge.getType());
		// The endpoint ids must be in the {namespace}local form that node() writes, or
		// QName.valueOf reads them wrongly.
		rule.setFrom(QName.valueOf(edge.getSource().getId()));
		rule.setTo(QName.valueOf(edge.getTarget().getId()));
		return rule;
	}

	private static GJaxbNode node(QName type, String name) {
		GJaxbNode node = new GJaxbNode();
		// A null type throws NullPointerException here.
		node.setId(type.toString());
		node.setType(type);
		node.setName(name);
		return node;
	}
}
