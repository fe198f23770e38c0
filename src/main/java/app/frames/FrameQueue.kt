package app.frames

/** Per-controller frame queue; frames go straight from the encoder to the sink, so it holds nothing. */
class FrameQueue
