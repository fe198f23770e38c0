// Stand-in for the device encoder's input surface (host part), which Robolectric's codec shadow
// does not make: a surface over a plain texture.
package app.daldaro.hostshadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowEncoderSurface extends ShadowMediaCodec {
    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }
}
