
/*
 * Runs the widget app once from end to end and prints the results instead of asserting them. The
 * local API server must be up before the screen opens, because the screen's list and the widget's
 * weather are fetched from it. Try-with-resources closes the server so its port is freed. Replies
 * from background work are awaited by polling rather than assumed.
 */
import android.appwidget.AppWidgetManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.Host;
import standin.WidgetHostShadow;

/**
 * The app started under Robolectric: the API stand-in serves the sample data of stubs/data, the
 * launcher screen opens, the widget is placed and the services the app asks for run. It prints
 * what the screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Reads a sample by name from stubs/data, relative to the working directory, as UTF-8.
     */
    private static String sample(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data", name)), "UTF-8");
    }

    /** Lets the main looper run until the app's background work has come back, or 10 s pass. */
    private static void waitFor(BooleanSupplier shown) throws InterruptedException {
        // Runs at most 100 rounds of 100 ms. On timeout it returns quietly, and the printing that
        // follows shows whatever is there.
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            Thread.sleep(100);
            Host.idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try (ApiServer api = new ApiServer(host.app.getString(R.string.api_base_url))) {
            api.serve("widgets", sample("widgets.json"));
            api.serve("weather", sample("weather.json"));

            MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = screen.findViewById(R.id.recyclerview);
            waitFor(() -> grid.getAdapter().getItemCount() > 0);
            grid.measure(0, 0);
            // Laying out the grid creates its child views; before that, getChildCount is 0.
            grid.layout(0, 0, 1080, 2000);
            // The screen shows either the success text or the download hint with its button label.
            boolean activated = screen.findViewById(R.id.tv_sucess).getVisibility() == View.VISIBLE;
            System.out.println("Main screen: " + (activated ? "activated: " + text(screen.getWindow().getDecorView(), R.id.tv_sucess)
                    : "inactive: " + text(screen.getWindow().getDecorView(), R.id.tv_down) + " [" + text(screen.getWindow().getDecorView(), R.id.bt) + "]"));
            for (int i = 0; i < grid.getChildCount(); i++) {
                System.out.println("Recommended widget: " + text(grid.getChildAt(i), R.id.fragment_widget_title));
            }

            int id = host.placeWidget();
            host.runServices();
            WidgetHostShadow widgets = Shadow.extract(AppWidgetManager.getInstance(host.app));
            // The view is fetched again on each round and once more afterwards, because a full
            // widget update replaces the views and an earlier reference would show stale text.
            waitFor(() -> !text(widgets.getViewFor(id), R.id.tv_city).isEmpty());
            View widget = widgets.getViewFor(id);
            System.out.println("Widget: " + text(widget, R.id.tv_city) + " " + text(widget, R.id.iv_temp)
                    + " (max/min " + text(widget, R.id.tv_min_max) + ")");
        }
    }
}
