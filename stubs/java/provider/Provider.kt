// Stand-in for the camera library's provider (outside library; type only).
package provider

class Provider
