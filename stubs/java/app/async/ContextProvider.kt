// Stand-in for the coroutine library's scope type (outside library; type only).
package app.async

interface ContextProvider
