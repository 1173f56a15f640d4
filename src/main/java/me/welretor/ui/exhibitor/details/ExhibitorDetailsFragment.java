/*
 * Shows an exhibitor's page for the item id in its arguments. onActivityCreated starts
 * ExhibitorDetailsLoader only when that id is not blank. onLoadFinished turns a null, not-found or
 * error result into a toast, and otherwise posts bind to the handler. bind fills the image, the
 * about card, the categories, the action buttons and the booth staff, collateral and product
 * cards. Each button is shown only when the loaded data (and, for meetings, the availability
 * setting) allows it, and each tap records an "action" metric before acting. mViewModel keeps the
 * last bound data so onResume can restore the title.
 */
package me.welretor.ui.exhibitor.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.responses.MeetingAvailability;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Lead;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffCard;
import me.welretor.ui.exhibitor.collateral.CollateralCard;
import me.welretor.ui.exhibitor.product.ProductListCard;
import me.welretor.ui.itemlists.RequestInformationHelper;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

/**
 * The page of an exhibitor (an item of an exhibitors list; argument "ARGS" is the item id), opened by
 * {@code ItemRouterFragment}: its picture, name, booth and description, its categories, the actions the event
 * allows (show the booth on the map, request information, send a message, request a meeting with the booth staff),
 * and its booth staff, collateral and products. The data comes from {@link ExhibitorDetailsLoader}.
 */
public class ExhibitorDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ExhibitorDetailsViewModel> {

    private static final String TAG = "ExhibitorDetailsFragment";

    private Context mContext;
    /**
     * Runs the deferred bind; pending posts are dropped in onDestroyView.
     */
    private final Handler mHandler = new Handler();
    private String mItemId;
    /**
     * Null until the first successful bind.
     */
    private ExhibitorDetailsViewModel mViewModel;

    private ImageView mImage;
    private CollapsableAboutWebCardView mAboutCard;
    private TextView mCategories;
    private ColoredButton mMapButton;
    private ColoredButton mRequestInfoButton;
    private ColoredButton mSendMessageButton;
    private ColoredButton mRequestMeetingButton;
    private BoothStaffCard mBoothStaffCard;
    private CollateralCard mCollateralCard;
    private ProductListCard mProductListCard;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, the loader, Picasso and starting activities.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the id null, which onActivityCreated treats like a blank id.
        mItemId = getArguments() != null ? getArguments().getString(ARGS) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exhibitor_details_fragment, container, false);
        mImage = (ImageView) view.findViewById(R.id.exhibitor_details_image);
        mAboutCard = (CollapsableAboutWebCardView) view.findViewById(R.id.exhibitor_details_about_card);
        mCategories = (TextView) view.findViewById(R.id.exhibitor_details_categories);
        mMapButton = (ColoredButton) view.findViewById(R.id.exhibitor_details_map_button);
        mRequestInfoButton = (ColoredButton) view.findViewById(R.id.exhibitor_details_request_info_button);
        mSendMessageButton = (ColoredButton) view.findViewById(R.id.exhibitor_details_send_message_button);
        mRequestMeetingButton = (ColoredButton) view.findViewById(R.id.exhibitor_details_request_meeting_button);
        mBoothStaffCard = (BoothStaffCard) view.findViewById(R.id.exhibitor_details_booth_staff_card);
        mCollateralCard = (CollateralCard) view.findViewById(R.id.exhibitor_details_collateral_card);
        mProductListCard = (ProductListCard) view.findViewById(R.id.exhibitor_details_product_card);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a blank id no loader starts, and the page stays empty apart from the toast.
        if (StringUtils.isBlank(mItemId)) {
            Toast.makeText(mContext, R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
        } else {
            // initLoader reuses a running loader with the same id and delivers its last result
            // again.
            getLoaderManager().initLoader(ExhibitorDetailsLoader.LOADER_ID, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the message screen: the exhibitor's name is the title again
        if (mViewModel != null && mViewModel.name != null) {
            setFlockActionBarTitle(mViewModel.name);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a bind still queued for the views being released.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public String getViewTrackerConstant() {
        return "item";
    }

    @Override
    protected void trackFragmentView() {
        // A "view" metric under "item", tagged with this item id.
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier(getViewTrackerConstant())
                .addMetadata("ItemId", mItemId)
                .track();
    }

    @Override
    public Loader<ExhibitorDetailsViewModel> onCreateLoader(int id, Bundle args) {
        return new ExhibitorDetailsLoader(mContext, mItemId);
    }

    @Override
    public void onLoadFinished(Loader<ExhibitorDetailsViewModel> loader, final ExhibitorDetailsViewModel data) {
        // A null result and NOT_FOUND give the same toast, and nothing is bound.
        if (data == null || data.loaderStatus == ExhibitorDetailsViewModel.NOT_FOUND) {
            Toast.makeText(mContext, R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
            return;
        }
        if (data.loaderStatus == ExhibitorDetailsViewModel.ERROR) {
            Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // bind runs on a later turn of the main thread rather than inside the loader callback; the
        // check skips it if the fragment or its view is gone by then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getView() != null) {
                    bind(data);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<ExhibitorDetailsViewModel> loader) {
    }

    private void bind(ExhibitorDetailsViewModel data) {
        mViewModel = data;
        // A null name gives an empty title, while the about card below receives the name as it is.
        setFlockActionBarTitle(data.name != null ? data.name : "");

        if (StringUtils.isNotBlank(data.imageUrl)) {
            mImage.setVisibility(View.VISIBLE);
            // An IllegalArgumentException while starting the load is logged; the image view stays
            // visible but unfilled.
            try {
                Picasso.with(mContext).load(data.imageUrl).fit().centerInside().into(mImage);
            } catch (IllegalArgumentException e) {
                DDLog.e("Image URL is null", e);
            }
        } else {
            mImage.setVisibility(View.GONE);
        }

        mAboutCard.setTitle(data.name);
        // The subtitle prefers the booth, then the location, then an empty string, which clears
        // any subtitle from an earlier bind.
        if (data.isLinkedToBooth()) {
            mAboutCard.setSubTitle(getString(R.string.exhibitor_details_booth, data.boothIdentifier));
        } else if (StringUtils.isNotBlank(data.location)) {
            mAboutCard.setSubTitle(getString(R.string.location_title, data.location));
        } else {
            mAboutCard.setSubTitle("");
        }
        mAboutCard.setWebViewData(data.description);

        bindCategories(data.categoryList);
        bindActions(data);

        mBoothStaffCard.setup(data.boothStaff, mItemId, getViewTrackerConstant());
        mCollateralCard.setup(data.collateral, mItemId, data.exhibitorUID, getViewTrackerConstant());
        mProductListCard.setup(data.products, mItemId, data.exhibitorUID, getViewTrackerConstant());
    }

    /**
     * Blank names are skipped. For example "Food", " ", "Drinks" gives "Food, Drinks", and no
     * names hides the line.
     */
    private void bindCategories(List<ExhibitorDetailsViewModel.Category> categories) {
        List<String> names = new ArrayList<>();
        if (categories != null) {
            for (ExhibitorDetailsViewModel.Category category : categories) {
                if (StringUtils.isNotBlank(category.categoryName)) {
                    names.add(category.categoryName);
                }
            }
        }
        if (names.isEmpty()) {
            mCategories.setVisibility(View.GONE);
        } else {
            mCategories.setText(StringUtils.join(names, ", "));
            mCategories.setVisibility(View.VISIBLE);
        }
    }

    private void bindActions(final ExhibitorDetailsViewModel data) {
        int primaryColor = UIUtils.getPrimaryColor(mContext);

        if (data.isLinkedToBooth()) {
            mMapButton.setVisibility(View.VISIBLE);
            mMapButton.setData(getString(R.string.map), primaryColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAction("map");
                    startActivity(MapsActivity.createIntent(mContext, mItemId));
                }
            });
        } else {
            mMapButton.setVisibility(View.GONE);
        }

        // There are three states: hidden when requesting isn't allowed, a disabled grey
        // "requested" label with no listener, or an enabled request button.
        if (!data.canRequestInformation) {
            mRequestInfoButton.setVisibility(View.GONE);
        } else if (data.hasRequestedInformation) {
            mRequestInfoButton.setVisibility(View.VISIBLE);
            mRequestInfoButton.setData(getString(R.string.information_requested),
                    getResources().getColor(R.color.send_message_gray), null);
            mRequestInfoButton.setEnabled(false);
        } else {
            mRequestInfoButton.setVisibility(View.VISIBLE);
            // Enabled again here because an earlier bind may have disabled the same button.
            mRequestInfoButton.setEnabled(true);
            mRequestInfoButton.setData(getString(R.string.request_more_information), primaryColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAction("requestInfo");
                    sendInformationRequest();
                }
            });
        }

        if (data.canMessage) {
            mSendMessageButton.setVisibility(View.VISIBLE);
            mSendMessageButton.setData(getString(R.string.send_message), primaryColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAction("sendMessage");
                    nextFragment(SendMessageFragment.createInstance(mItemId, data.name), true);
                }
            });
        } else {
            mSendMessageButton.setVisibility(View.GONE);
        }

        // Meetings are offered only when the setting allows them with anyone or with exhibitors,
        // and only when the exhibitor has at least one booth staff member to meet.
        MeetingAvailability meetingAvailability = MeetingAvailability.parseAvailability(
                CloudConfigFileManager.getSetting(mContext, CloudConfigSetting.MEETING_AVAILABILITY_ENABLED));
        boolean meetingsWithExhibitors = meetingAvailability == MeetingAvailability.MEETING_AVAILABILITY_WITH_ANYONE
                || meetingAvailability == MeetingAvailability.MEETING_AVAILABILITY_WITH_EXHIBITORS;
        if (meetingsWithExhibitors && data.boothStaff != null && !data.boothStaff.isEmpty()) {
            mRequestMeetingButton.setVisibility(View.VISIBLE);
            mRequestMeetingButton.setData(getString(R.string.request_meeting), primaryColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackAction("requestMeeting");
                    startActivity(RequestMeetingActivity.createRequestMeetingActivityIntent(mContext, null, mItemId,
                            data.boothIdentifier, data.boothStaff, data.name,
                            RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE));
                }
            });
        } else {
            mRequestMeetingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the exhibitor for information (a lead for the exhibitor) and remembers it on the item, which reloads the page.
     */
    private void sendInformationRequest() {
        // The progress-dialog callback shows the sending and sent messages. On error only a log
        // line is written, and the button stays enabled for another try.
        ServerApi.sendInformationRequest(mItemId, null, new NetworkRequestProgressDialogCallback<List<Lead>>(
                mContext, R.string.sending_information_request_, R.string.request_sent) {
            @Override
            public void onResult(ApiResponse<List<Lead>> result) {
                RequestInformationHelper.updateItem(mContext.getApplicationContext(), mItemId, true);
            }

            @Override
            public void onError(ResponseException e) {
                DDLog.e(TAG, e.getMessage());
            }
        });
    }

    /**
     * Every action button is logged under the same identifier, told apart by the Type metadata.
     */
    private void trackAction(String type) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", type)
                .track();
    }
}
