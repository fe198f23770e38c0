// Stand-in for the emoji library's metadata repository (outside library; constructor only).
package emoji

import android.graphics.Typeface

class MetadataRepoResult(typeface: Typeface, metadata: Any)
