package com.norlevel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.norlevel.app.activity.MainActivity;
import com.norlevel.app.ui.AbstractFragment;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/**
 * Opens MainActivity from the launcher and calls the shown web page's "Device" bridge as the
 * page's script would (Robolectric runs no page script).
 */
public abstract class PageTest extends AppTest {

    protected static AbstractFragment page(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AbstractFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static Object device(AbstractFragment page, String name, Object... args) throws Exception {
        return device(page.webView, name, args);
    }

    protected static Object device(WebView view, String name, Object... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("Device");
        for (Method method : bridge.getClass().getMethods())
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        throw new NoSuchMethodException(name);
    }

    /** Calls the bridge from a thread of its own with a Looper, as the WebView's bridge thread does. */
    protected static void deviceFromThread(WebView view, String name, Object... args) throws Exception {
        Exception[] error = new Exception[1];
        Thread thread = new Thread(() -> {
            Looper.prepare();
            try {
                device(view, name, args);
            } catch (Exception e) {
                error[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (error[0] != null)
            throw error[0];
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastUrl(AbstractFragment page) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.webView).getLastLoadedUrl();
    }
}
