/*
 * Hosts the widget showcase screen: it loads a weather list into a two-column grid, sizes the
 * header image, and shows either an activated message or a download button depending on whether
 * the main app is installed. onCreate chooses the initial state with AppHelper.isMainAppInstalled.
 * A runtime receiver then switches between the two states when the INSTALLED_MAINAPP or
 * REMOVE_MAINAPP broadcasts arrive. The data subscription and that receiver are both owned by the
 * activity and released in onDestroy, so nothing calls back into a destroyed screen.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.WeatherDataLoader;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.views.WidgetAdapter;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The three views and the adapter are assigned in onCreate and must exist before
 * showActivatedState, showInactiveState or the list callback touch them.
 */
public class MainActivity extends Activity {
    private BroadcastReceiver installReceiver;
    Button button;
    TextView successText;
    TextView downloadText;
    private WidgetAdapter adapter;
    /**
     * Holds every Rx subscription started here so onDestroy can cancel them all with one
     * unsubscribe call.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventLogger.log("进入widget主app");
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, otherwise the framework throws when
        // the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        NestedScrollView scrollView = findViewById(R.id.scrollview);
        // Starts the scroll container at the top of its content.
        scrollView.smoothScrollTo(0, 0);
        final ImageView img_widget = findViewById(R.id.img_widget);
        downloadText = findViewById(R.id.tv_down);
        successText = findViewById(R.id.tv_sucess);
        // The adapter is created before loadData because the subscription's success callback calls
        // adapter.setListData.
        adapter = new WidgetAdapter(MainActivity.this);
        loadData();
        // The image width is only known after the first layout pass, so the height is set from a
        // global layout callback rather than here.
        img_widget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = img_widget.getLayoutParams();
                // Keeps a 680:510 aspect ratio; the 1.0f forces float division, so a 1080 px wide
                // image gets a height of 1080 * 510 / 680 = 810 px.
                params.height = (int) (1.0f * 510 * img_widget.getWidth() / 680);
                img_widget.setLayoutParams(params);
                // The listener removes itself after one run; otherwise the setLayoutParams call
                // above would trigger another layout and the callback would keep firing.
                img_widget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        logScreenSize();
        button = findViewById(R.id.bt);
        // Picks the initial state once; later install or removal changes arrive through the
        // receiver registered just below.
        if (AppHelper.isMainAppInstalled(getApplication())) {
            showActivatedState();
        } else {
            showInactiveState();
        }
        registerInstallReceiver();

        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWidget(v);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }
    private void openWidget(View v) {
        Intent intent = new Intent(MainActivity.this, WidgetActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim,R.anim.hold);
    }

    /**
     * Converts the display size from pixels to dp by dividing by density and truncating. For
     * example, 1080 px at density 2.75 gives 392 dp. The result is written to the error log.
     */
    public void logScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int screenWidth = (int) (width / density);
        int screenHeight = (int) (height / density);// 屏幕高(dp)，如：800dp
        Log.e("123",screenWidth+"======"+screenHeight);
    }

    public void showActivatedState() {
        successText.setVisibility(View.VISIBLE);
        downloadText.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        successText.setText(Html.fromHtml(getString(R.string.tip_actived_widget)));
    }

    /**
     * The click listener is set here rather than in onCreate, so the button gets its handler only
     * when the inactive state is shown.
     */
    public void showInactiveState() {
        successText.setVisibility(View.GONE);
        downloadText.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore(v);
            }
        });
    }

    /**
     * Any failure to start the view intent, such as no app able to handle the URL, is caught so
     * the tap does nothing instead of crashing.
     */
    private void openPlayStore(View v) {
        try {
            EventLogger.log("点击下载按钮下载天气app");
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void registerInstallReceiver() {
        // The null check prevents a second registration; onDestroy clears the field after
        // unregistering.
        if (installReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brinedor.weather.widget.gaming.INSTALLED_MAINAPP");
            filter.addAction("com.brinedor.weather.widget.gaming.REMOVE_MAINAPP");
            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // Actions other than the two registered ones fall through the switch and
                        // leave the screen unchanged.
                        if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                case "com.brinedor.weather.widget.gaming.INSTALLED_MAINAPP":
                                    showActivatedState();
                                    break;
                                case "com.brinedor.weather.widget.gaming.REMOVE_MAINAPP":
                                    showInactiveState();
                                    break;
                            }
                        }
                    }
                }
            };
            registerReceiver(installReceiver, filter);
        }
    }

    /**
     * Applies the shared RxSchedulers transformer, then routes the list to the adapter and any
     * error to logError. The subscription is stored so onDestroy can cancel it.
     */
    public void loadData() {
        addSubscription(WeatherDataLoader.getInstance(this)
                .loadList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Action1<List>() {
                    @Override
                    public void call(List list) {
                        showListData(list);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }
                }));


    }

    private void showListData(List list) {
        adapter.setListData(list);
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    protected void addSubscription(Subscription subscription) {
        this.subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.hold,R.anim.anim);
        // Cancels the list load, so showListData cannot run after the activity is gone.
        subscriptions.unsubscribe();
        // Unregisters only if registration happened, then nulls the field so it cannot be
        // unregistered twice.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }
}
