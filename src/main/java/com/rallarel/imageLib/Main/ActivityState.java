/*
 * Holds no state of its own; clearStaticActivity drops MainActivity's static selected sticker.
 */
package com.rallarel.imageLib.Main;

import com.rallarel.imageLib.Activities.MainActivity;

public class ActivityState
{
	public ActivityState(MainActivity mainActivity)
	{
	}

	public void release()
	{
		
	}
	
	public void clearStaticActivity()
	{
		MainActivity.selectedSticker = null;
	}
}
