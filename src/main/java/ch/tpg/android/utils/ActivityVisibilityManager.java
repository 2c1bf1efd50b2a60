/*
 * Keeps a process-wide set of activities marked as visible; the set is created on the first add. A
 * remove before any add does nothing, and isAnyActivityVisible is true only while the set is
 * non-empty.
 */
package ch.tpg.android.utils;

import android.app.Activity;

import java.util.HashSet;

/**
 * Class allowing to know whether or not an activity is visible
 */
public class ActivityVisibilityManager {
	private static HashSet<Activity> visibleActivities;

	public static void add(Activity activity){
		if(visibleActivities == null){
			visibleActivities = new HashSet<>();
		}

		visibleActivities.add(activity);
	}

	public static void remove(Activity activity){
		if(visibleActivities != null){
			visibleActivities.remove(activity);
		}
	}

	public static boolean isAnyActivityVisible(){
		return (visibleActivities != null && visibleActivities.size() > 0);
	}
}
