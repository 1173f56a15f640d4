/*
 * Dagger 1 module that binds ReactSDK to a ReactSDKImpl built from the Context passed to its
 * constructor. It lets ReactPluginActivity be member-injected.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.external.ReactSDKImpl;
import me.welretor.reactsdk.ReactPluginActivity;
import me.welretor.reactsdk.ReactSDK;

@dagger.Module(complete=false, injects = {
        ReactPluginActivity.class
},
library = true
)
public class ReactModule {

    private Context mContext;

    public ReactModule(Context context) {
        mContext = context;
    }

    @Provides @Singleton ReactSDK provideReactSDK()
    {
        return new ReactSDKImpl(mContext);
    }

}
