/*
 * Stand-in for the exchange's download server, which cannot be reached from here. It is not part
 * of the plug-in: point the settings file's downloadlink at it.
 *
 *   java stubs/BhavcopyServer.java <port> <data folder>
 *
 * A GET for a path ending in eqDDMMYY_csv.zip answers with a zip, made on the fly, that holds the
 * one entry EQDDMMYY.CSV read from <data folder>/EQDDMMYY.CSV; a date with no such file, or any
 * other path, answers 404.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BhavcopyServer {

	private static final Pattern ZIP_NAME = Pattern.compile("eq(\\d{6})_csv\\.zip$");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		final Path dataFolder = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, dataFolder);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("Serving " + dataFolder.toAbsolutePath() + " at http://localhost:" + port + "/");
	}

	private static void serve(HttpExchange exchange, Path dataFolder) throws IOException {
		Matcher matcher = ZIP_NAME.matcher(exchange.getRequestURI().getPath());
		Path csv = matcher.find() ? dataFolder.resolve("EQ" + matcher.group(1) + ".CSV") : null;
		if (!"GET".equals(exchange.getRequestMethod()) || csv == null || !Files.isRegularFile(csv)) {
			System.out.println("404 " + exchange.getRequestURI());
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		System.out.println("200 " + exchange.getRequestURI());
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream body = exchange.getResponseBody(); ZipOutputStream zip = new ZipOutputStream(body)) {
			zip.putNextEntry(new ZipEntry(csv.getFileName().toString()));
			Files.copy(csv, zip);
			zip.closeEntry();
		}
	}

}
