/*
 * Exercises MainActivity, the launcher screen, under Robolectric. It checks whether the screen
 * shows the main app as missing or activated, how it follows install and removal broadcasts, the
 * recommended-widget grid filled from the API server, and the link to the how-to screen. Nothing
 * is installed unless a test installs it.
 */
package com.brinedor.weather.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.HostTest;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.FontCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import standin.Host;
import standin.MainAppService;

/** The launcher screen. */
public class MainActivityTest extends HostTest {

    /**
     * Reads a view's visibility by id; it throws NullPointerException if the layout lacks that id.
     */
    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Starts with no main app installed, so the download hint shows and bt opens the main app's
     * Play Store page. The widgets list is not served, so the grid stays empty without the
     * activity finishing. The install and removal broadcasts flip the open screen both ways,
     * destroying it drops exactly one registered receiver, and a screen built after installMainApp
     * starts activated.
     */
    @Test
    public void stateFollowsMainAppInstallAndRemoval() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv_down));
        assertEquals(View.GONE, visibility(activity, R.id.tv_sucess));
        activity.findViewById(R.id.bt).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + Host.MAIN_APP,
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("failed list", 0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());

        host.app.sendBroadcast(new Intent(WidgetActions.INSTALLED_MAINAPP_ACTION));
        Host.idle();
        assertEquals(View.GONE, visibility(activity, R.id.bt));
        assertTrue(((TextView) activity.findViewById(R.id.tv_sucess)).getText().toString().startsWith("Widget activated!"));
        host.app.sendBroadcast(new Intent(WidgetActions.REMOVE_MAINAPP_ACTION));
        Host.idle();
        assertEquals(View.VISIBLE, visibility(activity, R.id.bt));

        // Counted just before destroy, so the comparison isolates the one receiver the activity
        // unregisters.
        int receivers = shadowOf(host.app).getRegisteredReceivers().size();
        controller.destroy();
        assertEquals(receivers - 1, shadowOf(host.app).getRegisteredReceivers().size());

        host.installMainApp(new MainAppService(new WeatherConfig(0, 1, null), 1, null));
        MainActivity activated = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(activated, R.id.tv_sucess));
        assertEquals(View.GONE, visibility(activated, R.id.tv_down));
    }

    /**
     * With widgets.json served and the calendar package installed, the grid shows two entries. The
     * measure and layout calls are needed because RecyclerView creates no child views until it is
     * laid out.
     */
    @Test
    public void gridListsRecommendedWidgets() throws Exception {
        api.serve("widgets", new String(Files.readAllBytes(Paths.get("stubs/data/widgets.json")), "UTF-8"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.brinedor.calendar.widget";
        shadowOf(host.app.getPackageManager()).installPackage(installed);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        assertEquals(2, grid.getChildCount());

        View clock = grid.getChildAt(0);
        assertEquals("Clock Widget", ((TextView) clock.findViewById(R.id.fragment_widget_title)).getText().toString());
        ImageView image = clock.findViewById(R.id.fragment_item_img);
        assertEquals(R.mipmap.tanchuang_default, createdFrom(image.getDrawable()));
        clock.findViewById(R.id.fragment_item_down).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.brinedor.clock.widget",
                shadowOf(host.app).getNextStartedActivity().getDataString());

        View calendar = grid.getChildAt(1);
        assertEquals(View.GONE, calendar.findViewById(R.id.fragment_item_down).getVisibility());
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.fragment_item_already_down).getVisibility());
        // Binding the calendar holder again with position 0 reuses it for the clock entry. Its
        // download button must come back and the installed mark must hide, so a reused holder
        // carries no stale state.
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(calendar), 0);
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.fragment_item_down).getVisibility());
        assertEquals(View.GONE, calendar.findViewById(R.id.fragment_item_already_down).getVisibility());
    }

    /**
     * The intent that tv_add starts is fed back in to build WidgetActivity. Its one_step text
     * appears in exactly one view, and its back view finishes it.
     */
    @Test
    public void addTextOpensHowToAddWidget() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_add).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), intent.getComponent().getClassName());

        WidgetActivity howTo = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        ArrayList<View> steps = new ArrayList<>();
        howTo.getWindow().getDecorView().findViewsWithText(steps, howTo.getString(R.string.one_step), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, steps.size());
        howTo.findViewById(R.id.back).performClick();
        assertTrue(howTo.isFinishing());
    }

    /**
     * Repeated calls give the identical Typeface object, so the font is built once and then
     * cached.
     */
    @Test
    public void robotoMediumIsLoadedOnce() {
        assertNotNull(FontCache.getRobotoMedium());
        assertSame(FontCache.getRobotoMedium(), FontCache.getRobotoMedium());
    }
}
