/*
 * Builds Bitmaps at runtime from drawable resources. Two methods tile one image horizontally or
 * vertically into a strip of the requested size. drawStars draws a row of indicator images in
 * which one index is highlighted. Each method sizes its output bitmap before drawing, and no state
 * is kept between calls.
 */
package com.norvavel.ule.lifepay.ule.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;

public class DrawTools {
	public static final float STAR_WIDTH = 16.0f;
	public static final float STAR_HIGHT = 20.0f;
	public static final float STAR_SPACE= 0.0f;
	
	public static Bitmap getBumpPic(Context context, int width) {
		
		int resouceId = R.drawable.bump_single;
		Bitmap picBitmap = BitmapFactory
				.decodeResource(context.getResources(), resouceId);
		// Counts the tiles needed to cover the width, rounded down, and the loop adds one more so
		// the remainder is filled. For example, width 100 with a 30 px tile gives 3, so 4 tiles
		// are drawn at x 0, 30, 60 and 90, and the canvas clips the last one at 100.
		int picNums = (int) Math.floor((float) width
				/ picBitmap.getWidth());
		
		Bitmap bitmap = Bitmap.createBitmap((int) Math.floor(width),
				picBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < picNums + 1; i++) {
			canvas.drawBitmap(picBitmap, picBitmap.getWidth() * i, 0, null);
		}
		return bitmap;
	}

	public enum SawTooch{
		WhiteLeft, WhiteRight
	};
	
	public static Bitmap getSawToochPic(Context context, SawTooch bumpType, int height) {
		
		int resouceId = 0;
		switch(bumpType) {
		case WhiteLeft:
			resouceId = R.drawable.coupon_left_white;
			break;
		case WhiteRight:
			resouceId = R.drawable.coupon_right_white;
			break;
		}
		
		Bitmap picBitmap = BitmapFactory
				.decodeResource(context.getResources(), resouceId);
		// The height argument is multiplied by the application's device density before tiling, so
		// callers pass it unscaled. Tiles are stacked down the strip with the same extra-tile rule
		// as getBumpPic.
		int picNums = (int) Math.floor(height * PostLifeApplication.dev.deviceInfo.getDensity()
				/ picBitmap.getHeight());
		
		Bitmap bitmap = Bitmap.createBitmap(picBitmap.getWidth(),
				(int) Math.floor(height * PostLifeApplication.dev.deviceInfo.getDensity()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < picNums + 1; i++) {
			canvas.drawBitmap(picBitmap, 0, picBitmap.getHeight() * i, null);
		}
		return bitmap;
	}
	
	public static final Bitmap creatImage(Context context,int bitAdress) {
	    return BitmapFactory.decodeResource(context.getResources(), bitAdress);
	}
	
	private static int getStarbarLength(float density, int startsnumb)
	{
		// Each star adds STAR_WIDTH*density plus STAR_SPACE*density-1 pixels. With STAR_SPACE 0,
		// density 2 and 5 stars, the result is 160 - 5 = 155.
		return (int)(STAR_WIDTH*density*startsnumb+(STAR_SPACE*density-1)*startsnumb);
	}
	
	 /**
     * 画星星
     */
    public static Bitmap drawStars(int style, float density , int count,int num , Context context)
    { 
    	int canvaswidth = getStarbarLength(density, count);
    	
        Bitmap bit = Bitmap.createBitmap(canvaswidth, (int)Math.ceil(STAR_HIGHT*density),Bitmap.Config.ARGB_8888);
        
        // A density of 0 is Bitmap.DENSITY_NONE, so the bitmap is not rescaled for screen density
        // when drawn.
        bit.setDensity(0);
        
        Canvas c = new Canvas(bit);
        // A count below two returns null instead of a bitmap, so callers must check the result.
        if(count > 1){
	        for(int i = 0; i< count; i++){
	        	if(i==num){
	        		
		        	switch(style){
		        	case 1:
		        		c.drawBitmap(creatImage(context, R.drawable.page_r_b), STAR_WIDTH*i*density, 0, null);
		        		break;
		        	default:
		        		
		        		c.drawBitmap(creatImage(context, R.drawable.icon_page_write), STAR_WIDTH*i*density, 0, null);
		        		break;
		        	}
	        	}
	        	else{	        		
		        	switch(style){
		        	case 1:
		        		c.drawBitmap(creatImage(context, R.drawable.page_g_b), STAR_WIDTH*i*density, 0, null);
		        		break;
		        	default:
		        		c.drawBitmap(creatImage(context, R.drawable.icon_page_grey), STAR_WIDTH*i*density, 2*density, null);
		        		break;
		        	}
	        	}
	        }  
	        c.save(Canvas.ALL_SAVE_FLAG);
	        c.restore();
        }
        else
        {
        	bit = null;
        }
        return bit;
       
    }
}
