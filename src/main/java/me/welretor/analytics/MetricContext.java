/*
 * Serializable holder for a metric's version, identifier and metadata; MetricBuilder creates it
 * with version and identifier and sets metadata afterwards, so metaData stays null until
 * setMetaData runs.
 */
package me.welretor.analytics;

import java.io.Serializable;
import java.util.Map;

/**
 * POGO class
 */
public class MetricContext implements Serializable {

    int metricVersion;
    String identifier;
    Map<String, Object> metaData;

    protected MetricContext(int metricVersion, String identifier) {
        this.metricVersion = metricVersion;
        this.identifier = identifier;
    }


    @Override
    public String toString() {
        return "MetricContext{" +
                "identifier='" + identifier + '\'' +
                ", metricVersion=" + metricVersion +
                ", metaData=" + metaData +
                '}';
    }

    protected void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Stores the given map itself, not a copy.
     */
    protected void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }
}
