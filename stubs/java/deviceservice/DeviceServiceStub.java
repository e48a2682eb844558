/*
 * Serves the account data over HTTPS on localhost. start reads the data, keys each account by its
 * username and gives each recorded action a synchronized list before listen binds the server, so
 * getPort, getHost, getRequests and stop only work once start has returned. Requests are handled
 * concurrently on a cached thread pool, which is why each list is synchronized and getRequests
 * copies it under its lock. handle answers 404 for a non-POST request, or for a path that does not
 * split into five parts, before it checks any credentials. It records a body only after hasDevice
 * finds its "device" id among the account's devices, and turns any exception into a 500.
 */
package deviceservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the device-location web service that the device tasks call: an HTTPS server on
 * localhost that keeps accounts, their devices and the devices' locations from a JSON data file
 * or string, e.g.
 * {"accounts":[{"username":"ann@example.com","password":"pw","devices":[{"id":"ABCDEF1234",
 * "name":"Ann's phone","batteryLevel":0.8,"location":{"latitude":40.0,"longitude":-75.0,
 * "horizontalAccuracy":65.0,"timeStamp":1765800000000}}]}]} (a device without "location" has no
 * fix). POST /fmipservice/device/{username}/{action} checks the Basic credentials (401 when they
 * do not match a stored account and the path's username). "initClient" answers with the account's
 * devices and the partition header X-Apple-MMe-Host naming this server; "playSound",
 * "sendMessage" and "remoteLock" record their JSON body and answer 404 for an unknown "device".
 * The certificate is the PKCS12 key target/stub.p12 (password changeit) that the build makes;
 * the system property deviceservice.keystore names another.
 * By hand: mvn -q compile exec:java -Dexec.mainClass=deviceservice.DeviceServiceStub
 * -Dexec.args="[port] [data file]" (port 8443 and stubs/devices.json by default); it prints the
 * host to set as the app's service_host preference.
 */
public class DeviceServiceStub {
	static final String PARTITION_HEADER = "X-Apple-MMe-Host";
	static final String[] RECORDED = {"playSound", "sendMessage", "remoteLock"};

	private final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();
	private final Map<String, List<String>> requests = new HashMap<String, List<String>>();
	private HttpsServer server;
	private ExecutorService executor;

	/**
	 * Starts a server on the port (0 for any free one) with the data given as JSON text or as the
	 * path of a JSON file.
	 */
	public static DeviceServiceStub start(int port, String data) throws Exception {
		String json = data.trim().startsWith("{") ? data
				: new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8);
		DeviceServiceStub stub = new DeviceServiceStub();
		for (JsonElement account : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("accounts")) {
			stub.accounts.put(account.getAsJsonObject().get("username").getAsString(), account.getAsJsonObject());
		}
		for (String action : RECORDED) {
			stub.requests.put(action, Collections.synchronizedList(new ArrayList<String>()));
		}
		stub.listen(port);
		return stub;
	}

	private void listen(int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("deviceservice.keystore", "target/stub.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/fmipservice/device/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getHost() {
		return "localhost:" + getPort();
	}

	/** The JSON bodies received so far for "playSound", "sendMessage" or "remoteLock". */
	public List<String> getRequests(String action) {
		synchronized (requests.get(action)) {
			return new ArrayList<String>(requests.get(action));
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// /fmipservice/device/{username}/{action}
			String[] parts = exchange.getRequestURI().getPath().split("/");
			if (!"POST".equals(exchange.getRequestMethod()) || parts.length != 5) {
				send(exchange, 404, "{\"statusCode\":\"404\"}");
				return;
			}
			JsonObject account = accounts.get(parts[3]);
			if (account == null || !authorized(exchange, account)) {
				send(exchange, 401, "{\"statusCode\":\"401\"}");
				return;
			}
			JsonArray devices = account.has("devices") ? account.getAsJsonArray("devices") : new JsonArray();
			String answer = "{\"statusCode\":\"200\",\"content\":" + devices + "}";
			String action = parts[4];
			if (action.equals("initClient")) {
				putExactHeader(exchange.getResponseHeaders(), PARTITION_HEADER, getHost());
				send(exchange, 200, answer);
			} else if (requests.containsKey(action)) {
				if (!hasDevice(devices, body)) {
					send(exchange, 404, "{\"statusCode\":\"404\"}");
					return;
				}
				requests.get(action).add(body);
				send(exchange, 200, answer);
			} else {
				send(exchange, 404, "{\"statusCode\":\"404\"}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "{\"statusCode\":\"500\"}");
		}
	}

	private static boolean authorized(HttpExchange exchange, JsonObject account) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return credentials.equals(account.get("username").getAsString() + ":" + account.get("password").getAsString());
	}

	private static boolean hasDevice(JsonArray devices, String body) {
		JsonElement id;
		try {
			id = JsonParser.parseString(body).getAsJsonObject().get("device");
		} catch (RuntimeException e) {
			return false;
		}
		for (JsonElement device : devices) {
			if (id != null && device.getAsJsonObject().get("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Headers rewrites every name it is given as "X-apple-mme-host", and the app compares the
	 * name case-sensitively, so the header goes into the Headers' own map under the exact name.
	 * That map is package-private in a module that is not open, hence Unsafe rather than
	 * setAccessible.
	 */
	@SuppressWarnings("unchecked")
	private static void putExactHeader(Headers headers, String name, String value) throws Exception {
		Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
		long offset = unsafe.objectFieldOffset(Headers.class.getDeclaredField("map"));
		Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(headers, offset);
		map.put(name, Collections.singletonList(value));
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		DeviceServiceStub stub = start(port, args.length > 1 ? args[1] : "stubs/devices.json");
		System.out.println(stub.getHost());
	}
}
