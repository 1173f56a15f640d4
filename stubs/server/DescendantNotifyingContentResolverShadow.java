/*
 * Part of the Android host stand-in (see ActivityHost). When a URI changes, Android tells the observers of that URI,
 * those of the URIs above it that asked for descendants, and those of every URI below it; Robolectric's own
 * ContentResolver shadow leaves the last ones out, so a list watching user/group/5 missed a change to user. This
 * shadow adds them, as Android does.
 */
package me.welretor.stubs.server;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Objects;

@Implements(ContentResolver.class)
public class DescendantNotifyingContentResolverShadow extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        String below = (uri.getPath() == null ? "" : uri.getPath()) + "/";
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri registered = ReflectionHelpers.getField(entry, "uri");
            ContentObserver registeredObserver = ReflectionHelpers.getField(entry, "observer");
            // Always skips the calling observer; Android skips it only when
            // deliverSelfNotifications() returns false.
            if (registeredObserver != observer && Objects.equals(registered.getAuthority(), uri.getAuthority())
                    && registered.getPath() != null && registered.getPath().startsWith(below)) {
                registeredObserver.dispatchChange(false, uri);
            }
        }
    }
}
