// Stand-in for the session-replay SDK's message processor (outside library; members used only). Java: method d() and field d share a name.
package X2;

public class e0_2 {
    public Session d;
    private W_2 pair;

    public void g(W_2 data, boolean forward) {}

    public W_2 d() {
        return pair;
    }

    public void k(W_2 data) {
        pair = data;
    }

    public void f(Object value, Object extra) {}

    public static class Session {
        public Source V;
    }

    public interface Source {
        String x();
    }
}
