/*
 * Sets up a governance web service: on initialisation it loads a topic set from the classpath,
 * builds one notification producer, builds a core governance service around that producer, and
 * wraps the same core instance in a meta-core service and a Neo4J connector. Construction must
 * follow that order, since each later object takes an earlier one as input. Four endpoints are
 * then registered under fixed names, all sharing the single core instance. Any failure during
 * setup surfaces as an unchecked exception.
 */
package fr.belmerix.gind.gov.meta_core;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.commons.utils.net.IPUtil;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.event.producer.NotificationManagerImpl;
import fr.belmerix.gind.event.producer.ResourcesManager;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.edge.CausalLinkModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.edge.Code2LEdgeModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.edge.ConformsToProductInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.edge.FixedOntoStateMachineInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.edge.HasModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.edge.InducesModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.ActualityAndPotentialityModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.FunctionModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.InducedRiskResourceInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.ProductConformingGoodsInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.ProductMadeOfModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.SensorModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.StateMachineModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node.StockContainsModelsPopulateInterceptor;
import fr.belmerix.gind.gov.core.service.CoreGovImpl;
import fr.belmerix.gind.gov.core.service.Neo4JBasicConnectorImpl;
import fr.belmerix.gind.gov.core.util.interceptors.CorePopulateEdgeInterceptor;
import fr.belmerix.gind.gov.core.util.interceptors.CorePopulateNodeInterceptor;
import fr.belmerix.gind.gov.meta_core.service.MetaCoreGovImpl;
import fr.belmerix.gind.marshaller.xml.XMLJAXBContext;

import gind.org.oasis_open.docs.wsn.t_1.GJaxbTopicSetType;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaCoreGovWebService extends SPIWebServicePrimitives {

	private static final Logger LOG = LoggerFactory.getLogger(MetaCoreGovWebService.class.getName());

	/**
	 * These fields stay null until onInit has run.
	 */
	private CoreGovImpl coreGov = null;
	private MetaCoreGovImpl metaCoreGov = null;

	private NotificationManagerImpl producer = null;

	/**
	 * Does no setup of its own; every service is built later in onInit.
	 */
	public MetaCoreGovWebService() throws Exception {
		super();
	}

	@Override
	public void onInit(Map<String, Object> context) {
		try {
			// The topic set is looked up through the thread's context class loader, so it resolves
			// against the deployed classpath rather than this class's own loader.
			URL topicSetUrl = Thread.currentThread().getContextClassLoader().getResource("CoreGovTopicSet.xml");
			GJaxbTopicSetType topicSet = XMLJAXBContext.getInstance().unmarshallDocument(topicSetUrl, GJaxbTopicSetType.class);
			// The storage address comes from the init context under the "storage" key; if it is
			// absent, null is passed on, and a non-String value fails the cast and is wrapped at
			// the catch below.
			String storageAddress = (String) context.get("storage");
			// The subscriber address uses host, port and proxyPort, while the producer id joins
			// host and port, e.g. host "h" and port 8080 give "GovCoreSubscriber_h_8080".
			this.producer = new NotificationManagerImpl(createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, getHost(), getPort(), proxyPort, "GovCoreSubscriber"), storageAddress,
					"GovCoreSubscriber_" + getHost() + "_" + port, new HashMap<>(), topicSet, null, new ResourcesManager[0]);
			this.registerWSImplementation("GovCoreSubscriber", producer);
			// Eight node interceptors and six edge interceptors are handed to the core service as
			// two separate lists.
			this.coreGov = new CoreGovImpl(context, producer, Arrays.asList(new CorePopulateNodeInterceptor[]{new ActualityAndPotentialityModelsPopulateInterceptor(), new FunctionModelsPopulateInterceptor(), new SensorModelsPopulateInterceptor(), new InducedRiskResourceInterceptor(),
					new StateMachineModelsPopulateInterceptor(), new StockContainsModelsPopulateInterceptor(), new ProductMadeOfModelsPopulateInterceptor(), new ProductConformingGoodsInterceptor()}),
					Arrays.asList(new CorePopulateEdgeInterceptor[]{new Code2LEdgeModelsPopulateInterceptor(), new HasModelsPopulateInterceptor(), new CausalLinkModelsPopulateInterceptor(), new InducesModelsPopulateInterceptor(),
							new FixedOntoStateMachineInterceptor(), new ConformsToProductInterceptor()}));
			// Needs the fully built core service, so it must come after the line above.
			this.metaCoreGov = new MetaCoreGovImpl(context, this.coreGov);
			this.registerWSImplementation("GovCore", coreGov);
			this.registerWSImplementation("GovMetaCore", metaCoreGov);
			this.registerWSImplementation("GovNeo4J", new Neo4JBasicConnectorImpl(coreGov));
		} catch (Exception e) {
			// Wraps checked exceptions so that onInit can keep its signature without a throws
			// clause.
			throw new UncheckedException(e);
		}
	}
}
