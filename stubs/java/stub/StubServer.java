// Stand-in (stubs/) for the cartoon server, which cannot be had. One small HTTP server on this
// machine; every answer is computed from the request and the files under its root folder
// (stubs/server): product.properties, recommend-<position>.txt and files/ (images, covers, videos).
// Authentication answers unpaid unless a test sets it to paid.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StubServer {
	public static final int PORT = 18080;
	private final File root;
	private HttpServer server;

	public StubServer(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws IOException {
		new StubServer(new File(args.length > 0 ? args[0] : "stubs/server")).start();
		System.out.println("stub server on http://127.0.0.1:" + PORT + "/");
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		try {
			if (path.equals("/auth")) {
				sendJson(exchange, 200, authentication());
			} else if (path.equals("/content")) {
				String json = content(Integer.parseInt(query.get("pageIndex")));
				sendJson(exchange, json == null ? 404 : 200, json == null ? "{\"resultcode\":-1}" : json);
			} else if (path.equals("/recommendation")) {
				sendJson(exchange, 200, recommendation(query.get("position"),
						Integer.parseInt(query.get("offset")), Integer.parseInt(query.get("count")), base));
			} else if (path.startsWith("/files/") && !path.contains("..")) {
				File file = new File(root, path.substring(1));
				if (file.isFile()) {
					exchange.sendResponseHeaders(200, file.length());
					try (OutputStream out = exchange.getResponseBody()) {
						Files.copy(file.toPath(), out);
					}
				} else {
					sendJson(exchange, 404, "{}");
				}
			} else {
				sendJson(exchange, 404, "{}");
			}
		} catch (RuntimeException e) {
			sendJson(exchange, 400, "{}");
		}
	}

	private String authentication() throws IOException {
		if (Billing.paid) {
			return "{\"resultcode\":0,\"products\":[]}";
		}
		Properties product = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(new File(root, "product.properties")),
				StandardCharsets.UTF_8)) {
			product.load(in);
		}
		return "{\"resultcode\":-1,\"products\":[{\"productid\":" + quote(product.getProperty("id"))
				+ ",\"productname\":" + quote(product.getProperty("name"))
				+ ",\"productprice\":" + quote(product.getProperty("price")) + "}]}";
	}

	/** The images in the chapter's folder, in page order, or null when it has no such folder. */
	private String content(int pageIndex) {
		File[] images = new File(root, "files/images/" + pageIndex).listFiles();
		if (images == null) {
			return null;
		}
		Arrays.sort(images, (a, b) -> Integer.compare(pageOf(a), pageOf(b)));
		StringBuilder json = new StringBuilder("{\"resultcode\":0,\"pageIndex\":" + pageIndex + ",\"items\":[");
		for (int i = 0; i < images.length; i++) {
			json.append(i > 0 ? "," : "").append("{\"page\":").append(pageOf(images[i]))
					.append(",\"url\":").append(quote("files/images/" + pageIndex + "/" + images[i].getName()))
					.append('}');
		}
		return json.append("]}").toString();
	}

	private static int pageOf(File image) {
		return Integer.parseInt(image.getName().replaceFirst("\\..*$", ""));
	}

	/** Lines of recommend-<position>.txt: appname|packname|download path|cover path|description. */
	private String recommendation(String position, int offset, int count, String base) throws IOException {
		File file = new File(root, "recommend-" + position + ".txt");
		List<String> lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
				: new ArrayList<String>();
		StringBuilder json = new StringBuilder("{\"items\":[");
		for (int i = offset; i < Math.min(lines.size(), offset + count); i++) {
			String[] f = lines.get(i).split("\\|");
			json.append(i > offset ? "," : "").append("{\"appname\":").append(quote(f[0]))
					.append(",\"packname\":").append(quote(f[1]))
					.append(",\"url\":").append(quote(base + f[2]))
					.append(",\"cover\":").append(quote(base + f[3]))
					.append(",\"description\":").append(quote(f[4])).append('}');
		}
		return json.append("]}").toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
