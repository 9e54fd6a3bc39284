/*
 * Displays one language's quotes in a list, and each row offers tap-to-return, copy and share
 * actions. newInstance stores the language code in the arguments and onCreate reads it back.
 * onCreateView builds a QuotesFragmentAdapter whose background task picks and parses the matching
 * JSON asset, then sets the count and refreshes the list. Each row's three views share the
 * fragment as click listener and carry their row position in a tag; onClick reads that tag, looks
 * up the quote and acts by view id. The adapter, the result and the clipboard and share calls all
 * go through the activity reference set in onAttach.
 */
package com.rallarel.imageLib.Quotes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rallarel.imageLib.Activities.MainActivity;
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

public class QuotesFragment extends Fragment implements View.OnClickListener {

  private String language;

  private QuotesFragmentListener listener;

  /**
   * Set in onAttach and cleared in onDetach; every later use assumes the fragment is attached.
   */
  private LangQuotesActivity activity;

  private ListView quotesList;

  private QuotesFragmentAdapter adapter;

  /**
   * languageCode is the language code ("eng", "hnd" or "hng"). It is stored under "param1" and read
   * back in onCreate.
   */
  public static QuotesFragment newInstance(String languageCode) {

    QuotesFragment fragment = new QuotesFragment();

    Bundle args = new Bundle();

    args.putString("param1", languageCode);

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);

    // The branches are exclusive: a host that implements QuotesFragmentListener leaves activity
    // null, so activity is set only for a LangQuotesActivity host that does not implement it.
    if (context instanceof QuotesFragmentListener)
      listener = (QuotesFragmentListener) context;

    else if (context instanceof LangQuotesActivity)
      activity = (LangQuotesActivity) context;

  }

  @Override
  public void onClick(View v) {

    try {

      // tagWithPosition writes this tag in getView, so only views bound by the adapter carry a
      // position; any other view throws here and the catch swallows it.
      int position = (Integer) v.getTag(IdRes.positionTag);

      String quote = adapter.getQuote(position);

      // Tapping the quote text ends the host activity with the quote as its "greetings_text"
      // result, the same extra that QuotesActivity returns.
      if (v.getId() == IdRes.quoteText) {

        Bundle b = new Bundle();

        b.putString("greetings_text", quote);

        Intent returnIntent = new Intent();

        returnIntent.putExtras(b);

        activity.setResult(Activity.RESULT_OK, returnIntent);

        activity.finish();

        activity.overridePendingTransition(AnimRes.returnEnter, AnimRes.returnExit);

      } else if (v.getId() == IdRes.copyButton) {
        
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // save data on clipboard
        ClipData clip = ClipData.newPlainText("label", quote);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity.getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_LONG).show();

      } else if (v.getId() == IdRes.shareButton) {
        
        // The quote becomes the shared body, and a subject line built from the package name goes
        // with it.
        String message = "From: http://market.android.com/details?id=" + activity.getPackageName();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, message);
        share.putExtra(Intent.EXTRA_TEXT, quote);
         
        Intent shareIntent = Intent.createChooser(share, "Share Via");
        startActivity(shareIntent);
      }

    } catch (Exception e) {

      if (MainActivity.debugMode) {
        e.printStackTrace();
      }
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Without arguments language stays null, and loadQuotes and getView then throw on
    // equalsIgnoreCase; both catch the error, which leaves the list empty.
    if (getArguments() != null)
      language = getArguments().getString("param1");

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(LayoutIds.fragmentQuotes, container, false);

    LinearLayout quotesLinearLayout = (LinearLayout) view.findViewById(IdRes.quotesLayout);

    quotesList = (ListView) view.findViewById(IdRes.quotesList);

    GalleryTextAdapter galleryTextAdapter = new GalleryTextAdapter(activity.getApplicationContext());

    // The fragment itself is the click listener for every row view; activity must already have
    // been set by onAttach.
    adapter = new QuotesFragmentAdapter(activity, this);

    quotesList.setAdapter(adapter);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    activity = null;
  }

  public interface QuotesFragmentListener {

  }

  class QuotesFragmentAdapter extends BaseAdapter {

    public int count;

    private JSONArray quotes;

    public String assetDir = "";

    private Context context;

    private TextView quoteView;

    private ImageView copyButton;

    private ImageView shareButton;

    private View.OnClickListener clickListener;

    public QuotesFragmentAdapter(Context context, View.OnClickListener clickListener) {

      this.context = context;

      this.clickListener = clickListener;

      try {
        context.getAssets().list("greetingstext");
      } catch (IOException e) {

        e.printStackTrace();
      }

      assetDir = "greetingstext" + File.separator;

      // Loading runs off the UI thread; until onPostExecute runs, count is 0 and the list shows no
      // rows.
      new LoadQuotesTask().execute();

    }

    private void loadQuotes() {

      InputStream is = null;

      int size;

      byte[] buffer = null;

      try {

        // Picks the asset file by language code, ignoring case: "eng" and any unknown code use
        // quotes.json, "hnd" uses quotes_hindi.json and "hng" uses quotes_hinglish.json.
        if (language.equalsIgnoreCase("eng")) {

          is = context.getAssets().open(assetDir + "quotes.json");

        } else if (language.equalsIgnoreCase("hnd")) {

          is = context.getAssets().open(assetDir + "quotes_hindi.json");

        } else if (language.equalsIgnoreCase("hng")) {

          is = context.getAssets().open(assetDir + "quotes_hinglish.json");

        } else {
          is = context.getAssets().open(assetDir + "quotes.json");
        }

        try {
          // The buffer is sized from available() and filled by one read; if this fails, buffer
          // stays null and the parse below fails, leaving quotes null.
          size = is.available();

          buffer = new byte[size];

          is.read(buffer);

        } catch (Exception e) {

          if (MainActivity.debugMode) {
            e.printStackTrace();
          }
        }

        try {

          quotes = new JSONArray(new String(buffer));
          WeakReference<JSONArray> quotesRef = new WeakReference<JSONArray>(quotes);

          quotes = quotesRef.get();
        } catch (Exception je) {

          if (MainActivity.debugMode) {
            je.printStackTrace();
          }
        }

      } catch (Exception e) {

        if (MainActivity.debugMode) {
          e.printStackTrace();
        }

      } finally {

        try {
          if (is != null)
            is.close();
        } catch (Exception je) {
          if (MainActivity.debugMode) {
            je.printStackTrace();
          }
        }
      }
    }

    /**
     * Stores the position under the IdRes.positionTag key so onClick can map a tapped view back to
     * its quote.
     */
    private void tagWithPosition(View view, int position) {

      view.setTag(IdRes.positionTag, Integer.valueOf(position));

    }

    private String getQuote(int position) {

      try {

        return quotes.getJSONObject(position).getString("body");

      } catch (Exception e) {

        if (MainActivity.debugMode) {
          e.printStackTrace();
        }

        return null;
      }
    }

    /**
     * Stays 0 until LoadQuotesTask finishes, so the ListView asks for rows only after
     * notifyDataSetChanged.
     */
    public int getCount() {

      return count;
    }

    public Object getItem(int position) {

      return null;
    }

    public long getItemId(int position) {

      return position;
    }

    private class LoadQuotesTask extends AsyncTask<Void, Void, Void> {

      @Override
      protected void onPostExecute(Void result) {
        // Runs on the UI thread. count stays 0 unless loadQuotes set quotes; a failed load leaves
        // it null.
        if (quotes != null)
          count = quotes.length();
        // Makes the ListView query getCount again and redraw with the loaded quotes.
        notifyDataSetChanged();
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... params) {
        // Runs on a worker thread; quotes is written here, and the UI thread reads it only from
        // onPostExecute on.
        loadQuotes();
        return null;
      }

    }

    public View getView(int position, View convertView, ViewGroup parent) {

      try {

        String quote = getQuote(position);

        LayoutInflater inflater = QuotesFragment.this.getLayoutInflater();

        View itemView = inflater.inflate(LayoutIds.quoteItem, null);

        // These fields are overwritten on each call, so they hold only the views of the most
        // recently built row.
        copyButton = (ImageView) itemView.findViewById(IdRes.copyButton);

        shareButton = (ImageView) itemView.findViewById(IdRes.shareButton);

        quoteView = (TextView) itemView.findViewById(IdRes.quoteText);

        quoteView.setText(quote);

        copyButton.setOnClickListener(clickListener);

        shareButton.setOnClickListener(clickListener);

        quoteView.setOnClickListener(clickListener);

        tagWithPosition(copyButton, position);

        tagWithPosition(shareButton, position);

        tagWithPosition(quoteView, position);

        if (position % 2 != 0)
          quoteView.setTextColor(getResources().getColor(ColorRes.quoteText));

        else
          quoteView.setTextColor(getResources().getColor(ColorRes.quoteText));

        // Hindi text ("hnd") uses size 16; every other language uses 26.
        if (language.equalsIgnoreCase("hnd"))
          quoteView.setTextSize(16);

        else
          quoteView.setTextSize(26);

        // context is the LangQuotesActivity passed in from onCreateView, so this cast holds.
        Typeface quoteTypeface = FontUtils.getTypeface((Activity) context);

        quoteView.setTypeface(quoteTypeface);

        convertView = itemView;

      } catch (Exception e) {

        if (MainActivity.debugMode) {
          e.printStackTrace();
        }
      }

      return convertView;
    }
  }
}
