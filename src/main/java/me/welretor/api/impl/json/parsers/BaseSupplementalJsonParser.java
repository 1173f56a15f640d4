/*
 * Deserializes responses that carry a value plus supplemental data into SupplementalApiResponse,
 * reusing the V2 Gson set up by BaseJsonParser.
 */
package me.welretor.api.impl.json.parsers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import me.welretor.api.impl.base.SupplementalApiResponse;
import me.welretor.api.services.ISupplementalResponseParser;

public abstract class BaseSupplementalJsonParser<V, S> extends BaseJsonParser implements ISupplementalResponseParser<V, S> {

	/**
	 * The Type must describe SupplementalApiResponse<V, S>; the cast from fromJson is unchecked.
	 */
	protected SupplementalApiResponse<V, S> parseJson(InputStream inputStream, Type type) {
		return gsonV2.fromJson(new InputStreamReader(inputStream), type);
	}

}
