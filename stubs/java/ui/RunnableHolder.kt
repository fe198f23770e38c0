// Stand-ins for a UI library's runnable holders (outside library; members called only).
package ui

class RunnableHolder {
    @JvmField var runnable: Runnable? = null
}

class ViewHolderRunner {
    companion object {
        fun process(runner: ViewHolderRunner) {
        }
    }
}
