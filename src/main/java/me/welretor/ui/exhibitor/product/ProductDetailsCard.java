/*
 * Shows a product's full details: a swipeable image pager with an "n of n" counter, the name, the
 * description and a button to request more information from the server. Construction inflates the
 * layout and binds the views. setup then builds a gallery tracker and an image adapter, wires page
 * selection to the counter and logs the first image view before filling the text and the button.
 * Whether the product records a past request picks the button's look and action, and a successful
 * server reply switches it to the requested state. Detaching from the window removes the listeners
 * that setup registered.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.db.spec.Product;
import me.welretor.model.Lead;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.image.swipeable.ImageGalleryTracker;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryPagerAdapter;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.views.ColoredButton;

public class ProductDetailsCard extends BaseCardView {
    private static final String TAG = LogUtils.getTag(ProductDetailsCard.class);

    @InjectView(R.id.product_card_details_pager_default_image)
    ImageView mDefaultImage;

    @InjectView(R.id.product_card_details_image_pager)
    ViewPager mImagesPager;

    @InjectView(R.id.product_card_details_page_counter)
    TextView mImagesCounter;

    @InjectView(R.id.product_card_details_request_info)
    ColoredButton mRequestInfo;

    @InjectView(R.id.product_card_details_name)
    TextView mName;

    @InjectView(R.id.product_card_details_description)
    TextView mDescription;

    private Product mProduct;
    private Context mContext;
    private String mItemId;
    private FragmentManager mFragmentManager;
    private ProductDetailsImageAdapter mAdapter;
    private ImageGalleryTracker mProductImageGalleryTrackerDelegate;

    public ProductDetailsCard(Context context) {
        this(context, null);
    }

    public ProductDetailsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductDetailsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setup(Product product, String itemId, FragmentManager fragmentManager) {
        mProduct = product;
        mItemId = itemId;
        mFragmentManager = fragmentManager;
        // The tracker gets its own copy of the image list, while the adapter below receives the
        // product's list directly.
        mProductImageGalleryTrackerDelegate = new ProductImageGalleryTrackerDelegate(
                itemId, product.getName(), product.getProductID(), new ArrayList<>(product.getImages())
        );
        mAdapter = new ProductDetailsImageAdapter(mContext, mFragmentManager, mProduct.getImages(),
                false, mProductImageGalleryTrackerDelegate);
        mImagesPager.setAdapter(mAdapter);
        mAdapter.setOnImagePageSelectedListener(new SwipeableImageGalleryPagerAdapter.OnImagePageSelectedListener() {
            @Override
            public void onImagePageSelected(int position) {
                // For example, position 2 of five images is passed as 3, with 5 as the total.
                mImagesCounter.setText(getImageCounterText(position + 1)); // Position is 0 indexed
            }
        });
        // The adapter is also registered for the pager's page changes itself. onDetachedFromWindow
        // removes it again.
        mImagesPager.addOnPageChangeListener(mAdapter);
        // Logs the first page at once, since ViewPager fires no page-selected event for the page
        // shown initially.
        mProductImageGalleryTrackerDelegate.trackImageViewFromPager(0, false);

        // Runs after the adapter is attached so that the counter can read the pager's current
        // item.
        updateViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter only exists once setup() has run
        if (mAdapter != null) {
            // Both registrations made in setup are undone, so the adapter and pager stop calling
            // back into a detached card.
            mAdapter.removeImagePageChangeListener();
            mImagesPager.removeOnPageChangeListener(mAdapter);
        }
    }

    private void init() {
        inflate(mContext, R.layout.card_product_details, this);
        ButterKnife.inject(this);
        mImagesPager.addOnPageChangeListener(mAdapter);
    }

    private void updateViews() {
        if (mProduct == null) {
            return;
        }

        // The requested flag is read through the product with this context. A past request shows
        // the grey requested state instead of the active button.
        if (!mProduct.hasUserRequestedInformation(mContext)) {
            setRequestInfoEnabled();
        } else {
            setRequestInfoDisabled();
        }

        mName.setText(mProduct.getName());
        mDescription.setText(mProduct.getDescription());

        // setup has already copied getImages, so the list is non-null here. With no images the
        // counter is hidden and the placeholder image is shown instead.
        if (mProduct.getImages().isEmpty()) {
            mImagesCounter.setVisibility(GONE);
            mDefaultImage.setVisibility(VISIBLE);
        } else {
            mImagesCounter.setText(getImageCounterText(mImagesPager.getCurrentItem() + 1)); // Positions are 0 indexed
            mImagesCounter.setVisibility(VISIBLE);
            mDefaultImage.setVisibility(GONE);
        }

    }

    /**
     * Uses the app's primary color. A tap sends the request and logs it.
     */
    private void setRequestInfoEnabled() {
        mRequestInfo.setData(
                mContext.getString(R.string.request_more_information),
                UIUtils.getPrimaryColor(mContext),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendInformationRequest();
                        // Logged at the moment of the tap, before and regardless of the server's
                        // answer.
                        trackRequestInfoAction();
                    }
                });
    }

    /**
     * The empty click listener keeps the button inert once information has been requested.
     */
    private void setRequestInfoDisabled() {
        mRequestInfo.setData(mContext.getString(R.string.information_requested),
                getResources().getColor(R.color.send_message_gray),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * num is 1-based and the total is the product's image count; with four images the first page
     * passes 1 and 4.
     */
    private String getImageCounterText(int num) {
        return mContext.getString(R.string.n_of_n, num, mProduct.getImages().size());
    }

    /**
     * Only a successful result marks the product as requested and switches the button. An error is
     * only logged, so the button stays enabled for another try.
     */
    private void sendInformationRequest() {
        ServerApi.sendInformationRequest(mItemId, mProduct.getName(),
                new NetworkRequestProgressDialogCallback<List<Lead>>(
                        mContext,
                        R.string.sending_information_request_,
                        R.string.request_sent) {
                    @Override
                    public void onResult(ApiResponse<List<Lead>> result) {
                        mProduct.setInformationRequested(mContext);
                        setRequestInfoDisabled();
                    }

                    @Override
                    public void onError(ResponseException e) {
                        DDLog.e(TAG, e.getMessage());
                    }
                });
    }

    private void trackRequestInfoAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProductDetailButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Product", new TrackerHelper.TrackedProduct(mProduct))
                .addMetadata("Type", "requestInfo")
                .track();
    }
}
