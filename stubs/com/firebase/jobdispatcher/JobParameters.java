/*
 * Stand-in for FirebaseJobDispatcher's JobParameters (not served): the started job, by its tag.
 */
package com.firebase.jobdispatcher;

public class JobParameters {

    final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }
}
