// Stand-ins for two Google sign-in internals (outside library; type and constructor only).
package c

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity

class w_2

class f_2(intent: w_2, activity: SignInHubActivity)
