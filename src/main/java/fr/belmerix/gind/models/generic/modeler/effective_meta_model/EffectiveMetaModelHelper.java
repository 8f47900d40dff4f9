/*
 * Finds the first concept, relation or connexion rule matching QName keys, scanning in list order.
 */
package fr.belmerix.gind.models.generic.modeler.effective_meta_model;

import fr.belmerix.gind.modeler.metamodel.GJaxbConnectionRule;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConcept;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbRelation;

import javax.xml.namespace.QName;

/** Look-ups in an effective metamodel; each returns null when nothing matches. */
public class EffectiveMetaModelHelper {

	public static GJaxbEffectiveConcept getConceptByType(GJaxbEffectiveMetaModel metaModel, QName type) {
		// The argument is the receiver of equals, so a concept with a null type is skipped, while
		// a null argument throws.
		return metaModel.getEffectiveConcept().stream().filter(concept -> type.equals(concept.getType())).findFirst().orElse(null);
	}

	public static GJaxbRelation getRelationByType(GJaxbEffectiveMetaModel metaModel, QName type) {
		return metaModel.getRelation().stream().filter(relation -> type.equals(relation.getType())).findFirst().orElse(null);
	}

	public static GJaxbConnectionRule getConnexionRuleByRelationTypeAndFromAndTo(GJaxbEffectiveMetaModel metaModel, QName relationType, QName from, QName to) {
		// All three keys must match; QName equality compares namespace and local part and ignores
		// prefixes.
		return metaModel.getConnectionRule().stream().filter(rule -> relationType.equals(rule.getRelationType()) && from.equals(rule.getFrom()) && to.equals(rule.getTo())).findFirst().orElse(null);
	}
}
