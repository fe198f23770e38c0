/*
 * Keeps background tint state for a View and reapplies it to the view's background drawable
 * whenever a tint, tint mode or background resource changes. When a background tint is set, a tint
 * read from the view through r_2 wins. Otherwise internalTint wins over backgroundTint, and
 * tempTint serves as reusable scratch for the first case. loadFromAttributes reads three styled
 * attributes, and setBackgroundResource resolves a color list in the shared manager under its
 * lock. A second constructor fills the same fields with a proxy list and a start index, which
 * hasMoreRoutes walks.
 */
package net.soltezo

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View

import java.net.Proxy

import app.feedback.G_2
import net.soltezo.l_2
import net.soltezo.s0_2

import r0.r_2
import r0.x_2

class TintHelper {
    /**
     * This is -1 after the View constructor and after a missing attribute. The three-argument
     * constructor sets it to 0 as an index into the list in backgroundTint.
     */
    @JvmField
    var resourceId: Int

    @JvmField
    val view: Any

    @JvmField
    val drawableManager: Any?

    @JvmField
    var backgroundTint: Any? = null

    /**
     * Set through setInternalTintList and setInternalTintMode. It is applied ahead of
     * backgroundTint but behind a tint read from the view.
     */
    @JvmField
    var internalTint: Any? = null

    /**
     * In the View case this holds the s0_2 that applySupportBackgroundTint reuses, so repeated
     * calls don't allocate a new one each time.
     */
    @JvmField
    var tempTint: Any? = null

    constructor(address: o4.a_2, routeDatabase: i2.d_2, call: s4.h) {
        this.view = address
        this.drawableManager = routeDatabase
        this.internalTint = emptyList<Any>()
        this.backgroundTint = emptyList<Any>()
        this.tempTint = ArrayList<Any>()
        val serverUrl = address.h_2
        val uri = serverUrl.f()

        // Without a host only a direct connection is possible
        val proxies = if (uri.host != null) {
            val select = address.g.select(uri)
            // A null or empty selection also falls back to a single NO_PROXY entry, so both
            // fallback branches yield a one-entry list.
            if (select.isNullOrEmpty()) {
                p4.b_2.i(arrayOf(Proxy.NO_PROXY))
            } else {
                p4.b_2.u(select)
            }
        } else {
            p4.b_2.i(arrayOf(Proxy.NO_PROXY))
        }
        this.backgroundTint = proxies
        this.resourceId = 0
    }

    constructor(view: View) {
        this.resourceId = -1
        this.view = view
        // Creates the shared manager on first use
        this.drawableManager = synchronized(l_2::class.java) {
            if (l_2.c == null) {
                l_2.b()
            }
            l_2.c
        }
    }

    fun applySupportBackgroundTint() {
        val view = this.view as View
        val background = view.background ?: return
        // The view-derived tint is tried only while a background tint is set. tempTint is cleared
        // first so values from an earlier call don't carry over.
        if (this.backgroundTint as s0_2? != null) {
            val tempTint = this.tempTint as s0_2?
            val tintInfo = tempTint ?: s0_2(0).also { this.tempTint = it }
            tintInfo.c = null
            tintInfo.b = false
            tintInfo.d = null
            tintInfo.a = false
            val tintList = r_2.c(view)
            if (tintList != null) {
                tintInfo.b = true
                tintInfo.c = tintList
            }
            val tintMode = r_2.d(view)
            if (tintMode != null) {
                tintInfo.a = true
                tintInfo.d = tintMode
            }
            // If the view supplies neither a list nor a mode, control falls through to the stored
            // tints.
            if (tintInfo.b || tintInfo.a) {
                l_2.c(background, tintInfo, view.drawableState)
                return
            }
        }
        if (this.internalTint as s0_2? != null) {
            l_2.c(background, this.internalTint as s0_2, view.drawableState)
        } else {
            if (this.backgroundTint as s0_2? != null) {
                l_2.c(background, this.backgroundTint as s0_2, view.drawableState)
            }
        }
    }

    fun hasMoreRoutes(): Boolean {
        val index = this.resourceId
        // With one proxy and index 0, 0 < 1 returns true. At index 1 it returns true only while
        // tempTint still has entries.
        if (index < (this.backgroundTint as List<*>).size) {
            return true
        }
        return !(this.tempTint as ArrayList<*>).isEmpty()
    }

    fun loadFromAttributes(attributeSet: AttributeSet?, defStyleAttr: Int) {
        val view = this.view as View
        val context = view.context
        val attrs = g.a_2.t

        val styledAttributes = C1.b_2.D(context, attributeSet, attrs, defStyleAttr)
        val typedArray = styledAttributes.W as TypedArray

        x_2.d(view, context, attrs, attributeSet, typedArray, defStyleAttr)

        try {
            if (typedArray.hasValue(0)) {
                // getResourceId falls back to -1 when the attribute holds no resource. A null
                // lookup result leaves the current tint unchanged.
                this.resourceId = typedArray.getResourceId(0, -1)
                val manager = this.drawableManager as l_2
                val resId = this.resourceId
                var colorStateList: ColorStateList? = null
                synchronized(manager) {
                    colorStateList = manager.a.f(view.context, resId)
                }
                if (colorStateList != null) {
                    setBackgroundTintList(colorStateList)
                }
            }
            if (typedArray.hasValue(1)) {
                r_2.e(view, styledAttributes.q(1))
            }
            if (typedArray.hasValue(2)) {
                r_2.f(view, G_2.b(typedArray.getInt(2, -1), null))
            }
        } finally {
            // Runs in finally so the styled attributes are released even when a read throws.
            styledAttributes.I()
        }
    }

    fun setBackgroundResource(resId: Int) {
        this.resourceId = resId
        var colorStateList: ColorStateList? = null
        val manager = this.drawableManager as l_2?
        if (manager != null) {
            val context = (this.view as View).context
            synchronized(manager) {
                colorStateList = manager.a.f(context, resId)
            }
        }
        // A null manager or an unresolved id passes null here, which clears the background tint.
        setBackgroundTintList(colorStateList)
        applySupportBackgroundTint()
    }

    fun setBackgroundTintList(colorStateList: ColorStateList?) {
        if (colorStateList != null) {
            val backgroundTint = this.backgroundTint as s0_2?
            val tintInfo = backgroundTint ?: s0_2(0).also { this.backgroundTint = it }
            tintInfo.c = colorStateList
            tintInfo.b = true
        } else {
            // Dropping the holder means applySupportBackgroundTint can still tint only through
            // internalTint.
            this.backgroundTint = null
        }
        applySupportBackgroundTint()
    }

    fun setInternalTintList(colorStateList: ColorStateList?) {
        val internalTint = this.internalTint as s0_2?
        val tintInfo = internalTint ?: s0_2(0).also { this.internalTint = it }
        // A null list is still stored with b set to true. setBackgroundTintList instead clears its
        // holder on null.
        tintInfo.c = colorStateList
        tintInfo.b = true
        applySupportBackgroundTint()
    }

    fun setInternalTintMode(mode: PorterDuff.Mode?) {
        val internalTint = this.internalTint as s0_2?
        val tintInfo = internalTint ?: s0_2(0).also { this.internalTint = it }
        tintInfo.d = mode
        tintInfo.a = true
        applySupportBackgroundTint()
    }
}
