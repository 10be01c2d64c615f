/*
 * Part of the home screen that hosts the widget, for Robolectric: its AppWidgetManager shadow
 * handles updateAppWidget(int...) only, so an update sent for a provider is handed on here to
 * every widget placed for that provider, and a partial update is applied here to the views the
 * widget shows. As on a device, a full update replaces those views (see Host).
 */
package standin;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * updateAppWidget(ComponentName, ...) fetches the ids placed for that provider and passes them to
 * the inherited int[] update, so nothing changes when no widget is placed.
 * partiallyUpdateAppWidget reapplies the RemoteViews onto each widget's current view. It changes
 * only what the views' actions set and keeps everything else, unlike a full update.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
