/*
 * Holds back UI changes, such as a new weather background, while any unique WorkManager work named
 * by the given tags is RUNNING, and replays them once that work leaves the running state. Two
 * observers share state. The work observer sets isAnimationStarted and copies favoriteId into
 * prevFavoriteId when work starts. While work runs, the favorite observer keeps prevFavoriteId one
 * change behind favoriteId. allowChangeImmediately reads that state and queues callbacks, which
 * the work observer calls and clears when the work ends.
 */
package dradatra.weather.activity.main.tools

import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dradatra.library.tools.Log
import dradatra.weather.activity.MainActivity
import dradatra.weather.viewmodel.FavoriteButtonViewModel

class AnimationArbiter(activity: FragmentActivity, owner: LifecycleOwner, vararg tags: String)
{
    private val log = Log("AnimationArbiter")
    /**
     * Deferred changes; each is called once with the success flag, and then the list is emptied.
     */
    private val postAnimators = arrayListOf<(success: Boolean) -> Unit>()

    private var isAnimationStarted = false
    private var prevFavoriteId = 0
    private var favoriteId = 0


    init
    {
        val viewModel = ViewModelProvider(activity)[FavoriteButtonViewModel::class.java]
        // While work runs, each id change moves the old id into prevFavoriteId, so the two differ
        // and later changes are allowed at once.
        viewModel.currentId.observe(owner) {
            if (isAnimationStarted)
                prevFavoriteId = favoriteId
            favoriteId = it!!
        }

        for (tag in tags)
        {
            try
            {
                val worksInfo = WorkManager.getInstance(activity).getWorkInfosForUniqueWorkLiveData(tag)
                worksInfo.observe(owner) { infos ->
                    for (workInfo in infos)
                    {
                        if (workInfo.state == WorkInfo.State.RUNNING)
                        {
                            isAnimationStarted = true
                            prevFavoriteId = favoriteId
                        }
                        else if (isAnimationStarted && (workInfo.state.isFinished || workInfo.state == WorkInfo.State.ENQUEUED))
                        {
                            // Work counts as ended when it reaches a finished state or returns to
                            // ENQUEUED. Callbacks get true for SUCCEEDED or ENQUEUED and false for
                            // FAILED or CANCELLED.
                            isAnimationStarted = false
                            for (postAnimator in postAnimators)
                                postAnimator(workInfo.state == WorkInfo.State.SUCCEEDED || workInfo.state == WorkInfo.State.ENQUEUED)
                            postAnimators.clear()
                        }
                    }
                }
            }
            catch (_: IllegalStateException)
            {
                // An IllegalStateException from the WorkManager lookup finishes the activity, and
                // the remaining tags are still tried.
                activity.finish()
            }
        }
    }


    fun allowChangeImmediately(postAnimator: (Boolean) -> Unit): Boolean
    {
        // Example: work starts while favoriteId is 3, so prevFavoriteId is also 3 and changes are
        // queued. Once the user picks 5, prevFavoriteId is 3 and favoriteId is 5, so changes apply
        // at once.
        val allow = !isAnimationStarted || prevFavoriteId != favoriteId
        if (!allow)
            postAnimators.add(postAnimator)
        return allow
    }


    // Runs the change now, or once the running update's animation has ended
    fun registerAnimationEnded(onAnimationEnded: () -> Unit)
    {
        // The success flag is dropped, so the callback runs after success and failure alike.
        if (allowChangeImmediately { onAnimationEnded() })
            onAnimationEnded()
    }


    // Draws a new weather background now, or lets the arbiter draw it once the running animation allows it
    fun checkImmediately(weatherBackground_front: View, weatherBackground_back: View) = { drawable: Drawable? ->
        if (drawable != null) {
            // The function returns this lambda, so nothing is drawn until it is invoked with a
            // drawable, and a null drawable is ignored.
            if (this.allowChangeImmediately { MainActivity.initWeatherBackgroundDraw(weatherBackground_front, weatherBackground_back, drawable) }) {
                MainActivity.initWeatherBackgroundDraw(weatherBackground_front, weatherBackground_back, drawable)
            }
        }
    }
}
