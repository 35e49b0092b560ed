/*
 * Builds a mood tile for an ImageButton from a MoodModel: the constructor copies the model's
 * fields, keeps only valid venues, then starts an asynchronous load of the background image. When
 * the image arrives it is cropped, darkened, rounded and shown, and only then is the icon loaded.
 * The icon and the mood name are drawn onto that same bitmap, which is shown again and kept in
 * image. getShrunkenBitmap and setImageButton read that stored bitmap, so they have nothing to
 * work with until both loads have succeeded.
 */
package com.quabevik.app.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quabevik.app.Analytics;
import com.quabevik.app.custombackend.models.MoodModel;
import com.quabevik.app.custombackend.models.VenueModel;
import com.quabevik.app.util.BitmapManipulation;

import java.util.ArrayList;
import java.util.List;

public class Mood {

    public static final String NEAR_ME = "Near Me";
    /**
     * Each load is retried this many times after its first null result, so there are up to six
     * attempts for the image and six for the icon.
     */
    private static final int IMAGE_RETRYS = 5;
    private static final String TAG = "My_Mood";
    private static final int CORNER_ROUNDING_DP = 10;

    /**
     * These counters are only ever incremented, so the retry budget is spent once per Mood
     * instance.
     */
    private int loadImageTrys = 0;
    private int loadIconTrys = 0;

    private String imageURL;
    private String iconURL;
    private String name;
    private List<Venue> venues;
    /**
     * Set only after the icon has been drawn successfully; it stays null if either load runs out
     * of retries.
     */
    private Bitmap image;
    private int position;

    public Mood(MoodModel moodModel, final ImageButton imageButton, final int imageSize){
        venues = new ArrayList<>();
        iconURL = moodModel.getIcon();
        imageURL = moodModel.getImage();
        name = moodModel.getName();
        position = moodModel.getPosition();

        // Invalid venues are reported through sendBadVenueError and dropped, so venues can be
        // shorter than the model's list.
        for(VenueModel venueModel : moodModel.getVenues()){
            if(venueModel.isValid()) venues.add(new Venue(venueModel));
            else venueModel.sendBadVenueError();
        }

        // The load is asynchronous, so the constructor returns before the button shows any image.
        loadImage(imageButton, imageSize);
    }

    private void loadImage(final ImageButton imageButton, final int imageSize){
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageSize size = new ImageSize(imageSize, imageSize);

        imageLoader.loadImage(imageURL, size, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap counts as a failure: loadImage is called again, which registers a
                // fresh listener for the same URL and size.
                if(loadedImage == null){
                    if(loadImageTrys<IMAGE_RETRYS){
                        loadImageTrys++;
                        loadImage(imageButton, imageSize);
                    }
                    else {
                        Log.d(TAG, "Failed to load: " + imageUri);
                        Analytics.sendErrorEvent("Mood Photo Failure", "Image from " + imageUri + " is null");
                    }
                }else {
                    Bitmap tileBackgroundImage = BitmapManipulation.cropToFit(loadedImage, imageSize, imageSize);

                    //darken the image
                    Canvas canvas = new Canvas(tileBackgroundImage);

                    // The shading runs left to right, from 0x33 alpha (about 20% black) to 0x66
                    // alpha (about 40% black).
                    Shader shader = new LinearGradient(0, 0, imageSize, 0, 0x33000000, 0x66000000, Shader.TileMode.CLAMP);
                    Paint paint = new Paint();
                    paint.setShader(shader);
                    canvas.drawRect(
                            new RectF(0, 0, imageSize, imageSize),
                            paint
                    );

                    // The button shows the darkened tile at once, and this rounded bitmap becomes
                    // the canvas that loadIcons draws on.
                    tileBackgroundImage = BitmapManipulation.toRoundCorner(tileBackgroundImage, BitmapManipulation.dpToPx(CORNER_ROUNDING_DP));
                    imageButton.setImageBitmap(tileBackgroundImage);

                    //now load the icons
                    loadIcons(imageSize, imageSize, tileBackgroundImage, imageButton);
                }
            }
        });
    }

    /**
     * Loads the icons, adds them to the given bitmap, and displays the bitmap on the image button
     */
    private void loadIcons(final int width, final int height, final Bitmap tileBackgroundImage, final ImageButton imageButton){
        // Unlike loadImage, no target size is passed here, because resizeBitmap sets the icon's
        // size after loading.
        ImageLoader.getInstance().loadImage(iconURL, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(loadedImage == null){
                    if(loadIconTrys<IMAGE_RETRYS){
                        loadIconTrys++;
                        loadIcons(width, height, tileBackgroundImage, imageButton);
                    }
                    else{
                        Log.d(TAG, "Failed to load: "+imageUri);
                        Analytics.sendErrorEvent("Mood Photo Failure", "Icon from "+imageUri+" is null");
                    }
                }else{
                    //draw the icon on the image
                    int iconWidth = width /3;
                    // The icon is a third of the tile. For a 300px tile it is 100x100, drawn at
                    // (150-50, 150-50) = (100, 100), which centres it.
                    int iconHeight = height /3;
                    Bitmap icon = BitmapManipulation.resizeBitmap(loadedImage, iconWidth, iconHeight);

                    Canvas canvas = new Canvas(tileBackgroundImage);
                    canvas.drawBitmap(icon, width /2-iconWidth /2, height /2-iconHeight /2, null);

                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.WHITE);
                    // The text size is 10% of the width. For 300px that is 30px, centred at x=150
                    // and y=300*7/8=262 in integer maths, within 80% of the bitmap width, which is
                    // 240px.
                    textPaint.setTextSize(width * 0.1f);
                    BitmapManipulation.drawTextCenteredAt(width /2, height *7/8, tileBackgroundImage.getWidth()*8/10, name, textPaint, canvas);

                    //round the corners of the tile image
                    Bitmap imageRounded = BitmapManipulation.toRoundCorner(tileBackgroundImage, BitmapManipulation.dpToPx(CORNER_ROUNDING_DP));

                    //put the image on the button
                    imageButton.setImageBitmap(imageRounded);
                    // Passing 0 removes the button's background, so only the tile bitmap is
                    // visible.
                    imageButton.setBackgroundResource(0);
                    // Kept so that getShrunkenBitmap and setImageButton can reuse the finished
                    // tile.
                    image = imageRounded;
                }
            }
        });
    }

    /**
     * Shrinks the image to a go inside a small icon under moods. The background is left empty.
     * @return the shrunken bitmap
     */
    public Bitmap getShrunkenBitmap(){
        if(image == null) return null;

        //create a darker overshadowed image that is smaller for the mood large icon
        int heightDiff = image.getHeight()*2/100; //how much to shrink by in % of height
        int widthDiff = image.getWidth()*2/100;
        int diff = Math.min(heightDiff, widthDiff); //use the smallest percentage because we dont want to shrink too much in one direction

        // With diff=4, a 300x200 image is scaled to 292x192 and later drawn at (4, 4), which
        // leaves a 4px margin on each side.
        Bitmap smallTileImage = Bitmap.createScaledBitmap(image, image.getWidth()-diff*2, image.getHeight()-diff*2, false);

        //now darken the image slightly and add it to the larger bitmap, keep the background transparent
        Bitmap smallTileImageCentered  = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(smallTileImageCentered);
        canvas.drawBitmap(smallTileImage, diff, diff, null);

        //darken the image
        Shader shader = new LinearGradient(0, 0, image.getWidth(), 0, 0x55000000, 0x88000000, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        canvas.drawRect(
                new RectF(0, 0, image.getWidth(), image.getHeight()),
                paint
        );

        smallTileImageCentered = BitmapManipulation.toRoundCorner(smallTileImageCentered, BitmapManipulation.dpToPx(CORNER_ROUNDING_DP));
        return smallTileImageCentered;
    }

    //use to refresh if the image has changed
    public void setImageButton(ImageButton imageButton){
        // Does nothing until a tile has been fully built.
        if(image != null)imageButton.setImageBitmap(image);
    }

    public String getName() {
        return name;
    }

    public List<Venue> getVenues() {
        // Returns the internal list itself, so changes made by callers alter this mood's venues.
        return venues;
    }

    public int getPosition() {
        return position;
    }

}
