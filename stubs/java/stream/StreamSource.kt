// Stand-in for the camera library's stream source (outside library; type only).
package stream

import chain.Source

class StreamSource : Source
