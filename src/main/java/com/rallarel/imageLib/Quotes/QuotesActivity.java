/*
 * Shows a list of quotes loaded from a JSON asset and returns the one the user taps to the caller
 * as the "greetings_text" extra, then finishes with a return animation. A banner ad is loaded only
 * when ads are not disabled and AdGate allows it. A button opens GreetingsText for a result with
 * request code 90, and any text that comes back is passed on to this activity's own caller in the
 * same way. The inner QuoteListAdapter reads and parses the asset in its constructor, on the UI
 * thread, before the list is shown.
 */
package com.rallarel.imageLib.Quotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.AdGate;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.utils.FontUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class QuotesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Bound to the QuoteListAdapter in onCreate; taps on its rows go to onItemClick.
	 */
	ListView quotesList;
	QuoteListAdapter adapter = null;

	/**
	 * This screen's own banner; the load listener reads this field to
	 * show the banner.
	 */
	private AdView adView;

	/**
	 * adViewId must be the id of an AdView in the current content view, so call this after
	 * setContentView. The banner becomes visible only once onAdLoaded fires.
	 */
	protected void loadBannerAd(int adViewId) {

        adView = (AdView) findViewById(adViewId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
	/**
	 * The View parameter lets a layout's onClick attribute call this method; request code 90 here
	 * is the one onActivityResult checks for.
	 */
	public void buttonFullQuotesClickListener(View target) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(getApplicationContext(), GreetingsText.class);
			this.startActivityForResult(intent, 90);
		} catch (Exception e) {
			if(MainActivity.debugMode){
			e.printStackTrace();}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		// request code 90 returns the greetings text picked in GreetingsText

		if (requestCode == 90 && resultCode == RESULT_OK && returnedIntent != null) {

			try {
				Bundle extras = returnedIntent.getExtras();
				// extras is null if the returned intent carries none; the exception is then
				// swallowed and this activity stays open.
				String text = extras.getString("greetings_text");

				Bundle b = new Bundle();
				b.putString("greetings_text", text);
				Intent returnIntent = new Intent();
				returnIntent.putExtras(b);
				// The same result code as onItemClick. The text is forwarded as
				// received and may be null.
				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(AnimRes.returnEnter,
						AnimRes.returnExit);
			} catch (Exception e) {
				if(MainActivity.debugMode){
				e.printStackTrace();}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first, because loadBannerAd and the findViewById calls below look up views in
		// this layout.
		setContentView(LayoutIds.activityQuotes);
		if (!MainActivity.adsDisabled) {
			if (new AdGate().canShowAd(getApplicationContext(), 0)) // ads check
				loadBannerAd(IdRes.adView);
		}
		LinearLayout quotesLinearLayout = (LinearLayout) findViewById(IdRes.quotesLayout);
		quotesList = (ListView) findViewById(IdRes.quotesList);
		GalleryTextAdapter galleryTextAdapter = new GalleryTextAdapter(
				getApplicationContext());
		// The activity is passed rather than the application context because getView casts the
		// context to Activity for FontUtils.
		adapter = new QuoteListAdapter(this);
		quotesList.setAdapter(adapter);
		quotesList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Bundle b = new Bundle();
			// getQuote returns null when the position has no "body" string, so the caller may
			// receive null text.
			b.putString("greetings_text", adapter.getQuote(position));
			Intent returnIntent = new Intent();
			returnIntent.putExtras(b);
			setResult(RESULT_OK, returnIntent);
			finish();
			overridePendingTransition(AnimRes.returnEnter,
					AnimRes.returnExit);
		} catch (Exception e) {
			if(MainActivity.debugMode){
			e.printStackTrace();}
		}

	}

	/**
	 * An inner class, so getView uses the enclosing activity's getLayoutInflater and getResources.
	 */
	class QuoteListAdapter extends BaseAdapter {

		private Context context;

		public String[] fileNames;

		public String assetDir = "";

		public int count;

		private JSONArray quotes;

		public QuoteListAdapter(Context context) {

			this.context = context;

			try {
				// On an IOException fileNames stays null. loadQuotes then fails on fileNames[0],
				// its outer catch swallows the error, quotes stays null and count stays 0.
				fileNames = context.getAssets().list("greetingstext");

			} catch (IOException e) {
				e.printStackTrace();
			}

			assetDir = "greetingstext" + File.separator;
			loadQuotes();
			// Requires loadQuotes to have set quotes. If reading or parsing failed, quotes is null
			// and count stays 0.
			if (quotes != null)
				count = quotes.length();

		}

		/**
		 * Reads the first file from the asset listing whole into memory and parses it as a JSON
		 * array; any failure leaves quotes null.
		 */
		private void loadQuotes() {
			InputStream is = null;
			int size;
			byte[] buffer = null;
			try {

				is = context.getAssets().open(assetDir + fileNames[0]);
				try {
					size = is.available();
					buffer = new byte[size];
					is.read(buffer);

				} catch (Exception e) {
					if(MainActivity.debugMode){
					e.printStackTrace();}
				}

				try {

					quotes = new JSONArray(new String(buffer));
					WeakReference<JSONArray> quotesRef = new WeakReference<>(
							quotes);
					quotes = quotesRef.get();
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
				// Positions map straight to array indexes, so position 0 is the first element's
				// "body".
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

		public View getView(int position, View convertView, ViewGroup parent) {

			try {

				String quote = getQuote(position);

				LayoutInflater inflater = getLayoutInflater();
				// A new row is inflated on every call and convertView is not reused; if anything
				// here throws, the incoming convertView is returned unchanged.
				View itemView = inflater.inflate(LayoutIds.quoteItem, null);

				TextView quoteTextView = (TextView) itemView
						.findViewById(IdRes.quoteText);

				quoteTextView.setText(quote);
				if (position % 2 != 0)
					quoteTextView.setTextColor(getResources().getColor(
							ColorRes.quoteText));
				else
					quoteTextView.setTextColor(getResources().getColor(
							ColorRes.quoteText));
				quoteTextView.setTextSize(22);
				Typeface quoteTypeface = FontUtils.getTypeface((Activity) context);
				quoteTextView.setTypeface(quoteTypeface);
				convertView = itemView;

			} catch (Exception e) {
				if(MainActivity.debugMode){
				e.printStackTrace();}
			}

			return convertView;

		}
	}

}
