package app.feedback

import android.view.View
import android.widget.FrameLayout
import app.daldaro.client.AppTest
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class TaskRunnableTest : AppTest() {
    @Test
    fun hideViewEndsTheTransitionOfTheRemovedView() {
        val container = FrameLayout(app)
        val view = View(app).also(container::addView)
        container.startViewTransition(view)
        container.removeView(view)
        // The transition keeps the removed view drawn in its container until it ends.
        assertSame(container, view.parent)
        TaskRunnable(container, 5, view).run()
        assertNull(view.parent)
    }
}
