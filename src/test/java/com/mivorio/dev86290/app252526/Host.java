package com.mivorio.dev86290.app252526;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.Window;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The part of the Android host that Robolectric leaves to a test: started service intents reach
 * one live instance of their service, binds reach that service's binder, the loopers run, the
 * media player knows its data sources, external storage is mounted, and the app's http:// URLs
 * reach a server on 127.0.0.1.
 */
public final class Host {
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static int startId;
    private static HttpServer server;
    private static final Map<String, byte[]> served = new HashMap<>();
    private static volatile CountDownLatch hold;

    private Host() {
    }

    /** Clears what the previous test left; Robolectric gives each test a new application. */
    public static void reset() {
        if (hold != null) {
            release();
        }
        services.clear();
        served.clear();
        startId = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bindable("com.mivorio.dev86290.app252526.AudioCache.action.START", AudioCacheService.class);
        bindable("com.mivorio.dev86290.app252526.audio.action.START", AudioService.class);
        bindable("com.mivorio.dev86290.app252526.audio.action.PLAY", AudioService.class);
    }

    /** The live instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /** A bindService call with this action and class gets the live service's binder. */
    public static void bindable(String action, Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, null, app, type);
        IBinder binder = service(type).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    /**
     * Hands each started intent to its service and runs the loopers until nothing is left. A
     * service that calls stopSelf() there is destroyed.
     */
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        List<Service> stopped = new ArrayList<>();
        boolean busy = true;
        while (busy) {
            busy = false;
            ShadowLooper.idleMainLooper();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                try {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    Service service = service(type);
                    ReflectionHelpers.setField(shadowOf(service), "selfStopped", false);
                    ReflectionHelpers.setField(shadowOf(service), "stopSelfId", 0);
                    service.onStartCommand(intent, 0, ++startId);
                    // stopSelf() during a start ends the service, as on a device, once the work its
                    // threads already run is done; a later start makes a new one.
                    if (shadowOf(service).isStoppedBySelf() && shadowOf(service).getStopSelfId() == 0) {
                        services.remove(type);
                        stopped.add(service);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (hold == null && looper != Looper.getMainLooper() && !shadowOf(looper).isIdle()) {
                    shadowOf(looper).idle();
                    busy = true;
                }
            }
            for (Service service : stopped) {
                service.onDestroy();
            }
            stopped.clear();
        }
    }

    /** Lets the main looper's clock run on by the given seconds. */
    public static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Picks an item of the screen's options menu and runs the host. */
    public static void menu(Activity screen, int id) {
        screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        run();
    }

    /** Runs the host until the condition holds, for background threads and the network. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        run();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            run();
        }
    }

    /** Until release(), answers wait and run() leaves busy background threads running. */
    public static void hold() {
        hold = new CountDownLatch(1);
    }

    public static void release() {
        hold.countDown();
        hold = null;
    }

    /**
     * Serves the body at the path for any host: the JVM's http proxy points at this server, so
     * the app's own http:// URLs reach it. A path with no body answers 404; the content type
     * follows the path's name.
     */
    public static void serve(String path, byte[] body) {
        served.put(path, body);
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", exchange -> {
                CountDownLatch gate = hold;
                if (gate != null) {
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                String name = exchange.getRequestURI().getPath();
                byte[] data = served.get(name);
                String type = URLConnection.guessContentTypeFromName(name);
                if (type != null) {
                    exchange.getResponseHeaders().set("Content-Type", type);
                }
                exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
                if (data != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(data);
                    }
                }
                exchange.close();
            });
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }
}
