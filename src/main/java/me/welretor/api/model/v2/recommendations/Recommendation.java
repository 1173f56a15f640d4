/*
 * Model that adds one algorithm identifier to BaseModel, with a getter, a setter and a toString
 * showing it.
 */
package me.welretor.api.model.v2.recommendations;

import me.welretor.model.BaseModel;

public class Recommendation extends BaseModel {

    /**
     * Stays 0 until setAlgorithmId is called.
     */
    private int algorithmId;

    public int getAlgorithmId() {
        return algorithmId;
    }

    public void setAlgorithmId(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    @Override
    public String toString() {
        return "Recommendation{" +
                "algorithmId=" + algorithmId +
                '}';
    }
}
