/*
 * Builds and fires asynchronous requests for one item and its sub-resources: the item itself, its
 * ratings, showups, messages and booth staff. Each public method fills an "items/%s..." template
 * with the item id through createApiV2Url, may serialize a body with Gson, pairs it with a parser
 * from one of the protected factories, and calls execute on the built ApiRequest. The methods
 * return nothing; results reach the caller only through the NetworkRequestCallBack passed in.
 * Reads use method code 0, and the create and send calls use code 1.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.Item;
import me.welretor.model.ItemMessage;
import me.welretor.model.ItemRating;
import me.welretor.model.Showup;
import me.welretor.model.User;

public class ItemsV2Service extends BaseService {
  public static final String BASE_ITEMS_URL = "items/";
  /**
   * The %s takes the item id, and every other path here extends this one, so "items/%s/ratings"
   * with id "42" becomes "items/42/ratings".
   */
  private static final String ITEM_BY_ID_URL = BASE_ITEMS_URL + "%s";
  private static final String BOOTH_STAFF_URL = ITEM_BY_ID_URL + "/boothstaff";
  private static final String RATINGS_FOR_ITEM_URL = ITEM_BY_ID_URL + "/ratings";
  private static final String SHOWUPS_URL = ITEM_BY_ID_URL + "/showups";
  private static final String SEND_MESSAGE_URL = ITEM_BY_ID_URL + "/messages";
  
	/**
	 * The item parser reads a list-shaped reply and narrows it to the single Item the callback
	 * receives.
	 */
	public void getItemById(String itemId, NetworkRequestCallBack<Item> networkRequestCallBack) {
		String url = createApiV2Url(ITEM_BY_ID_URL, itemId);
		BaseJsonParser<Item> parser = createItemParser();
		ApiRequest<Item> apiRequest = new ApiRequestBuilder<Item>()
	    .setUrl(url)
	    .setParser(parser)
	    .setNetworkRequestCallBack(networkRequestCallBack)
	    .setMethod(0)
	    .build();
		apiRequest.execute();
	}
	
	/**
	 * Uses the list parser, so the callback receives every rating instead of only the first.
	 */
	public void getRatingsForItem(String itemId, NetworkRequestCallBack<List<ItemRating>> networkRequestCallBack) {
		String url = createApiV2Url(RATINGS_FOR_ITEM_URL, itemId);
		BaseJsonParser<List<ItemRating>> parser = createRatingsParser();
		ApiRequest<List<ItemRating>> apiRequest = new ApiRequestBuilder<List<ItemRating>>()
	    .setParser(parser)
	    .setUrl(url)
	    .setMethod(0)
	    .setNetworkRequestCallBack(networkRequestCallBack)
	    .build();
		apiRequest.execute();
	}
	
	/**
	 * Posts to the same ratings path that getRatingsForItem reads, with activityId added to the
	 * URL by appendActivityId. Only comments and rating are set on the body, so other ItemRating
	 * fields keep their defaults.
	 */
	public void createRating (String itemId, int rating, String comments, String activityId, NetworkRequestCallBack<ItemRating> networkRequestCallBack) {
		String url = createApiV2Url(RATINGS_FOR_ITEM_URL, itemId);
		url = appendActivityId(url, activityId);
		ItemRating itemRating = new ItemRating();
		itemRating.setComments(comments);
		itemRating.setRating(rating);
		// The V2 serializer from BaseService is used here and in sendMessage, while
		// createSoftShowup takes its serializer from Utils.
		Gson gson = getV2JsonSerializer();
		String data = gson.toJson(itemRating);
		ApiRequest<ItemRating> apiRequest = new ApiRequestBuilder<ItemRating>()
      .setMethod(1)
      .setUrl(url)
      .setBody(data)
      .setParser(createSingleRatingParser())
      .setNetworkRequestCallBack(networkRequestCallBack)
      .build();
		apiRequest.execute();
	}
	
	/**
	 * Sends a literal empty JSON object as the body; the reply is narrowed to one Showup.
	 */
	public void createShowup(String itemId, NetworkRequestCallBack<Showup> networkRequestCallBack) {
		String url = createApiV2Url(SHOWUPS_URL, itemId);
		ApiRequest<Showup> apiRequest = new ApiRequestBuilder<Showup>()
	    .setMethod(1)
	    .setUrl(url)
	    .setBody("{}")
	    .setParser(createSingleShowupParser())
	    .setNetworkRequestCallBack(networkRequestCallBack)
	    .build();
		apiRequest.execute();
	}
	
	/**
	 * Targets the same showups path as createShowup, but the body is built from a SoftShowup whose
	 * isTransient flag is true, and the builder is given no callback.
	 */
	public void createSoftShowup(String itemId) {
		String url = createApiV2Url(SHOWUPS_URL, itemId);
		Gson gson = Utils.createGsonParser();
		String data = gson.toJson(new SoftShowup());
	
		ApiRequest<Showup> apiRequest = new ApiRequestBuilder<Showup>()
	    .setMethod(1)
	    .setUrl(url)
	    .setBody(data)
	    .setParser(createSingleShowupParser())
	    .build();
		apiRequest.execute();
	}
	
	/**
	 * Body holder for createSoftShowup; Gson reads its isTransient field when building the JSON,
	 * and the flag starts as true.
	 */
	private class SoftShowup {
    private boolean isTransient = true;
    
    public SoftShowup() {
    }

    public boolean isTransient() {
      return isTransient;
    }

    public void setTransient(boolean isTransient) {
      this.isTransient = isTransient;
    }
  }
	
	/**
	 * Wraps the text in an ItemMessage with only its body set, posts it to the messages path and
	 * narrows the reply to one message.
	 */
	public void sendMessage(String itemId, String body, NetworkRequestCallBack<ItemMessage> networkRequestCallBack) {
    String url = createApiV2Url(SEND_MESSAGE_URL, itemId);
    ItemMessage message = new ItemMessage();
    message.setBody(body);
    String data = getV2JsonSerializer().toJson(message);
    ApiRequest<ItemMessage> apiRequest = new ApiRequestBuilder<ItemMessage>()
        .setUrl(url)
        .setBody(data)
        .setMethod(1)
        .setNetworkRequestCallBack(networkRequestCallBack)
        .setParser(createMessageParser())
        .build();
    apiRequest.execute();
  }
	
	/**
	 * createUsersParser keeps the whole list of staff users.
	 */
	public void getBoothStaffByItemId(String itemId, NetworkRequestCallBack<List<User>> networkRequestCallBack) {
		String url = createApiV2Url(BOOTH_STAFF_URL, itemId);
		ApiRequest<List<User>> apiRequest = new ApiRequestBuilder<List<User>>()
      .setMethod(0)
      .setNetworkRequestCallBack(networkRequestCallBack)
      .setUrl(url)
      .setParser(createUsersParser())
      .build();
		apiRequest.execute();
	}
	
	//Parsers
	protected BaseJsonParser<Item> createItemParser() {
	  return new BaseJsonParser<Item>() {
	    @Override
	    public ApiResponse<Item> parse(InputStream is) throws ResponseException {
	      // The item endpoint is read with a list type even though one id is requested;
	      // parseJSONFirstV2 reduces it to one Item.
	      Type type = new TypeToken<ApiResponse<List<Item>>>() {}.getType();
	      return parseJSONFirstV2(is, type);
	    }
	  };
	}
	
	protected BaseJsonParser<List<ItemRating>> createRatingsParser() {
	  return new BaseJsonParser<List<ItemRating>>() {
      @Override
      public ApiResponse<List<ItemRating>> parse(InputStream is) throws ResponseException {
        Type type = new TypeToken<ApiResponse<List<ItemRating>>>() {}.getType();
        return parseJSONv2(is, type);
      }
    };
	}
	
	protected BaseJsonParser<ItemRating> createSingleRatingParser() {
    return new BaseJsonParser<ItemRating>() {
      @Override
      public ApiResponse<ItemRating> parse(InputStream is) throws ResponseException {
        // Same list-shaped read, narrowed to the one rating returned after creation.
        Type type = new TypeToken<ApiResponse<List<ItemRating>>>() {}.getType();
        return parseJSONFirstV2(is, type);
      }
    };
  }
	
	protected BaseJsonParser<Showup> createSingleShowupParser() {
    return new BaseJsonParser<Showup>() {
      @Override
      public ApiResponse<Showup> parse(InputStream is) throws ResponseException {
        Type type = new TypeToken<ApiResponse<List<Showup>>>() {}.getType();
        return parseJSONFirstV2(is, type);
      }
    };
  }
	
	protected BaseJsonParser<ItemMessage> createMessageParser() {
    return new BaseJsonParser<ItemMessage>() {
      @Override
      public ApiResponse<ItemMessage> parse(InputStream is) throws ResponseException {
        Type type = new TypeToken<ApiResponse<List<ItemMessage>>>() {}.getType();
        return parseJSONFirstV2(is, type);
      }
    };
  }
	
	protected BaseJsonParser<List<User>> createUsersParser() {
    return new BaseJsonParser<List<User>>() {
      @Override
      public ApiResponse<List<User>> parse(InputStream is) throws ResponseException {
          Type type = new TypeToken<ApiResponse<List<User>>>() {}.getType();
          return parseJSONv2(is, type);
      }
    };
  }
}
