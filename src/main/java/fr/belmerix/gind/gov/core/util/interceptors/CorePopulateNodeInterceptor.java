package fr.belmerix.gind.gov.core.util.interceptors;

/** An interceptor that CoreGovImpl is given for the nodes of one domain type. */
public interface CorePopulateNodeInterceptor {
}
