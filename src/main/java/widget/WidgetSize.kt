/*
 * Five widget size constants; the enum carries no other data.
 */
package widget

enum class WidgetSize { SMALL, SQUARE, WIDE, MEDIUM, LARGE }
