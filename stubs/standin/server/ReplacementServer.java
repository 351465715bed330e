// Stand-in for the app's server: a small HTTP server on this machine that answers the calls the app
// makes, at the paths in res/values/api.xml, with the JSON the app's parsers read. State is in memory;
// the business comes from business.json next to this file.
package standin.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ReplacementServer {

    interface Handler {
        Exchange.Reply handle(Exchange x) throws IOException;
    }

    /** "*" in a pattern matches one path segment, "**" the rest of the path. */
    private record Route(String method, String[] parts, Handler handler) {
    }

    private final HttpServer http;
    private final State state;
    private final List<Route> routes = new ArrayList<>();

    private ReplacementServer(HttpServer http, State state) {
        this.http = http;
        this.state = state;
    }

    /**
     * Starts the server on the loopback address; port 0 takes a free port. The business is read from
     * business.json in the folder named by the system property standin.server.dir (default
     * stubs/standin/server, from the project folder).
     */
    public static ReplacementServer start(int port) throws IOException {
        Path dir = Path.of(System.getProperty("standin.server.dir", "stubs/standin/server"));
        State state = new State(dir.resolve("business.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ReplacementServer server = new ReplacementServer(http, state);
        Loyalty loyalty = new Loyalty(state);
        new Users(state, loyalty).register(server);
        loyalty.register(server);
        new Social(state, loyalty).register(server);
        new StaticFiles(state, dir.resolve("assets")).register(server);
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public State state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(8089);
        System.out.println("Replacement server on http://localhost:" + server.port());
    }

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.substring(1).split("/"), handler));
    }

    // Requests are served one at a time on the server's own thread, so the state needs no locks.
    private void serve(HttpExchange he) throws IOException {
        Exchange.Reply reply;
        try {
            reply = dispatch(new Exchange(he, state));
        } catch (Exchange.Reply early) {
            reply = early;
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            reply = Exchange.fail(400, Exchange.message("Malformed request: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Exchange.fail(500, Exchange.message("Server error: " + e));
        }
        he.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(he.getResponseHeaders()::set);
        he.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = he.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Exchange.Reply dispatch(Exchange x) throws IOException {
        String[] path = x.http.getRequestURI().getPath().substring(1).split("/");
        for (Route route : routes) {
            if (route.method.equals(x.method) && matches(route.parts, path, x.args)) return route.handler.handle(x);
            x.args.clear();
        }
        throw Exchange.fail(404, Exchange.one("error", "No such resource: " + x.method + " " + x.http.getRequestURI().getPath()));
    }

    private static boolean matches(String[] pattern, String[] path, List<String> args) {
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("**") && i < path.length) {
                args.add(String.join("/", List.of(path).subList(i, path.length)));
                return true;
            }
            if (i >= path.length) return false;
            if (pattern[i].equals("*")) args.add(path[i]);
            else if (!pattern[i].equals(path[i])) return false;
        }
        return pattern.length == path.length;
    }
}
