package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The page shown for a link (dd:// route) the app cannot open or a configured micro app it does not know:
 * it tells the user that this screen isn't available. The bad route comes in the argument
 * {@link #INVALID_DD_URL} (MicroAppErrorFragmentActivity); micro apps only give their title.
 */
public class MicroAppErrorFragment extends BaseFragment {

    private static final String TAG = LogUtils.getTag(MicroAppErrorFragment.class);

    public static final String INVALID_DD_URL = "invalidddurl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only the route screen sets INVALID_DD_URL. Micro apps pass just their own arguments, so
        // nothing is logged for them.
        if (args != null && args.getString(INVALID_DD_URL) != null) {
            DDLog.w(TAG, "Cannot open the route " + args.getString(INVALID_DD_URL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container.
        return inflater.inflate(R.layout.micro_app_error, container, false);
    }
}
