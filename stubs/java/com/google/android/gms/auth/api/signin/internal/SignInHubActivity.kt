// Stand-in for the Google sign-in hub activity (outside library; members called only).
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity

class SignInHubActivity : Activity() {
    @JvmField val U = Poster()

    class Poster {
        fun a(task: Any?) {
        }
    }
}
