// Stand-in for the analytics SDK's crash file reader (outside library; constructor only).
package R2

import android.content.Context

class a_2(context: Context)
