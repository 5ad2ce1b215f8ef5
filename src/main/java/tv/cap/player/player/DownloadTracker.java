package tv.cap.player.player;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadRequest;

/**
 * Looks up downloaded copies of media. This app adds no downloads, so there is never one.
 */
public class DownloadTracker {

    @Nullable
    public DownloadRequest getDownloadRequest(Uri uri) {
        // Callers must handle null, since it is the only answer.
        return null;
    }
}
