package io.sentry.android.replay

import android.view.View
import java.lang.ref.WeakReference

class A_2(
  val V: View,
  val U: Int
) : (Any) -> Boolean {

  /**
   * Both branches compare the referent with V. A cleared reference yields null and so never
   * matches.
   */
  override fun invoke(p1: Any): Boolean = when(U) {

    0 ->{

        val weakRef = p1 as WeakReference<*>
        val target = weakRef.get()

        target == V


    }

    else ->{
        val weakRef = p1 as WeakReference<*>
        val target = weakRef.get()

        target == V
     }

  }

}
