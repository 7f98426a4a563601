/*
 * A View that draws the splash drawable, scaled once in the constructor to the given width and
 * height, at the view's top-left corner.
 */
package com.renlevia.GuessTheCelebrity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class SplashScreenCustom extends View { 
	
	private Bitmap splash;
	
	public SplashScreenCustom(Context context, int width, int height) {
		super(context);
		initSplashImage(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (splash !=null) canvas.drawBitmap(splash, 0, 0, null);
	}   

	private void initSplashImage(int width, int height){
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither=true;
        // RGB_565 with dithering stores two bytes per pixel and keeps no alpha channel.
        opts.inPreferredConfig=Bitmap.Config.RGB_565;

        Bitmap rawSplash = BitmapFactory.decodeResource(getResources(), R.drawable.splash, opts);
				
		// Scaling here, once, lets onDraw simply blit the bitmap; true turns on bilinear
		// filtering.
		splash = Bitmap.createScaledBitmap(rawSplash, width, height, true);	
	}
}
