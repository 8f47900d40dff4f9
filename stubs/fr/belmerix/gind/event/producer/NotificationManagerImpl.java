/*
 * Stand-in for the maker's WS-Notification producer, published as the GovCoreSubscriber endpoint.
 * It has no web method and sends no notification.
 */
package fr.belmerix.gind.event.producer;

import gind.org.oasis_open.docs.wsn.t_1.GJaxbTopicSetType;

import jakarta.jws.WebService;

import java.util.Map;

@WebService
public class NotificationManagerImpl {

	public NotificationManagerImpl(String address, String storageAddress, String id, Map<String, Object> properties, GJaxbTopicSetType topicSet, Object parent, ResourcesManager[] resourcesManagers) {
	}
}
