/*
 * Stand-in for the program's app server (host app.example, POST text/xml to any path). It reads
 * <k>KIND</k> and the children of <nd> from the request and answers a pack in PackReader's format
 * (magic "datou", one byte entry count, per entry int status, string name, int offset, int end,
 * then the data blocks; ints 4 bytes little-endian, strings an int char count and UTF-16LE, as
 * DataStreams writes), its one entry zlib-deflated, as application/octet-stream:
 *   stat   the ad list from stubs/data/app/ads.txt (<k>adver</k>, a "statead" element)
 *   excep  the stream URL (http://music.example/<file>) of the song named by <value>, matched by
 *          file name in stubs/data/music/; an unknown song answers status 404
 *   login  the "ms" session record in DataStreams layout from stubs/data/app/session.txt (the
 *          channel icon strip drawn from the colours there); credentials are never checked
 * Any other kind answers status 400.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

final class AppServer {
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

	static String kindOf(byte[] body) {
		return child(new String(body, StandardCharsets.UTF_8), "k");
	}

	static int answer(HttpExchange ex, byte[] body) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			return Server.send(ex, 405, "text/plain", "405 the app server takes POST");
		}
		String xml = new String(body, StandardCharsets.UTF_8);
		Map<String, String> nd = children(child(xml, "nd"));
		String kind = child(xml, "k");
		byte[] pack;
		if (kind.equals("stat")) {
			pack = pack(200, "adver", ads());
		} else if (kind.equals("excep")) {
			String url = musicUrl(Sites.decode(nd.getOrDefault("value", "")));
			pack = url == null ? pack(404, "music", "no such song".getBytes(StandardCharsets.UTF_8))
					: pack(200, "music", ("<c><k>music</k><nd><type>musicurl</type><value>" + xml(url) + "</value></nd></c>").getBytes(StandardCharsets.UTF_8));
		} else if (kind.equals("login")) {
			pack = pack(200, "login", session());
		} else {
			pack = pack(400, "error", ("unknown kind " + kind).getBytes(StandardCharsets.UTF_8));
		}
		return Server.send(ex, 200, "application/octet-stream", pack);
	}

	/** <c><k>adver</k><nd><type>statead</type><data>count</data><e>...</e>...</nd></c> from ads.txt. */
	private static byte[] ads() throws IOException {
		StringBuilder entries = new StringBuilder();
		int count = 0;
		for (String line : lines("ads.txt")) {
			String[] f = (line + "|||").split("\\|", -1);
			entries.append("<e><kind>").append(xml(f[0].trim())).append("</kind><link>").append(xml(f[1].trim()))
					.append("</link><text>").append(xml(f[2].trim())).append("</text>");
			if (f[3].trim().length() > 0) {
				entries.append("<img>").append(xml(f[3].trim())).append("</img>");
			}
			entries.append("</e>");
			count++;
		}
		return ("<c><k>adver</k><nd><type>statead</type><data>" + count + "</data>" + entries + "</nd></c>").getBytes(StandardCharsets.UTF_8);
	}

	/** http://music.example/<file> for the music file whose name, with or without extension, is the last part of the asked name. */
	private static String musicUrl(String asked) {
		String name = asked.substring(asked.lastIndexOf('/') + 1);
		File[] songs = new File(Server.DATA, "music").listFiles();
		for (int i = 0; songs != null && i < songs.length; i++) {
			String file = songs[i].getName();
			if (name.length() > 0 && (file.equalsIgnoreCase(name) || (file.lastIndexOf('.') > 0 && file.substring(0, file.lastIndexOf('.')).equalsIgnoreCase(name)))) {
				return "http://music.example/" + file;
			}
		}
		return null;
	}

	/**
	 * The "ms" record: serverHost, keyBlob, keyVersion, accountList, accountNames, accountIds,
	 * lastLogin (now), cachedBytes (empty), pageIds, menuLabels, menuUrls.
	 */
	private static byte[] session() throws IOException {
		String serverHost = "";
		int keyVersion = 0;
		List<String> names = new ArrayList<>(), urls = new ArrayList<>(), colours = new ArrayList<>();
		List<String> menuLabels = new ArrayList<>(), menuUrls = new ArrayList<>();
		List<Integer> pageIds = new ArrayList<>();
		for (String line : lines("session.txt")) {
			int eq = line.indexOf('=');
			String key = line.substring(0, eq).trim();
			String[] f = (line.substring(eq + 1) + "||").split("\\|", -1);
			if (key.equals("serverHost")) {
				serverHost = f[0].trim();
			} else if (key.equals("keyVersion")) {
				keyVersion = Integer.parseInt(f[0].trim());
			} else if (key.equals("channel")) {
				names.add(f[0].trim());
				urls.add(f[1].trim());
				colours.add(f[2].trim());
			} else if (key.equals("menu")) {
				pageIds.add(Integer.valueOf(f[0].trim()));
				menuLabels.add(f[1].trim());
				menuUrls.add(f[2].trim());
			}
		}
		// One square frame per channel, side by side.
		int side = 16;
		BufferedImage strip = new BufferedImage(side * colours.size(), side, BufferedImage.TYPE_INT_RGB);
		Graphics g = strip.getGraphics();
		for (int i = 0; i < colours.size(); i++) {
			Color colour = Color.decode(colours.get(i));
			g.setColor(colour);
			g.fillRect(i * side, 0, side, side);
			g.setColor(colour.darker());
			g.drawRect(i * side, 0, side - 1, side - 1);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(strip, "png", png);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeString(out, serverHost);
		writeBytes(out, png.toByteArray());
		writeInt(out, keyVersion);
		writeStrings(out, urls);
		writeStrings(out, names);
		writeInt(out, names.size());
		for (int i = 0; i < names.size(); i++) {
			writeInt(out, i);
		}
		writeString(out, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		writeBytes(out, new byte[0]);
		writeInt(out, pageIds.size());
		for (int id : pageIds) {
			writeInt(out, id);
		}
		writeStrings(out, menuLabels);
		writeStrings(out, menuUrls);
		return out.toByteArray();
	}

	/** A pack of one entry whose data is the payload, zlib-deflated. */
	private static byte[] pack(int status, String name, byte[] payload) throws IOException {
		Deflater deflater = new Deflater();
		deflater.setInput(payload);
		deflater.finish();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			data.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("datou".getBytes(StandardCharsets.US_ASCII));
		out.write(1);
		writeInt(out, status);
		writeString(out, name);
		writeInt(out, 0);
		writeInt(out, data.size());
		data.writeTo(out);
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
		out.write(value >> 24);
	}

	private static void writeString(ByteArrayOutputStream out, String value) {
		writeInt(out, value.length());
		for (char c : value.toCharArray()) {
			out.write(c);
			out.write(c >> 8);
		}
	}

	private static void writeStrings(ByteArrayOutputStream out, List<String> values) {
		writeInt(out, values.size());
		for (String value : values) {
			writeString(out, value);
		}
	}

	private static void writeBytes(ByteArrayOutputStream out, byte[] value) {
		writeInt(out, value.length);
		out.write(value, 0, value.length);
	}

	/** The lines of a file in stubs/data/app/, without blank lines and # comments. */
	private static List<String> lines(String name) throws IOException {
		List<String> list = new ArrayList<>();
		for (String line : Files.readAllLines(new File(new File(Server.DATA, "app"), name).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
				list.add(line);
			}
		}
		return list;
	}

	/** The text of the first element of that name, "" when missing. */
	private static String child(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	/** The direct child elements of an element's text, entities decoded. */
	private static Map<String, String> children(String xml) {
		Map<String, String> map = new LinkedHashMap<>();
		Matcher m = ELEMENT.matcher(xml);
		while (m.find()) {
			map.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
		}
		return map;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
