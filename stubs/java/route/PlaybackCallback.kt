// Stand-in for a library's playback callback (outside library; type only).
package route

class PlaybackCallback
