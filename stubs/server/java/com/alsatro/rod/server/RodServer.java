// Stand-in for the game's server (server.example, game-stats.example, api.example, messages.example).
// Listens on 127.0.0.1:80, tells the hosts apart by the Host header and keeps all its data in one
// folder, read again on every request, so every answer comes from the request and that folder.
package com.alsatro.rod.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RodServer {
	// Files in the folder: id, num (counters), rek (ad mode), queue-<host> (messages, one JSON object
	// a line), answers.txt, stats.txt, uploads.txt ("name id" lines), levels/<name>, requests.txt
	static final File dir = new File(System.getProperty("rod.server.dir", "target/server-data"));
	static HttpServer server;

	/** Starts once; a port already bound (e.g. by a copy in another class loader) counts as running. */
	public static synchronized void start() throws IOException {
		dir.mkdirs();
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", RodServer::handle);
		server.start();
	}

	public static File dir() { return dir; }

	/** Empties the data folder. */
	public static void reset() throws IOException {
		delete(dir);
		dir.mkdirs();
	}

	static void delete(File f) {
		File[] l = f.listFiles();
		if (l != null) for (File c : l) delete(c);
		f.delete();
	}

	/** Queues a message for host "server.example" (Servis_soob) or "messages.example" (Play_d); returns its num. */
	public static int queueMessage(String host, String text, int typeb, int countb, int action) throws IOException {
		int num = next("num");
		append("queue-" + host, "{\"com\":\"getmes\",\"text\":\"" + URLEncoder.encode(text, "windows-1251")
				+ "\",\"typeb\":\"" + typeb + "\",\"countb\":\"" + countb + "\",\"action\":\"" + action
				+ "\",\"num\":\"" + num + "\"}");
		return num;
	}

	public static void setAdMode(int rek) throws IOException { write("rek", Integer.toString(rek)); }

	/** Lines of a file in the folder (answers.txt, stats.txt, uploads.txt, requests.txt, queue-<host>...), none if absent. */
	public static List<String> lines(String name) throws IOException {
		File f = new File(dir, name);
		return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			append("requests.txt", ex.getRequestMethod() + " " + host + path + " " + body);
			Map<String, String> p = form(body);
			String com = String.valueOf(p.get("com"));
			String raw = body.replaceFirst("&$", "");
			if (host.equals("server.example") && path.startsWith("/rod/levels/") && ex.getRequestMethod().equals("GET")) {
				File f = new File(dir, "levels/" + path.substring(12));
				if (okName(path.substring(12)) && f.isFile()) reply(ex, 200, Files.readAllBytes(f.toPath()));
				else reply(ex, 404, null);
			} else if (host.equals("server.example") && path.equals("/rod/login.php") && com.equals("login"))
				reply(ex, 200, Integer.toString(next("id")));
			else if (host.equals("server.example") && path.equals("/rod/infad.php") && com.equals("ad"))
				reply(ex, 200, read("rek", "1"));
			else if ((host.equals("server.example") || host.equals("messages.example")) && path.equals("/rod/getmes.php")
					&& (com.equals("getmes") || com.equals("getmes_p"))) {
				List<String> q = lines("queue-" + host);
				if (q.isEmpty()) reply(ex, 200, "");
				else if (com.equals("getmes_p")) // только сообщает, что есть сообщение
					reply(ex, 200, "{\"data\":[{\"com\":\"getmes_p\",\"otvet\":\"1\",\"error\":\"0\"}]}");
				else { // отдаёт первое и убирает его из очереди
					write("queue-" + host, String.join("\n", q.subList(1, q.size())) + (q.size() > 1 ? "\n" : ""));
					reply(ex, 200, "{\"data\":[" + q.get(0) + "]}");
				}
			} else if (host.equals("api.example") && path.equals("/messages/getmes.php") && com.equals("setansw")) {
				append("answers.txt", raw);
				reply(ex, 200, "1");
			} else if (host.equals("game-stats.example") && path.equals("/rod/saveinf.php") && com.equals("savecl")) {
				append("stats.txt", raw);
				reply(ex, 200, "1");
			} else if (host.equals("server.example") && path.equals("/rod/upload.php") && com.equals("upload")) {
				String name = p.get("name"), id = p.get("id"), level = p.get("level");
				boolean ok = okName(name) && id != null && id.matches("\\d+") && level != null && !level.isEmpty();
				if (ok) {
					new File(dir, "levels").mkdirs();
					write("levels/" + name, level);
					append("uploads.txt", name + " " + id);
				}
				reply(ex, 200, ok ? "1" : "0");
			} else if (host.equals("server.example") && path.equals("/rod/list.php") && com.equals("list")) {
				List<String> u = lines("uploads.txt");
				Collections.reverse(u); // новые первыми
				StringBuilder sb = new StringBuilder();
				List<String> seen = new ArrayList<String>();
				for (String l : u) {
					String n = l.substring(0, l.indexOf(' '));
					if (seen.contains(n) || !new File(dir, "levels/" + n).isFile()) continue;
					seen.add(n);
					sb.append(sb.length() > 0 ? "," : "").append("{\"name\":\"").append(n)
							.append("\",\"id\":\"").append(l.substring(l.indexOf(' ') + 1)).append("\"}");
				}
				reply(ex, 200, "{\"data\":[" + sb + "]}");
			} else
				reply(ex, 404, null);
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, null);
		} finally {
			ex.close();
		}
	}

	// имя файла уровня: без путей, кавычек и пробелов
	static boolean okName(String n) {
		return n != null && n.matches("[^/\\\\\"\\s]+") && !n.startsWith(".");
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static void reply(HttpExchange ex, int code, Object body) throws IOException {
		byte[] b = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body
				: ((String) body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	static int next(String counter) throws IOException {
		int n = Integer.parseInt(read(counter, "0")) + 1;
		write(counter, Integer.toString(n));
		return n;
	}

	static String read(String name, String def) throws IOException {
		File f = new File(dir, name);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : def;
	}

	static void write(String name, String s) throws IOException {
		dir.mkdirs();
		File t = new File(dir, name + ".tmp");
		Files.write(t.toPath(), s.getBytes(StandardCharsets.UTF_8));
		Files.move(t.toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	static void append(String name, String line) throws IOException {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
