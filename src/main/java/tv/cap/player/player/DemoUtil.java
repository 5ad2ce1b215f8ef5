package tv.cap.player.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Factories shared by the players: data sources, renderers and the download tracker.
 */
public final class DemoUtil {

    /**
     * One tracker for the whole process, made on first request.
     */
    private static DownloadTracker downloadTracker;

    private DemoUtil() {
    }

    /** Local files and content URIs, plus HTTP(S) that follows redirects between http and https. */
    public static DataSource.Factory getDataSourceFactory(Context context) {
        // DefaultHttpDataSource does not follow redirects between http and https unless told to,
        // so streams that redirect that way need setAllowCrossProtocolRedirects.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, context.getPackageName()))
                .setAllowCrossProtocolRedirects(true);
        // Handles file, asset and content URIs itself and hands http(s) to the factory above.
        return new DefaultDataSourceFactory(context, httpDataSourceFactory);
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        // Extension decoders are used when present in the app, before the platform ones if
        // preferred.
        int extensionRendererMode = preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        // Holds the application context, so the factory keeps no activity alive.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * synchronized so two threads cannot each create a tracker. The context is not used.
     */
    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            downloadTracker = new DownloadTracker();
        }
        return downloadTracker;
    }
}
