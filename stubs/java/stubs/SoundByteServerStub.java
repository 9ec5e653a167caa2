package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the sound-byte server, which can't be had here. It answers
 * GET /soundbytes/{lastModified}/{publicKey}/{ts}/{hash}, the URL that SoundByteService builds:
 * a hash that is not the SHA-256 of "GET" + lastModified + publicKey + ts + secret (the app's
 * placeholder keys) is refused; otherwise it sends its sound-byte database when that is newer
 * than lastModified, and an empty body when it is not. The database is a SQLite file built at
 * start from soundbytes.sql.
 *
 * The app's URL (https to weather-sounds.example) stays as it is: Java's
 * https.proxyHost/https.proxyPort point at this server, which answers the CONNECT itself and
 * speaks TLS with a certificate for weather-sounds.example (weather-sounds.p12) that only the
 * test JVM trusts (weather-sounds-trust.p12, javax.net.ssl.trustStore).
 */
public class SoundByteServerStub {

	static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
	static final String SECRET_KEY = "YOUR_SECRET_KEY";

	private final ServerSocket server;
	private final SSLContext tls;
	private final byte[] database;
	private final long databaseModified;
	private final AtomicInteger requests = new AtomicInteger();

	public SoundByteServerStub(int port) throws Exception {
		File file = buildDatabase();
		database = Files.readAllBytes(file.toPath());
		databaseModified = file.lastModified();
		file.delete();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = SoundByteServerStub.class.getResourceAsStream("/weather-sounds.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "sound-byte server stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** How many sound-byte requests have been answered. */
	public int getRequests() {
		return requests.get();
	}

	/** Points this JVM's https requests at the stand-in. */
	public void useAsProxy() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(getPort()));
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		SoundByteServerStub stub = new SoundByteServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("sound-byte server stand-in on https proxy port " + stub.getPort());
		Thread.currentThread().join();
	}

	private static File buildDatabase() throws Exception {
		File file = File.createTempFile("soundbytes", ".db");
		String sql;
		try (InputStream in = SoundByteServerStub.class.getResourceAsStream("/soundbytes.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties());
				Statement statement = db.createStatement()) {
			for (String line : sql.split(";\\s*\n")) {
				String ddl = line.replaceAll("(?m)^--.*$", "").trim();
				if (!ddl.isEmpty()) {
					statement.execute(ddl);
				}
			}
		}
		return file;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			String requestLine = readHead(s.getInputStream());
			if (requestLine.startsWith("CONNECT ")) {
				// the tunnel ends here: this server is also the host at its other end
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), false);
				ssl.setUseClientMode(false);
				try (SSLSocket secure = ssl) {
					answer(readHead(secure.getInputStream()), secure.getOutputStream());
				}
			} else {
				answer(requestLine, s.getOutputStream());
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	private void answer(String requestLine, OutputStream out) throws Exception {
		String[] words = requestLine.split(" ");
		String[] parts = words.length > 1 ? words[1].split("/") : new String[0];
		if (!words[0].equals("GET") || parts.length != 6 || !parts[1].equals("soundbytes")) {
			respond(out, "404 Not Found", new byte[0]);
			return;
		}
		String lastModified = parts[2];
		String publicKey = parts[3];
		String ts = parts[4];
		if (!publicKey.equals(PUBLIC_KEY) || !parts[5].equals(sha256("GET" + lastModified + publicKey + ts + SECRET_KEY))) {
			respond(out, "403 Forbidden", new byte[0]);
			return;
		}
		requests.incrementAndGet();
		boolean newer;
		try {
			newer = databaseModified > Long.parseLong(lastModified);
		} catch (NumberFormatException e) {
			respond(out, "400 Bad Request", new byte[0]);
			return;
		}
		respond(out, "200 OK", newer ? database : new byte[0]);
	}

	private static void respond(OutputStream out, String status, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	/** Reads a request's head a byte at a time, so that nothing after it is taken; returns its first line. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			String text = head.toString(StandardCharsets.US_ASCII);
			if (text.endsWith("\r\n\r\n")) {
				return text.substring(0, text.indexOf("\r\n"));
			}
		}
		throw new IOException("the request ended early");
	}

	static String sha256(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
