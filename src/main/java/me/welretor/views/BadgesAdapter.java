/*
 * Feeds a list of badges into an AdapterView. Each row is inflated from the badge_single layout
 * and shows the badge's name, its description and an image that Picasso loads. The row's root view
 * is wrapped in a ViewCache and stored as the view's tag, and later bindings read it back from the
 * recycled view. Each position reports its own view type, so a recycled row is handed back only
 * for the position that first created it. Acquired badges show their normal image and all others
 * show the disabled image.
 */
package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.welretor.R;
import me.welretor.model.Badge;
import me.welretor.util.DDLog;

public class BadgesAdapter extends BaseAdapter {

  /**
   * Holder stored in a row's tag. Binding reads only the view back from it, while the sticker id
   * stays as it was when the row was created.
   */
  public class ViewCache {
    private String stickerId;
    private View view;

    public ViewCache(View view, String stickerId) {
      this.stickerId = stickerId;
      this.view = view;
    }

    public View getView() {
      return view;
    }

    public String getStickerId() {
      return stickerId;
    }

    public void setStickerId(String stickerId) {
      this.stickerId = stickerId;
    }
  }

  private List<Badge> listStickers;
  private Context context;

  public BadgesAdapter(Context context, List<Badge> listStickers) {
    this.context = context;
    this.listStickers = listStickers;
  }

  @Override
  public int getCount() {
    return listStickers.size();
  }

  @Override
  public Object getItem(int position) {
    return listStickers.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an item's id changes if the list is reordered.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A null convertView means there is no row to reuse, so a new one is inflated and tagged with
    // its holder.
    Badge sticker = (Badge) getItem(position);
    String stickerId = sticker.getId();
    ViewCache viewCache;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.badge_single, parent, false);
      viewCache = new ViewCache(convertView, stickerId);
      convertView.setTag(viewCache);
    } else {
      viewCache = (ViewCache) convertView.getTag();
    }

    ImageView iv = (ImageView) viewCache.getView().findViewById(R.id.badge_image);
    TextView badgeName = (TextView) viewCache.getView().findViewById(R.id.badge_name);
    TextView badgeDescription = (TextView) viewCache.getView().findViewById(R.id.badge_description);


    badgeName.setText(sticker.getName());
    badgeDescription.setText(sticker.getDescription());
    String stickerImageUrl;
    if (sticker.isAcquired) {

      stickerImageUrl = sticker.getImageUrl();
    } else {
      stickerImageUrl = sticker.getDisabledImageUrl();
    }
    // If Picasso rejects the URL with IllegalArgumentException, the image is cleared so that a
    // reused row does not keep an earlier picture.
    try {
      Picasso.with(context)
          .load(stickerImageUrl)
          .fit()
          .into(iv);
    } catch (IllegalArgumentException ex) {
      DDLog.e("Image URL is null", ex);
      iv.setImageDrawable(null);
    }
    return convertView;
  }

  @Override
  public int getItemViewType(int position) {
    // Each position is its own view type. For three badges, getViewTypeCount returns 3 and the
    // types are 0, 1 and 2.
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // The max keeps at least one view type for an empty list, because AdapterView refuses a count
    // below 1.
    return Math.max(getCount(), 1);
  }
}
