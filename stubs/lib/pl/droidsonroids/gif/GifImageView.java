// Stand-in for pl.droidsonroids.gif.GifImageView (library "android-gif-drawable"), whose native GIF
// decoder can't load in a JVM. It is a plain ImageView: a GIF source shows as a still image.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Lacks the library's one-argument constructor.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
