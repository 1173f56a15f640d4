/*
 * Binds the two views the scanner activity needs, looking each up by its layout id and casting it
 * to the field's type, and nulls both fields again on reset. Each lookup passes a label naming the
 * field it fills.
 */
package me.welretor.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.views.ColoredButton;

public class LeadScannerActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.welretor.ui.LeadScannerActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lead_scanner_view, "field 'mScannerView'");
        target.mScannerView = (ZBarScannerView) view;
        view = finder.findRequiredView(source, R.id.explore_leads_button, "field 'mExploreLeadsButton'");
        target.mExploreLeadsButton = (ColoredButton) view;
    }

    public static void reset(me.welretor.ui.LeadScannerActivity target) {
        target.mScannerView = null;
        target.mExploreLeadsButton = null;
    }
}
