/*
 * Holds default settings for an HTTP client, with every field set when the object is constructed.
 * Only retryOnConnectionFailure and connectTimeout can be reassigned afterwards.
 */
package net.jalvovia

import connection.ConnectionPool
import security.CertificatePinner
import java.util.ArrayList
import javax.net.SocketFactory

class HttpClientConfig {
    @JvmField val dispatcher: Dispatcher = Dispatcher()
    @JvmField val connectionPool: ConnectionPool = ConnectionPool(10)
    @JvmField val interceptors = ArrayList<Any>()
    @JvmField val networkInterceptors = ArrayList<Any>()
    @JvmField val cache: com.badlogic.gdx.scenes.scene2d.ui.a_2 = com.badlogic.gdx.scenes.scene2d.ui.a_2(10)
    @JvmField var retryOnConnectionFailure = true
    @JvmField val authenticator: HttpPolicy = DefaultsHolder.defaultDns
    @JvmField val followRedirects = true
    @JvmField val followSslRedirects = true
    @JvmField val dns: HttpPolicy = HttpPolicy.DNS
    @JvmField val cookieJar: HttpPolicy = HttpPolicy.COOKIE_JAR
    /**
     * Reuses the authenticator's object, so both fields point to the same
     * DefaultsHolder.defaultDns instance.
     */
    @JvmField val proxyAuthenticator: HttpPolicy = authenticator
    @JvmField val socketFactory: SocketFactory = SocketFactory.getDefault()
    @JvmField val connectionSpecs: List<*> = HttpClient.DEFAULT_CONNECTION_SPECS
    @JvmField val protocols: List<*> = HttpClient.DEFAULT_PROTOCOLS
    @JvmField val certificatePinner: CertificatePinner = CertificatePinner.INSTANCE
    @JvmField val routeDatabase: RouteDatabase = RouteDatabase.DEFAULT
    /**
     * All three timeouts start at 10000, and only this one can be changed after construction.
     */
    @JvmField var connectTimeout = 10000
    @JvmField val readTimeout = 10000
    @JvmField val writeTimeout = 10000
}
