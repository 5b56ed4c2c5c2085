package com.pellerel.howtodrawbabyshark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.android.vending.BillingService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;

/** The device's part under Robolectric, done by the start and the tests before the app starts. */
final class Device {

    private Device() {
    }

    /** Gives Fresco's SoLoader a native library folder and puts the store's billing service up. */
    static Application prepare(IBinder store) {
        Application app = RuntimeEnvironment.getApplication();
        File libs = new File("target/native-libs");
        libs.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()), store);
        return app;
    }

    static Application prepare() {
        return prepare(new BillingService());
    }

    /** Starts the image server stand-in on the port of url_prefix, serving stubs/server. */
    static Process startImageServer() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_prefix)).getPort();
        Process server = new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1",
                Integer.toString(port), "--directory", "stubs/server")
                .redirectErrorStream(true).redirectOutput(new File("target/image-server.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return server;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        server.destroy();
        throw new IllegalStateException("image server did not start on port " + port);
    }
}
