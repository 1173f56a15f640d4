/*
 * Supplies the poll, messaging, activity-feed, channel and websocket objects to Dagger, each
 * marked @Singleton. Two methods build fresh implementations. The other three call the types' own
 * getInstance factories, passing either the Context stored at construction or a ServiceInfo taken
 * from the graph. ServiceInfo is not provided in this module, hence complete=false, and
 * library=true keeps unused provisions from being flagged.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import java.net.URI;

import javax.inject.Singleton;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.json.JsonServiceProvider;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.api.model.v2.services.impl.ActivityFeedV2ServiceImpl;
import me.welretor.api.model.v2.services.impl.PollServiceImpl;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.job.channels.BlockUserJob;
import me.welretor.job.channels.ChannelJoinJob;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.job.channels.RoomCreationJob;
import me.welretor.job.channels.SessionChannelCreationJob;
import me.welretor.ui.channels.BaseChatAdapter;
import me.welretor.ui.channels.ChannelAdapter;
import me.welretor.ui.channels.ChannelJoinButton;
import me.welretor.ui.channels.ChannelMessagingFragment;
import me.welretor.ui.channels.ChannelsRoomListFragment;
import me.welretor.ui.channels.DirectMessagingFragment;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.SessionMessagingFragment;

/**
 * injects lists the classes whose fields the graph may fill from these bindings. It has to match
 * the INJECTS array in ApiModule's adapter class.
 */
@Module(
        complete=false,
        injects = {  
               ServiceProvider.class, JsonServiceProvider.class,
               ChannelFetcher.class,
               RoomCreationJob.class, ChannelSendMessageJob.class,
               BlockUserJob.class, MessageComposeLayout.class,
               DirectMessagingFragment.class, ChannelMessagingFragment.class,
               MessagingActivity.class,
               MessagingManager.class, BaseChatAdapter.class,
               ChannelJoinJob.class,	
               ChannelAdapter.class,
               ChannelJoinButton.class,
               SessionChannelCreationJob.class,
               SessionMessagingFragment.class,
               ChannelsRoomListFragment.class
        },
        library = true
        )
public class ApiModule {

	
    // Kept for the module's lifetime and handed to MessagingManager and WebSocketManager.
    private Context mContext;

    public ApiModule(Context context) {
    	mContext = context;
    }
    
    @Provides @Singleton
    PollService providePollService() {
    	// A new instance; @Singleton makes the graph reuse it for every later request.
    	return new PollServiceImpl();
    }
    
    @Provides @Singleton
    MessagingManager provideMessagingManager() {
    	return MessagingManager.getInstance(mContext);
    }
    
    @Provides @Singleton
    ActivityFeedV2Service provideActivityFeedV2Service() {
    	return new ActivityFeedV2ServiceImpl();
    }
    
    @Provides @Singleton
    ChannelService provideChannelService(ServiceInfo serviceInfo) {
    	// ServiceInfo arrives from the graph, supplied by AppModule's provider.
    	return ChannelService.getInstance(serviceInfo);
    }
    
    @Provides @Singleton
    WebSocketManager provideWebSocketService(ServiceInfo serviceInfo){
    	// The chat websocket address is read from ServiceInfo as a string and parsed with
    	// URI.create, which throws IllegalArgumentException if the string is not a valid URI.
    	return WebSocketManager.getInstance(URI.create(serviceInfo.getApiChatWSSUrl()),mContext);
    }
    
}
