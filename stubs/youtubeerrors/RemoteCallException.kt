// Stand-in for the YouTube Android Player API's unchecked exception that wraps a RemoteException from
// the YouTube app's player service (the API is not on Maven Central; see
// com/google/android/youtube/player/YouTubePlayer.kt).
package youtubeerrors

import android.os.RemoteException

class RemoteCallException(cause: RemoteException) : RuntimeException(cause)
