package event

/**
 * Posted on app.download.EventBus by the puzzle pages: true covers the navigation host with the
 * progress view, false shows the page again (PuzzleActivity observes it).
 */
data class LoadingEvent(val isLoading: Boolean)
