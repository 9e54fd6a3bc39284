/*
 * Activity that lets the user pick a text from a GalleryCustom filled by GalleryTextAdapter. The
 * left and right buttons step the gallery's selection within the adapter's count. A two-finger
 * pinch resizes the text in the adapter's holder view. Done returns that text to the caller under
 * "greetings_text". The list button opens QuotesActivity with request code 90, and
 * onActivityResult passes its result straight to this screen's caller.
 */
package com.rallarel.imageLib.Quotes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.GalleryCustom;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;

//This class will give the option to select a text
public class GreetingsText extends AppCompatActivity
{	
	private GalleryCustom gallery;
	private GalleryTextAdapter quotesAdapter;
	/**
	 * Pinch state: the finger distance and text size captured when the second finger goes down,
	 * and the current size offset.
	 */
	private int initialDistance;
	private float initialTextSize;
	private float textSize = 1;
	
	//this will calculate the distance between two points
	@SuppressLint("NewApi")
	int pointerDistance(MotionEvent event) 
	{
	    int x = (int)(event.getX(0) - event.getX(1));
	    int y = (int)(event.getY(0) - event.getY(1));
	    // It is the Euclidean distance between the first two pointers, truncated to whole pixels;
	    // offsets of 30 and 40 give 50.
	    return (int) Math.sqrt(x * x + y * y);
	}
    
	//onClick of done button
	public void doneButtonClickListener(View view)
	{
		try
		{
			Bundle extras = new Bundle();
			// The returned text is whatever the adapter's holder text view currently shows.
			extras.putString("greetings_text", quotesAdapter.holder.textView.getText().toString());
	        Intent intent = new Intent();
	        intent.putExtras(extras);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(AnimRes.finish, AnimRes.start);
		}
		catch (Exception e)
		{
			if(MainActivity.debugMode)
				e.printStackTrace();
		}
	}
	
	//onClick of list button
	public void greetingsTextListButtonClickListener(View view)
	{
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClass(getApplicationContext(), QuotesActivity.class);
			startActivityForResult(i, 90);
		}
		catch (Exception e) 
		{
			if(MainActivity.debugMode)
				e.printStackTrace();
		}
	}
	
	// the quote picked in QuotesActivity is passed on to this screen's caller
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// Only the result of the request started with code 90 is forwarded, and only when it
		// succeeded with data.
		if (requestCode == 90 && resultCode == RESULT_OK && returnedIntent != null) {
			setResult(RESULT_OK, returnedIntent);
			finish();
			overridePendingTransition(AnimRes.finish, AnimRes.start);
		}
	}

	//onCreate method
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(LayoutIds.greetings_text);
			gallery = (GalleryCustom)findViewById(IdRes.gallery);
			quotesAdapter = new GalleryTextAdapter(getApplicationContext());
			gallery.setAdapter(quotesAdapter);
		}
		catch (Exception e) 
		{
			if(MainActivity.debugMode)
				e.printStackTrace();
		}		
	}
	
	//onClick of left swipe
	public void leftSwipeButtonClickListener(View view) 
	{
		try 
		{
			// At position 0 it shows a toast instead of selecting -1.
			if(gallery.getSelectedItemPosition() - 1 >= 0)
				gallery.setSelection(gallery.getSelectedItemPosition() - 1);
			else
			{
				Toast.makeText(getApplicationContext(), "This is the first text", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			 if (MainActivity.debugMode)
		         e.printStackTrace();
		}	
	}
	
	//listener of other touch events
	// if the event is two pointer down event calculate pinch zoom
	@SuppressLint({ "InlinedApi", "NewApi" })
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getPointerCount()==2)
	 	{
	        int action = event.getAction();
	        int maskedAction = action & MotionEvent.ACTION_MASK;
	        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) 
	        {
	            // The baseline is recorded at the moment the second finger goes down, so each
	            // pinch scales from the size it started at.
	            initialDistance = pointerDistance(event);
	            initialTextSize = textSize;
	        } 
	        else
	        {
	        	// The scale doubles for every 200 px the fingers spread apart and halves for every
	        	// 200 px they close. Spreading by 200 px from a size of 1 gives 2.
	        	float scale = (float) Math.pow(2, (pointerDistance(event) - initialDistance)/200f);
	            textSize = initialTextSize*scale;
	            // The offset is clamped to the range 0.1 to 1024.
	            textSize = Math.min(1024, Math.max(.1f, textSize));
	            // A base of 13 is added and setTextSize(float) takes sp, so an offset of 1 shows
	            // 14sp.
	            quotesAdapter.holder.textView.setTextSize(13 + textSize);
	        }
	 	}
		// Every touch is reported as consumed, including single-finger ones.
		return true;
	}
	
	//onClick of right swipe
	public void rightSwipeButtonClickListener(View view)
	{
		try 
		{
			int currentPosition = gallery.getSelectedItemPosition();
			
			// It stops at count-1: with 5 texts, position 4 shows the "last text" toast.
			if(currentPosition + 1 < quotesAdapter.count)
			{
				gallery.setSelection(gallery.getSelectedItemPosition() + 1);
			}	
			else
			{
				Toast.makeText(getApplicationContext(), "This is the last text", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			 if (MainActivity.debugMode)
		         e.printStackTrace();
		}
	}
}
