/*
 * Keeps a foreground service running that links the widget to the main weather app through an AIDL
 * remote service. On connection it saves the remote config, joins with the shared client token,
 * registers dataListener and requests data. The remote callbacks arrive on binder threads and are
 * posted to ServiceHandler, which broadcasts each weather set as ACTION_UPDATE_WEATHER for
 * WidgetProvider. Intents started by the widget's PendingIntents go through handleIntentAction,
 * which requests data, rebinds, re-broadcasts clicks or opens activities. A data request also
 * loads through WeatherDataLoader locally, so both paths can deliver a broadcast.
 */
package com.brinedor.weather.widget.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.brinedor.weather.WeatherDataLoader;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.service.IWeatherDataListener;
import com.brinedor.weather.ipc.service.IWeatherProviderService;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.NetworkChecker;
import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class WeatherClientService extends Service {
    private static final String TAG = "WeatherClientService";

    /**
     * A data request asks the remote service when connected and binds when allowed. It always
     * starts a local load as well.
     */
    public static final String ACTION_REQUEST_WEATHER_DATA   = "com.brinedor.weather.widget.gamingservice.REQUEST_WEATHER_DAT";
    public static final String ACTION_PREFIX ="com.brinedor.weather.widget.gaming";
    public static final String ACTION_BIND_REMOTE_SERVICE= "com.brinedor.weather.widget.gamingservice.BIND_REMOTE_SERVICE";

    /**
     * Message what codes for ServiceHandler. arg1 carries the config change type or the error
     * code, and obj carries the payload.
     */
    private static final int MSG_LOAD_DATA = 0;
    private static final int MSG_CONFIG_CHANGED = 1;
    private static final int MSG_REQUEST_ERROR = 2;
    private static final int MSG_LOAD_PAGER = 3;

    /**
     * Used only by the startForeground call for versions below API 18 in onCreate.
     */
    private static final int NOTIFICATION_ID = 2;
    private BroadcastReceiver screenReceiver;
    /**
     * Set true as soon as bindService is called, not when the connection arrives. isConnected also
     * needs remoteService, so a binding whose connection has not arrived yet counts as not
     * connected.
     */
    private boolean isBound = false;
    private boolean pendingUnbind = false;
    private IWeatherProviderService remoteService;
    private IBinder clientToken;
    /**
     * Looper.myLooper() is read while the service is constructed, which Android does on the main
     * thread, so every posted message is handled there.
     */
    private ServiceHandler handler = new ServiceHandler(Looper.myLooper());
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The last weather set broadcast. A type-0 config change re-sends it instead of asking the
     * remote service.
     */
    private WeatherSetModel cachedWeatherSet;


    /**
     * The remote callbacks only post messages to handler, so the broadcasts and config saves they
     * cause happen on the handler's thread, not on binder threads.
     */
    private IWeatherDataListener dataListener = new IWeatherDataListener.Stub() {

        @Override
        public void onWeatherConfigSettingChanged(WeatherConfig weatherConfig, int type) throws RemoteException {
            // type travels as arg1; onConfigChanged acts only on 0 and 2.
            handler.obtainMessage(MSG_CONFIG_CHANGED, type, 0, weatherConfig).sendToTarget();
        }

        @Override
        public void onLoadWeatherPager(WeatherPager weatherPager) throws RemoteException {
            //用不到
            Log.e(TAG, "onLoadWeatherPager: " + weatherPager);
        }

        @Override
        public void onLoadWeatherData(WeatherSetModel weatherSetModel) throws RemoteException {
            Log.e(TAG, "onLoadWeatherData: ");
            handler.obtainMessage(MSG_LOAD_DATA, 0, 0, weatherSetModel).sendToTarget();
        }

        @Override
        public void onRequestError(final int code) throws RemoteException {

            Log.e(TAG, "onRequestError: " + code);
            handler.obtainMessage(MSG_REQUEST_ERROR, code, 0).sendToTarget();

        }

        @Override
        public void onLoadedData(int type, String data) throws RemoteException {

        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e(TAG, "onServiceConnected: ");

            remoteService = IWeatherProviderService.Stub.asInterface(iBinder);
            // The config is saved before any data is requested, so updateWeatherWidget's config
            // check passes for the answer. The listener is registered before requestData so the
            // reply can reach it. A RemoteException at any step skips the remaining steps and is
            // only logged.
            try {
                WeatherConfig config = remoteService.requestWeatherConfig();
                App.getInstance().saveConfig(config);
                App.getInstance().setSupportMinVersion(remoteService.getSupportMiniVersion());
                joinAndRegister();
                remoteService.requestData(clientToken);

            } catch (RemoteException e) {
                Log.e(TAG, "onServiceConnected: error:" + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // leave is tried on the lost binder and any RemoteException is ignored. The binding is
            // then released, and a rebind happens only when canConnectRemote allows it.
            Log.e(TAG, "onServiceDisconnected: ");
            if (remoteService != null) {
                try {
                    remoteService.leave(clientToken);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            remoteService = null;
            unbindRemoteService();
            if (canConnectRemote()) {
                bindRemoteService();
            }
        }
    };

    /**
     * Binding is attempted only with the main app installed and the network available.
     * onServiceDisconnected, the click handlers, the data request and reconnectIfNeeded all use
     * this gate.
     */
    private boolean canConnectRemote() {
        return AppHelper.isMainAppInstalled(this) && NetworkChecker.isAvailable();
    }

    /**
     * Starts this service with the given action, which onStartCommand hands to handleIntentAction.
     * Any exception from startService is printed, not thrown.
     */
    public static void startWithAction(Context context, String action) {
        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            intent.setAction(action);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service with no action, so handleIntentAction does nothing. When the service is
     * new, onCreate still binds and registers the screen receiver.
     */
    public static void startClientService( Context c) {
        try {
            Intent intent = new Intent(c, WeatherClientService.class);
            c.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the service, after which onDestroy releases the binding, the receiver and the
     * subscriptions. Exceptions are swallowed.
     */
    public static void stopClientService( Context c) {
        try {
            Intent intent = new Intent(c, WeatherClientService.class);
            c.stopService(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The token from App identifies this client in join, leave, requestData and the listener
        // calls. It is set before bindRemoteService so it is ready when onServiceConnected uses
        // it.
        clientToken = App.getInstance().getBinder();

        // From API 18 the ForegroundService helper is used; older versions call startForeground
        // with an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForegroundCompat();
        } else {
            startForeground(NOTIFICATION_ID, new Notification());
        }

        bindRemoteService();
        registerScreenReceiver();
    }


    /**
     * A null set is ignored and leaves the cache unchanged. Otherwise the set is cached and
     * broadcast as a parcelable under INTENT_KEY_DATA, the key WidgetProvider reads.
     */
    private void broadcastWeatherData(final WeatherSetModel weatherSetModel) {
        if (weatherSetModel != null) {
            cachedWeatherSet = weatherSetModel;
            Intent intent = new Intent();
            intent.setAction("com.brinedor.weather.widget.gaming.ACTION_UPDATE_WEATHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("INTENT_KEY_DATA", weatherSetModel);
            sendBroadcast(intent);
        }
    }

    private void onPagerLoaded(WeatherPager weatherPager) {

    }

    private void onRemoteRequestError(int code) {

    }

    /**
     * Type 0 saves the config and redraws from the cache when there is one. After a unit change,
     * for example, the cached set is re-sent and WidgetProvider formats it with the new unit. Type
     * 2 saves the config and always asks for fresh data; other types are ignored.
     */
    private void onConfigChanged(WeatherConfig newConfig, int type) throws RemoteException {
        switch (type) {
            case 0:
                App.getInstance().saveConfig(newConfig);
                //没有缓存数据时重新请求,否则直接发送缓存数据
                if (cachedWeatherSet == null) {
                    remoteService.requestData(clientToken);
                }else {
                    broadcastWeatherData(cachedWeatherSet);
                }
                break;
            case 2:
                App.getInstance().saveConfig(newConfig);
                remoteService.requestData(clientToken);
                break;
            default:
                break;
        }
    }

    /**
     * Screen on/off broadcasts are delivered only to receivers registered at runtime, so
     * registration happens here. The null check keeps it to one registration per service instance,
     * and 1000 is the highest priority apps may use.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            IntentFilter screenActionFilter = new IntentFilter();
            screenActionFilter.setPriority(1000);
            screenActionFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenActionFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenListenerReceiver();
            registerReceiver(screenReceiver, screenActionFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result;
        // A null intent means the system restarted the sticky service, which then starts itself
        // again with an action-less intent. The base onStartCommand returns START_STICKY whatever
        // flags it is given, and a RemoteException from handling is swallowed.
        if (intent == null) {
            startClientService(this);
            result = super.onStartCommand(intent, START_STICKY, startId);
        } else {
            try {
                handleIntentAction(intent);
            } catch (RemoteException e) {
            }
            result = super.onStartCommand(intent, START_STICKY, startId);
        }
        return result;
    }

    private void handleIntentAction(Intent intent) throws RemoteException {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                // Logs whether the main app is installed. It then requests from the remote service
                // if connected, or binds if allowed so that onServiceConnected makes the request.
                // The local load runs in every case.
                case ACTION_REQUEST_WEATHER_DATA:
                    if (AppHelper.isMainAppInstalled(this)){
                        EventLogger.logEvent("请求数据", "请求源", "天气主app");
                    }else{
                        EventLogger.logEvent("请求数据", "请求源", "独立数据");
                    }
                    if (isConnected()) {
                        requestWeatherDataDelayed();
                    } else if (canConnectRemote()) {
                        bindRemoteService();
                    }
                    loadWeatherData();
                    break;
                case ACTION_BIND_REMOTE_SERVICE:
                    bindRemoteService();
                    break;
                // Refresh and alarm intents come in as service starts and are re-sent as
                // broadcasts with the same action for the receivers of those actions.
                case "com.brinedor.weather.widget.gaming.CLICK_REFRESH":
                    sendBroadcast(new Intent("com.brinedor.weather.widget.gaming.CLICK_REFRESH"));
                    break;
                case "com.brinedor.weather.widget.gaming.receiver.action.widget.PERIODIC_ALARM":
                    sendBroadcast(new Intent("com.brinedor.weather.widget.gaming.receiver.action.widget.PERIODIC_ALARM"));
                    break;
                // Acts only when the main app package is present: it opens that app's settings
                // activity through an explicit component, then binds if the link is down and
                // canConnectRemote allows it. Without the package the click does nothing.
                case "com.brinedor.weather.widget.gaming.CLICK_SETTING": {
                    if (AppHelper.isPackageInstalled(this, "com.brinedor.temperature.weather")) {
                        EventLogger.logEvent("点击设置按钮");
                        try {
                            Intent settingIntent = new Intent();
                            settingIntent.setAction("com.brinedor.weather.view.acitivity.OtherSettingActivity");
                            settingIntent.setComponent(new ComponentName("com.brinedor.temperature.weather", "com.brinedor.weather.view.acitivity.OtherSettingActivity"));
                            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(settingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!isConnected() && canConnectRemote()) {
                            bindRemoteService();
                        }
                    }
                }
                break;
                // With the main app present it launches that app and binds if needed. Otherwise it
                // opens the app's store listing through ACTION_VIEW, with no binding attempt.
                case "com.brinedor.weather.widget.gaming.CLICK_WIDGET": {
                    if (AppHelper.isPackageInstalled(this, "com.brinedor.temperature.weather")) {
                        EventLogger.logEvent("点击widget进入主天气app");
                        Intent temperatureAppIntent = this.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
                        temperatureAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(temperatureAppIntent);
                        if (!isConnected() && canConnectRemote()) {
                            bindRemoteService();
                        }
                    } else {
                        EventLogger.logEvent("点击widget跳到googleplay");
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather");
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(storeIntent);
                    }
                }
                break;
            }
        }
    }


    /**
     * With a binder present it requests at once. Without one it posts a single retry after 3000 ms
     * on a new Handler tied to the calling thread's looper, and handleRetryMessage handles it.
     */
    private void requestWeatherDataDelayed() {
        try {
            if (remoteService != null) {
                if (isConnected()) {
                    remoteService.requestData(clientToken);
                }
            } else {
                //3秒后重试请求或重新绑定
                Handler delayHandler = new Handler(this::handleRetryMessage);
                delayHandler.sendEmptyMessageDelayed(0, 3 * 1000L);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Dispatches on msg.what; a what with no case is ignored.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    broadcastWeatherData((WeatherSetModel) msg.obj);
                    break;
                case MSG_CONFIG_CHANGED:
                    try {
                        onConfigChanged((WeatherConfig) msg.obj, msg.arg1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_REQUEST_ERROR:
                    onRemoteRequestError(msg.arg1);
                    break;
                case MSG_LOAD_PAGER:
                    onPagerLoaded((WeatherPager) msg.obj);
                    break;
            }
        }
    }

    /**
     * With a live connection the retry requests data; otherwise it binds again without consulting
     * canConnectRemote. Returning false lets Handler.handleMessage run too, which does nothing for
     * a plain Handler.
     */
    private boolean handleRetryMessage(Message msg) {
        try {
            if (isConnected()) {
                if (remoteService != null) {
                    remoteService.requestData(clientToken);
                }
            } else {
                bindRemoteService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Loads with the current App config and broadcasts each emitted set. The subscription joins
     * subscriptions so onDestroy can stop it.
     */
    private void loadWeatherData() {
        Subscription subscription = WeatherDataLoader.getInstance(this)
                .loadWeather(App.getInstance().getConfig())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(this::broadcastWeatherData);
        addSubscription(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All teardown shares one try. A failed remote call, as when the main app's process has
        // died, is printed and still lets unbinding, receiver removal and unsubscribing run.
        try {
            if (remoteService != null) {
                try {
                    remoteService.unregisterWeatherDataListener(clientToken, dataListener);
                    remoteService.leave(clientToken);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            unbindRemoteService();
            unregisterReceiver(screenReceiver);
            subscriptions.unsubscribe();
        } catch (Exception e) {
        }
    }

    /**
     * Hands this service to ForegroundService and starts that service. Any exception is printed,
     * so onCreate still goes on to bind and register.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startForegroundCompat() {
        try {
            ForegroundService.setForeground(this);
            Intent service = new Intent(this, ForegroundService.class);
            startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbinds only when bindService was called, since unbinding a connection that is not bound
     * throws IllegalArgumentException. isBound is then cleared, so a second call does nothing.
     */
    private void unbindRemoteService() {
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Uses an explicit intent to the main app's remote service class, with the AIDL interface name
     * as the action. The connection is reported later to serviceConnection.
     */
    private void bindRemoteService() {
        Log.d(TAG, "bindService: ");
        Intent intent = new Intent(IWeatherProviderService.class.getName());
        intent.setClassName("com.brinedor.temperature.weather", "com.brinedor.weather.appwidget.WeatherRemoteService");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    /**
     * Binds only when no binding is recorded, no binder is held and canConnectRemote allows it.
     * Exceptions are printed.
     */
    public void reconnectIfNeeded() {
        if (!isBound && remoteService == null && canConnectRemote()) {
            try {
                bindRemoteService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * join announces this package with the token and 0, then the listener is registered. A
     * RemoteException from either call propagates to onServiceConnected.
     */
    private void joinAndRegister() throws RemoteException {
        remoteService.join(clientToken, getPackageName(), 0);
        remoteService.registerWeatherDataListener(clientToken, dataListener);
    }

    /**
     * True only while a binding is recorded and the binder has arrived. onServiceDisconnected
     * clears remoteService, which makes this false.
     */
    protected boolean isConnected() {
        return isBound && remoteService != null;
    }

    protected void addSubscription(Subscription subscription) {
        this.subscriptions.add(subscription);
    }


}
