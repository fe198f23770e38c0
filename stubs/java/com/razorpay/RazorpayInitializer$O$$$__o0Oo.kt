// Stand-in for the payment SDK's initializer (outside library; members called only; no payment here).
package com.razorpay

import android.app.Application
import android.content.Context
import android.os.Handler

class `RazorpayInitializer$O$$$__o0Oo` {
    companion object {
        @JvmStatic
        fun a(context: Context, application: Application, initializer: `RazorpayInitializer$O$$$__o0Oo`, handler: Handler) {
        }
    }
}
