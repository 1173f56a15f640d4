/*
 * Shows an exhibitor's products as a horizontal card row with a count subtitle and a view-all link
 * to ProductGridFragmentActivity. setup stores the ids and the data, and createRowView builds one
 * ProductCard per product. While the card is attached to a window, it listens for horizontal
 * scrolls and sends each product's impression once. The card itself reports one impression
 * carrying the product count.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.spec.Product;
import me.welretor.ui.cards.ListCardView;

public class ProductListCard extends ListCardView<Product> implements ListCardView.VisibleHorizontalItemsListener {

    private String mItemId;
    private String mExhibitorUID;
    /**
     * Ids of products this card has already reported. The set is never cleared, so re-attaching or
     * scrolling back does not repeat impressions.
     */
    private Set<String> mTrackedProductIds = new HashSet<>();

    public ProductListCard(Context context) {
        super(context);
    }

    public ProductListCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductListCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(List<Product> data, String itemId, String exhibitorUID, String viewLocation) {
        mItemId = itemId;
        mExhibitorUID = exhibitorUID;

        // The subtitle uses the items plural for the list size; for example, 3 products select the
        // plural for quantity 3. With null data the previous subtitle stays.
        if (data != null)
            mSubtitleMessage = getResources().getQuantityString(R.plurals.items, data.size(), data.size());

        // Set the data and view tracker
        setData(data, viewLocation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach and removed on detach, so scroll callbacks arrive only while the
        // card is in a window.
        addVisibleHorizontalItemsListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeVisibleHorizontalItemsListener();
    }

    @Override
    public void onHorizontalScroll(Set<Integer> visibleItemIndexes) {
        for (int index : visibleItemIndexes) {

            // Visible indexes are positions in mData, which match the row views that createRowView
            // built in the same order.
            Product product = mData.get(index);

            if (!mTrackedProductIds.contains(product.getProductID())) {
                mTrackedProductIds.add(product.getProductID());

                // The cast holds because createRowView builds every row as a ProductCard.
                ProductCard productCard = (ProductCard) getListViewChild(index);
                productCard.trackImpression();
            }
        }
    }

    @Override
    public View createRowView(Product obj, int pos) {
        ProductCard row = new ProductCard(mContext);
        // Rows are set up with the view location item, whereas the grid uses list.
        row.setup(obj, mItemId, "item");
        // Row width and height come from the simple-card dimension resources, so every row has the
        // same fixed size.
        row.setLayoutParams(new FrameLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.product_list_simple_card_width), (int) mContext.getResources().getDimension(R.dimen.product_list_simple_card_height)));
        return row;
    }

    @Override
    public void trackCardImpression() {
        // Count is the full size of mData, not just the rows currently visible.
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("exhibitorProductCard")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Count", mData.size())
                .track();
    }

    @Nullable
    @Override
    public View.OnClickListener createViewAllOnClickListener(List<Product> data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid screen is started before the action metric is sent, and it receives the
                // item id and exhibitor UID that setup stored.
                mContext.startActivity(ProductGridFragmentActivity.createIntent(mContext, mItemId, mExhibitorUID));
                trackViewAllAction();
            }
        };
    }

    private void trackViewAllAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", "productCardViewAll")
                .track();
    }

}
