/*
 * Links an exhibitor portal id to an item id and turns the pair, together with the inherited id,
 * into ContentValues for a database write. equals and hashCode compare the two linked ids plus the
 * inherited updated time and disabled flag, but not the inherited id. toString prints only the two
 * linked ids.
 */
package me.welretor.model;

import android.content.ContentValues;

public class ExhibitorPortalMapping extends BaseModel {
    private static final long serialVersionUID = 1L;

        private String exhibitorPortalId;
        private String itemId;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getExhibitorPortalId() {
            return exhibitorPortalId;
        }

        public void setExhibitorPortalId(String exhibitorPortalId) {
            this.exhibitorPortalId = exhibitorPortalId;
        }

        /**
         * The keys must match the table's column names exactly. The inherited id is stored under
         * mapping_id, and a null field is stored as a null value rather than left out.
         */
        public ContentValues getContentValuesForExhibitorPortalMapping() {
            ContentValues cv = new ContentValues();
            cv.put("mapping_id", id);
            cv.put("item_id", itemId);
            cv.put("exhibitor_portal_id", exhibitorPortalId);

            return cv;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The instanceof test also rejects null and lets subclasses match.
            if (!(o instanceof ExhibitorPortalMapping)) return false;

            ExhibitorPortalMapping that = (ExhibitorPortalMapping) o;

            // Each negated ternary is a null-safe equality test. For example, with itemId null and
            // that.itemId null, the inner expression is that.itemId != null, which is false, and
            // negating it gives true, a match. With itemId "a" and that.itemId "b",
            // !"a".equals("b") is true, negated to false.
            return isDisabled() == that.isDisabled()
                    && !(itemId != null ? !itemId.equals(that.itemId) : that.itemId != null)
                    && !(exhibitorPortalId != null ? !exhibitorPortalId.equals(that.exhibitorPortalId) : that.exhibitorPortalId != null)
                    && !(updated != null ? !updated.equals(that.updated) : that.updated != null);

        }

        @Override
        public String toString() {
            return "ExhibitorPortalMapping{" +
                    "itemId='" + itemId + '\'' +
                    ", exhibitorPortalId='" + exhibitorPortalId + '\'' +
                    '}';
        }

        @Override
        public int hashCode() {
            // Starts from BaseModel's hash and folds in the same fields that equals checks, with
            // the disabled flag counted as 1 or 0.
            int result = super.hashCode();
            result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
            result = 31 * result + (exhibitorPortalId != null ? exhibitorPortalId.hashCode() : 0);
            result = 31 * result + (updated != null ? updated.hashCode() : 0);
            result = 31 * result + (isDisabled() ? 1 : 0);
            return result;
        }
    }
