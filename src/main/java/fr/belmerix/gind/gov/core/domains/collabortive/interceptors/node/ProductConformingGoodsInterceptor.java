/*
 * Empty node interceptor; the interface it implements declares no methods to override.
 */
package fr.belmerix.gind.gov.core.domains.collabortive.interceptors.node;

import fr.belmerix.gind.gov.core.util.interceptors.CorePopulateNodeInterceptor;

public class ProductConformingGoodsInterceptor implements CorePopulateNodeInterceptor {
}
