package me.welretor.db.spec;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;

import java.util.List;

/**
 * Internal implementation of model class for table "product"
 */
public class Product extends TableModel
{
    /**
     * The content URI for the underlying DB table. Use with the ContentProvider
     * to make db queries.
     */
    public static final Uri CONTENT_URI = ProductSpec.CONTENT_URI;

    /**
     * Size must equal the seven assignments in the static block; change both together when adding
     * a column.
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[7];

    /**
     * A representation of this table as a table object, which can be used in db
     * queries
     */
    public static final Table TABLE = new Table(Product.class, PROPERTIES, "product", null, " unique (productID) on conflict replace");

    /** Internal ID field */
    public static final LongProperty ID = new LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    /** Model property for productID */
    public static final StringProperty PRODUCT_I_D = new StringProperty(TABLE, "productID", "not null");

    /** Model property for exhibitorID */
    public static final StringProperty EXHIBITOR_I_D = new StringProperty(TABLE, "exhibitorID", "not null");

    /** Model property for itemId */
    public static final StringProperty ITEM_ID = new StringProperty(TABLE, "itemId");

    /** Model property for name */
    public static final StringProperty NAME = new StringProperty(TABLE, "name");

    /** Model property for description */
    public static final StringProperty DESCRIPTION = new StringProperty(TABLE, "description");

    /** Model property for imageCSV */
    public static final StringProperty IMAGE_C_S_V = new StringProperty(TABLE, "imageCSV");

    static {
        // Filled only after all column fields exist, because earlier they would be null. Index 0
        // stays ID, the property registered here as the id column.
        TABLE.setIdProperty(ID);
        PROPERTIES[0] = ID;
        // productID is not null and unique with on conflict replace. Saving a product whose
        // productID already exists replaces that row, which can receive a new _id.
        PROPERTIES[1] = PRODUCT_I_D;
        PROPERTIES[2] = EXHIBITOR_I_D;
        PROPERTIES[3] = ITEM_ID;
        PROPERTIES[4] = NAME;
        PROPERTIES[5] = DESCRIPTION;
        PROPERTIES[6] = IMAGE_C_S_V;
    }

    @Override
    public LongProperty getIdProperty() {
        return ID;
    }

    /** Default values to use when inserting a Product into the database */
    protected static final ContentValues defaultValues = new ContentValues();

    /**
     * Returns one static, empty ContentValues shared by every Product. Writing into it would
     * change the insert defaults for all instances.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /** Constructs a new, empty Product. */
    public Product() {
    }

    /** Constructs a Product from a SquidCursor. Does not requery the cursor. */
    public Product(SquidCursor<Product> c) {
        this();
        readPropertiesFromCursor(c);
    }

    /** Constructs a Product from a ContentValues object. */
    public Product(ContentValues values) {
        // Passing PROPERTIES reads all seven columns from values.
        this(values, PROPERTIES);
    }

    /**
     * Constructs a Product from a ContentValues object and a list of
     * properties.
     * @param modifiedFields only the fields given in this list will have values
     */
    public Product(ContentValues values, Property<?>... modifiedFields) {
        this();
        readPropertiesFromContentValues(values, modifiedFields);
    }

    @Override
    public Product clone() {
        return (Product) super.clone();
    }

    /** @return productID Not null. */
    public String getProductID() {
        return get(PRODUCT_I_D);
    }

    /**
     * @param productID Not null.
     */
    public Product setProductID(String productID) {
        set(PRODUCT_I_D, productID);
        return this;
    }

    /** @return exhibitorID Not null. */
    public String getExhibitorID() {
        return get(EXHIBITOR_I_D);
    }

    /**
     * @param exhibitorID Not null.
     */
    public Product setExhibitorID(String exhibitorID) {
        set(EXHIBITOR_I_D, exhibitorID);
        return this;
    }

    /** @return itemId */
    public String getItemId() {
        return get(ITEM_ID);
    }

    public Product setItemId(String itemId) {
        set(ITEM_ID, itemId);
        return this;
    }

    /** @return name */
    public String getName() {
        return get(NAME);
    }

    public Product setName(String name) {
        set(NAME, name);
        return this;
    }

    /** @return description */
    public String getDescription() {
        return get(DESCRIPTION);
    }

    public Product setDescription(String description) {
        set(DESCRIPTION, description);
        return this;
    }

    /** @return imageCSV */
    public String getImageCSV() {
        return get(IMAGE_C_S_V);
    }

    public Product setImageCSV(String imageCSV) {
        set(IMAGE_C_S_V, imageCSV);
        return this;
    }

    @Override
    public Product setId(long id) {
        super.setId(id);
        return this;
    }

    public List<String> getImages() {
        // See ProductSpec.getImages for the splitting rules. The returned list is fixed-size.
        return ProductSpec.getImages(this);
    }
    
    public boolean hasUserRequestedInformation(Context context) {
        // The lookup is keyed only by productID, so rows sharing a productID share the answer.
        return ProductSpec.hasUserRequestedInformation(this, context);
    }
    
    public void setInformationRequested(Context context) {
        // Records the request under this product's productID using the given context.
        ProductSpec.setInformationRequested(this, context);
    }

    public static Index[] indexes() {
        return ProductSpec.indexes();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Parcelable.Creator< ? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    /** Parcelable.Creator that instantiates Product objects */
    public static final Parcelable.Creator<Product> CREATOR = new ModelCreator<Product>(Product.class);
}
