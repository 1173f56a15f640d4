/*
 * An image pager adapter for the product details card that reuses the base swipeable gallery pages
 * but makes each image tappable. Tapping a page logs the click through the shared tracker. It then
 * opens the full gallery activity at the same position, with the same image list and tracker. The
 * list and tracker are kept here as well as being passed to the base class, because the click
 * handler needs them.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

import me.welretor.ui.image.swipeable.ImageGalleryTracker;
import me.welretor.ui.image.swipeable.SwipeableImageFragment;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryActivity;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryPagerAdapter;

public class ProductDetailsImageAdapter extends SwipeableImageGalleryPagerAdapter {

    private Context mContext;
    private List<String> images;
    private ImageGalleryTracker imageGalleryTracker;

    public ProductDetailsImageAdapter(Context context, FragmentManager fm, List<String> images, boolean isGalleryMode,
                                      ImageGalleryTracker imageGalleryTracker) {
        super(fm, images, isGalleryMode, imageGalleryTracker);
        mContext = context;
        this.images = images;
        this.imageGalleryTracker = imageGalleryTracker;
    }

    @Override
    public Fragment getItem(final int position) {
        // The base adapter builds the page, and the cast requires it to be a
        // SwipeableImageFragment.
        SwipeableImageFragment fragment = (SwipeableImageFragment) super.getItem(position);
        // position is captured per page, so the listener on the third page (position 2) logs and
        // opens the gallery at index 2.
        fragment.setImageOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageGalleryTracker.trackImageClick(position);
                Intent intent = SwipeableImageGalleryActivity.createIntent(mContext, images, position, imageGalleryTracker);
                mContext.startActivity(intent);
            }
        });
        return fragment;
    }
}
