// Stand-in: an engine editing type under its minified name.
package io.flutter.plugin.editing;

public class a_2 {
    public a_2(int kind, Object target) {
    }
}
