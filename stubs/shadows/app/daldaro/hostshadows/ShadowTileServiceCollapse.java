// Stand-in for the system UI's part of a tile click (host part): the PendingIntent overload of
// startActivityAndCollapse, which Robolectric's tile shadow leaves to the real, unbound service.
package app.daldaro.hostshadows;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

@Implements(TileService.class)
public class ShadowTileServiceCollapse extends ShadowTileService {
    @Implementation(minSdk = 34)
    protected void startActivityAndCollapse(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
        pendingIntent.send();
    }
}
