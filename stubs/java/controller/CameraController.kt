// Stand-in for the camera library's controller (outside library; type only).
package controller

class CameraController
