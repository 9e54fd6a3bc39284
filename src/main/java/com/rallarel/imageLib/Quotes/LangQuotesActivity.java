/*
 * Activity that shows quotes in tabs, one QuotesFragment per known quote file found in the
 * "greetingstext" assets folder, with a toolbar and an optional banner ad. onCreate fixes the
 * orientation from the intent, loads the layout, maybe loads an ad, sets up the toolbar, then
 * fills the ViewPager. Tabs are linked last so they read titles from the filled adapter. The
 * language menu item opens a dialog whose OK button can open a keyboard's Play Store page.
 */
package com.rallarel.imageLib.Quotes;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.AdGate;
import com.rallarel.resources.AnimRes;
import com.rallarel.resources.ColorRes;
import com.rallarel.resources.IdRes;
import com.rallarel.resources.LayoutIds;
import com.rallarel.resources.MenuRes;
import com.rallarel.resources.StringIds;
import com.rallarel.utils.DisplayHelper;
import com.rallarel.utils.FontUtils;
import com.rallarel.utils.PlayStoreUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//this class will contain quotes translated in different languages
public class LangQuotesActivity extends AppCompatActivity
{
	private Toolbar toolbar;
	private ViewPager viewPager;
	private QuotesPagerAdapter adapter;
	private TabLayout tabLayout;
	/**
	 * Holds the file names found in the greetingstext assets folder; tabs are built in the order
	 * this listing returns them.
	 */
	private String[] greetingFiles;
	private AdView adView;

	//called to setup toolbar
	private void setupToolbar()
	{
		toolbar = (Toolbar) findViewById(IdRes.toolbar);
		// Without a toolbar in the layout the activity keeps no support action bar setup.
		if(toolbar != null)
		{
			toolbar.setTitle("Choose Quote");
			toolbar.setTitleTextColor(getResources().getColor(ColorRes.toolbar_text));
			setSupportActionBar(toolbar);
			try
			{
				// Any error turning on the up arrow is ignored, so the toolbar still shows.
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
			catch (Exception exception) { }
		}
	}
	
	//called to get the translated files present in the assests and add them to adapters
	private void setupViewPager(ViewPager viewPager)
	{
		adapter = new QuotesPagerAdapter(getSupportFragmentManager());
		try 
		{
			greetingFiles = getAssets().list("greetingstext");
			if(greetingFiles.length > 0)
			{
				for (int i=0; i< greetingFiles.length; i++)
				{
					// File names are matched ignoring case to a language code and tab title. Any
					// other file gets no tab, so a folder with none of these names leaves the
					// pager empty.
					if(greetingFiles[i].equalsIgnoreCase("quotes.json"))
						adapter.addFragment(QuotesFragment.newInstance("eng"), "English");
					else if(greetingFiles[i].equalsIgnoreCase("quotes_hindi.json"))
            			adapter.addFragment(QuotesFragment.newInstance("hnd"), "हिंदी");
					else if(greetingFiles[i].equalsIgnoreCase("quotes_hinglish.json"))
            			adapter.addFragment(QuotesFragment.newInstance("hng"), "Hinglish");
				}
			}
		} catch (IOException e)
		{
			// A listing failure leaves whatever tabs were added before it and still attaches the
			// adapter below.
			e.printStackTrace();
		}

		viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int position) {}
        });
        // The adapter is notified once all fragments are added.
        adapter.notifyDataSetChanged();
	}

	//will close the activity on navigation up
	@Override
 	public boolean onSupportNavigateUp()
 	{
 		// Going up closes the activity with the same transition as back.
 		finish();
 		overridePendingTransition(AnimRes.finish, AnimRes.start);
 		return false;
 	}
 	
	//will load banner ad
    protected void loadBannerAd(int adViewId)
   	{
   		// The ad view is looked up by the id passed in, which onCreate supplies as IdRes.ad_view.
   		adView = (AdView) findViewById(adViewId);
   		adView.setAdListener(new AdListener() 
   		{
  			@Override
  			public void onAdLoaded()
  			{
  				super.onAdLoaded();
  			}
  		});
  		adView.loadAd(new AdRequest.Builder().build());
   	}
    
    //shows a message dialog, for type 5 the ok button opens the keyboard on the Play Store
    void showLanguageDialog(String message, final int type) 
    {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutIds.message_dialog);
		dialog.setCancelable(false);
		TextView title = (TextView) dialog.findViewById(IdRes.dialog_title);
		TextView dialogContent = (TextView) dialog.findViewById(IdRes.dialog_content);
		Typeface typeface = FontUtils.getTypeface(this);
		title.setTextSize(20);
		title.setTypeface(typeface,Typeface.BOLD);
		String titleString = getResources().getString(StringIds.dialog_title);
		title.setText(titleString);
		dialogContent.setTypeface(typeface);
		dialogContent.setText(message);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View dialogSaveBtn = dialog.findViewById(IdRes.dialog_save_button);
		dialogSaveBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				v.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.fade_in));
				dialog.dismiss();
				// Only type 5 opens the Play Store, and any error from it is ignored after the
				// dialog is already closed.
				if(type == 5)
				{
					try
					{
						PlayStoreUtils.openPlayStore(LangQuotesActivity.this, "com.google.android.apps.inputmethod.hindi");
					}
					catch (Exception exception) { }
				}
			}
		});
		View dialogCancelBtn = dialog.findViewById(IdRes.dialog_cancel_button);
		dialogCancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		DisplayHelper displayHelper = new DisplayHelper();
        int[] screenSize = displayHelper.getScreenSize(this);
		// The width is the screen width less a fifth: 1080 px gives 1080 - 216 = 864.
		layoutParams.width = screenSize[0]-(screenSize[0]/5);
		// Types 1 to 4 get two fifths of the screen height (1920 gives 768). Other types get the
		// width less a sixth (1080 gives 900).
		if(type == 1 || type == 2 || type == 3 || type == 4)
			layoutParams.height = (int) (screenSize[1]/2.5);
		else
			layoutParams.height = screenSize[0]-(screenSize[0]/6);
		dialog.show();
		// The custom size is applied to the dialog's window once it is showing.
		dialog.getWindow().setAttributes(layoutParams);
	}

	//onBackpressed of the activity
    public void onBackPressed()
 	{
 		super.onBackPressed();
 		overridePendingTransition(AnimRes.finish,AnimRes.start);
 	}
	
 	//oncreate method of the activity
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Intent intent = getIntent();
			// An extra of 2 locks landscape, and anything else, including a missing extra (default
			// 1), locks portrait.
			int orientationExtra = intent.getIntExtra("ORIENTATION", 1);
			if (orientationExtra == 2)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (Exception exception) { } 
		setContentView(LayoutIds.lang_quotes);
		// The banner loads only when ads are not disabled globally and AdGate allows it for this
		// context and slot 0.
		if(!MainActivity.adsDisabled)
		{
			AdGate adGate = new AdGate();
			if(adGate.canShowAd(getApplicationContext(), 0))
				loadBannerAd(IdRes.ad_view);
		}		
		setupToolbar();
        tabLayout = (TabLayout) findViewById(IdRes.tab_layout);
        viewPager = (ViewPager) findViewById(IdRes.view_pager);
        viewPager.setSaveFromParentEnabled(true);
        // Up to four pages on each side of the current one are kept alive instead of being
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);
        // Linking after setupViewPager lets the tabs take their titles from the already filled
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

	//on pressing options button
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(MenuRes.lang_quotes_menu, menu);
		return true;
	}

	//option selected from the list of option
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The language item opens the type 5 dialog, and every other item goes to the default
		// handling.
		if (item.getItemId() == IdRes.action_language)
		{
			showLanguageDialog("To type in other Languages, we recommend Google Indic Keyboard, Do you want to check on Play Store?", 5);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Keeps fragments and titles in two parallel lists where the same index gives a page and its
	 * tab title.
	 */
	class QuotesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter 
	{
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public QuotesPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount() 
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) 
        {
            return fragments.get(position);
        }

        /**
         * Both lists are appended together, which keeps each title at the same index as its
         * fragment.
         */
        public void addFragment(Fragment fragment, String title) 
        {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
