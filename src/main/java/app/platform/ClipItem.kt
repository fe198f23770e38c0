package app.platform

/** A clip read from the system clipboard: [TextItem] or [ImageItem]. */
internal interface ClipItem
