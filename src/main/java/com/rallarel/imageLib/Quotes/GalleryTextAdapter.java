/*
 * Supplies gallery items that each show one quote in a large, centered TextView, reading all
 * quotes from a JSON asset. The constructor lists the "greetingstext" asset folder, parses the
 * first listed file into a JSONArray and sets count from its length. getView then takes each
 * item's text from that array by position through getQuote. Every failure is swallowed and printed
 * only in debug mode.
 */
package com.rallarel.imageLib.Quotes;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.resources.ColorRes;
import com.rallarel.utils.FontUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class GalleryTextAdapter extends BaseAdapter {
	private Context context;

	public int count;
	public String[] fileNames;
	public String assetDir = "";

	private JSONArray quotes;

	public GalleryTextAdapter(Context context) {

		try {
			this.context = context;

			// loadQuotes opens the first name in this listing, so the listing must finish before
			// loadQuotes runs.
			fileNames = context.getAssets().list("greetingstext");

			assetDir = "greetingstext" + File.separator;
			loadQuotes();
			// If loading failed, quotes is null and this line throws; the catch below then leaves
			// count at 0, which gives an empty gallery.
			count = quotes.length();
		} catch (Exception e) {
			if(MainActivity.debugMode){
			e.printStackTrace();}
		}

	}

	private void loadQuotes() {
		InputStream is = null;
		int size;
		byte[] buffer = null;
		try {
			is = context.getAssets().open(assetDir + fileNames[0]);
			try {
				size = is.available();
				// The buffer is sized from available() and filled by one read call; if the read
				// fails, buffer stays null and the JSON parse below fails too.
				buffer = new byte[size];
				is.read(buffer);
			} catch (Exception e) {
				if(MainActivity.debugMode){
				e.printStackTrace();}
			}

			try {

				WeakReference<JSONArray> quotesRef = new WeakReference<>(
						new JSONArray(new String(buffer)));
				quotes =  quotesRef.get();
			} catch (Exception je) {
				if(MainActivity.debugMode){
				je.printStackTrace();}
			}

		} catch (Exception e) {
			if(MainActivity.debugMode){
			e.printStackTrace();}
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception je) {
				if(MainActivity.debugMode){
				je.printStackTrace();}
			}
		}
	}

	private String getQuote(int position) {
		try {
			// Each array element must be an object with a "body" string; a missing key or a
			// position past the end gives null text.
			return quotes.getJSONObject(position).getString("body");

		} catch (Exception e) {
			if(MainActivity.debugMode){
			e.printStackTrace();}
			return null;
		}
	}

	public int getCount() {

		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {

		public TextView textView;

	}

	public ViewHolder holder;

public View getView(int position, View convertView, ViewGroup parent) {
		
		try{
			
		// A new view is styled only once; a recycled view already carries its holder as its tag,
		// so for it only setText runs.
		if (convertView == null) {
			System.gc();
			TextView textView = new TextView(context);
			
			WeakReference<TextView> textViewRef=new WeakReference<>(textView);
			 holder=null;
						
			holder = new ViewHolder();

			holder.textView = null;
			holder.textView = textViewRef.get();
			holder.textView.setTextColor(context.getResources().getColor(ColorRes.galleryText));
			holder.textView.setTextSize(26);
			Typeface quoteTypeface = FontUtils.getTypeface(context);
			holder.textView.setTypeface(quoteTypeface);
			holder.textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
			
			
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
			
			holder.textView.setLayoutParams(layoutParams);

			// Storing the holder as the tag lets the else branch get it back when the view is
			// reused.
			holder.textView.setTag(holder);
			convertView = holder.textView;

		} else {
			holder=null;
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(getQuote(position));
		}catch(Exception e){
			if(MainActivity.debugMode){
			e.printStackTrace();}
		}

		return convertView;
		
	}

}
