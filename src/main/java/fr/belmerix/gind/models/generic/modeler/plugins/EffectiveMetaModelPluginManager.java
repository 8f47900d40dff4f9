/*
 * A single shared instance caches one effective domain per collaboration and knowledge pair. The
 * first lookup of a pair builds an empty domain with both metamodel levels set. Later lookups
 * return that same object, so edits made through it persist.
 */
package fr.belmerix.gind.models.generic.modeler.plugins;

import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveDomain;
import fr.belmerix.gind.modeler.metamodel.GJaxbEffectiveMetaModel;
import fr.belmerix.gind.modeler.metamodel.GJaxbGlobalEffectiveMetaModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps one cached effective domain a collaboration and knowledge pair, made empty on first use. */
public class EffectiveMetaModelPluginManager {

	private static final EffectiveMetaModelPluginManager INSTANCE = new EffectiveMetaModelPluginManager();

	/**
	 * Keyed by List.of(collaboration, knowledge); list equality sends equal names to the same
	 * entry.
	 */
	private final Map<List<String>, GJaxbEffectiveDomain> cache = new ConcurrentHashMap<>();

	public static EffectiveMetaModelPluginManager getInstance() {
		return INSTANCE;
	}

	public GJaxbEffectiveDomain getCacheEffectiveDomainByCollaborationAndKnowledge(String collaborationName, String knowledgeName) {
		// computeIfAbsent builds at most one domain per key, and List.of throws
		// NullPointerException if either name is null.
		return cache.computeIfAbsent(List.of(collaborationName, knowledgeName), pair -> {
			GJaxbEffectiveDomain domain = new GJaxbEffectiveDomain();
			domain.setGlobalEffectiveMetaModel(new GJaxbGlobalEffectiveMetaModel());
			domain.getGlobalEffectiveMetaModel().setEffectiveMetaModel(new GJaxbEffectiveMetaModel());
			return domain;
		});
	}
}
