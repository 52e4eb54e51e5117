package com.quavitia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** What Robolectric, the tests' host, doesn't do by itself: run bound services, wait for background work. */
public final class TestHost {
    private TestHost() {
    }

    /** Binding the service by its action reaches a running instance of it. */
    public static <S extends Service> S bindService(Class<S> service, String action) {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, service);
        Intent bind = new Intent(action).setComponent(name);
        S instance = Robolectric.buildService(service, bind).create().get();
        IBinder binder = instance.onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name, binder);
        return instance;
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds (at
     * most 15 s): servers answer on their own threads.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    private static HttpServer files;

    /** Serves the bytes at http://127.0.0.1:18090/path and returns that URL. */
    public static synchronized String serve(String path, byte[] bytes) throws IOException {
        if (files == null) {
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
            files.createContext("/", ex -> {
                byte[] body = FILES.get(ex.getRequestURI().getPath());
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            });
            files.start();
        }
        FILES.put(path, bytes);
        return "http://127.0.0.1:18090" + path;
    }
}
