/*
 * Base class for tests that drive screens against a local API server. Each test gets its own
 * server through the @Before and @After methods. signedIn and post set up server and app state
 * over plain HTTP without the UI, and waitUntil pumps the paused main looper so that Volley's
 * callbacks, which are posted there, actually run while a test waits for their effects.
 */
package com.belsalix;

import android.os.Looper;

import com.belsalix.common.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import apistub.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the API stand-in runs in-process on the port the app's strings name,
 * fresh for each test, and the main looper is idled while Volley's answers come in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestCase {
    protected static final String KEY = "rwc2015-app-key";
    /**
     * Replaced before each test, so no test sees data written by an earlier one.
     */
    protected ApiServer api;

    /**
     * A condition waitUntil polls after each pass over the main looper.
     */
    public interface Check {
        boolean ok();
    }

    /**
     * Starts before any activity is built, so the first requests the screens queue find a
     * listening server.
     */
    @Before
    public void startApi() throws Exception {
        api = ApiServer.start(8765);
    }

    /**
     * Runs even when a test fails, so the port is free for the next test.
     */
    @After
    public void stopApi() {
        api.stop();
    }

    /** Idles the main looper until the check holds, for at most ten seconds. */
    protected static void waitUntil(Check check) {
        // The deadline is measured in wall-clock time, because the network work happens on real
        // threads outside Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the callbacks queued on the main looper so far, which is where Volley delivers
            // its answers.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            try {
                // Gives Volley's network threads time to finish before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when the check never held before the deadline.
        fail("timed out");
    }

    /** Signs a user up with the stand-in and keeps it as the app's sign-up does. */
    protected static String signedIn(String teams) throws Exception {
        // Goes straight to the server, so the user exists before any screen starts.
        String data = post("users/register", "{\"name\":\"Ann\",\"email\":\"ann@example.org\",\"registration_id\":\"reg-1\",\"teams\":" + teams + "}");
        // Takes the text from after the "data": key up to the final brace; for example,
        // {"ok":1,"data":{"id":"5"}} gives {"id":"5"}. This needs "data" to be the reply's last
        // key.
        String user = data.substring(data.indexOf("\"data\":") + 7, data.lastIndexOf('}'));
        // Writes the same keys the screens read, so an activity built afterwards starts as this
        // registered user.
        Utilities.saveData(RuntimeEnvironment.getApplication(), "UserModel", user);
        Utilities.saveData(RuntimeEnvironment.getApplication(), "isLoggedInn", "True");
        Utilities.saveData(RuntimeEnvironment.getApplication(), "savedTeams", "false");
        Utilities.saveData(RuntimeEnvironment.getApplication(), "registration_id", "reg-1");
        return user;
    }

    /**
     * Sends body as JSON and returns the reply text whatever the status.
     */
    protected static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/" + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Replies of 400 and above are read from the error stream, because getInputStream throws
        // for them.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the whole reply a single token; an empty reply makes next() throw
        // NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
