// Stand-in for a camera library use-case owner (outside library; fields used only). Java: e is assigned and called.
package K;

import java.util.ArrayList;
import java.util.Collection;

public class P_2 {
    public final Object a = new Object();
    public final Collection<Object> c = new ArrayList<>();
    public d0.i_2 e;
    public Object d;
}
