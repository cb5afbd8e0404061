package app.sync

/** The preference files Config falls back to, in order. */
object StringTable {
    /**
     * One file, "c_local".
     */
    @JvmStatic
    fun getNames(): List<String> = listOf("c_local")
}
