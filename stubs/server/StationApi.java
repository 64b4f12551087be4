/*
 * Stand-in for the station API (api.dar.fm and dar.fm), which can't be had here. It answers the
 * calls the app makes from its own data file (stations.txt beside this file): from the stand-in's
 * start, each station plays its playlist in a loop, one song every stations.period seconds, and
 * every answer is computed from the query and that data. It also serves the stations' ICY streams
 * and the album art its answers name. Runs on the JDK's own HTTP server:
 *   java stubs/server/StationApi.java [port] [data file] [period seconds]
 * The tests and the start command run it inside their JVM through StationApiListener.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StationApi {

	static class Song {
		String artist, title, album;
	}

	static class Station {
		String callsign, id, genre, stream;
		List<Song> songs = new ArrayList<>();
	}

	static final int METAINT = 1024;
	static List<Station> stations = new ArrayList<>();
	static long started;

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length > 2) {
			System.setProperty("stations.period", args[2]);
		}
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "stubs/server/stations.txt");
		// its threads are daemons, so that a test JVM can end: on its own it serves until stopped
		Thread.currentThread().join();
	}

	// How long each song plays: the system property stations.period, in seconds (30 unless set).
	static long period() {
		return Long.getLong("stations.period", 30) * 1000;
	}

	public static HttpServer start(int port, String data) throws IOException {
		stations = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(data), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			} else if (line.startsWith("\t")) {
				Song song = new Song();
				song.artist = f[1];
				song.title = f[2];
				song.album = f[3];
				stations.get(stations.size() - 1).songs.add(song);
			} else {
				Station station = new Station();
				station.callsign = f[0];
				station.id = f[1];
				station.genre = f[2];
				station.stream = f[3];
				stations.add(station);
			}
		}
		started = System.currentTimeMillis();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "station-api");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", StationApi::handle);
		server.start();
		return server;
	}

	// Time since the start, each station at its own offset, so that they change songs at different
	// times; each starts with its first song.
	static long clock(int station) {
		return System.currentTimeMillis() - started + station * period() / stations.size();
	}

	static Song now(Station station) {
		long t = clock(stations.indexOf(station));
		return station.songs.get((int) ((t / period()) % station.songs.size()));
	}

	// Lower case words, apostrophes dropped and other marks made spaces: "Don't-Stop" is "dont stop".
	static String norm(String s) {
		return s.replace("%2C", ",").toLowerCase().replace("'", "").replaceAll("[^a-z0-9]+", " ").trim();
	}

	static boolean hasWords(String text, String words) {
		List<String> have = Arrays.asList(norm(text).split(" "));
		for (String w : norm(words).split(" ")) {
			if (!w.isEmpty() && !have.contains(w)) {
				return false;
			}
		}
		return !norm(words).isEmpty();
	}

	static boolean contains(String text, String words) {
		String have = " " + norm(text) + " ";
		for (String w : norm(words).split(" ")) {
			if (!have.contains(w)) {
				return false;
			}
		}
		return !norm(words).isEmpty();
	}

	static Station byCallsign(String callsign) {
		for (Station s : stations) {
			if (s.callsign.equalsIgnoreCase(callsign.trim())) {
				return s;
			}
		}
		return null;
	}

	// A playlist query: alternatives split by "|", each of @artist, @title, @callsign fields (with
	// "=" or a space) and free words, where "*" is a wildcard.
	static boolean matches(Station station, Song song, String q) {
		for (String group : q.replace("(", "").replace(")", "").split("\\|")) {
			String[] parts = group.split("@");
			String free = parts[0];
			boolean ok = true, any = false;
			for (int i = 1; i < parts.length; i++) {
				String[] kv = parts[i].split("[= ]", 2);
				String value = norm(kv.length > 1 ? kv[1] : "");
				if (kv[0].equals("artist")) {
					ok &= norm(song.artist).equals(value);
				} else if (kv[0].equals("title")) {
					ok &= norm(song.title).equals(value);
				} else if (kv[0].equals("callsign")) {
					ok &= norm(station.callsign).equals(value);
				} else {
					free += " " + parts[i];
					continue;
				}
				any = true;
			}
			if (!norm(free.replace("*", " ")).isEmpty()) {
				ok &= contains(song.artist + " " + song.title + " " + station.callsign, free.replace("*", " "));
				any = true;
			}
			if (ok && any) {
				return true;
			}
		}
		return false;
	}

	static String json(Object... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(quote((String) pairs[i])).append(':').append(quote((String) pairs[i + 1]));
		}
		return sb.append('}').toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String art(Song song) {
		return "http://dar.fm/art/" + norm(song.album).replace(' ', '_') + ".png";
	}

	static List<String> answer(String path, Map<String, String> p) {
		List<String> result = new ArrayList<>();
		if (path.endsWith("/topsongs.php")) {
			for (Station s : stations) {
				if (hasWords(s.genre, p.getOrDefault("q", "")) && result.size() < 20) {
					Song song = now(s);
					result.add(json("songartist", song.artist, "songtitle", song.title, "callsign", s.callsign,
							"station_id", s.id, "uberurl", json("url", s.stream)));
				}
			}
		} else if (path.endsWith("/reco2.php")) {
			for (Station s : stations) {
				for (Song song : s.songs) {
					if (norm(song.artist).equals(norm(p.getOrDefault("artist", ""))) && result.size() < 20) {
						result.add(json("songartist", song.artist, "songtitle", song.title,
								"playlist", json("callsign", s.callsign, "station_id", s.id), "uberurl", json("url", s.stream)));
						break;
					}
				}
			}
		} else if (path.endsWith("/playlist.php")) {
			for (Station s : stations) {
				Song song = now(s);
				if (p.containsKey("station_id") ? s.id.equals(p.get("station_id")) : matches(s, song, p.getOrDefault("q", ""))) {
					result.add(json("callsign", s.callsign, "station_id", s.id, "artist", song.artist, "title", song.title, "genre", s.genre));
				}
			}
		} else if (path.endsWith("/uberstationurl.php")) {
			Station s = byCallsign(p.getOrDefault("callsign", ""));
			if (s != null) {
				result.add(json("url", s.stream, "station_id", s.id));
			}
		} else if (path.endsWith("/songart.php")) {
			LinkedHashSet<String> found = new LinkedHashSet<>();
			for (Station s : stations) {
				for (Song song : s.songs) {
					if (p.containsKey("q") ? contains(song.artist + " " + song.title + " " + song.album, p.get("q"))
							: norm(song.artist).equals(norm(p.getOrDefault("artist", ""))) && norm(song.title).equals(norm(p.getOrDefault("title", "")))) {
						found.add(json("arturl", art(song), "album", song.album));
					}
				}
			}
			result.addAll(found);
		} else if (path.endsWith("/songartist.php")) {
			LinkedHashSet<String> found = new LinkedHashSet<>();
			String term = p.getOrDefault("search_term", "").replace("*", "");
			for (Station s : stations) {
				for (Song song : s.songs) {
					if (!norm(term).isEmpty() && norm(song.artist).contains(norm(term)) && found.size() < 10) {
						found.add(quote(song.artist));
					}
				}
			}
			result.addAll(found);
		} else if (path.endsWith("/reco.php")) {
			for (Station s : stations) {
				for (Song song : s.songs) {
					String words = song.artist + " " + song.title;
					if ((contains(words, p.getOrDefault("songartist", "")) || contains(words, p.getOrDefault("songtitle", "")))
							&& result.size() < 19) {
						result.add(json("callsign", s.callsign, "genre", s.genre, "station_id", s.id));
						break;
					}
				}
			}
		} else if (path.endsWith("/onnow_api.php")) {
			for (String callsign : p.getOrDefault("callsign_list", "").split(";")) {
				Station s = byCallsign(callsign);
				if (s != null) {
					Song song = now(s);
					result.add(json("callsign", s.callsign, "station_id", s.id,
							"events", "[" + json("title", song.title, "artist", song.artist) + "]"));
				}
			}
		} else if (path.endsWith("/snapmusic_api.php")) {
			// the song that began most recently on any station
			Station latest = stations.get(0);
			for (int i = 0; i < stations.size(); i++) {
				if (clock(i) % period() < clock(stations.indexOf(latest)) % period()) {
					latest = stations.get(i);
				}
			}
			Song song = now(latest);
			result.add(json("songartist", song.artist, "songtitle", song.title));
		}
		return result;
	}

	static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? kv[1] : "";
			try {
				value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				// left as it came
			}
			p.putIfAbsent(kv[0], value);
		}
		return p;
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/art/")) {
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				Color color = new Color(path.hashCode() | 0x404040);
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 64; y++) {
						image.setRGB(x, y, color.getRGB());
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(exchange, "image/png", png.toByteArray());
				return;
			}
			for (Station s : stations) {
				if (s.stream.endsWith(path)) {
					stream(exchange, s);
					return;
				}
			}
			String body = "{\"result\":" + answer(path, params(exchange.getRequestURI().getRawQuery())) + "}";
			send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	// An endless ICY stream: silence, and after every METAINT bytes a StreamTitle block when it was
	// asked for, until the listener hangs up.
	static void stream(HttpExchange exchange, Station station) throws IOException {
		boolean meta = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", "audio/aacp");
		if (meta) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
		}
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		try {
			while (true) {
				out.write(new byte[METAINT]);
				if (meta) {
					Song song = now(station);
					byte[] text = ("StreamTitle='" + song.artist + " - " + song.title + "';").getBytes(StandardCharsets.UTF_8);
					int blocks = (text.length + 15) / 16;
					out.write(blocks);
					out.write(Arrays.copyOf(text, blocks * 16));
				}
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException | InterruptedException e) {
			// the listener hung up
		}
	}
}
