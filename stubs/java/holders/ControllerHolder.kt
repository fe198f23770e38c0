// Stand-in for the analytics SDK's replay controller holder (outside library; members called only).
package holders

import java.util.concurrent.atomic.AtomicBoolean

class ControllerHolder(val controller: Controller) {
    class Controller(val config: Config, val session: Session?)

    class Config(val enabled: Boolean)

    class Session(val active: AtomicBoolean, val starting: Boolean, val followsConfig: Boolean, val controller: Controller)
}
