/*
 * Declares the "product" table plus three ModelMethod helpers that Product exposes as instance
 * methods, each taking the product as its first argument. Whether a user asked for information is
 * held by RequestInformationHelper keyed by productID, not in this table.
 */
package me.welretor.db.spec;

import android.content.Context;
import android.net.Uri;

import com.yahoo.squidb.annotations.ColumnSpec;
import com.yahoo.squidb.annotations.ModelMethod;
import com.yahoo.squidb.annotations.TableModelSpec;
import com.yahoo.squidb.sql.Index;

import java.util.Arrays;
import java.util.List;

import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.ui.itemlists.RequestInformationHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Saving a product whose productID already exists replaces the stored row.
 */
@TableModelSpec(className = "Product", tableName = "product", tableConstraint = " unique (productID) on conflict replace")
public class ProductSpec {
    public static final Uri CONTENT_URI = BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("product").build();
    
    @ColumnSpec(constraints = "not null")
    private String productID;
    
    @ColumnSpec(constraints = "not null")
    private String exhibitorID;
    
    private String itemId;
    private String name;
    private String description;
    private String imageCSV;
    
    public static Index[] indexes() {
        // Two single-column indexes, one on productID and one on exhibitorID.
        return new Index[] { Product.TABLE.index("product_id_indx", Product.PRODUCT_I_D), 
                Product.TABLE.index("product_exhibitor_id_indx", Product.EXHIBITOR_I_D) };
    }
    
    @ModelMethod
    public static List<String> getImages(Product product) {
        // StringUtils.split returns null for a null CSV and merges adjacent commas, so "a,,b"
        // yields [a, b] and "" yields no images.
        String[] images = StringUtils.split(product.getImageCSV(), ",");
        // The list is fixed-size, so callers cannot add or remove entries; a null split result
        // becomes an empty list.
        return Arrays.asList(images == null ? new String[0] : images);
    }
    
    @ModelMethod
    public static boolean hasUserRequestedInformation(Product product, Context context) {
        // Looks up the saved request flag by productID alone, so the context is only passed
        // through.
        return RequestInformationHelper.hasRequestedProductInfo(context, product.getProductID());
    }
    
    @ModelMethod
    public static void setInformationRequested(Product product, Context context) {
        RequestInformationHelper.setRequestedProductInfo(context, product.getProductID());
    }
}
