/*
 * Displays one collateral entry as a tappable row with a thumbnail and an HTML title, and runs the
 * actions offered for it. The constructors inflate the layout, bind the views and inject the job
 * manager; setData then stores the collateral, IDs and tracker constant and installs a click
 * listener. A tap opens a bottom sheet whose entry IDs BottomSheetActionListener maps to download,
 * email one, email all or share, each followed by an action metric. Email entries appear only when
 * the signed-in user has a non-blank address, and emails are queued as background jobs.
 */
package me.welretor.ui.exhibitor.collateral;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cocosw.bottomsheet.BottomSheet;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.spec.Collateral;
import me.welretor.job.ApiJobManager;
import me.welretor.job.EmailCollateralJob;
import me.welretor.model.GlobalUser;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * RelativeLayout to display a thumbnail image and the name of the file; tapping it opens
 * a bottom sheet with the available actions
 */
public class CollateralItemRow extends RelativeLayout {
    @InjectView(R.id.collateral_list_item_thumbnail)
    ImageView mThumbnail;

    @InjectView(R.id.collateral_list_item_text)
    TextView mFileName;

    /**
     * Filled by WelreTorApplication's injector in init; the email actions rely on it being set.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private Context mContext;

    private Collateral data;
    private String mItemId;
    private String mExhibitorUID;
    private String mViewTrackerConstant;

    public CollateralItemRow(Context context) {
        this(context, null);
    }

    public CollateralItemRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollateralItemRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Can be called again on the same row, as the list adapter does when reusing views. Each call
     * replaces the stored values and the click listener, which captures the new collateral.
     */
    public void setData(final Collateral collateral, String itemId, String exhibitorUID, String viewTrackerConstant) {
        data = collateral;
        mItemId = itemId;
        mExhibitorUID = exhibitorUID;
        mViewTrackerConstant = viewTrackerConstant;
        try {
            Picasso.with(mContext).load(collateral.getPreviewImageUrl()).into(mThumbnail);
        } catch (IllegalArgumentException e) {
            // When Picasso rejects the URL, the drawable is cleared so a reused row does not keep
            // the previous thumbnail.
            DDLog.e("Image URL is null", e);
            mThumbnail.setImageDrawable(null);
        }

        mFileName.setText(createFileTitleText(collateral));

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showBottomSheetForActions(collateral);
                trackRowAction();
            }

        });
    }

    private void init() {
        // Inflating must come before ButterKnife.inject, because the injected fields look up views
        // that the layout adds to this row.
        inflate(mContext, R.layout.collateral_list_item, this);

        setMinimumHeight((int) getResources().getDimension(R.dimen.min_touchable_size));
        setBackgroundResource(R.drawable.v3_transparent_button_background_selector);
        int padding = (int) getResources().getDimension(R.dimen.card_inside_padding);
        setPadding(padding, padding, padding, padding);

        ButterKnife.inject(this);
        WelreTorApplication.getInstance().inject(this);
    }

    private Spanned createFileTitleText(Collateral c) {
        // Appends the upper-cased file type, in small bold grey, to the name. A name Brochure with
        // type pdf renders as Brochure (PDF).
        return Html.fromHtml(c.getName() + " <small><b style=\"color: #9F9F9F\">(" + StringUtils.upperCase(c.getFileType()) + ")</b></small>");
    }

    private void showBottomSheetForActions(Collateral collateral) {
        final int primaryColor = UIUtils.getPrimaryColor(mContext);
        // The cast requires that the row was created with an Activity context; any other Context
        // makes this throw ClassCastException.
        BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mContext)
                .sheet(R.id.collateral_download,
                        UIUtils.colorImageDrawables(R.drawable.ic_action_download, mContext, primaryColor),
                        mContext.getString(R.string.download));

        // getUserEmail returns an empty string when there is no user or no address. In that case
        // both email entries are left out, and the listener never receives their IDs.
        if (StringUtils.isNotBlank(getUserEmail())) {
            builder.sheet(R.id.collateral_email_single,
                UIUtils.colorImageDrawables(R.drawable.ic_action_email, mContext, primaryColor),
                mContext.getString(R.string.email_to, getUserEmail()));
            builder.sheet(R.id.collateral_email_all,
                UIUtils.colorImageDrawables(R.drawable.ic_action_email, mContext, primaryColor),
                mContext.getString(R.string.email_all_collateral));
        }

        builder.sheet(R.id.collateral_share,
                UIUtils.colorImageDrawables(R.drawable.ic_social_share, mContext, primaryColor),
                mContext.getString(R.string.share))
                .listener(new BottomSheetActionListener(collateral))
                .show();
    }

    private String getUserEmail() {
        GlobalUser user = StateManager.getGlobalUser(mContext);

        return user != null && StringUtils.isNotBlank(user.getEmailAddress()) ? user.getEmailAddress() : "";
    }

    private class BottomSheetActionListener implements DialogInterface.OnClickListener {

        private Collateral mCollateral;

        public BottomSheetActionListener(Collateral collateral) {
            mCollateral = collateral;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the ID passed to builder.sheet, so each case must use the same R.id values
            // as showBottomSheetForActions. An unmatched ID does nothing and is not tracked.
            switch (which) {
                case R.id.collateral_download:
                    downloadCollateral(mCollateral);
                    trackBottomSheetAction("download");
                    break;
                case R.id.collateral_email_single:
                    emailSingleCollateral(mCollateral);
                    trackBottomSheetAction("email");
                    break;
                case R.id.collateral_email_all:
                    emailAllCollateral();
                    trackBottomSheetAction("emailall");
                    break;
                case R.id.collateral_share:
                    shareCollateral(mCollateral);
                    trackBottomSheetAction("share");
                    break;
            }
        }
    }

    private void downloadCollateral(Collateral collateral) {
        // Hands the data URL to an app that handles ACTION_VIEW; the download itself happens
        // outside this code.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(collateral.getDataUrl()));
        mContext.startActivity(viewIntent);
    }

    private void emailSingleCollateral(Collateral collateral) {
        mApiJobManager.addJobInBackground(new EmailCollateralJob(mExhibitorUID, collateral.getCollateralID()));
        Toast.makeText(getContext(), getContext().getString(R.string.collateral_email_sent), Toast.LENGTH_LONG).show();
    }

    private void emailAllCollateral() {
        // Same job as emailSingleCollateral but with null in place of a collateral ID, which is
        // the only thing that distinguishes the email-all request.
        mApiJobManager.addJobInBackground(new EmailCollateralJob(mExhibitorUID, null));
        Toast.makeText(getContext(), getContext().getString(R.string.collateral_email_sent), Toast.LENGTH_LONG).show();
    }

    private void shareCollateral(Collateral collateral) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the collateral's file value, a newline, then its data URL, sent as
        // plain text to an app that handles ACTION_SEND.
        sendIntent.putExtra(Intent.EXTRA_TEXT, collateral.getFile() + "\n" + collateral.getDataUrl());
        sendIntent.setType("text/plain");
        mContext.startActivity(sendIntent);
    }

    /**
     * Logs the tap that opens the sheet, with Type menu. It reads the data field, so setData must
     * have run first.
     */
    private void trackRowAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorCollateralButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Collateral", new TrackerHelper.TrackedCollateral(data.getName(), data.getFile(), data.getPreviewImageUrl(), data.getCollateralID()))
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("Type", "menu")
                .track();
    }

    /**
     * Same metric as trackRowAction but with Type set to the chosen action: download, email,
     * emailall or share.
     */
    private void trackBottomSheetAction(String type) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorCollateralButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Collateral", new TrackerHelper.TrackedCollateral(data.getName(), data.getFile(), data.getPreviewImageUrl(), data.getCollateralID()))
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("Type", type)
                .track();
    }

}
