/*
 * Holds a product listed under an exhibitor: identifiers, name, description, image list and the
 * owning item id. Equality and hashing are based on field values, so two separately loaded copies
 * compare equal when their content, update timestamp and disabled state match.
 */
package me.welretor.model;

import java.util.List;

public class ProductExhib extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String productID;
    private String exhibitorID;
    private String name;
    private String description;
    /**
     * Kept as the list reference passed to the setter; it is not copied here.
     */
    private List<String> images;
    private String itemId;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getExhibitorID() {
        return exhibitorID;
    }

    public void setExhibitorID(String exhibitorID) {
        this.exhibitorID = exhibitorID;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductExhib)) return false;

        ProductExhib that = (ProductExhib) o;

        // Compares disabled state, productID, exhibitorID, name, description, images and the
        // inherited updated timestamp, and treats two nulls as equal. itemId and the inherited id
        // are not compared. Each negated ternary reads as: if mine is non-null it must equal
        // theirs, otherwise theirs must also be null.
        return isDisabled() == that.isDisabled() && !(productID != null ? !productID.equals(that.productID) : that.productID != null) && !(exhibitorID != null ? !exhibitorID.equals(that.exhibitorID) : that.exhibitorID != null) && !(name != null ? !name.equals(that.name) : that.name != null) && !(description != null ? !description.equals(that.description) : that.description != null) && !(images != null ? !images.equals(that.images) : that.images != null) && !(updated != null ? !updated.equals(that.updated) : that.updated != null);

    }

    @Override
    public String toString() {
        // Labels exhibitorID as exhibitorUID and leaves out itemId and update state.
        return "Product{" +
                "productID='" + productID + '\'' +
                ", exhibitorUID='" + exhibitorID + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", images=" + images +
                '}';
    }

    @Override
    public int hashCode() {
        // Starts from BaseModel's hash, then folds in each field with the usual multiply-by-31
        // step. Null fields contribute 0, and the disabled flag contributes 1 or 0.
        int result = super.hashCode();
        result = 31 * result + (productID != null ? productID.hashCode() : 0);
        result = 31 * result + (exhibitorID != null ? exhibitorID.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (updated != null ? updated.hashCode() : 0);
        result = 31 * result + (isDisabled() ? 1 : 0);
        return result;
    }
}
