package com.melnevex.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.melnevex.photoeditor.util.ClsCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import webservice.WebServiceStub;

/**
 * Runs the app in its host, Robolectric, against the web service stand-in on a free local port.
 * The host's part that Robolectric leaves out, FirebaseInitProvider, is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Context context;
    WebServiceStub server;

    @Before
    public void startHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);
        server = new WebServiceStub(0, new File("stubs/server/data.tsv"));
        ClsCommon.WEBSERVICE_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main screen, started from the manifest's launcher intent as a launcher would. */
    MenuChooseOptionActivity launch() throws Exception {
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    MenuChooseOptionActivity launch(Intent intent) throws Exception {
        Class<?> launcher = Class.forName(context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        return (MenuChooseOptionActivity) Robolectric.buildActivity(launcher.asSubclass(AppCompatActivity.class), intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the host would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Lets the main thread run until the condition holds, for work on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue(condition.call());
    }

    /** A store app that opens market:// links, as on a device. */
    void installStore() {
        ComponentName store = new ComponentName("store", "store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
    }
}
