// The host's part: starts the app under Robolectric against the stub loyalty server (the README's start command,
// `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Demail=... -Dpassword=...]`): launches
// SplashActivity, lets the app run to the screen it reaches (logging in first when email and password are given),
// prints that screen and saves a PNG of it to target/screen.png. Not named *Test: `mvn verify` doesn't run it.
package stubserver

import mt.think.whitelabelapp.ui.login.LoginActivity
import mt.think.whitelabelapp.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = AppDriver()
        app.startServer()
        println("Stub loyalty server listening on ${app.server.url}")
        try {
            app.launch()
            app.waitUntil(30000, "the login or main screen") { app.current is LoginActivity || app.current is MainActivity }
            app.settle()
            val email = System.getProperty("email")
            val password = System.getProperty("password")
            if (email != null && password != null) {
                app.logIn(email, password)
                app.settle()
            }
        } finally {
            // also when the app failed on the way: what it shows then is what went wrong
            if (app.activities.isNotEmpty()) {
                println(app.describe())
                println("Screen saved to ${app.savePng(File("target/screen.png"))}")
            }
            app.stop()
        }
    }
}
