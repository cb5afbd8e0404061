/*
 * Singleton whose getInt and getString pass the key and default straight to app.sync.Config; the
 * private constructor leaves instance as the only object.
 */
package org.dorravio.library

import app.sync.Config

/** The cloud values, as app.sync.Config holds them. */
class CloudConfig private constructor() {
    fun getInt(key: String, defaultValue: Int): Int = Config.getInt(key, defaultValue)

    fun getString(key: String, defaultValue: String?): String? = Config.getString(key, defaultValue)

    companion object {
        @JvmStatic
        val instance = CloudConfig()
    }
}
