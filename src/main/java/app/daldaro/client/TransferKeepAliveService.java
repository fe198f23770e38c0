/*
 * Keeps transfers alive by running as a foreground service with a transfer progress notification.
 * On start it sets a shared running flag and enables multicast through a lazily created engine;
 * onDestroy clears the flag and closes that engine. Engine failures go to the error logger and do
 * not stop the service from starting or being destroyed. Binding is not supported.
 */
package app.daldaro.client;

import app.capture.ProviderLambda;

import kotlin.Lazy;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import app.platform.TransferNotifications;
import app.platform.MulticastLockHolder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.LazyKt;
import app.daldaro.device.ErrorLogger;

public final class TransferKeepAliveService extends Service {
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap();
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Volatile, so a value written in onStartCommand or onDestroy is seen by other threads that
     * read it.
     */
    public static volatile boolean running = false;
    /**
     * Built on the first getValue; if onDestroy runs before onStartCommand, the close call there
     * creates the engine first.
     */
    public final Lazy engine = LazyKt.lazy(new ProviderLambda(13, this));

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        TransferNotifications.createTransferChannel(this);
        int sdk = Build.VERSION.SDK_INT;
        // From API 29 a service type can be passed; connected device is used from API 34, 0 before that.
        if (sdk >= 29) {
            startForeground(3075, TransferNotifications.buildTransferProgressNotification(this), sdk >= 34 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE : 0);
        } else {
            startForeground(3075, TransferNotifications.buildTransferProgressNotification(this));
        }
        running = true;
        try {
            ((MulticastLockHolder) this.engine.getValue()).setMulticastEnabled(true);
        } catch (Throwable th) {
            ErrorLogger.toFailure(th);
        }
        // A killed service is not restarted by the system.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        running = false;
        try {
            ((MulticastLockHolder) this.engine.getValue()).close();
        } catch (Throwable th) {
            ErrorLogger.toFailure(th);
        }
        super.onDestroy();
    }
}
