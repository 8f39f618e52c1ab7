package name.zalnozo.exifwasher

import javax.swing.SwingWorker

/**
 * A SwingWorker put together by swingWorker { }: inBackground computes the result off the event
 * thread, and whenDone then runs on the event thread with this worker as receiver, so get() there
 * returns that result.
 */
class SwingWorkerBuilder<T> : SwingWorker<T, Unit>() {
    private var background: (() -> T)? = null
    private var done: (SwingWorkerBuilder<T>.() -> Unit)? = null

    fun inBackground(block: () -> T) {
        background = block
    }

    fun whenDone(block: SwingWorkerBuilder<T>.() -> Unit) {
        done = block
    }

    /**
     * Without an inBackground block, doInBackground would fail on its !! instead of here.
     */
    fun validate() {
        if (background == null) {
            throw SwingWorkerException("no inBackground block given")
        }
    }

    override fun doInBackground(): T = background!!()

    /**
     * Optional; an exception from the background block surfaces only when whenDone calls get().
     */
    override fun done() {
        done?.invoke(this)
    }
}
