/*
 * Hosts a React Native screen inside an AppCompat activity that has a toolbar. onCreate injects
 * ReactSDK from the application, colours the action bar and builds callbacks that let the JS side
 * set the title or hide the bar. initReactView then reads the ARGS extra to find the module name
 * and its bundle file in internal storage, and starts the React app. The pause, resume, back and
 * destroy overrides forward to ReactInstanceManager and emit viewDidAppear and viewDidDisappear to
 * JS. When the bundle is missing the manager stays null and the activity finishes, so each
 * override checks it for null.
 */
package me.welretor.reactsdk;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.lwansbrough.RCTCamera.RCTCameraPackage;

import java.io.File;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class ReactPluginActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Intent extra key; its value is a URL-style string whose "module" query parameter names the
     * React module to load.
     */
    public static final String ARGS = "ARGS";
    private static final String LOG_TAG = "ReactPluginActivity";

    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private DDReactBindingPackage mDDreactBindingPackage;

    private ActionBarCallBacks mActionbarCallbacks;
    /**
     * Set by GraphInjector.inject in onCreate through the generated adapter, before the action bar
     * colour and initReactView read it.
     */
    @Inject ReactSDK reactSDK;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // The menu key opens the React dev options dialog only once a manager exists; otherwise
        // normal key handling applies.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen first because reactSDK is used just below; an application that
        // does not implement GraphInjector makes the activity fail at creation.
        if (getApplicationContext() instanceof GraphInjector){
            ((GraphInjector) getApplicationContext()).inject(this);
        } else {
            throw new RuntimeException("DDReact SDK can be used only with DD App");
        }
        setContentView(R.layout.dd_react);
        mReactRootView = (ReactRootView) findViewById(R.id.react_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // A blank primary colour leaves the bar transparent, and an unparsable one such as "blue1"
        // falls back to R.color.action_bar_background.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ReactUtils.getCustomColor(reactSDK.getPrimaryColor(), R.color.action_bar_background, this)));

        // Each callback posts its change with runOnUiThread so the action bar is only touched on
        // the UI thread, whichever thread calls it. The callbacks skip the update once the
        // activity is finishing.
        mActionbarCallbacks = new ActionBarCallBacks(){

            @Override
            public void onSetTitle(final String title) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getSupportActionBar().setTitle(title);
                        }
                    });
                }
            }

            @Override
            public void onSetNavigationBarHidden(final boolean shouldHide) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shouldHide)
                            {  getSupportActionBar().hide(); }
                            else
                            { getSupportActionBar().show(); }
                        }
                    });
                }
            }
        };

        // mActionbarCallbacks must already exist here because initReactView hands it to
        // DDReactBindingPackage.
        String args = getIntent().getStringExtra(ARGS);
        initReactView(args);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            // The event is sent before onHostPause while the bridge is still active. A null React
            // context means JS has not loaded yet, so nothing is emitted.
            if (mDDreactBindingPackage != null && mDDreactBindingPackage.getReactContext() != null)
                mDDreactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidDisappear", null);
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // The host is resumed first so that JS is running again when viewDidAppear arrives.
            mReactInstanceManager.onHostResume(this, this);
            if (mDDreactBindingPackage != null && mDDreactBindingPackage.getReactContext() != null)
                mDDreactBindingPackage.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("viewDidAppear", null);
        }
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the manager that backs it is destroyed.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
            mReactInstanceManager.destroy();
        }
        mActionbarCallbacks = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The up arrow closes the screen, then falls through to the default handling.
            case android.R.id.home: {
                this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initReactView(String args) {
        final String moduleName = ReactUtils.getModuleName(args);
        mDDreactBindingPackage = new DDReactBindingPackage(reactSDK, mActionbarCallbacks);
        ReactInstanceManager.Builder reactBuilder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModuleName(StringUtils.lowerCase(moduleName + ".android"))
                .addPackage(new MainReactPackage())
                .addPackage(new RNFetchBlobPackage())
                .addPackage(new RCTCameraPackage())
                .addPackage(mDDreactBindingPackage)
                .setUseDeveloperSupport(false)
                .setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
                    @Override
                    public void handleException(Exception e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Toast.makeText(ReactPluginActivity.this, "Error", Toast.LENGTH_SHORT).show();
                                    recreate();
                                }
                            });
                        }
                    }
                })
                .setInitialLifecycleState(LifecycleState.RESUMED);

        File file = ReactUtils.getReactFile(args, this);

        // The manager is built only when the bundle exists; otherwise mReactInstanceManager stays
        // null and the activity finishes.
        if (file != null && file.exists()){
            reactBuilder.setJSBundleFile(file.getPath());
            mReactInstanceManager = reactBuilder.build();
            mReactRootView.startReactApplication(mReactInstanceManager, moduleName, null);
        } else {
            Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    public interface ActionBarCallBacks{
        void onSetTitle(String title);
        void onSetNavigationBarHidden(boolean shouldHide);
    }

}
