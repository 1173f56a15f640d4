/*
 * Shows an error icon only while the status is NOT_SYNCED. Tapping the icon shows a short toast
 * with the message from the layout attribute, or a default string when that is blank. setSyncState
 * stores the status and refreshes visibility at once.
 */
package me.welretor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.events.ApiSyncStatus;

import org.apache.commons.lang3.StringUtils;

public class SyncStatusView extends FrameLayout {
    
    /**
     * Starts as complete, so a new view hides the icon until a status says otherwise.
     */
    private ApiSyncStatus mSyncState = ApiSyncStatus.SYNC_COMPLETE;
    private ImageView mImage;
    private String mUnsyncedMessage;
    
    public SyncStatusView(Context context) {
        this(context, null);
    }

    public SyncStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public SyncStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    public void setSyncState(ApiSyncStatus status) {
        mSyncState = status;
        updateViews();
    }

    public void setup(Context context, AttributeSet attrs) {
        // The message gets its default only inside initAttributes, so a view built without
        // attributes keeps a null message.
        if (attrs != null) {
            initAttributes(context, attrs);
        }
     
        // Inflated into this view, so the lookup below finds the icon.
        LayoutInflater.from(getContext()).inflate(R.layout.sync_status_view, this, true);
        mImage = (ImageView) findViewById(R.id.network_error);
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, mUnsyncedMessage, Toast.LENGTH_SHORT).show();
            }  
        });
        updateViews();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SyncStatusView);
        if (a != null) {
            try {
                // Index 0 is the first attribute of the styleable; recycle runs even if the read
                // throws.
                mUnsyncedMessage = a.getString(0);
            } finally {
                a.recycle();
            }
        }
        // A missing or blank attribute falls back to the default unsynced string.
        if(StringUtils.isBlank(mUnsyncedMessage)){
            mUnsyncedMessage = context.getString(R.string.item_unsynced);
        }
    }

    private void showSyncedState() {
        mImage.setVisibility(GONE);
    }

    private void showUnsycnedState() {
        mImage.setVisibility(VISIBLE);
    }

    private void updateViews() {
        // Only NOT_SYNCED shows the icon; every other status hides it.
        if(mSyncState == ApiSyncStatus.NOT_SYNCED) {
            showUnsycnedState();
        } else {
            showSyncedState();
        }
    }

}
