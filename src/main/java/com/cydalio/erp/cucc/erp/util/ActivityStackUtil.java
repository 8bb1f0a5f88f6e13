/*
 * Tracks the app's activities in one static stack so that they can be finished together. init
 * registers lifecycle callbacks on the Application. These push each activity when it is created
 * and remove it when it is destroyed. finishAll, finishOthers and exitApp then walk that shared
 * stack. init must run first, because the stack and the callbacks are only created there.
 */
package com.cydalio.erp.cucc.erp.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Stack;

public class ActivityStackUtil {

  /**
   * Created by init and set back to null by exitApp, so the callbacks and the finish methods
   * depend on init having run.
   */
  public static Stack<Activity> activityStack;
  /**
   * Set only by init; while it is non-null, later init calls return after logging and do not
   * register a second set of callbacks.
   */
  public static Application application;
  public static ActivityStackLifecycleCallbacks lifecycleCallbacks;

  public static final ActivityStackUtil INSTANCE = new ActivityStackUtil();

  public static ActivityStackUtil getInstance() {
    return ActivityStackUtil.INSTANCE;
  }


  public static Stack<Activity> getActivityStack() {
    return activityStack;
  }


  /**
   * Only the create and destroy events change the stack; the other callbacks are empty.
   */
  public static class ActivityStackLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
      // Appended in creation order, so the newest activity sits on top of the stack.
      getActivityStack().add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
      // Removes the matching entry; an activity that was never added leaves the stack unchanged.
      getActivityStack().remove(activity);
    }
  }

  public static void init(Application application) {
    if (application == null) {
      Log.e("ActivityStackUtil", "ActivityStackUtil init error,application == null");
      return;
    }
    // A repeated init is only logged, so the first Application and its single callback
    // registration stay in place.
    if (ActivityStackUtil.application != null) {
      Log.e("ActivityStackUtil", "ActivityStackUtil init already,application == " + ActivityStackUtil.application.getClass().getName());
      return;
    }
    ActivityStackUtil.application = application;
    ActivityStackUtil.activityStack = new Stack<>();
    ActivityStackUtil.lifecycleCallbacks = new ActivityStackLifecycleCallbacks();
    ActivityStackUtil.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }

  public void finishAll() {
    if (!activityStack.empty()) {
      // finish() only requests finishing, and each entry leaves the stack later in
      // onActivityDestroyed. Activities that are already finishing or destroyed are skipped, so
      // finish() is requested once per live activity.
      for (Activity activity : activityStack) {
        if (activity == null) {
          continue;
        }
        if (activity.isFinishing()) {
          continue;
        }
        if (activity.isDestroyed()) {
          continue;
        }
        activity.finish();
      }
    }
  }

  /**
   * 销毁所有Activity，除了thisActivity
   *
   * @param thisActivity 正在活动的Activity
   */
  public void finishOthers(Class<? extends Activity> thisActivity) {
    if (!activityStack.empty()) {
      for (Activity activity : activityStack) {
        if (activity == null) {
          continue;
        }
        // Matches by fully qualified class name, so every instance of that class is kept, not just
        // one.
        if (TextUtils.equals(activity.getClass().getName(), thisActivity.getName())) {
          continue;
        }
        if (activity.isFinishing()) {
          continue;
        }
        if (activity.isDestroyed()) {
          continue;
        }
        activity.finish();
      }
    }
  }

  /**
   * Finishes everything, unregisters the callbacks, nulls the statics so init could register
   * again, then ends the process with exit code 0.
   */
  public void exitApp() {
    finishAll();
    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    activityStack = null;
    application = null;
    System.exit(0);
  }

}
