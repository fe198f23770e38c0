// Stand-in for the camera library's session wrapper (outside library; constructor called only).
package session

import controller.CameraController

class SessionWrapper(controller: CameraController)
