/*
 * Contract for parsing a response stream into a value plus a supplemental value.
 */
package me.welretor.api.services;

import java.io.InputStream;

import me.welretor.api.impl.base.SupplementalApiResponse;

public interface ISupplementalResponseParser<V, S> {
	SupplementalApiResponse<V, S> parse(InputStream stream) throws ResponseException;
}
