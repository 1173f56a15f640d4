/*
 * Builds one instance of each of the five modules for an object graph, giving all of them the same
 * Context and passing the property file name only to AppModule.
 */
package me.welretor.module;

import android.content.Context;

public class Modules {
	
	
	private Modules() {
		
	}
	
	public static Object[] list(Context context, String apiPropertyFileName) {
        return new Object[] {
            new ApiModule(context),
            new AppModule(apiPropertyFileName, context),
            new CacheModule(context),
            new NetworkModule(context),
            new ReactModule(context)
        };
    }

}
