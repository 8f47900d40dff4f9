package fr.belmerix.gind.gov.core.util.interceptors;

/** An interceptor that CoreGovImpl is given for the edges of one domain type. */
public interface CorePopulateEdgeInterceptor {
}
