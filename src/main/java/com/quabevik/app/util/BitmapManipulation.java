package com.quabevik.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BitmapManipulation 
{
	private static final String TAG = "My_BitmapManipulation";
	
	/**
	 * Take an image and resize it to fit the dimensions specified, while maintaining the aspect ratio
	 * 
	 * @param bitmap The original image
	 * @param newWidth desired width
	 * @param newHeight desired height
	 * @return the resized image.
	 */
	
	public static Bitmap cropToFit(Bitmap bitmap, int newWidth, int newHeight)
	{
		int initialHeight = bitmap.getHeight();
		int initialWidth = bitmap.getWidth();
		float scaleFactor, scaleFactorY, scaleFactorX;
		scaleFactorY = newHeight / (float) initialHeight;
		scaleFactorX = newWidth / (float) initialWidth;
		// The larger factor makes the scaled image cover both target sides; the excess is then
		// cropped from the center.
		scaleFactor = scaleFactorX > scaleFactorY ? scaleFactorX : scaleFactorY;		
		Log.d(TAG, "Trying to maintain aspect ratio of " + 
				initialWidth + " x " + initialHeight + " -> " + 
				(int) (initialWidth * scaleFactor) + " x " + (int) (initialHeight * scaleFactor));
		// resizeBitmap returns null if either scaled side truncates below 1, and bitmap.getWidth()
		// below would then throw.
		bitmap = resizeBitmap(bitmap, (int) (initialWidth * scaleFactor), (int) (initialHeight * scaleFactor));

		// Crop the excess off
		Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    int left, top, right, bottom;
	    // Example: 400x200 to 100x100 scales by 0.5 to 200x100, giving source rect (50, 0, 150,
	    // 100).
	    left = bitmap.getWidth() / 2 - newWidth / 2;
	    top = bitmap.getHeight() / 2 - newHeight / 2;
	    right = left + newWidth;
	    bottom = top + newHeight;
	    Rect sourceRectangle = new Rect(left, top, right, bottom);
	    Rect targetRectangle = new Rect(0, 0, newWidth, newHeight);
	    
	    Log.d(TAG, "Source rect = " + sourceRectangle);
	    Log.d(TAG, "Target rect = " + targetRectangle);
	    
	    canvas.drawBitmap(bitmap, sourceRectangle, targetRectangle, null);

	    return output;
	}
	
	/**
	 * Take an image and resize it to fit the dimensions specified. This cannot maintain aspect ratio.
	 * 
	 * @param bitmap The original image
	 * @param newWidth desired width
	 * @param newHeight desired height
	 * @return the resized image.
	 */		
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight)
	{
		Bitmap newbitmap = null;

		if (bitmap != null)
		{		 
			if (newHeight < 1 || newWidth < 1)
			{
				Log.w(TAG, "Warning! newWidth = " + newWidth + ", newHeight = " + newHeight + " (both should be > 0)");
			}
			else
			{
				// ARGB_4444 keeps 4 bits per channel; cropToFit copies the result into an
				// ARGB_8888 bitmap.
				newbitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);	
				
				float ratioX = newWidth / (float) bitmap.getWidth();
				float ratioY = newHeight / (float) bitmap.getHeight();

				float middleX = newWidth / 2.0f;
				float middleY = newHeight / 2.0f;

				Matrix scaleMatrix = new Matrix();
				// Scaling about the target center, combined with drawing the source centered on
				// that point, maps the source edges onto the target edges. Example: 200x100 to
				// 100x100 draws at x = -50, and scaling x by 0.5 about 50 sends -50 to 0 and 150
				// to 100.
				scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		
				Canvas canvas = new Canvas(newbitmap);
				canvas.setMatrix(scaleMatrix);
				canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2,
						          new Paint(Paint.FILTER_BITMAP_FLAG));
			}
		}		
		return newbitmap;
	}
	
	/**
	 * Take a square image and round the corners to be... round.
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
	
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of this color matters: SRC_IN keeps bitmap pixels only where this mask
		// was drawn.
		paint.setColor(0xff424242);
		// pixels is the corner radius on both axes.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
      
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
      
		return output;
	}
	
	/**
	 * Function to draw text centered at a spot.
	 * Non-ideal. Will work so long as the text is not too long.
	 * A better function should be made to ensure that the text will not be too long.
	 * 
	 * @param x the center x to allow the text to be centered, not begin at
	 * @param y the minimum height at which the text bubble will begin. The actual text height may be above this.
	 * @param maxWidth the longest the text may be
	 * @param toDraw the text to draw.
	 * @param paint the paint, which will determine the specifics of the text (like text size)
	 * @param canvas the canvas to draw the text bubble on.
	 */
	public static void drawTextCenteredAt(int x, int y, int maxWidth, String toDraw, Paint paint, Canvas canvas)
	{
		Rect bounds = new Rect();
		paint.getTextBounds(toDraw, 0, toDraw.length(), bounds);
		
		String[] wordsArray = toDraw.split(" ");
		List<String> linesArray = new ArrayList<String>();
		int totalHeight = 0;
	
		int wordTracker = 0;
		while(wordTracker < wordsArray.length)
		{
			String line = "";
		
			// Add words until the line can no longer fit
			while (wordTracker < wordsArray.length)
			{
				// Greedy wrapping: words are added while the line stays strictly narrower than
				// maxWidth.
				String potentialLine = line + wordsArray[wordTracker];
				paint.getTextBounds(potentialLine, 0, potentialLine.length(), bounds);
				
				Log.d(TAG, "potentialLine: " + potentialLine);
				
				// Accept the line
				if (bounds.width() < maxWidth)
				{
					Log.d(TAG, "Accepting. WT = " + wordTracker);
					line = potentialLine + " ";
					wordTracker++;
				}
				// Reject the line, break.
				else 
				{
					Log.d(TAG, "Rejecting. WT = " + wordTracker);
					// A single word wider than maxWidth still gets its own line
					if (line.isEmpty())
					{
						line = potentialLine + " ";
						wordTracker++;
					}
					break;
				}
			}
			
			linesArray.add(line.trim());
			// Line height is 1.2 times the bounds of the last text measured, e.g. 20 px gives 24.
			totalHeight += (bounds.height() * 12) / 10;
		}
		
		// Draw all the lines of text
		int yBaseline = y - totalHeight / 2;
		for (String line : linesArray)
		{
			paint.getTextBounds(line, 0, line.length(), bounds);
			int xCursor = x - bounds.width() / 2;
			
			// drawText takes a baseline, so y advances before each line; the block starts half its
			// height above y.
			yBaseline += (bounds.height() * 12) / 10;
			canvas.drawText(line, xCursor, yBaseline, paint);
		}
		
		
	}
	
	public static int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    // Uses physical horizontal dpi, not the density bucket: at 320 xdpi, 10 dp gives 10 *
	    // 320/160 = 20 px.
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	}
	
	public static int pxToDp(int px)
	{
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	}
}
