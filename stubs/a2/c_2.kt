// Stand-in for ExoPlayer's StandaloneDatabaseProvider, minified.
package a2

import android.content.Context

class c_2(context: Context)
