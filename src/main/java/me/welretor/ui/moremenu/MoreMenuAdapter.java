/*
 * Fills the more-menu RecyclerView with a profile row at position 0, one row for each TabConfig,
 * and one footer row holding settings and about links. getItemViewType and onBindViewHolder both
 * split positions on numConfigItems, which setConfigList keeps in step with the list.
 * onCreateViewHolder inflates one layout per type and caches the inflater, and onBindViewHolder
 * later takes its context from that inflater. Menu icons load through Picasso into an inner Target
 * that tints DD_ICON icons, and each menu row shows a number badge, a dot or nothing depending on
 * its badge count. Row clicks send an analytics metric and then open the profile, about or
 * settings screen through a MicroApp.
 */
package me.welretor.ui.moremenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.bottombar.TabConfig;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.MicroApp;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.ui.util.DefaultViewHolder;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * adapter used to populate more menu tab recycler view
 * double dutch app icons are tinted with the app icon color
 */
public class MoreMenuAdapter extends RecyclerView.Adapter<DefaultViewHolder> {

    /**
     * Counts above this show the ninety_nine_plus string in a 24x16 dp badge, so a count of 150
     * never shows as three digits.
     */
    private static final int MAX_BADGE_COUNT = 99;

    /**
     * The three view types map to positions: 0 is the profile, 1 through numConfigItems are menu
     * rows, and the last position is the footer.
     */
    public static final int PROFILE_TYPE = 1;
    public static final int MENU_TYPE = 2;
    public static final int FOOTER_TYPE = 3;

    /**
     * Cached list size; getItemCount, getItemViewType and onBindViewHolder all route positions by
     * this value, so it must match mConfigList.
     */
    private int numConfigItems;
    /**
     * Read once in the constructor and applied to every DD_ICON image when its bitmap arrives.
     */
    private int mIconColor;

    private Context mContext;
    private List<TabConfig> mConfigList;
    private LayoutInflater layoutInflater;
    private RippleDrawable mRippleDrawable;

    /**
     * Stores the given list reference and its size; the tint color is resolved here from the
     * context.
     */
    public MoreMenuAdapter(List<TabConfig> tabConfigs, Context context) {
        mConfigList = tabConfigs;
        numConfigItems = tabConfigs.size();
        mContext = context;
        mIconColor = UIUtils.getIconColor(mContext);
    }

    //used to update configlist and numconfigitems w/ badgeupdates
    public void setConfigList(List<TabConfig> configList) {
        // No notify call is made here, so the caller must refresh the adapter afterwards, as
        // MoreMenuFragment.showBadge does.
        mConfigList = configList;
        numConfigItems = mConfigList.size();
    }

    public void launchProfile(Context context) {
        String title = context.getString(R.string.manage_your_profile);
        // The profile is marked viewed before launch and row 0 is rebound, so the profile badge
        // dot, which needs this flag to be false, disappears.
        StateManager.saveProfileViewed(context, true);
        notifyItemChanged(0);
        // Launch Me view in activity
        MicroApp microApp = new MicroApp(null, title, title, MicroApp.TYPE.FRAGMENT);
        // ARGS carries the UserTable lookup for the current user's id, converted to a string.
        microApp.addArgument("ARGS", UserTable.buildGetByUserId(String.valueOf(WelreTorApplication.getUser(context).getUserId())).toString());
        microApp.addArgument("TITLE", title);
        microApp.setMicroAppClass(ProfileV2Fragment.class);

        mContext.startActivity(TabFragmentActivity.createIntent(mContext, microApp));
    }

    public void launchAbout(Context context) {
        String title = context.getString(R.string.app_by_welretor);
        MicroApp microApp = new MicroApp(null, title, title, MicroApp.TYPE.FRAGMENT);
        microApp.addArgument("TITLE", title);

        // The about screen is a WebSiteFragment whose ARGS is the about-this-app URL string.
        microApp.addArgument("ARGS", context.getString(R.string.about_this_app_url));
        microApp.setMicroAppClass(WebSiteFragment.class);

        mContext.startActivity(TabFragmentActivity.createIntent(mContext, microApp));
    }

    public void launchSettings(Context context) {
        String title = context.getString(R.string.settings);
        // Settings is an ACTIVITY MicroApp started through its own intent rather than through
        // TabFragmentActivity like the profile and about screens.
        MicroApp microApp = new MicroApp(null, title, title, MicroApp.TYPE.ACTIVITY);
        microApp.addArgument("TITLE", title);
        microApp.setMicroAppClass(DDPreferencesFragmentActivity.class);

        mContext.startActivity(microApp.createActivityIntent(mContext));
    }

    @Override
    public DefaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created lazily and kept; onBindViewHolder reads its context, so binding
        // relies on this having run first.
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        ViewGroup viewGroup = null;

        // An unknown viewType would leave viewGroup null, but getItemViewType only ever returns
        // these three types.
        switch (viewType) {
            case PROFILE_TYPE:
                viewGroup = (ViewGroup)layoutInflater.inflate(R.layout.more_menu_profile, parent, false);
                break;
            case MENU_TYPE:
                viewGroup = (ViewGroup)layoutInflater.inflate(R.layout.menu_section, parent, false);
                break;
            case FOOTER_TYPE:
                viewGroup = (ViewGroup)layoutInflater.inflate(R.layout.footer_item, parent, false);
                break;
        }
        return new DefaultViewHolder(viewGroup);
    }

    //sets ViewHolders based on their type
    @Override
    public void onBindViewHolder(final DefaultViewHolder holder, int position) {
        final Context context = layoutInflater.getContext();
        if (position == 0) {
            User user = StateManager.getUser(context);
            CircularPersonView menuImage = (CircularPersonView)holder.getView(R.id.menu_image);
            menuImage.setUserData(user, 1, "moreButtonMenu");
            ImageView mProfileBadge = holder.getImage(R.id.badge_view_circle);
            // The dot shows only when the profile is incomplete and has not yet been opened
            // through launchProfile.
            if (!user.isComplete() && !StateManager.getProfileViewed(context)) {
                mProfileBadge.setVisibility(View.VISIBLE);
            } else {
                mProfileBadge.setVisibility(View.GONE);
            }

            holder.setText(R.id.badge_item_name, user.getName());
            holder.setText(R.id.badge_item_description, context.getString(R.string.manage_your_profile));

            holder.setClickListener(R.id.profile_card, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendProfileMetric();
                    launchProfile(context);
                }
            });
        }else if(position < numConfigItems + 1) {
            // The index is offset by one for the profile row: with 3 configs, positions 1 to 3
            // read indexes 0 to 2, and position 4 is the footer.
            final TabConfig tabConfig = mConfigList.get(position - 1);
            String tabTitle = Utils.getLocalizeString(mContext,tabConfig.getTitle());
            holder.setText(R.id.menu_title,tabTitle);
            ImageView mIconView = holder.getImage(R.id.menu_image);
            // Any non-zero count goes to showBadge, which treats positive and negative counts
            // differently; zero hides both badge views, which clears a badge left by an earlier
            // binding of a recycled holder.
            if(tabConfig.getBadgeCount() != 0) {
                showBadge(tabConfig, holder.itemView);
            } else {
                hideBadge(holder.itemView);
            }

            // With a blank icon location nothing is loaded and the image view keeps whatever
            // drawable it already had.
            if(StringUtils.isNotBlank(tabConfig.getIconLocation())) {
                Picasso.with(context).load(Uri.parse(tabConfig.getIconLocation()))
                        .into(new PicassoImageTarget(mIconView, tabConfig.getIconType()));
            }
            holder.setClickListener(R.id.menu_section, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is delegated to the listener supplied with the TabConfig.
                    tabConfig.getOnTabItemSelectedListener().OnTabSelected();
                }
            });
        } else {
            // The settings link is bound on every footer bind; only the about link depends on a
            // stored flag.
            holder.setText(R.id.app_features, R.string.settings);
            holder.setClickListener(R.id.app_features, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSettingsMetric();
                    launchSettings(context);
                }
            });
            // Visibility is set in both branches, so each bind shows the about link according to
            // the current flag.
            if (StateManager.shouldHideAppByWelretorSection(context)) {
                holder.setVisibility(R.id.about, View.GONE);
            } else {
                holder.setVisibility(R.id.about, View.VISIBLE);
                holder.setText(R.id.about, R.string.app_by_welretor);
                holder.setClickListener(R.id.about, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendAboutMetric();
                        launchAbout(context);
                    }
                });
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // These ranges must mirror onBindViewHolder so each position gets a holder of the layout
        // it binds.
        if (position == 0) {
            return PROFILE_TYPE;
        }
        else if (position < numConfigItems + 1) {
            return MENU_TYPE;
        }
        else {
            return FOOTER_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the profile and the footer; with zero configs there are 2 items and
        // the footer sits at position 1.
        return numConfigItems + 2;
    }

    /**
     * Only DD_ICON images are tinted; a null drawable or any other icon type keeps its own colors.
     */
    private static void colorImageDrawables(Drawable resDrawable, int color, TabConfig.IconType iconType) {
        if(resDrawable != null && iconType == TabConfig.IconType.DD_ICON) {
            Drawable wrapped = DrawableCompat.wrap(resDrawable);
            DrawableCompat.setTint(wrapped, color);
        }
    }

    private void sendSettingsMetric() {
        MetricBuilder.create("action", "settingsOption").addMetadata("View", "moreButtonMenu").track();
    }

    private void sendAboutMetric() {
        MetricBuilder.create("action", "menuItem").addMetadata("View","moreButtonMenu").addMetadata("Url",mContext.getString(R.string.about_this_app_url)).track();
    }

    private void sendProfileMetric() {
        // Every metric here is tagged with the moreButtonMenu view; this one adds the current
        // user's id, the about metric adds its URL.
        MetricBuilder.create("action", "profileButton").addMetadata("View","moreButtonMenu").addMetadata("UserId", WelreTorApplication.getUser(mContext).getUserId()).track();
    }

    private void showBadge(TabConfig tabConfig, View v) {
        TextView mBadgeView = (TextView) v.findViewById(R.id.badge_view);
        ImageView mBadgeCircle = (ImageView) v.findViewById(R.id.badge_view_circle);
        // A positive count shows the number text; a negative count shows only the circle dot.
        if(tabConfig.getBadgeCount() > 0) {
            mBadgeView.setVisibility(View.VISIBLE);
            if(tabConfig.getBadgeCount() > MAX_BADGE_COUNT) {
                // The badge gets fixed 24x16 dp params aligned to the top of the icon so the wider
                // ninety_nine_plus text fits.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.convertDPtoPX(24, mContext),UIUtils.convertDPtoPX(16, mContext));
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.menu_image);
                mBadgeView.setLayoutParams(params);
                mBadgeView.setText(R.string.ninety_nine_plus);
            } else {
                // Concatenating with an empty string turns the count into text, so 7 shows as 7.
                mBadgeView.setText("" + tabConfig.getBadgeCount());
            }
        } else {
            mBadgeCircle.setVisibility(View.VISIBLE);
        }
    }

    private void hideBadge(View v) {
        TextView mBadgeView = (TextView) v.findViewById(R.id.badge_view);
        ImageView mBadgeCircle = (ImageView) v.findViewById(R.id.badge_view_circle);
        // The null checks let this run on rows whose layout lacks either badge view.
        if(mBadgeView != null && mBadgeView.getVisibility() == View.VISIBLE) {
            mBadgeView.setVisibility(View.GONE);
        }
        if(mBadgeCircle != null && mBadgeCircle.getVisibility() == View.VISIBLE) {
            mBadgeCircle.setVisibility(View.GONE);
        }
    }

    /**
     * A non-static inner class, so it can read mIconColor; one is created for every icon load.
     */
    class PicassoImageTarget implements Target {

        private ImageView imageView;
        private TabConfig.IconType iconType;

        public PicassoImageTarget(ImageView imageView, TabConfig.IconType iconType) {
            this.imageView = imageView;
            this.iconType = iconType;
        }
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is set first so the tint applies to the drawable the ImageView now holds.
            imageView.setImageBitmap(bitmap);
            colorImageDrawables(imageView.getDrawable(), mIconColor,iconType);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load is only logged, and the icon view is left as it was.
            DDLog.e("Failed to download more menu image ");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
