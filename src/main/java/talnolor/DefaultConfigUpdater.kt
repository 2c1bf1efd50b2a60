/*
 * Returns a copy of the app UI state with its toolbar cleared to null.
 */
package talnolor

object DefaultConfigUpdater : (AppUiState) -> AppUiState {
    override fun invoke(state: AppUiState): AppUiState = state.copy(toolbar = null)
}
