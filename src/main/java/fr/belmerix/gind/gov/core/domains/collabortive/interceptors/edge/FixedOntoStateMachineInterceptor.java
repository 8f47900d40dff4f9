/*
 * Empty edge interceptor; the interface it implements declares no methods to override.
 */
package fr.belmerix.gind.gov.core.domains.collabortive.interceptors.edge;

import fr.belmerix.gind.gov.core.util.interceptors.CorePopulateEdgeInterceptor;

public class FixedOntoStateMachineInterceptor implements CorePopulateEdgeInterceptor {
}
