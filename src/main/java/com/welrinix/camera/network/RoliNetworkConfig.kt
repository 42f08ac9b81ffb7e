package com.welrinix.camera.network

/**
 * Where the backend is. This build has no address of its own: the JVM system property
 * [SERVER_PROPERTY] names the server (the one in stubs/server), else a server of this machine on
 * port 8080. The value must end in '/' and have no path, since only /app/v1/ paths are signed.
 */
object RoliNetworkConfig {
    const val SERVER_PROPERTY = "roli.server"

    private const val LOCAL_SERVER = "http://localhost:8080/"

    /** Runs here talk to a server of this machine. */
    val environment = RoliServerEnvironment.TEST

    /** Read on each use; RoliApiClient builds its service once, on the first call. */
    val baseUrl: String
        get() = (System.getProperty(SERVER_PROPERTY)?.trim()?.takeIf { it.isNotEmpty() } ?: LOCAL_SERVER)
            .let { if (it.endsWith("/")) it else "$it/" }

    @JvmName("currentBaseUrl")
    fun getBaseUrl(): String = baseUrl

    /** A stored session belongs to the environment and server that issued it. */
    fun getSessionEnvironmentKey(): String = "${environment.name.lowercase()}@$baseUrl"
}
