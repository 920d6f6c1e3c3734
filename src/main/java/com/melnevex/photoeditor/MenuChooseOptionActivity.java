/*
 * Serves as the app's start menu: camera, gallery and saved-creations tiles, a banner ad, and a
 * bottom sheet listing other apps. An image from the camera or the gallery goes first to the
 * CropImage crop screen, and the cropped result's URI is then passed as a string to
 * ImageSelectionActivity. Camera capture shares selectedImageUri between openCamera and
 * onActivityResult, and the value is saved across recreation. The fab click builds the bottom
 * sheet views that getHomeAppData later fills from the cached AppJsonArray. The device token in
 * regid is sent to the web service after a delay, and tokenReceiver may replace it first.
 */
package com.melnevex.photoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnevex.photoeditor.util.AdverticementAPICallingService;
import com.melnevex.photoeditor.util.ClsCommon;
import com.melnevex.photoeditor.util.MarginDecoration;
import com.melnevex.photoeditor.util.MyService;
import com.melnevex.photoeditor.util.SharePrefrClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuChooseOptionActivity extends AppCompatActivity {

    /**
     * Menu tiles wired in onCreate: capture a photo, pick from the gallery, open
     * MyCreationActivity.
     */
    RelativeLayout camera, gallery, mycreation;
    RelativeLayout fab;
    String mDeviceId = "";
    /**
     * Firebase token as last seen: set in onCreate, replaced by tokenReceiver, and read only when
     * the delayed registration runnable fires.
     */
    String regid = "";
    /**
     * The sheet and its RecyclerView are rebuilt on every fab tap. getHomeAppData writes to
     * whichever instances are current when it finishes.
     */
    BottomSheetDialog bottomSheetDialog;
    RecyclerView mListViewbottomSheet;
    int screen_height;
    GridLayoutManager gLayout;
    RelativeLayout progress_containerAppList;
    AppListAdapter adapterApp;
    /**
     * Cache of the app list. It starts empty and is filled by getHomeAppData; once it is
     * non-empty, later fab taps show it without a network call.
     */
    JSONArray AppJsonArray = new JSONArray();

    /* Delay in milliseconds before the device registration call */
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * The request codes differ so each result can be routed. Only the write-storage code has a
     * case in onRequestPermissionsResult.
     */
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    private static final int CAMERA_REQUEST = 1888;
    private static final int IMAGE_GALLERY_REQUEST = 20;
    /**
     * File URI the camera is told to write to. Newer camera paths return no data intent to read it
     * from, so onActivityResult needs this field.
     */
    private Uri selectedImageUri;
    /**
     * SDK level cached once. Both the camera click and the camera result branch on it at the same
     * KITKAT threshold.
     */
    int currentapiVersion;
    int height_adLayout1, height_adLayout2, height_textLayout;
    private AdView mAdView;

    FirebaseAnalytics mFirebaseAnalytics;
    String date = "";

    /**
     * Relative folder used to build a timestamped file path in openCamera.
     */
    private static final String FOLDER_NAME = "photoedit/Image/";

    RelativeLayout rlAdContainer;
    /**
     * When isContains() is true, the stored ad ids replace the ClsCommon constants, both here and
     * in onCreate.
     */
    SharePrefrClass sharePrefrClass;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    /**
     * Builds a new AdView on each call and appends it to rlAdContainer. onCreate calls it only
     * after sharePrefrClass and rlAdContainer are assigned, because both are dereferenced here.
     */
    public void bindAdvertisement() {
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Log.e("Check", " Check " + sharePrefrClass.isContains());
        // Same stored-versus-default choice as in onCreate, applied to the banner unit id.
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsCommon.ADV_BANNER_ID);
        }
        // When a banner click takes the user out of the app, an analytics event is logged carrying
        // the app name plus " Banner" in all three parameters.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        rlAdContainer.addView(mAdView);
    }


    /**
     * Takes a package id, not a full URL, and opens its store details page through the market
     * scheme. Callers extract the id from an id= query parameter.
     */
    public void shareApp(String AppUrl) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + AppUrl)));
    }

    /**
     * Order matters: preferences before ad setup, the ad container before bindAdvertisement, and
     * the fab found before its visibility is set from the date check near the end.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseoption);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        currentapiVersion = Build.VERSION.SDK_INT;
        sharePrefrClass = new SharePrefrClass(MenuChooseOptionActivity.this);

        // Without stored ids, the default app id is used and AdverticementAPICallingService is
        // started. With stored ids, that service is not started here.
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(MenuChooseOptionActivity.this, sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(MenuChooseOptionActivity.this, ClsCommon.ADV_APP_ID);
            Intent i = new Intent(MenuChooseOptionActivity.this, AdverticementAPICallingService.class);
            startService(i);
        }

        rlAdContainer = (RelativeLayout) findViewById(R.id.adViewBanner);
        bindAdvertisement();

        // Fixed cutoff in dd/MM/yyyy form, compared with today further down to decide whether the
        // fab is shown.
        date = "15/07/2017";

        // Listens for the local "tokenReceiver" broadcast so a token arriving later updates regid.
        // The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        // getToken can return null before a token exists. In that case regid stays null until
        // tokenReceiver supplies one.
        regid = FirebaseInstanceId.getInstance().getToken();

        // The theme must supply an action bar; getSupportActionBar() returns null otherwise.
        getSupportActionBar().show();
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        Log.e("regid", " regid " + regid);

        /*Notification Task*/
        Intent intent = getIntent();
        // Launch from a notification: the JSON extra may carry a URL to open and always needs a
        // NotificationID to report.
        if (intent != null && intent.hasExtra("From")) {
            if (intent.getStringExtra("From").equals("NotiticationPage")) {
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("NotificationJSONObject"));
                    // An empty AppURL skips opening anything, but the notification is still
                    // reported below. A missing key throws JSONException and skips the whole
                    // block.
                    if (!jsonObject.getString("AppURL").equals("")) {
                        // Store links are reduced to the package id. For example,
                        // "...details?id=a.b.c&hl=en" gives split("=")[1] = "a.b.c&hl", and
                        // split("&")[0] then gives "a.b.c".
                        if (jsonObject.getString("AppURL").contains("play.google.com")) {
                            shareApp(jsonObject.getString("AppURL").split("=")[1].split("&")[0]);
                        } else {
                            // Any other URL is handed to whatever app handles ACTION_VIEW for it.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(jsonObject.getString("AppURL")));
                            startActivity(i);
                        }

                    }
                    // Reports the notification to MyService under KEY1 with type "Notification".
                    // The adapter's clicks use an empty type instead.
                    Intent i = new Intent(MenuChooseOptionActivity.this, MyService.class);
                    i.putExtra("KEY1", jsonObject.getString("NotificationID"));
                    i.putExtra("type", "Notification");
                    this.startService(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        camera = (RelativeLayout) findViewById(R.id.camera);
        gallery = (RelativeLayout) findViewById(R.id.gallery);
        mycreation = (RelativeLayout) findViewById(R.id.mycreation);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 19 and below use the plain capture intent and read the result from data.
                // Newer levels pass a file URI for the camera to write to.
                if (currentapiVersion <= Build.VERSION_CODES.KITKAT) {
                    Camera(v);
                } else {
                    openCamera(v);
                }


            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(v);
            }
        });

        mycreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuChooseOptionActivity.this, MyCreationActivity.class);
                startActivity(intent);
            }
        });

        // Both storage permissions are requested at startup on API 23+. The results arrive
        // asynchronously and neither return value is used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }

        fab = (RelativeLayout) findViewById(R.id.fab);

        // Each tap inflates a fresh sheet with a 3-column grid and shows it at once. The cached
        // list is shown if present, otherwise a fetch runs with the progress container visible.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog = new BottomSheetDialog(MenuChooseOptionActivity.this);
                View view1 = getLayoutInflater().inflate(
                        R.layout.bottom_sheet_layout, null);
                mListViewbottomSheet = (RecyclerView) view1
                        .findViewById(R.id.rvAppNavigations);

                TextView txtCancel = (TextView) view1.findViewById(R.id.txtCancel);

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });

                progress_containerAppList = (RelativeLayout) view1.findViewById(R.id.progress_container);
                mListViewbottomSheet.addItemDecoration(new MarginDecoration(1, 1, false));
                mListViewbottomSheet.setHasFixedSize(true);

                gLayout = new GridLayoutManager(MenuChooseOptionActivity.this, 3);
                mListViewbottomSheet.setLayoutManager(gLayout);

                bottomSheetDialog.setContentView(view1);

                bottomSheetDialog.show();

                // A non-empty cache avoids the network. An empty one triggers
                // callHomeScreenDataApp, which needs the progress container and dialog that were
                // just assigned.
                if (AppJsonArray.length() > 0) {
                    mListViewbottomSheet.setVisibility(View.VISIBLE);
                    adapterApp = new AppListAdapter(MenuChooseOptionActivity.this, AppJsonArray);
                    mListViewbottomSheet.setAdapter(adapterApp);

                } else {
                    callHomeScreenDataApp();
                }

            }
        });

        // Today is formatted and reparsed so its time part is dropped, which makes this a
        // day-level comparison. The fab is visible only when today is strictly after the cutoff;
        // on the cutoff day, compareTo returns 0 and the fab is GONE.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date datecompare = formatter.parse(date);

            Date todaydate = new Date();
            String todayString = formatter.format(todaydate);
            Date today = formatter.parse(todayString);
            if (datecompare.compareTo(today) < 0) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Schedules device registration. It does nothing when offline at this moment.
        callHomeScreenData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, matching that registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    /**
     * Back does not close the activity. The app finishes only through the dialog's cancel button.
     */
    public void onBackPressed() {
        ExitAlertDialogBox();
    }

    /**
     * Tries the market URI first and falls back to the web URL on any exception from
     * startActivity.
     */
    public void rateApp() {
        try {
            // If no store app handles the market URI, the catch opens the store's web page instead.
            startActivity(rateIntentForUrl("market://details"));
        } catch (Exception e) {
            Intent rate = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rate);
        }
    }

    @SuppressLint("InlinedApi")
    private Intent rateIntentForUrl(String url) {
        Log.e("rateIntentForUrl", "" + Uri.parse(String.format("%s?id=%s", url, getPackageName())));

        // NO_HISTORY keeps the store screen out of this app's back stack, and MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Exit prompt: the cancel button closes the dialog and finishes the activity, while the ok
     * button opens the rating page and leaves the activity running.
     */
    public void ExitAlertDialogBox() {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logoutlayout);
        RelativeLayout rel_cancel = (RelativeLayout) dialog.findViewById(R.id.rl_logout_cancel);
        RelativeLayout rel_rate = (RelativeLayout) dialog.findViewById(R.id.rl_logout_ok);
        TextView lbl_msg = (TextView) dialog.findViewById(R.id.lbl_alert_msg);
        lbl_msg.setText("Are you sure want to exit?");
        // This overwrites the previous text, so only the share message is shown.
        lbl_msg.setText("Like " + getResources().getString(R.string.app_name) + "? Please share it with your friends.");
        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        rel_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Copies the "token" extra into regid. Both branches assign it, so a null extra also sets
     * regid to null.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            if (token != null) {
                regid = token;
            } else {
                regid = token;
            }
        }
    };

    /**
     * Checks connectivity only once, at call time, then waits SPLASH_TIME_OUT (2000 ms) on the
     * main thread before starting CheckVersion with whatever regid holds then.
     */
    public void callHomeScreenData() {
        if (isInternetAvailable()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.e("Netowrk available", "available");
                    // The strings are one leading name, then alternating keys and values.
                    new CheckVersion().execute("InsertDeviceID", "DeviceID", regid, "DeviceType", "Android", "AppID", "107");
                }
            }, SPLASH_TIME_OUT);

        }
    }

    /**
     * Only the fab handler calls this, after it assigns progress_containerAppList and
     * bottomSheetDialog. Offline, the sheet is dismissed instead of being left empty.
     */
    public void callHomeScreenDataApp() {
        if (isInternetAvailable()) {
            Log.e("Netowrk available", "available");
            try {
                progress_containerAppList.setVisibility(View.VISIBLE);
                new getHomeAppData().execute("getAPPList", "AppID", "107");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bottomSheetDialog.dismiss();
            progress_containerAppList.setVisibility(View.GONE);
        }
    }

    /**
     * "Connected or connecting" counts as available. It says nothing about whether the web service
     * can be reached.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public void openGallery(View view) {

        Intent ImagePickerIntent = new Intent(Intent.ACTION_PICK);
        ImagePickerIntent.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(ImagePickerIntent, IMAGE_GALLERY_REQUEST);
    }

    /**
     * Builds a timestamped path under FOLDER_NAME, falling back to the cache dir when external
     * storage is not mounted. The camera is actually given dest, a file in the external storage
     * root named by the current millisecond count.
     */
    public void openCamera(View view) {
        Log.e("openCamera", "openCamera");
        Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());

        File imageName;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imageName = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME + File.separator + timeStamp + ".jpeg");
        } else {
            imageName = new File(getCacheDir(), FOLDER_NAME + File.separator + timeStamp + ".jpeg");
        }
        File dest = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpeg");
        // Both branches above assign imageName, so this check passes and the camera is always
        // launched.
        if (imageName != null) {
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dest));
            // The same URI is kept for onActivityResult, because with EXTRA_OUTPUT set the camera
            // returns no image URI in its data intent.
            selectedImageUri = Uri.fromFile(dest);
            startActivityForResult(cameraintent, CAMERA_REQUEST);
        }
    }

    /**
     * Used for API 19 and below. With no EXTRA_OUTPUT, the result URI comes back in the data
     * intent.
     */
    public void Camera(View view) {
        Log.e("Camera", "Camera");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the camera target across recreation, since the activity can be destroyed while the
        // camera app is in front.
        savedInstanceState.putParcelable("picUri", selectedImageUri);
    }

    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * Capture and gallery results start the crop screen. The crop screen's own result, checked
     * separately below, opens ImageSelectionActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            // Mirrors the click handler's threshold. API 19 and below read data.getData(), and 20
            // and up use selectedImageUri, so every level takes exactly one branch.
            if (currentapiVersion <= Build.VERSION_CODES.KITKAT) {
                Log.e("1", "1");
                Uri imageUri;
                imageUri = data.getData();

                // The crop starts with guidelines and a 600:600 (square) frame.
                // setFixAspectRatio(false) lets the user change the ratio.
                CropImage.activity(imageUri).
                        setGuidelines(CropImageView.Guidelines.ON).setScaleType(CropImageView.ScaleType.CENTER_INSIDE).setAspectRatio(600, 600).setFixAspectRatio(false).start(MenuChooseOptionActivity.this);
            } else if (currentapiVersion >= Build.VERSION_CODES.KITKAT_WATCH) {
                Log.e("2", "2");
                CropImage.activity(selectedImageUri).
                        setGuidelines(CropImageView.Guidelines.ON).setScaleType(CropImageView.ScaleType.CENTER_INSIDE).setAspectRatio(600, 600).setFixAspectRatio(false).start(MenuChooseOptionActivity.this);
            }

        } else if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            Log.e("3", "3");

            // A gallery pick always supplies its URI in data, so the crop starts from it directly.
            CropImage.activity(data.getData()).
                    setGuidelines(CropImageView.Guidelines.ON).setScaleType(CropImageView.ScaleType.CENTER_INSIDE).setAspectRatio(600, 600).setFixAspectRatio(false).start(MenuChooseOptionActivity.this);
        }


        // Results from the crop screen arrive with their own request code. That is why this check
        // stands apart from the chain above, which starts the crop.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Log.e("4", "4");
            // The crop result is read from data before resultCode is checked, and both branches
            // below use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Log.e("5", "5");
                Uri resultUri = result.getUri();

                // The cropped URI goes to ImageSelectionActivity as a string extra under
                // "image_Uri".
                Intent in = new Intent(MenuChooseOptionActivity.this, ImageSelectionActivity.class);
                in.putExtra("image_Uri", "" + resultUri.toString());
                startActivity(in);
                // Sets the fullscreen flag on this activity's window after the next screen has
                // been started.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            } else {
                // A crop error is only logged; the user sees no message.
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Log.e("6", "6");
                    result.getError();
                }
            }
        }


    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkPermissionWriteExtStorage(int REQUEST_CODE) {
        // Returns true when the permission is already granted (or below API 23). It returns false
        // after prompting, and the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the app has permission to read from device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkPermissionReadExtStorage(int REQUEST_CODE) {
        // Same as the write check, but for READ_EXTERNAL_STORAGE under its own request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
                // grantResults can be empty when the request is interrupted, hence the length
                // check before index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Environment.getExternalStorageDirectory().canWrite();
                }
            }
        }
    }

    /**
     * Sends the device registration through ClsCommon.CallWebservice on a background thread.
     * Params is the name followed by key/value pairs, as built in callHomeScreenData.
     */
    public class CheckVersion extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        String response = "";

        protected Boolean doInBackground(String... Params) {
            try {
                response = ClsCommon.CallWebservice(Params);
                Log.d("response", "RESPONSE " + response);
                // Two failure forms are recognised: an error marker inside the body, or the exact
                // string "NetworkException". Either returns false, as does any exception.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                }
                if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                }
                noInternet = false;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The outcome is only logged; the UI does not change.
            if (result) {
                Log.e("1", "Updated");
            } else {
                Log.e("2", "not Updated");
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Fetches the app list. The body must be a JSON object whose "Message" is empty for its "Data"
     * array to be used.
     */
    public class getHomeAppData extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        JSONObject ResultJsonObject = new JSONObject();

        protected Boolean doInBackground(String... Params) {
            try {
                String response = ClsCommon.CallWebserviceApps(Params);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                }
                if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                }
                noInternet = false;

                // A missing "Message" or "Data" key, or a non-JSON body, lands in the catch and
                // returns false without touching AppJsonArray.
                ResultJsonObject = new JSONObject(response);
                if (ResultJsonObject.getString("Message").equals("")) {
                    // Reparsing from its string form gives the cache a separate array. A non-empty
                    // Message empties the cache instead.
                    AppJsonArray = new JSONArray(ResultJsonObject.getJSONArray("Data").toString());
                } else {
                    AppJsonArray = new JSONArray();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success with items fills the grid. Success with none closes the sheet. A recognised
            // network failure shows a toast, and any other failure just hides the progress
            // container.
            if (result) {

                if (AppJsonArray.length() > 0) {
                    progress_containerAppList.setVisibility(View.GONE);

                    mListViewbottomSheet.setVisibility(View.VISIBLE);
                    adapterApp = new AppListAdapter(MenuChooseOptionActivity.this, AppJsonArray);
                    mListViewbottomSheet.setAdapter(adapterApp);
                } else {
                    bottomSheetDialog.dismiss();
                }
            } else {
                if (noInternet) {
                    progress_containerAppList.setVisibility(View.GONE);
                    Toast.makeText(MenuChooseOptionActivity.this, "Internet connection not available. Please try " + "again later.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            progress_containerAppList.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // On cancel, only the spinner is hidden; the sheet stays open.
            progress_containerAppList.setVisibility(View.GONE);
        }
    }

    /**
     * One grid cell per element of the given array, which is kept by reference. Each element needs
     * AppName, ImagePath, AppURL and AppID.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> {
        private Context mContext;
        JSONArray array;

        AppListAdapter(Context c, JSONArray Imageid) {
            mContext = c;
            array = Imageid;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView grid;
            LinearLayout cardView;
            ImageView imgView;

            MyViewHolder(View view) {
                super(view);
                grid = (TextView) view.findViewById(R.id.grid_text);
                cardView = (LinearLayout) view.findViewById(R.id.cardView);
                imgView = (ImageView) view.findViewById(R.id.imgView);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_single_app_list, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Any JSON error during binding is caught for the whole method, so the listeners after the
         * failing line are not set for that cell.
         */
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            try {
                ((TextView) holder.grid.findViewById(R.id.grid_text))
                        .setText(array.getJSONObject(position).getString("AppName"));

                loadImageHorizontalList(array.getJSONObject(position).getString("ImagePath"), holder.imgView);

                // The image and the card do the same thing: open the store page for the id taken
                // from AppURL, then report AppID to MyService with an empty type. Position is
                // captured at bind time.
                holder.imgView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Same id extraction as the notification path; for example,
                            // "...?id=a.b.c&x=1" gives "a.b.c".
                            String[] strings1 = array.getJSONObject(position).getString("AppURL").split("=")[1].split("&");
                            shareApp(strings1[0]);

                            Intent i = new Intent(MenuChooseOptionActivity.this, MyService.class);
                            i.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            i.putExtra("type", "");
                            MenuChooseOptionActivity.this.startService(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String[] strings1 = array.getJSONObject(position).getString("AppURL").split("=")[1].split("&");

                            shareApp(strings1[0]);
                            Intent i = new Intent(MenuChooseOptionActivity.this, MyService.class);
                            i.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            i.putExtra("type", "");
                            MenuChooseOptionActivity.this.startService(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null URL cancels any pending Glide load and blanks the view, so a recycled cell does
         * not keep the previous icon. Otherwise Glide shows the launcher icon until the image
         * (with a half-size thumbnail first) loads, and again on error.
         */
        public void loadImageHorizontalList(String imgURL, ImageView imgview) {
            try {
                if (imgURL != null) {
                    Glide.with(mContext)
                            .load(imgURL)
                            .placeholder(R.mipmap.ic_launcher)
                            .crossFade()
                            .thumbnail(0.5f)
                            .error(R.mipmap.ic_launcher)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imgview);
                } else {
                    Glide.clear(imgview);
                    imgview.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The cell count follows the array the adapter was built with, not later replacements
            // of AppJsonArray.
            return array.length();
        }
    }

}
