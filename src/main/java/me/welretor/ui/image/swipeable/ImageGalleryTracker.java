package me.welretor.ui.image.swipeable;

import java.io.Serializable;

/**
 * Tracks user interactions with an image gallery.
 */
public interface ImageGalleryTracker extends Serializable {

  void trackImageClick(int index);

  void trackImageViewFromPager(int position, boolean isGalleryMode);

  void trackCloseAction();
}
