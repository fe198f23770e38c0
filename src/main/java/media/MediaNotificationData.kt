/*
 * Holds a media notification's texts, optional time and accent colour.
 */
package media

data class MediaNotificationData(
    val title: String,
    val body: String,
    val subText: String?,
    val whenEpochMillis: Long?,
    val accentColor: Int
)
