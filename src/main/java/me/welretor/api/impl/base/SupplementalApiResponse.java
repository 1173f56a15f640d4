/*
 * An ApiResponse that also carries a supplement object of a separate type S.
 */
package me.welretor.api.impl.base;

public class SupplementalApiResponse<V, S> extends ApiResponse<V> {
    private S supplement;

    public S getSupplement() {
        return supplement;
    }

    public void setSupplement(S supplement) {
        this.supplement = supplement;
    }

}
