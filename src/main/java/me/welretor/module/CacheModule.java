/*
 * Provides one CacheManager and one DDSquidDatabase per graph, both built from the Context given
 * at construction. It also lists the DAOs and other classes that receive these objects through
 * field injection.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.dao.AttendeeScanDAO;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.job.BookMarkerJob;
import me.welretor.ui.channels.ChannelsRoomListFragment;
import me.welretor.views.SocialAutoCompleteTextView;

/**
 * complete=false because the injected classes may also need bindings from the other modules.
 */
@Module(
        complete=false,
        injects = { 
        		WelreTorApplication.class,
                BookMarkerJob.class,
                SocialAutoCompleteTextView.class,
                ChannelsRoomListFragment.class,
                ChannelFetcher.class,
                ProductDao.class,
                CollateralDao.class,
                SessionNoteDAO.class,
                AttendeeScanDAO.class,
                TargetedOfferDAO.class,
                MeetingDAO.class
        },
        library = true
)
public class CacheModule {

    public CacheModule(Context context) {
        this.context = context;
    }

    // Package-private and set only in the constructor. Both providers read it.
    Context context;

    @Provides @Singleton CacheManager provideCacheManager() {
        // A new CacheManager; @Singleton makes the graph reuse it after the first call.
        return new CacheManager(context);
    }
    
    @Provides @Singleton DDSquidDatabase provideDDSquidDatabase() {
        return new DDSquidDatabase(context);
    }
}
