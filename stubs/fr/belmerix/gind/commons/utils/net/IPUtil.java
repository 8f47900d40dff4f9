/* Stand-in for the maker's network utilities: the transport protocol that the service names. */
package fr.belmerix.gind.commons.utils.net;

public class IPUtil {

	public enum TRANSPORT_PROTOCOL {
		HTTP
	}
}
