/*
 * Stand-in for FirebaseJobDispatcher's GooglePlayDriver (the dispatcher is not served): the
 * driver here runs jobs on this device, in the context it is given.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
