package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Image extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Serializes the whole list as one JSON array; Gson writes a null list as the literal null.
	 */
	public static String createImageListJson(List<Image> mvList, Gson gson) {
	  	  return gson.toJson(mvList);

	}
	
	/**
	 * The anonymous TypeToken subclass keeps the element type Image at runtime despite erasure, so
	 * each array entry is built as an Image rather than a generic map.
	 */
	public static List<Image> createImageList(String mvJsonString, Gson gson) {
		// list  <-- object
		return gson.fromJson(mvJsonString, new TypeToken<List<Image>>(){}.getType());
	}
    private String url;
    private String thumbnailUrl;
    private int displayOrder;
    
    /**
     * Return the url
     * @return the url
     */
    public String getUrl() {
        return url;
    }
    /**
     * Set url
     * @param url the url to set
     */
    public void setUrl(String url) {
        // An empty string is stored as null, so getUrl never returns "".
        this.url = "".compareTo(url) == 0 ? null : url;
    }
	/**
	 * Get thumbnail url.
	 * @return the thumbnailUrl
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	/**
	 * Set thumbnail url.
	 * @param thumbnailUrl the thumbnailUrl to set
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	/**
	 * Display Order
	 * @return the displayOrder
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}
	
	/**
	 * Set display order
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	/**
	 * Check for equality
	 */
	 @Override
	 public boolean equals(Object obj) {

		boolean result = false;

		// The other object must be an Image and pass BaseModel's own equality before the fields
		// here are compared.
		if (obj instanceof Image && super.equals(obj)) {
			Image test = (Image) obj;

   			result = ObjectUtils.isEqual(url, test.url)
   					&& ObjectUtils.isEqual(thumbnailUrl, test.thumbnailUrl) 
   					&& ObjectUtils.isEqual(displayOrder, test.displayOrder);

			

		}
		return result;
	}
	
	 @Override
	 public String toString() {
	   StringBuilder builder = new StringBuilder();
	   builder.append("Image [");
	   builder.append(" url='").append(this.url).append("'");
	   builder.append(" thumbnailUrl='").append(this.thumbnailUrl).append("'");
	   builder.append(" displayOrder='").append(this.displayOrder).append("'");
	   builder.append(" ]");
	   return builder.toString();
	}

	 /**
	  * Hash code override to ensure equals works as expected.
	  */
	    @Override
	    public int hashCode() {
	        // Starts from BaseModel's hash because equals also requires super.equals, so objects
	        // that are equal hash alike.
	        int result = super.hashCode();
	        result = 31 * result + (url != null ? url.hashCode() : 0);
	        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
	        result = 31 * result + displayOrder;
	        return result;
	    }

}
