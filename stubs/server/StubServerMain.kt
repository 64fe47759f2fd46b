// Stands in for the loyalty REST server, which can't be had here: starts the stub server from a command line
// (arguments: [port, 0 or none = a free one] [data file, default stubs/server/data.json]) and runs until killed.
package stubserver

import java.io.File

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 0
    val server = args.getOrNull(1)?.let { StubServer(port, File(it)) } ?: StubServer(port)
    server.start()
    println("Stub loyalty server listening on ${server.url}")
}
