/*
 * Describes one collateral record linked to an exhibitor and an item, with a name, a file, a data
 * URL and a preview image URL, on top of BaseModel's id, updated time and disabled flag. equals,
 * hashCode and toString all use the collateral and exhibitor ids, name, file, both URLs, the
 * inherited updated time and isDisabled(). None of the three reads itemId.
 */
package me.welretor.model;

public class Collateral extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String collateralID;
    private String exhibitorID;
    private String itemId;
    private String name;
    private String file;
    private String dataURL;
    private String previewImageURL;

    public String getCollateralID() {
        return collateralID;
    }

    public void setCollateralID(String collateralID) {
        this.collateralID = collateralID;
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

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDataURL() {
        return dataURL;
    }

    public void setDataURL(String dataURL) {
        this.dataURL = dataURL;
    }

    public String getPreviewImageURL() {
        return previewImageURL;
    }

    public void setPreviewImageURL(String previewImageURL) {
        this.previewImageURL = previewImageURL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test lets subclasses match and also rejects null, because null instanceof
        // anything is false.
        if (!(o instanceof Collateral)) return false;

        Collateral that = (Collateral) o;

        // The cheap primitive flag is compared before any string comparison.
        if (isDisabled() != that.isDisabled()) return false;
        // Each string uses the null-safe pattern: two nulls count as equal, and a null on only one
        // side makes the objects unequal.
        if (collateralID != null ? !collateralID.equals(that.collateralID) : that.collateralID != null)
            return false;
        if (exhibitorID != null ? !exhibitorID.equals(that.exhibitorID) : that.exhibitorID != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (file != null ? !file.equals(that.file) : that.file != null) return false;
        if (dataURL != null ? !dataURL.equals(that.dataURL) : that.dataURL != null) return false;
        if (previewImageURL != null ? !previewImageURL.equals(that.previewImageURL) : that.previewImageURL != null)
            return false;
        // The inherited updated time is the last check and decides the result when every earlier
        // field matched.
        return updated != null ? updated.equals(that.updated) : that.updated == null;
    }

    @Override
    public String toString() {
        // exhibitorID is printed under the label exhibitorUID, so log searches must use that
        // label.
        return "Collateral{" +
                "collateralID='" + collateralID + '\'' +
                ", exhibitorUID='" + exhibitorID + '\'' +
                ", name='" + name + '\'' +
                ", file='" + file + '\'' +
                ", dataURL='" + dataURL + '\'' +
                ", previewImageURL='" + previewImageURL + '\'' +
                ", updated=" + updated +
                ", isDisabled=" + isDisabled() +
                '}';
    }

    @Override
    public int hashCode() {
        // Seeds from BaseModel's hash rather than 0, then folds in the same fields that equals
        // checks. The disabled flag adds 1 when true and 0 when false.
        int result = super.hashCode();
        result = 31 * result + (collateralID != null ? collateralID.hashCode() : 0);
        result = 31 * result + (exhibitorID != null ? exhibitorID.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (file != null ? file.hashCode() : 0);
        result = 31 * result + (dataURL != null ? dataURL.hashCode() : 0);
        result = 31 * result + (previewImageURL != null ? previewImageURL.hashCode() : 0);
        result = 31 * result + (updated != null ? updated.hashCode() : 0);
        result = 31 * result + (isDisabled() ? 1 : 0);
        return result;
    }
}
