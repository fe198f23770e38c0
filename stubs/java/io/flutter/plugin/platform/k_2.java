// Stand-in: an engine platform type under its minified name (type only).
package io.flutter.plugin.platform;

public class k_2 {
}
