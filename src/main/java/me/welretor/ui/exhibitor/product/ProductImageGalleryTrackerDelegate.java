/*
 * Sends image-gallery analytics for one product: impressions of images shown in a pager, and taps
 * on the full-screen and close controls. Every metric carries the item id and a tracked product
 * built from the display name and product id stored at construction.
 */
package me.welretor.ui.exhibitor.product;

import java.io.Serializable;
import java.util.ArrayList;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.ui.image.swipeable.ImageGalleryTracker;

/**
 * Implements Serializable, so an instance can be stored as a Serializable extra in an Intent or
 * Bundle.
 */
public class ProductImageGalleryTrackerDelegate implements ImageGalleryTracker, Serializable {

    private final String itemId;
    private String displayName;
    private String productId;
    /**
     * Image file names indexed by pager position. The constructor stores the caller's list itself.
     */
    private ArrayList<String> images;

    public ProductImageGalleryTrackerDelegate(String itemId, String productName, String productId, ArrayList<String> images) {
        this.itemId = itemId;
        this.displayName = productName;
        this.productId = productId;
        this.images = images;
    }

    @Override
    public void trackImageViewFromPager(int position, boolean fullscreen) {
        // An empty list sends nothing. Otherwise position must lie between 0 and size - 1, and the
        // metric reports the file name at that position and whether the pager is full screen.
        if (!images.isEmpty()) {
            MetricBuilder.create()
                    .setMetricType("impression")
                    .setIdentifier("exhibitorProductDetailImage")
                    .addMetadata("ItemId", itemId)
                    .addMetadata("Product", new TrackerHelper.TrackedProduct(displayName, productId))
                    .addMetadata("ImageFileName", images.get(position))
                    .addMetadata("ImageFullScreen", fullscreen)
                    .track();
        }
    }

    @Override
    public void trackImageClick(int position) {
        // The tapped position is not sent; the metric records only that a full-screen image was
        // requested.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProductDetailButton")
                .addMetadata("ItemId", itemId)
                .addMetadata("Product", new TrackerHelper.TrackedProduct(displayName, productId))
                .addMetadata("Type", "fullScreenImage")
                .track();

    }

    @Override
    public void trackCloseAction()
    {
        // Uses the same identifier as the tap metric; the Type value tells the two apart.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProductDetailButton")
                .addMetadata("ItemId", itemId)
                .addMetadata("Product", new TrackerHelper.TrackedProduct(displayName, productId))
                .addMetadata("Type", "productDetailReturn")
                .track();
    }
}
