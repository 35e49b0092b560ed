/*
 * Shows a grid of mood tiles loaded from the backend, and opens a mood's screen when its tile is
 * tapped. onCreate starts an asynchronous request for the moods, configures the shared image
 * loader and may show a notice dialog. When the response arrives, the callback builds image
 * buttons two to a row, each sized to half the usable screen width. It then sorts the mood models
 * by position and pairs each one with the button at the same index in the parallel moods and
 * buttons arrays. Null bodies and call failures are retried through one shared attempts counter,
 * and after that an error message replaces the splash screen.
 */
package com.quabevik.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.quabevik.app.Analytics;
import com.quabevik.app.R;
import com.quabevik.app.custombackend.VancityDrinksWebClient;
import com.quabevik.app.custombackend.models.AccessToken;
import com.quabevik.app.custombackend.models.MoodModel;
import com.quabevik.app.models.Mood;
import com.quabevik.app.util.BitmapManipulation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MoodSelectionActivity extends VancityDrinksActivity {
    private static final String TAG = "My_MoodSelectionActivit";
    private static final String ACTIVITY_NAME = "Mood Selection Activity";
    /**
     * This retry limit is shared by onResponse and onFailure; attempts is not reset anywhere in
     * this class, so at most six requests go out over the activity's lifetime.
     */
    private static final int MAX_RETRYS = 5;
    int attempts = 0;
    /**
     * These are parallel arrays in which moods[i] is bound to buttons[i]; both stay null until the
     * first successful response, and onResume and the click listener check for that.
     */
    Mood[] moods;
    ImageButton[] buttons;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This margin is used both for row padding and in the gap arithmetic that sizes each tile.
     */
    private static final int MARGIN_DP = 16;
    private final static int[] TOOLBAR_BUTTONS = {R.id.actionsearch};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_selection);
        // The view returned by setUpToolbar is hidden here; a successful mood response later makes
        // R.id.toolbar visible.
        setUpToolbar(null, false, R.id.actioneditvenue, R.id.actionadddeal, R.id.actionlogin)
                .setVisibility(View.GONE);
        setActivityName(ACTIVITY_NAME);

        // The request is asynchronous, and Retrofit delivers its callback on the main thread after
        // onCreate returns, so the image loader set up below is already initialised by the time
        // the tiles are built.
        requestMoods();

        //Divide by 8 to use 1/8 available memory for this memory cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        // By default, every image load is cached both in memory and on disk and fades in over 500
        // ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        // The disk cache is capped at 25 * 1024 * 1024 = 26,214,400 bytes, and the memory cache at
        // one eighth of the heap limit (a 256 MB heap gives 32 MB); only one decoded size per
        // image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheSize(25 * 1024 * 1024)
                .memoryCacheSize(maxMemory)
                .writeDebugLogs()
                .denyCacheImageMultipleSizesInMemory()
                .build();
        // This configures the process-wide singleton; the library ignores a second init on an
        // instance that is already configured, so a recreated activity keeps the first
        // configuration.
        ImageLoader.getInstance().init(config);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The notice dialog shows on every creation unless the user has opted out.
        askForFeedback();
    }

    private void requestMoods() {
        // Each retry calls this method again and so builds a fresh Call, because a Retrofit Call
        // can be executed only once.
        Call<List<MoodModel>> call = VancityDrinksWebClient.getInstance().getService().getMoods(AccessToken.WEAK_ACCESS_TOKEN.getAccessToken());
        call.enqueue(new retrofit2.Callback<List<MoodModel>>() {
            @Override
            public void onResponse(Call<List<MoodModel>> call, Response<List<MoodModel>> response) {
                Log.d(TAG, "Response Received!");
                Log.d(TAG, "Response code: " + response.code());
                Log.d(TAG, response.toString());
                //TODO: Improve error checking
                if (response.body() == null) {
                    // Retrofit leaves the body null for non-2xx responses; attempts++ compares
                    // before it increments, so values 0 to 4 trigger a retry and the null body
                    // seen at 5 takes the error path.
                    if (attempts++ < MAX_RETRYS) {
                        requestMoods();
                    } else {
                        //TODO: Handle internet communication problems
                        findViewById(R.id.splash_screen).setVisibility(View.GONE);
                        // A 500 shows the servers-down message and any other code shows the
                        // generic one; both cases are reported to analytics.
                        if(response.code() == 500){
                            setErrorView(getString(R.string.servers_are_down));
                            Analytics.sendErrorEvent("Server Error",
                                    "Servers are down. GET /moods resulted in a response code 500.");
                        } else {
                            setErrorView(getString(R.string.unknown_server_error));
                            Analytics.sendErrorEvent("Server Error",
                                    "Servers are experiencing an unknown error. " + response.toString());
                        }
                    }
                    // Returning here leaves the splash screen up while a retry is pending.
                    return;
                }
                findViewById(R.id.splash_screen).setVisibility(View.GONE);
                findViewById(R.id.loaded_content).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

                // Create button array
                moods = new Mood[response.body().size()];
                // Both arrays are sized from the body before it is sorted; sorting keeps the
                // count, so the indices still line up.
                buttons = new ImageButton[moods.length];
                Log.d(TAG, "There are " + moods.length + " moods");

                //Add buttons to layout. Size will be set later
                LinearLayout content = new LinearLayout(MoodSelectionActivity.this);
                content.setOrientation(LinearLayout.VERTICAL);
                // i is declared outside the loop because the later loops reuse it.
                int i;
                // Each inflated row holds two tiles, so i steps by two; with five moods, rows
                // start at 0, 2 and 4, and the last row's right button never enters the array.
                for (i = 0; i < buttons.length; i += 2) {
                    //TODO: Fix this by making a custom class
                    LinearLayout buttonPair = (LinearLayout) getLayoutInflater().inflate(R.layout.mood_tile_pair, null);
                    buttons[i] = (ImageButton) buttonPair.findViewById(R.id.imageButtonLeft);
                    if (i + 1 < buttons.length) {
                        buttons[i + 1] = (ImageButton) buttonPair.findViewById(R.id.imageButtonRight);
                    }
                    // Only the first row gets top padding and every row gets bottom padding, which
                    // leaves exactly one margin between rows.
                    buttonPair.setPadding(0, i == 0 ? BitmapManipulation.dpToPx(MARGIN_DP) : 0, 0, BitmapManipulation.dpToPx(MARGIN_DP));
                    content.addView(buttonPair);
                }
                final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
                scrollView.addView(content);


                //Get width of screen in pixels
                int size = getResources().getDisplayMetrics().widthPixels;
                // Three margins (left, centre and right) come off the width before it is halved;
                // for example, 1080 px wide at density 3 gives 1080 - 3*48 = 936, so each tile is
                // 468 px.
                size = size - (BitmapManipulation.dpToPx(MARGIN_DP) * 3);
                size = size / 2;
                Log.d(TAG, "Buttons should have a size of " + size);
                for (ImageButton imgBtn : buttons) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgBtn.getLayoutParams();
                    // Width and height both take size, which makes every tile square.
                    params.width = size;
                    params.height = size;
                    imgBtn.setLayoutParams(params);
                    imgBtn.requestLayout();
                }

                //After buttons have been sized, a listener can be attached to them
                //to change the bitmap to the shrunken bitmap.
                //A listener can also be made that opens related Mood info
                View.OnClickListener imageButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (moods == null)
                            return; //Moods not loaded yet
                        Mood mood = null;
                        // The tapped view is matched against buttons, and the mood at the same
                        // index is the one that opens.
                        for (int a = 0; a < buttons.length; a++) {
                            if (buttons[a].equals(view)) {
                                mood = moods[a];
                                break;
                            }
                        }
                        if (mood != null) {
                            // The tapped tile switches to the mood's shrunken bitmap when one
                            // exists; onResume rebinds the buttons when the user comes back.
                            final Bitmap shrunken = mood.getShrunkenBitmap();
                            if(shrunken != null) {
                                ((ImageButton) view).setImageBitmap(shrunken);
                            }
                            Intent intent;
                            // The near-me mood opens its own screen with no extras; any other mood
                            // passes its name and its venue list, which is cast to ArrayList for
                            // the parcelable extra.
                            if (mood.getName().equals(Mood.NEAR_ME)) {
                                intent = new Intent(getApplicationContext(), NearMeMoodActivity.class);
                            } else {
                                intent = new Intent(getApplicationContext(), MoodDetailActivity.class);
                                intent.putExtra("name", mood.getName());
                                intent.putParcelableArrayListExtra("venues", (ArrayList) mood.getVenues());
                            }
                            Analytics.sendClickEvent(mFirebaseAnalytics, Analytics.MOOD_CLICK, mood.getName());
                            startActivity(intent);
                        }
                    }
                };

                // Each slot is checked before the listener is attached, and a warning is logged
                // for any slot left empty.
                for(i=0; i < buttons.length; i++){
                    if(buttons[i] != null){
                        buttons[i].setOnClickListener(imageButtonListener);
                    } else {
                        Log.w(TAG, "Warning! buttons[" + i + "] is a null object");
                    }
                }

                //Given that we now have a layout that the buttons will consume, we can now set up
                //each mood with their buttons
                List<MoodModel> moodModels = response.body();
                // Sorts ascending by position, so the lowest position takes the first, top-left
                // tile; Collections.sort is stable, so equal positions keep the order of the
                // response.
                Collections.sort(moodModels, new Comparator<MoodModel>() {
                    @Override
                    public int compare(MoodModel moodModel, MoodModel t1) {
                        return moodModel.getPosition() - t1.getPosition();
                    }
                });
                for(i=0; i < moodModels.size(); i++){
                    MoodModel moodModel = moodModels.get(i);
                    Log.d(TAG, moodModel.getName() + ", pos = " + moodModel.getPosition());
                    // Each mood receives the button at its sorted index and the computed tile size
                    // in pixels.
                    moods[i] = new Mood(moodModel, buttons[i], size);
                }

            }

            @Override
            public void onFailure(Call<List<MoodModel>> call, Throwable t) {
                Log.d(TAG, "Call failure!");
                Log.d(TAG, t.toString());
                t.printStackTrace();
                // Network failures draw on the same attempts counter as null bodies.
                if (attempts++ < MAX_RETRYS) {
                    requestMoods();
                } else {
                    findViewById(R.id.splash_screen).setVisibility(View.GONE);
                    setErrorView(getString(R.string.call_failure));
                    // The stack trace is written into a string so that it can travel in the
                    // analytics event text.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                    Analytics.sendErrorEvent("Call Failure",
                            "Call failure when doing a GET /moods. " + sw.toString());
                }
            }

        });
    }

    /*
    Sets up views again before this app is loaded again
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Before the first successful response there is nothing to rebind.
        if(moods == null || buttons == null)
            return;

        //Re-do mood buttons so that they show their proper bitmaps
        for(int a=0; a < moods.length; a++){
            // Index a pairs moods[a] with buttons[a], which is the same pairing made when the
            // response was handled.
            moods[a].setImageButton(buttons[a]);
        }
    }

    /**
     * Shows the error text view with the given message; callers hide the splash screen themselves.
     */
    void setErrorView(String errorMessage){
        TextView error = (TextView) findViewById(R.id.error);
        error.setVisibility(View.VISIBLE);
        error.setText(errorMessage);
    }

    /**
     * Returns at once when the private preference DO_NOT_SHOW is true; otherwise the dialog
     * appears each time the activity is created.
     */
    private void askForFeedback() {
        final AppCompatActivity activity = this;
        SharedPreferences prefs = getSharedPreferences(
                getString(R.string.preferences_filename),
                Context.MODE_PRIVATE);
        boolean skip = prefs.getBoolean("DO_NOT_SHOW", false);
        if(skip){
            return;
        }
        // 1. Instantiate an AlertDialog.Builder with its constructor
        TextView v = new TextView(this);
        int dp = BitmapManipulation.dpToPx(20);
        v.setPadding(dp, dp, dp, dp);
        String htmlMessage = "Thank you for using the Vancity Drinks app. " +
                "Unfortunately, we've run into some technical issues and will be discontinuing " +
                "the app until further notice. We appreciate your support and are working frantically to " +
                "resolve these issues. If you have any comments or have experienced issues with the app we " +
                "would appreciate your feedback so we can serve you better. Please email your comments to " +
                "<a href=\"mailto:feedback@app-support.example\">feedback@app-support.example</a>.";
        // API 24 and up use the fromHtml overload that takes flags; older versions fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            v.setText(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_COMPACT));
        } else {
            //noinspection deprecation
            v.setText(Html.fromHtml(htmlMessage));
        }
        v.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Vancity Drinks Will Be Back Soon!")
                .setView(v)
                .setPositiveButton("Don't Show Again", new DialogInterface.OnClickListener() {
                    // Stores the opt-out with commit, which writes synchronously before it
                    // returns, so the next creation skips the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        SharedPreferences prefs = activity.getSharedPreferences(
                                getString(R.string.preferences_filename),
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("DO_NOT_SHOW", true);
                        editor.commit();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    // Close only dismisses the dialog, so the notice appears again next time.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();

    }
}
