package com.cymetro.wankasportwristlet.shadows;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part in the app's services, which Robolectric only records: a service that is started or
 * bound is created once, started on each start, and a binding gets the binder that the service's onBind
 * returns (BIND_AUTO_CREATE).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowSystemServices extends ShadowContextImpl {

    private static final Map<String, Service> RUNNING = new LinkedHashMap<String, Service>();
    /** Robolectric lists a binding's intent among the started services too: these are not starts. */
    private static final List<Intent> BINDINGS = new ArrayList<Intent>();

    /** A new process: no service is running yet. */
    public static void reset() {
        RUNNING.clear();
        BINDINGS.clear();
    }

    /**
     * Whether this intent, listed as started, only asked for a binding (each binding counts once). Robolectric
     * lists the very intent that was bound, so a start of the same service with its own intent is not one.
     */
    public static boolean isBinding(Intent intent) {
        for (int i = 0; i < BINDINGS.size(); i++) {
            if (BINDINGS.get(i) == intent) {
                BINDINGS.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The running service of this class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T running(Class<T> type) {
        return (T) RUNNING.get(type.getName());
    }

    @SuppressWarnings("unchecked")
    private static Service create(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = RUNNING.get(name);
        if (service != null && shadowOf(service).isStoppedBySelf()) {
            // a service that stopped itself is gone: a new start or binding creates it anew
            service.onDestroy();
            service = null;
        }
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            RUNNING.put(name, service);
        }
        return service;
    }

    /** Starts the service that the app asked for, as the system does. */
    public static Service start(Intent intent) {
        Service service = create(intent);
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (intent.getComponent() != null && (flags & Context.BIND_AUTO_CREATE) != 0) {
            Service service = create(intent);
            BINDINGS.add(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        Service service = intent.getComponent() == null ? null : RUNNING.remove(intent.getComponent().getClassName());
        if (service != null) {
            service.onDestroy();
        }
        return super.stopService(intent);
    }
}
