/*
 * Counts down whole seconds in a coroutine that starts as soon as the object is built, passing
 * each new value and the end to callbacks registered afterwards; releaseTimer stops it.
 */
package mt.think.loyalebasicapp.utils.useful_classes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Timer(private var secondsLeft: Int) {

    /**
     * Starts as a no-op, so any tick that happens before a listener is set is dropped.
     */
    private var onSecondsUpdated: (Int) -> Unit = {}
    private var onFinishedListener: () -> Unit = {}

    // Counts down once per second in the background, reporting each tick and the end on the main thread
    val job: Job = CoroutineScope(Dispatchers.Default).launch {
        while (secondsLeft >= 0) {
            delay(1000)
            secondsLeft--
            withContext(Dispatchers.Main) {
                onSecondsUpdated(secondsLeft)
            }
        }
        withContext(Dispatchers.Main) {
            onFinishedListener()
        }
    }

    fun setOnSecondsUpdatedListener(onSecondsUpdatedListener: (Int) -> Unit) {
        onSecondsUpdated = onSecondsUpdatedListener
    }

    fun setOnFinishedListener(onFinishedListener: () -> Unit) {
        this.onFinishedListener = onFinishedListener
    }

    fun releaseTimer() {
        // Cancelling ends the loop during its delay, so the finished callback never fires.
        job.cancel()
    }
}
