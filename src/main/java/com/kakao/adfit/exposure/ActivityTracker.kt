/*
 * Keeps a lock-guarded list of activity lifecycle states so that isResumed can say whether an
 * activity currently counts as visible. One set of lifecycle callbacks, registered once on the
 * Application, feeds the list: each event finds or creates the activity's record and overwrites
 * its state. Destruction removes the record and prunes records whose activity has been garbage
 * collected. Activities already running at registration get a record only on their next start,
 * resume, pause or stop.
 */
package com.kakao.adfit.exposure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object ActivityTracker {

    private val callbacks = ActivityCallbacks()
    /**
     * The compareAndSet in registerCallbacks adds the callbacks at most once, even when register
     * runs concurrently.
     */
    private var registered = AtomicBoolean(false)

    /**
     * The context's applicationContext must be an Application, or the cast throws
     * ClassCastException.
     */
    fun register(context: Context) {
        if (registered.get().not()) {
            registerCallbacks(context.applicationContext as Application)
        }
    }

    fun registerCallbacks(application: Application) {
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(callbacks)
        }
    }

    fun isResumed(activity: Activity): Boolean {
        return callbacks.isResumedActivity(activity)
    }

    private class ActivityCallbacks : Application.ActivityLifecycleCallbacks {

        @Transient
        private val lock = Any()
        /**
         * Read and written only inside synchronized(lock), by the callbacks and by
         * isResumedActivity alike.
         */
        private var records = ArrayList<ActivityRecord>()

        /**
         * Creation adds no record; it only stores the application context.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activity.applicationContext?.let { ContextHolder.set(it) }
        }

        override fun onActivityDestroyed(activity: Activity) =
            runLocked(activity, "destroyed") {
                removeRecord(activity)
            }

        override fun onActivityPaused(activity: Activity) =
            runLocked(activity, "paused") {
                markPaused(activity)
            }

        override fun onActivityResumed(activity: Activity) =
            runLocked(activity, "resumed") {
                markResumed(activity)
            }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStarted(activity: Activity) =
            runLocked(activity, "started") {
                markStarted(activity)
            }

        override fun onActivityStopped(activity: Activity) =
            runLocked(activity, "stopped") {
                markStopped(activity)
            }

        /**
         * True only if a record exists, its activity is still reachable and its state is 2 or
         * more, so started and paused activities answer true as well as resumed ones.
         */
        fun isResumedActivity(activity: Activity): Boolean =
            synchronized(lock) { records.find { it.activity == activity }?.isVisible == true }

        private fun isDead(record: ActivityRecord): Boolean = !record.isAlive

        /**
         * State codes: 3 resumed, 2 started or paused, 1 stopped, -1 removed. Each mark function
         * adds a record when the activity has none yet.
         */
        private fun markPaused(activity: Activity) {
            val item = records.find { it.activity == activity }
            if (item == null) {
                records.add(ActivityRecord(activity, state = 2))
            } else {
                item.state = 2
            }
        }

        private fun markStopped(activity: Activity) {
            val item = records.find { it.activity == activity }
            if (item == null) {
                records.add(ActivityRecord(activity, state = 1))
            } else {
                item.state = 1
            }
        }

        private fun markStarted(activity: Activity) {
            val item = records.find { it.activity == activity }
            if (item == null) {
                records.add(ActivityRecord(activity, state = 2))
            } else {
                item.state = 2
            }
        }

        private fun markResumed(activity: Activity) {
            val item = records.find { it.activity == activity }
            if (item == null) {
                records.add(ActivityRecord(activity, state = 3))
            } else {
                item.state = 3
            }
        }

        private fun removeDeadRecords() {
            records.removeAll { isDead(it) }
        }

        /**
         * Marks the removed record -1, then drops every record whose activity was collected;
         * records are removed only here.
         */
        private fun removeRecord(activity: Activity) {
            val index = records.indexOfFirst { it.activity == activity }
            if (index >= 0) {
                records.removeAt(index).state = -1
            }

            removeDeadRecords()
        }

        private fun runLocked(activity: Activity, methodType: String, action: () -> Unit) {
            synchronized(lock) {
                action()
            }
        }
    }

    private class ActivityRecord(activity: Activity, var state: Int) {

        /**
         * A weak reference lets a tracked activity be collected; after that, isAlive is false and
         * activity is null.
         */
        private val activityRef = WeakReference(activity)

        val isAlive: Boolean
            get() = activityRef.get() != null

        val activity: Activity?
            get() = activityRef.get()

        val isVisible: Boolean
            get() = isAlive && state >= 2
    }
}
