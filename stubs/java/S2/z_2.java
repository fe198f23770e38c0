// Stand-in for the session-replay SDK's buffer migrator (outside library; members used only). Java: method b() and field b share a name.
package S2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class z_2 {
    public O2.e_2 a;
    public final List<Object> b = new ArrayList<>();
    public Buffer d;
    public Replay e;

    public void b() {}

    public static class Buffer {
        public File V;
        public O2.e_2 U;
        public final Object X = new Object();
        public final ArrayList<Object> W = new ArrayList<>();

        public int o() {
            return W.size();
        }
    }

    public static class Replay {
        public Object V;
    }
}
