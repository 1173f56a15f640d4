/*
 * Provides the user-context cache and the ServiceInfo describing API endpoints, and combines the
 * cache, API, network and React modules into one graph. ServiceInfo is built by loading the named
 * properties asset and handing the resulting Properties to ServiceFactory.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Singleton;

import me.welretor.WebOAuthActivity;
import me.welretor.api.ServiceFactory;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.external.ReactSDKImpl;
import me.welretor.ui.poll.PollFragment;
import me.welretor.util.DDLog;
import me.welretor.util.OldEventPlumber;

/**
 * As the module that includes the others, it leaves complete at its default, so the combined graph
 * is checked for unresolved dependencies.
 */
@Module( includes={CacheModule.class, ApiModule.class, NetworkModule.class, ReactModule.class}, 
		injects = { /* Classes requiring DI go here */	
	   PollFragment.class,
	   OldEventPlumber.class,
	   ApiRequest.class,
	   WebOAuthActivity.class,
	   ReactSDKImpl.class
	   }, 
		library = true)
public class AppModule {

    private Context context;
    // Asset name of the properties file read by provideServiceInfo.
    private String propertyFile;

    public AppModule ( String propertyFile, Context context ) {
        this.propertyFile = propertyFile;
        this.context = context;
    }
    
    
    @Provides @Singleton UserContextCache provideUserContextCache() {
    	// Returns the class's shared instance instead of building a new one.
    	return UserContextCacheImpl.getInstance();
    }
    
    @Provides @Singleton ServiceInfo provideServiceInfo() {
	    Properties props = new Properties();
	    ServiceInfo serviceInfo = null;
	    try {
	        // Throws IOException when no asset with that name exists, which sends control to the
	        // catch below.
	        InputStream inPropsStream = context.getResources().getAssets().open(propertyFile);
	        props.load(inPropsStream);
	        ServiceFactory factory = new ServiceFactory(props);
	        serviceInfo=factory.getServiceInfo();
	    } catch (IOException e) {
	        // On an IOException from opening or loading, the error is logged and serviceInfo stays
	        // null. Null is then what the graph hands to ServiceInfo's dependents.
	        DDLog.e("AppModule", e.getLocalizedMessage(), e);
	    }
	    return serviceInfo;
    }

    

    

}
