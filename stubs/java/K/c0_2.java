// Stand-in for the camera library's deferrable surface (outside library; members used only). Java: field e and method e share a name.
package K;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class c0_2 {
    public static final AtomicInteger m = new AtomicInteger();
    public static final AtomicInteger l = new AtomicInteger();
    public final Object a = new Object();
    public int b;
    public boolean c;
    public Future<?> e;

    public void e(String message, int used, int total) {}
}
