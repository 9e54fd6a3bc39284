/*
 * Slides a view horizontally with one-second TranslateAnimations. A ScrollView is shown or hidden
 * by the slide, while any other view gets a shadow background swapped at the end. The slide
 * distance is taken from the first ScrollView passed in and then kept for every later call.
 */
package com.rallarel.imageLib.Main;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.rallarel.resources.DrawableRes;

public class SlideAnimator
{
	//slideWidth is the slide width of layout
	private int slideWidth; 
	private Context context;
    
	// constructor which will receive context from calling class
    public SlideAnimator(Context context)
    {
		this.context = context;
	}
    
	public void slideIn(final View view)
    {
        // The width is read once, from the first ScrollView with a non-zero width, and kept for
        // later slides.
        if(slideWidth == 0 && view instanceof ScrollView)
           slideWidth = view.getWidth();

        if(view instanceof ScrollView)
        	view.setVisibility(View.VISIBLE);
        // It moves from slideWidth to 0, so the view enters from the right: with a width of 400 it
        // starts 400 px right and ends in place.
        TranslateAnimation translateAnimation = new TranslateAnimation(slideWidth, 0, 0, 0);
        translateAnimation.setDuration(1000);
        // Without fill-after the view returns to its layout position when the animation ends,
        // which is where a slide-in wants it.
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            	
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            	if(view instanceof ScrollView)
            		view.setVisibility(View.VISIBLE);
            	else
            	{
            		view.setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.shadow_on));
            	}
            }
        });
        view.startAnimation(translateAnimation); // starting animation
    }

	public void slideOut(final View view)
    {
        if(slideWidth == 0 && view instanceof ScrollView)
            slideWidth = view.getWidth();

        // It moves from 0 to slideWidth, off to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, slideWidth, 0, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            	
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            	if(view instanceof ScrollView)
            		view.setVisibility(View.GONE);
            	else
            	{
            		view.setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.shadow));
            	}
            }
        });
        view.startAnimation(translateAnimation);
    }
}
