package stub.server

/**
 * The stand-in server for the whole test JVM, started once on a free port; the app's URL settings
 * point at it before any App is created. Its package stays outside Robolectric's sandbox, so every
 * test sees this one instance.
 */
object Running {
    val server: ViceStubServer by lazy {
        ViceStubServer.start(0).also {
            System.setProperty("vice.api.url", it.baseUrl + "newApi/")
            System.setProperty("vice.app.url", it.baseUrl)
            System.setProperty("vice.push.url", it.baseUrl + "api/push-history/")
        }
    }
}
