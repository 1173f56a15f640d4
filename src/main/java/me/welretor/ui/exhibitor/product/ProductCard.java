/*
 * Shows a compact product card with the product's first image, loaded with Picasso, and the
 * product name, and records analytics for it. The constructors inflate the layout and bind the
 * views. setup must then be called to store the product, item id and view label and to fill the
 * views. Tapping the card opens the product detail pages and logs an action. trackImpression logs
 * a view and reads the stored product, so it needs setup to have run first.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.spec.Product;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.util.DDLog;

public class ProductCard extends BaseCardView {

    @InjectView(R.id.product_card_image)
    ImageView mImageView;

    @InjectView(R.id.product_card_text)
    TextView mNameTextView;

    private Context mContext;
    private Product mProduct;
    private String mItemId;
    /**
     * Label sent as the "View" metadata in both the impression and the action metric.
     */
    private String mViewTrackerConstant;

    public ProductCard(Context context) {
        this(context, null);
    }

    public ProductCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors delegate here, so init runs on every construction
     * path.
     */
    public ProductCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setup(Product product, String itemId, String viewTrackerConstant) {
        mProduct = product;
        mItemId = itemId;
        mViewTrackerConstant = viewTrackerConstant;

        updateViews();
    }

    public void trackImpression() {
        // An empty image list is reported as an empty file name rather than failing on get(0).
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("exhibitorProduct")
                .addMetadata("ItemId", mItemId)
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("ImageFileName", mProduct.getImages().isEmpty() ? "" : mProduct.getImages().get(0))
                .addMetadata("Product", new TrackerHelper.TrackedProduct(mProduct))
                .track();
    }

    private void init() {
        inflate(mContext, R.layout.card_product_simple, this);
        ButterKnife.inject(this);
    }

    private void updateViews() {
        // Before setup there is no product, so the views keep their layout defaults.
        if (mProduct == null) {
            return;
        }

        // A product with a null or empty image list leaves the image view untouched.
        if (mProduct.getImages() != null && !mProduct.getImages().isEmpty()) {
            // Picasso can throw IllegalArgumentException for a bad image path. Catching it here
            // lets the name and click handler below still be set.
            try {
                Picasso.with(mContext)
                        .load(mProduct.getImages().get(0))
                        .into(mImageView);
            } catch (IllegalArgumentException ex) {
                DDLog.e("Image URL is null", ex);
            }
        }
        mNameTextView.setText(mProduct.getName());

        // The listener is replaced on every setup call, so a tap always uses the latest product
        // and item id.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(ProductDetailsViewPagerFragmentActivity.createIntent(mContext, mItemId,
                        mProduct.getProductID(), mProduct.getExhibitorID()));
                trackAction();
            }
        });
    }

    private void trackAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Product", new TrackerHelper.TrackedProduct(mProduct))
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("Type", "product")
                .track();
    }

}
