package belvonex.loaderManager

/**
 * Runs loader tasks and reports on them to its listener.
 */
interface LoaderManager {

    interface Listener {
        //Marker interface to hide child Listeners
    }
}
