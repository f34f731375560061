/*
 * Keeps a process-wide registry of open activities keyed by class name, so any code can finish one
 * activity by instance or by name, finish all of them, or finish all and end the process. The
 * single instance is created lazily on the first getInstance call, and its map is shared by every
 * method. Push, pop and both finishActivity variants log the current key list built by toString.
 */
package com.syvetix.app.util;

import android.app.Activity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ActivityUtil {
    private static ActivityUtil instance;
    /**
     * The map is insertion-ordered, so finishAllActivity and toString walk activities in the order
     * they were first pushed. It holds one entry per class, so pushing a second instance of the
     * same class replaces the first but keeps its original position.
     */
    private LinkedHashMap<String, Activity> map = new LinkedHashMap<String, Activity>();

    private ActivityUtil() {
    }

    public static ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activity != null) {
            // The key is the fully qualified class name, for example
            // "com.syvetix.app.ui.MainActivity".
            map.put(activity.getClass().getName(), activity);
            LogUtil.d(getClass(), toString());
        }
    }

    /**
     * Removal is by class name, so it returns whichever instance of that class is stored, which
     * may not be the argument; it returns null when none is stored.
     */
    public Activity popActivity(Activity activity) {
        if (activity == null) {
            return null;
        }
        Activity activityTmp = map.remove(activity.getClass().getName());
        LogUtil.d(getClass(), toString());

        return activityTmp;

    }

    /**
     * Finishes each stored activity but removes nothing from the map and logs nothing.
     */
    public void finishAllActivity() {
        Set<Entry<String, Activity>> set = map.entrySet();
        for (Iterator<Entry<String, Activity>> iterator = set.iterator(); iterator.hasNext(); ) {
            Entry<String, Activity> entry = iterator.next();
            Activity activity = entry.getValue();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {

            map.remove(activity.getClass().getName());
            activity.finish();
            LogUtil.d(getClass(), toString());

        }
    }

    /**
     * The argument must be a fully qualified class name, as stored by pushActivity; an unknown
     * name only logs.
     */
    public void finishActivity(String activityPkgName) {
        if (!StringUtil.isEmpty(activityPkgName)) {
            Activity activity = map.remove(activityPkgName);
            if (activity != null) {
                activity.finish();
            }
            LogUtil.d(getClass(), toString());
        }
    }

    /**
     * 获取activity列表
     */
    public Collection getActivityList() {
        return map.values();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Set<Entry<String, Activity>> set = map.entrySet();
        for (Iterator<Entry<String, Activity>> iterator = set.iterator(); iterator.hasNext(); ) {
            Entry<String, Activity> entry = iterator.next();
            // For example, two entries produce "a.B|c.D|", with a trailing separator.
            sb.append(entry.getKey()).append("|");
        }
        return sb.toString();
    }

    public void exit() {
        Set<Entry<String, Activity>> set = map.entrySet();
        for (Iterator<Entry<String, Activity>> iterator = set.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Activity> entry = iterator.next();
            Activity activity = entry.getValue();
            if (activity != null) {
                activity.finish();
            }
        }
        // Ends the process with status 0 right after calling finish on each stored activity.
        System.exit(0);
    }

}
