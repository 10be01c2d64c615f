/*
 * The device's part that Robolectric leaves to the caller: installing or removing the main app
 * (its package, launcher, settings activity and bindable service), refusing a bind to it while it
 * is absent, placing the widget, and running the services the app asked to start or stop.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.brinedor.weather.ipc.service.IWeatherProviderService;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor must run before the app tries to bind the main app's service. After that,
 * placeWidget and packageBroadcast drive the app, and runServices carries out the service starts
 * and stops that Robolectric only records. Services built by runServices stay in services across
 * calls, so a later start reaches the same instance. Every step ends with idle, which runs the
 * main looper's queued work so that results are visible to the caller.
 */
public class Host {
    public static final String MAIN_APP = "com.brinedor.temperature.weather";
    public static final ComponentName MAIN_APP_LAUNCHER = new ComponentName(MAIN_APP, MAIN_APP + ".MainActivity");
    public static final ComponentName MAIN_APP_SETTINGS = new ComponentName(MAIN_APP, "com.brinedor.weather.view.acitivity.OtherSettingActivity");
    /**
     * Private, so tests reach the bind only through installMainApp, which clears the refusal the
     * constructor sets.
     */
    private static final ComponentName MAIN_APP_SERVICE = new ComponentName(MAIN_APP, "com.brinedor.weather.appwidget.WeatherRemoteService");

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the app services started so far, keyed by class name; runServices adds and
     * removes them.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts starts across all services, so each onStartCommand gets a new id: 1, then 2, and so
     * on.
     */
    private int startId;

    /**
     * Without the main app a device refuses the bind to its service. A full widget update
     * replaces what the widget showed.
     */
    public Host() {
        shadowOf(app).declareComponentUnbindable(MAIN_APP_SERVICE);
        Shadow.<WidgetHostShadow>extract(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * Makes the main app look installed. It adds the package, a launcher activity found by
     * MAIN/LAUNCHER queries and the settings activity. A bind with the IWeatherProviderService
     * action then connects to the given service object.
     */
    public void installMainApp(MainAppService service) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = MAIN_APP;
        packageManager.installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(MAIN_APP_LAUNCHER);
        packageManager.addIntentFilterForActivity(MAIN_APP_LAUNCHER, launcher);
        packageManager.addActivityIfNotPresent(MAIN_APP_SETTINGS);
        Intent bind = new Intent(IWeatherProviderService.class.getName()).setComponent(MAIN_APP_SERVICE);
        ShadowApplication application = shadowOf(app);
        // Reaches by reflection the list that the constructor's declareComponentUnbindable filled,
        // and takes MAIN_APP_SERVICE off it so the bind is no longer refused.
        ReflectionHelpers.<List<ComponentName>>callInstanceMethod(
                shadowOf(InstrumentationRegistry.getInstrumentation()), "getUnbindableComponents").remove(MAIN_APP_SERVICE);
        application.setComponentNameAndServiceForBindServiceForIntent(bind, MAIN_APP_SERVICE, service);
        // As on a device, unbinding does not report onServiceDisconnected to the app.
        application.setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * The system's package broadcast. Robolectric keeps no data scheme of a manifest filter, so
     * it would match no "package:" intent: it is handed to the receiver declared for it.
     */
    public void packageBroadcast(String action, String packageName) {
        // Calls the receiver directly with a package: URI built from packageName, then idles so
        // any work it posts has run.
        new InstallationReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
        idle();
    }

    /** Places one widget; the home screen then calls the provider's onUpdate. */
    public int placeWidget() {
        WidgetHostShadow widgets = Shadow.extract(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.weather_widget);
        // Idling lets the onUpdate broadcast, and whatever it posts, run before the id is
        // returned.
        idle();
        return id;
    }

    /** Runs, until none is left, each service start and stop the app asked for. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        ShadowApplication application = shadowOf(app);
        // Idles first so that starts posted by earlier work are recorded before the queue is read.
        idle();
        for (Intent intent; (intent = application.getNextStartedService()) != null; idle()) {
            if (!app.getPackageName().equals(intent.getComponent().getPackageName())) {
                continue; // the main app's own service, bound rather than started
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    // Each service class is built and created once; later starts reuse its
                    // controller, so onCreate runs only once.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Stops are handled only after the start queue is empty. A stop for a service that was
        // never started here finds no controller and is dropped. Starts asked for during this loop
        // wait for the next call.
        for (Intent intent; (intent = application.getNextStoppedService()) != null; idle()) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
