/*
 * Contract for turning a raw response stream into a typed ApiResponse.
 */
package me.welretor.api.services;

import java.io.InputStream;

import me.welretor.api.impl.base.ApiResponse;

public interface IResponseParser<V> {
    ApiResponse<V> parse(InputStream stream) throws ResponseException;
}
