/*
 * Base for the Robolectric app tests. Before each test it initialises Firebase, starts a
 * WebServiceStub on a free port with data from stubs/server/data.tsv and points ClsCommon at it,
 * registers a media provider and grants the storage permissions. After each test it stops the
 * server. The helpers launch the main screen, follow activities and services that the app starts,
 * write test pictures, wait for background work and add an app that opens market links.
 */
package com.melnevex.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import webservice.WebServiceStub;

/**
 * Runs the app in its host, Robolectric, against the web service stand-in on a free local port.
 * The host's parts that Robolectric leaves out, FirebaseInitProvider and the media provider, are
 * done here, and the storage permissions are granted as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * These are the two storage permissions, which are granted for every test.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    Context context;
    WebServiceStub server;

    @Before
    public void startHost() throws Exception {
        // Firebase is reset and initialised here because no provider does it at application start
        // under Robolectric. This has to happen before any activity is built.
        context = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);
        // Port 0 lets the server take any free port; url() then reports the one it actually bound.
        server = new WebServiceStub(0, new File("stubs/server/data.tsv"));
        // This must be set before the app makes any web call, since every call reads this field.
        ClsCommon.WEBSERVICE_URL = server.url();
        // Registered under the real media authority, so the app's MediaStore calls reach this
        // class.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * The device's media provider as an app of target SDK 23 sees it, which Robolectric lacks: it
     * takes inserts with a file path, and scanning gives a file its own Uri.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so that tests can read inserts after the app's calls. It is emptied in onCreate,
         * which runs when the provider is set up before each test.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Row ids count up from 1 in insert order, so the first insert returns .../1.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public boolean onCreate() {
            inserted.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries return no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void stopServer() {
        // Frees the server's port for the next test.
        server.stop();
    }

    /** The main screen, started from the manifest's launcher intent as a launcher would. */
    MenuChooseOptionActivity launch() throws Exception {
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    MenuChooseOptionActivity launch(Intent intent) throws Exception {
        // The launcher class is read from the manifest's launch intent, and the result is cast to
        // MenuChooseOptionActivity.
        Class<?> launcher = Class.forName(context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        // setup runs the activity through create, start and resume, as a launch would.
        return (MenuChooseOptionActivity) Robolectric.buildActivity(launcher.asSubclass(AppCompatActivity.class), intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the host would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails the test if the app started a different activity.
        org.junit.Assert.assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Runs the next service of that type that the app started, as the host would. */
    static <T extends Service> void runService(Class<T> type) {
        Intent started;
        // Started services of other types are skipped and consumed, so a later call sees only what
        // remains.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(type.getName()));
        // Builds the service and delivers the intent through one start command with flags 0 and
        // start id 1.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** An opaque red picture of that size, as a PNG file. */
    static File writePicture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is opaque red, so any erased pixel shows up as alpha 0.
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets the main thread run until the condition holds, for work on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 200 times, 25 ms apart, so about 5 seconds in all. It runs pending
        // main-thread work between tries so results posted back from other threads get handled.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last check, which fails the test if the condition never came true.
        org.junit.Assert.assertTrue(condition.call());
    }

    /** A store app that opens market:// links, as on a device. */
    void installStore() {
        // The store's activity and its market-scheme VIEW filter are registered, so a market
        // intent resolves to it.
        ComponentName store = new ComponentName("store", "store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
    }
}
