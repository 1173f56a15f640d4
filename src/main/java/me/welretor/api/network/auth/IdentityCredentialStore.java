/*
 * Persists a single identity credential: store, update, read back, delete.
 */
package me.welretor.api.network.auth;

public interface IdentityCredentialStore {

    void store(IdentityCredential credential);

    void update(IdentityCredential credential);

    IdentityCredential get();

    boolean delete();
}
