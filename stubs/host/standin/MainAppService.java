/*
 * Stand-in for the main app's remote weather service (com.brinedor.temperature.weather), which
 * cannot be had here. It gives its config and min version, keeps the joined client tokens and one
 * listener per token, hands the registered listener the set it holds on requestData, and lets its
 * caller announce a config change to the listeners.
 */
package standin;

import android.os.IBinder;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.service.IWeatherDataListener;
import com.brinedor.weather.ipc.service.IWeatherProviderService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lives in the test's own process and is handed to the app's bind by Host.installMainApp, so every
 * call runs directly on the caller's thread. Tests read clients, listeners and requests to see
 * what the app did.
 */
public class MainAppService extends IWeatherProviderService.Stub {
    public final Set<IBinder> clients = new HashSet<>();
    public final Map<IBinder, IWeatherDataListener> listeners = new HashMap<>();
    /**
     * Counts requestData calls, including those that deliver nothing.
     */
    public int requests;

    private final int minVersion;
    private WeatherConfig config;
    private WeatherSetModel data;

    public MainAppService(WeatherConfig config, int minVersion, WeatherSetModel data) {
        this.config = config;
        this.minVersion = minVersion;
        this.data = data;
    }

    @Override
    public WeatherConfig requestWeatherConfig() {
        return config;
    }

    @Override
    public int getSupportMiniVersion() {
        return minVersion;
    }

    /**
     * packageName and flags are ignored, and a token that joins twice is kept once.
     */
    @Override
    public void join(IBinder token, String packageName, int flags) {
        clients.add(token);
    }

    @Override
    public void leave(IBinder token) {
        clients.remove(token);
    }

    /**
     * A second registration under the same token replaces the first listener.
     */
    @Override
    public void registerWeatherDataListener(IBinder token, IWeatherDataListener listener) {
        listeners.put(token, listener);
    }

    @Override
    public void unregisterWeatherDataListener(IBinder token, IWeatherDataListener listener) {
        // Removes the entry only when both the token and the listener match the stored pair.
        listeners.remove(token, listener);
    }

    @Override
    public void requestData(IBinder token) throws RemoteException {
        requests++;
        IWeatherDataListener listener = listeners.get(token);
        // Delivers synchronously, and only when this token registered a listener and data is not
        // null.
        if (listener != null && data != null) {
            listener.onLoadWeatherData(data);
        }
    }

    /** The main app's settings changed: type 0 or 2, as the main app announces them. */
    public void changeConfig(WeatherConfig config, WeatherSetModel data, int type) throws RemoteException {
        // Config and data are replaced before the listeners are told, so a listener that calls
        // requestData at once receives the new set. No data is pushed here.
        this.config = config;
        this.data = data;
        for (IWeatherDataListener listener : listeners.values()) {
            listener.onWeatherConfigSettingChanged(config, type);
        }
    }
}
