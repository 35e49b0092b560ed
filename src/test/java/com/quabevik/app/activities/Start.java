/*
 * Starts the mood screen, waits up to 30 s for every tile to have its shrunken bitmap, then prints
 * the toolbar title, any error text, an open dialog's title and each tile's name. It then draws
 * the window into a bitmap, lays any open dialog over it, and saves the result as a PNG. NATIVE
 * graphics mode lets Robolectric draw real pixels, so the saved image shows what the views drew.
 */
package com.quabevik.app.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.models.Mood;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a phone would, with Robolectric as its host, against the stand-in servers:
 * prints what the first screen shows and writes a PNG of it to target/start-screen.png. Not part
 * of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIns.start();
        StandIns.locatePhone();
        final MoodSelectionActivity activity = Robolectric.buildActivity(MoodSelectionActivity.class).setup().get();
        // loaded is false after 30 s without all tiles, but the report still goes ahead and says
        // so in its heading.
        boolean loaded = StandIns.waitFor(() -> activity.moods != null && allTilesDrawn(activity.moods), 30000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("=== The screen" + (loaded ? "" : " (still loading after 30 s)") + " ===");
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + (toolbar.getVisibility() == View.VISIBLE ? toolbar.getTitle() : "(hidden)"));
        View error = activity.findViewById(R.id.error);
        if (error.getVisibility() == View.VISIBLE) {
            System.out.println("Error: " + ((android.widget.TextView) error).getText());
        }
        if (activity.moods != null) {
            for (int i = 0; i < activity.moods.length; i++) {
                // Tiles are numbered from 1 in the output.
                System.out.println("Tile " + (i + 1) + ": " + activity.moods[i].getName());
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and drawing the decor view captures
        // the toolbar and content together.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // A dialog has its own window, so it is drawn separately: the screen is darkened with
            // semi-transparent black and the dialog is centred on it. For example, a 1080×1920
            // screen and an 800×600 dialog translate by (140, 660).
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * An empty array gives true; a single null mood or missing bitmap gives false.
     */
    private static boolean allTilesDrawn(Mood[] moods) {
        for (Mood mood : moods) {
            if (mood == null || mood.getShrunkenBitmap() == null) {
                return false;
            }
        }
        return true;
    }
}
