/*
 * Fetches the products linked to an exhibitor item. The URL comes from createExhibitorApiUrl
 * rather than the V2 helper, with the item id added as a query parameter. The request uses method
 * code 0 and is signed with SigningMethod.GLOBAL_USER_PASSWORD_TOKEN, unlike the other services
 * here. The parsed product list goes to the callback.
 */
package me.welretor.api.model.v2.services;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.ProductExhib;

public class ProductService extends BaseService {

  public static final String BASE_PRODUCT_URL = "product";
  /**
   * Query parameter name under which the exhibitor item id is sent.
   */
  public static final String EXHIBITOR_ITEM_ID_QUERY_PARAM = "exhibitorItemID";

  public void getProductsByItemId(String itemId, NetworkRequestCallBack<List<ProductExhib>> networkRequestCallBack) {
    // Uri.Builder encodes the value for the query string, so an id of "a b" is sent as
    // exhibitorItemID=a%20b.
    Uri.Builder builder = Uri.parse(createExhibitorApiUrl(BASE_PRODUCT_URL)).buildUpon();
    builder.appendQueryParameter(EXHIBITOR_ITEM_ID_QUERY_PARAM, itemId);
    String url = builder.build().toString();

    ApiRequest<List<ProductExhib>> apiRequest = new ApiRequestBuilder<List<ProductExhib>>()
        .setMethod(0)
        .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
        .setNetworkRequestCallBack(networkRequestCallBack)
        .setUrl(url)
        .setParser(createCollateralListParser())
        .build();
    apiRequest.execute();
  }

  protected BaseJsonParser<List<ProductExhib>> createCollateralListParser() {
    return new BaseJsonParser<List<ProductExhib>>() {
      @Override
      public ApiResponse<List<ProductExhib>> parse(InputStream is) throws ResponseException {
        Type type = new TypeToken<ApiResponse<List<ProductExhib>>>() {}.getType();
        // parseJSONv2 keeps the whole product list.
        return parseJSONv2(is, type);
      }
    };
  }

}
