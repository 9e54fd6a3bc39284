/*
 * Sets a snapshot of the background layout as the device wallpaper using AsyncTask's three stages,
 * which share the bitmap, layout and dialog fields. onPreExecute runs on the UI thread: it shows a
 * progress dialog, puts CustomTextView children into capture mode and captures the layout into a
 * bitmap. doInBackground writes that bitmap to a private PNG file and hands it to
 * WallpaperManager. onPostExecute turns off the drawing cache, recycles the bitmap, dismisses the
 * dialog and shows a toast on success.
 */
package com.rallarel.imageLib.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.customTextView.CustomTextView;
import com.rallarel.resources.IdRes;
import com.rallarel.utils.BitmapUtils;

import java.io.OutputStream;

@SuppressLint("NewApi")
public class SetWallpaperTask extends AsyncTask<String, String, Boolean>
{
	private Activity activity;
	private ProgressDialog progressDialog;
	private Bitmap bitmap;
	private RelativeLayout layout;
	
	public SetWallpaperTask(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(final String... uri) 
	{
		try
		 {
			// Mode 0 is Context.MODE_PRIVATE, so each run overwrites the same temp.png in the
			// app's private files directory.
			OutputStream outputStream = activity.openFileOutput("temp.png", 0);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
 			outputStream.flush();
 			outputStream.close();
			
 			final DisplayMetrics displayMetrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    // desiredWidth is twice the screen width and is passed as the desired
		    // width. A 1080 px wide screen asks for 2160. The desired height stays at the system
		    // minimum.
		    final int desiredWidth = displayMetrics.widthPixels * 2;
		    
		    final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
		    wallpaperManager.setWallpaperOffsetSteps(1, 1);
		    wallpaperManager.setBitmap(bitmap);
		    wallpaperManager.suggestDesiredDimensions(desiredWidth, wallpaperManager.getDesiredMinimumHeight());
		    return true;
			  
		 } 
		 catch (Exception e)
		 {
			 if(MainActivity.debugMode)
					e.printStackTrace();
		 }   
		// A failure returns null, so the toast in onPostExecute is shown only when the
		// wallpaper was set.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) 
	{
		try
		{
			layout.setDrawingCacheEnabled(false);
			layout = null;
			if(bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// Cleanup above runs whether or not the wallpaper was set; only the toast depends on
			// the result.
			if(result == null)
				return;
		    Toast.makeText(activity, "Current background is set as Wallpaper", Toast.LENGTH_LONG).show();		    
		}
		catch (Exception e)
		{
			if(MainActivity.debugMode)
				e.printStackTrace();
		}
		
	}

	@Override
	protected void onPreExecute() 
	{
		try
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Setting current background as wallpaper... Please Wait");
			progressDialog.show();
			
			layout = (RelativeLayout)activity.findViewById(IdRes.background_layout);
			// Each CustomTextView child is switched into capture mode before the snapshot, and an
			// error on any child stops the loop but not the capture.
			for(int i=0; i<layout.getChildCount(); i++)
			{
				try
				{
					View view = layout.getChildAt(i);
					if(view != null && view instanceof CustomTextView)
					{
						((CustomTextView) view).setCaptureMode(true);
					}
				}
				catch (Exception e)
				{
					break;
				}
			}
			// Turning the cache off and then on makes the capture fresh rather than reused. A null
			// cache falls back to BitmapUtils.getBitmapFromView.
			layout.setDrawingCacheEnabled(false);
			layout.setDrawingCacheEnabled(true);
			bitmap = layout.getDrawingCache();
			if(bitmap == null)
				bitmap = BitmapUtils.getBitmapFromView(layout);
		}
		catch (Exception e)
		{
			if(MainActivity.debugMode)
				e.printStackTrace();
		}
	}
	
}
