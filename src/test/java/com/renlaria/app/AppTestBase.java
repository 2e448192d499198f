package com.renlaria.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.renlaria.crm.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

// MainActivity started as Android starts it, the CRM stand-in on a free local port, and the
// androidAuthPlugin object called as the page's JavaScript calls it.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String TOKEN = "test-token";
    protected Path files;
    protected CrmServer crm;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        files = Files.createTempDirectory("crm-files");
        crm = new CrmServer(0, TOKEN, files);
        controller = AppHost.launch(null);
        activity = controller.get();
        shadowOf(activity).clearNextStartedActivities();
        // FileProvider keeps its roots for the life of the process; each test has its own data folder
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopCrm() {
        crm.stop();
    }

    protected String crmUrl() {
        return "http://127.0.0.1:" + crm.port();
    }

    protected WebView webView() {
        return activity.getBridge().getWebView();
    }

    protected Object call(String name, Object... args) throws Exception {
        Object plugin = shadowOf(webView()).getJavascriptInterface("androidAuthPlugin");
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(plugin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected String lastJavascript() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    // A request to the CRM stand-in with the right login, as the CRM web app would send it.
    protected String crmRequest(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(crmUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + TOKEN);
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream inputStream = connection.getInputStream()) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
