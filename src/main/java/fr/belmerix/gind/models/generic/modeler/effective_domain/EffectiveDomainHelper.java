/*
 * Adds, replaces and removes concepts, relations and connexion rules in the effective metamodel
 * inside a domain. Every method reaches the live lists through metaModel() and edits them in
 * place, so every holder of the same domain object sees the change.
 */
package fr.belmerix.gind.models.generic.modeler.effective_domain;

import fr.belmerix.gind.modeler.metamodel.GJaxbConnectionRule;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveConcept;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveDomain;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbRelation;

import java.util.List;
import java.util.function.Predicate;

/**
 * Edits of the global effective metamodel of a domain. An update replaces the entry of the same key:
 * the type of a concept or relation, the relation type of a connexion rule, as in the store.
 */
public class EffectiveDomainHelper {

	/**
	 * Appends with no key check, so two concepts of one type can coexist, and a later update
	 * replaces both.
	 */
	public static void addConcept(GJaxbEffectiveDomain domain, GJaxbEffectiveConcept concept) {
		metaModel(domain).getEffectiveConcept().add(concept);
	}

	public static void updateConcept(GJaxbEffectiveDomain domain, GJaxbEffectiveConcept concept) {
		// Every concept whose type equals the given one is swapped for it; with no match the list
		// is unchanged and nothing is added.
		replace(metaModel(domain).getEffectiveConcept(), old -> old.getType().equals(concept.getType()), concept);
	}

	public static void removeConcept(GJaxbEffectiveDomain domain, GJaxbEffectiveConcept concept) {
		// Removes the first entry equal to the given object by the class's equals; if none is
		// equal, nothing happens.
		metaModel(domain).getEffectiveConcept().remove(concept);
	}

	public static void addRelation(GJaxbEffectiveDomain domain, GJaxbRelation relation) {
		metaModel(domain).getRelation().add(relation);
	}

	public static void updateRelation(GJaxbEffectiveDomain domain, GJaxbRelation relation) {
		replace(metaModel(domain).getRelation(), old -> old.getType().equals(relation.getType()), relation);
	}

	public static void removeRelation(GJaxbEffectiveDomain domain, GJaxbRelation relation) {
		metaModel(domain).getRelation().remove(relation);
	}

	public static void addConnexionRule(GJaxbEffectiveDomain domain, GJaxbConnectionRule rule) {
		metaModel(domain).getConnectionRule().add(rule);
	}

	public static void updateConnexionRule(GJaxbEffectiveDomain domain, GJaxbConnectionRule rule) {
		// Rules are keyed by relation type alone, so a rule with new from and to replaces the old
		// rule of that relation type.
		replace(metaModel(domain).getConnectionRule(), old -> old.getRelationType().equals(rule.getRelationType()), rule);
	}

	public static void removeConnexionRule(GJaxbEffectiveDomain domain, GJaxbConnectionRule rule) {
		metaModel(domain).getConnectionRule().remove(rule);
	}

	/**
	 * Needs both the global metamodel and its metamodel to be set, as they are on the plugin
	 * manager's new domains.
	 */
	private static GJaxbEffectiveMetaModel metaModel(GJaxbEffectiveDomain domain) {
		return domain.getGlobalEffectiveMetaModel().getEffectiveMetaModel();
	}

	private static <T> void replace(List<T> entries, Predicate<T> sameKey, T entry) {
		entries.replaceAll(old -> sameKey.test(old) ? entry : old);
	}
}
