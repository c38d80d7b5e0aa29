package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Builds the [ResultListener]s that hand a placement's events to one bound view model: an event
 * reaches the consumer when it carries the consumer's view model id, or no id at all (an event
 * for every view model of the placement).
 */
internal object FlowFilters {

    /**
     * Collects [flow] in [scope] once [ResultListener.startCollecting] is called.
     */
    fun <T : EventResult> create(flow: SharedFlow<T>, scope: CoroutineScope): ResultListener<T> =
        FilteredCollector(flow, scope)

    private class FilteredCollector<T : EventResult>(
        private val flow: SharedFlow<T>,
        private val scope: CoroutineScope
    ) : ResultListener<T> {

        private var job: Job? = null

        /**
         * Subscribes at once, so no event posted after this call is missed; the consumer then
         * hears each event on the scope's dispatcher.
         */
        override fun startCollecting(consumer: Consumer<T>, tag: String?) {
            job?.cancel()
            job = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                flow.filter { it.viewModelId.isEmpty() || it.viewModelId == tag }
                    .collect { consumer.accept(it) }
            }
        }

        override fun cancel() {
            job?.cancel()
            job = null
        }
    }
}
