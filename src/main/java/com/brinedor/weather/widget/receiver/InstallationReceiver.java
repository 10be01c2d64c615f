/*
 * Reacts to package install and removal broadcasts, but only for the main weather app's package.
 * On install it announces the change with INSTALLED_MAINAPP, launches that app, and starts
 * periodic refresh scheduling. On removal it only announces REMOVE_MAINAPP. These are the actions
 * MainActivity's runtime receiver listens for.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AppHelper;
import com.brinedor.weather.widget.util.EventLogger;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            // Package broadcasts carry a "package:" URI, so the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        EventLogger.log("激活天气主app");
                        WidgetProvider.sendActionBroadcast(context, "com.brinedor.weather.widget.gaming.INSTALLED_MAINAPP");
                        // The install is confirmed again before launching or scheduling, so both
                        // steps run only when the helper sees the app present.
                        if (AppHelper.isMainAppInstalled(context)){
                            PackageManager pm = context.getPackageManager();
                            try{
                                Intent launchIntent = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                // A missing launch intent or a failed start is caught here, so
                                // scheduleRefresh below still runs.
                                context.startActivity(launchIntent);
                            }catch(Exception e){

                            }
                            PeriodicRefreshReceiver.scheduleRefresh(context);
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        EventLogger.log("移除主天气app");
                        WidgetProvider.sendActionBroadcast(context, "com.brinedor.weather.widget.gaming.REMOVE_MAINAPP");
                    }
                    break;
            }
        }
    }


}
