/*
 * Shows snackbar messages from the screen's app bar state only while the lifecycle is at least
 * STARTED. The outer collect suspends in repeatOnLifecycle, which cancels the launched coroutine
 * on stop and reruns the block on each restart, so collection starts afresh every time. Each
 * message is shown with the short length, and its action callback runs only when the snackbar
 * reports the action was performed.
 */
package talnolor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SnackbarFlowCollector(
	private val lifecycle: Lifecycle,
	private val viewModel: ComposeScreenFragment,
	private val snackbarHandler: SnackbarHandler
) {
	suspend fun collect() {
		lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
			val launcher = SnackbarScopeLauncher(viewModel, snackbarHandler)
			launcher.start(this)
		}
	}

	class SnackbarScopeLauncher(
		private val viewModel: ComposeScreenFragment,
		private val snackbarHandler: SnackbarHandler
	) {
		fun start(scope: CoroutineScope) {
			scope.launch {
				val collector = SnackbarMessageCollector(viewModel, snackbarHandler)
				collector.collect()
			}
		}

		class SnackbarMessageCollector(
			private val viewModel: ComposeScreenFragment,
			private val snackbarHandler: SnackbarHandler
		) {
			suspend fun collect() {
				// A null app bar state ends this STARTED period's collection without showing
				// anything.
				val appBarStateFlow = viewModel.getAppBarState() ?: return

				val flowCollector = MessageFlowCollector(appBarStateFlow)
				val actionCollector = SnackbarActionCollector(snackbarHandler)

				FlowUtils.collectEach(flowCollector, actionCollector::collect)
			}

			class SnackbarActionCollector(
				private val snackbarHandler: SnackbarHandler
			) {
				suspend fun collect(message: SnackbarMessage) {
					val result = snackbarHandler.show(
						message = message.text,
						actionLabel = message.actionLabel,
						duration = SnackbarLength.Short
					)

					if (result == SnackbarOutcome.ActionPerformed) {
						message.onAction.invoke()
					}
				}
			}
		}
	}
}
