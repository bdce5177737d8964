package config

object AppConfig {
    /** The backend; the default is the stand-in of stubs/backend on this machine. */
    var baseUrl: String = System.getProperty("radio.baseUrl", "http://localhost:8080/")

    fun useTestDevices() = true

    fun killOnExit() = false
}
