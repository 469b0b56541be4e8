package com.norvavel.ule.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stub ULE server: one handler per path that the app's services call, state in a {@link Store}
 * seeded from stubs/ule-server/data. Each area adds its paths in its own class (see
 * {@link SellerHandlers#register}). Run standalone with main([port]).
 */
public class UleServer {

	public static final int PORT = 17080;

	/** Answers one request with a map, list or string that is sent as JSON. */
	public interface Handler {
		Object handle(Http.Req req) throws Exception;
	}

	public final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private HttpServer http;

	public UleServer(File dataDir) throws IOException {
		store = new Store(dataDir);
		SellerHandlers.register(this);
		AccountHandlers.register(this);
		HomeHandlers.register(this);
		StartHandlers.register(this);
		BrowseHandlers.register(this);
		ProductHandlers.register(this);
		OrderHandlers.register(this);
		MyOrdersHandlers.register(this);
		PromoHandlers.register(this);
		LifeHandlers.register(this);
		ChatHandlers.register(this);
		AppsHandlers.register(this);
	}

	public UleServer() throws IOException {
		this(new File(System.getProperty("ule.data", "stubs/ule-server/data")));
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		String type = "application/json;charset=UTF-8";
		byte[] raw = null;
		try {
			Http.Req req = new Http.Req(ex);
			Handler h = routes.get(req.path);
			// A path "/a/" serves every path under it that has no route of its own.
			for (String p = req.path; h == null && p.lastIndexOf('/') > 0; p = p.substring(0, p.lastIndexOf('/')))
				h = routes.get(p.substring(0, p.lastIndexOf('/') + 1));
			if (h == null) {
				status = 404;
				body = Http.json(Http.obj("returnCode", "404", "returnMessage", "no such path: " + req.path));
			} else {
				Object out;
				synchronized (store) {
					out = h.handle(req);
				}
				if (out instanceof byte[]) {
					raw = (byte[]) out;
					type = "image/png";
				}
				if (out instanceof Http.Download) {
					raw = ((Http.Download) out).bytes;
					type = "application/vnd.android.package-archive";
					ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + ((Http.Download) out).name + "\"");
				}
				body = out instanceof String ? (String) out : Http.json(out);
			}
		} catch (Exception e) {
			status = 500;
			body = Http.json(Http.obj("returnCode", "500", "returnMessage", String.valueOf(e)));
		}
		byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new UleServer().start(port);
		System.out.println("ULE stub server on http://localhost:" + port);
	}
}
