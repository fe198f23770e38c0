// Stand-in: the engine's method result under its minified name (MethodChannel.Result extends it).
package io.flutter.plugin.common;

public interface a_2 {
    void a();

    void b(String code, String message, Object details);

    void c(Object result);
}
