package me.welretor.api.impl.base;

/**
 * Implementations need this before they build any service URL.
 */
public interface IBaseService {

    /*
     * Provides the urls for building out specific api urls
     */
    void setServiceInfo(ServiceInfo serviceInfo);
}
