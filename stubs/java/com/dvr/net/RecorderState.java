/* Stand-in for the recorder's SDK (com.dvr.net): the state of the one in-process recorder, read from /recorder.json. */
package com.dvr.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The recorder's state, loaded from the data file (stubs/resources/recorder.json, on the class path
 * as /recorder.json). Times are held as seconds counted on a UTC clock from the file's
 * yyyyMMddHHmmss strings, so day boundaries are those of the strings.
 */
final class RecorderState {
	static final String DATA_FILE = "/recorder.json";

	static final class Account {
		String user;
		String password;
		int level;
	}

	static final class Recording {
		int ch;
		long start;
		long end;
		int type;
		boolean lock;
		int[] streams;

		int bits() {
			return type | (lock ? 64 : 0);
		}

		/** Stream 2 (phone) is cut from the sub stream's recording. */
		boolean hasStream(int stream) {
			int s = stream == 2 ? 0 : stream;
			for (int v : streams) {
				if (v == s) {
					return true;
				}
			}
			return false;
		}
	}

	static final class Storage {
		int type;
		int index;
		int position;
		int status;
		double totalMB;
		double freeMB;
		boolean usb;
		/** Files on the unit by kind: "firmware", "mcu", "cp4", "ipc" hold versions; exports add theirs. */
		final Map<String, String> files = new LinkedHashMap<String, String>();
		/** Colour settings saved by a parameter export (null: no parameter file). */
		int[][] paramsColors;
	}

	static final class LogEntry {
		int kind;
		long time;
	}

	static final class TrackPoint {
		long time;
		double lat;
		double lon;
		int speed;
		int angle;
	}

	final JsonObject root;
	String address;
	int port;
	int webPort;
	final List<Account> accounts = new ArrayList<Account>();
	String model;
	int devclass;
	int mtype;
	int stype;
	int channels;
	JsonObject recordStatus;
	int[] frameColors;
	int[][] colors;
	int recordDisk;
	final List<Recording> recordings = new ArrayList<Recording>();
	final List<Storage> storage = new ArrayList<Storage>();
	String firmware;
	String mcu;
	String cp4;
	JsonArray ipcs;
	JsonArray servers;
	JsonObject io;
	JsonObject obd;
	JsonObject x6;
	JsonObject modules;
	JsonArray currentFaults;
	JsonArray historyFaults;
	final List<LogEntry> logs = new ArrayList<LogEntry>();
	final List<TrackPoint> track = new ArrayList<TrackPoint>();

	RecorderState(JsonObject root) {
		this.root = root;
		address = root.get("address").getAsString();
		port = root.get("port").getAsInt();
		webPort = root.get("webPort").getAsInt();
		for (JsonElement e : root.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = new Account();
			a.user = o.get("user").getAsString();
			a.password = o.get("password").getAsString();
			a.level = o.get("level").getAsInt();
			accounts.add(a);
		}
		model = root.get("model").getAsString();
		JsonObject type = root.getAsJsonObject("type");
		devclass = type.get("devclass").getAsInt();
		mtype = type.get("mtype").getAsInt();
		stype = type.get("stype").getAsInt();
		channels = root.get("channels").getAsInt();
		recordStatus = root.getAsJsonObject("recordStatus");
		JsonArray fc = root.getAsJsonArray("frameColors");
		frameColors = new int[fc.size()];
		for (int i = 0; i < fc.size(); i++) {
			frameColors[i] = Integer.parseInt(fc.get(i).getAsString().substring(1), 16);
		}
		colors = fileColors();
		recordDisk = root.get("recordDisk").getAsInt();
		for (JsonElement e : root.getAsJsonArray("recordings")) {
			JsonObject o = e.getAsJsonObject();
			Recording r = new Recording();
			r.ch = o.get("ch").getAsInt();
			r.start = parseTime(o.get("start").getAsString());
			r.end = parseTime(o.get("end").getAsString());
			r.type = o.get("type").getAsInt();
			r.lock = o.has("lock") && o.get("lock").getAsBoolean();
			r.streams = o.has("streams") ? ints(o.getAsJsonArray("streams")) : new int[] {0, 1};
			recordings.add(r);
		}
		for (JsonElement e : root.getAsJsonArray("storage")) {
			JsonObject o = e.getAsJsonObject();
			Storage s = new Storage();
			s.type = o.get("type").getAsInt();
			s.index = o.get("index").getAsInt();
			s.position = o.get("position").getAsInt();
			s.status = o.get("status").getAsInt();
			s.totalMB = o.get("totalMB").getAsDouble();
			s.freeMB = o.get("freeMB").getAsDouble();
			s.usb = o.has("usb") && o.get("usb").getAsBoolean();
			if (o.has("files")) {
				for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("files").entrySet()) {
					s.files.put(f.getKey(), f.getValue().getAsString());
				}
			}
			storage.add(s);
		}
		JsonObject v = root.getAsJsonObject("versions");
		firmware = v.get("firmware").getAsString();
		mcu = v.get("mcu").getAsString();
		cp4 = v.get("cp4").getAsString();
		ipcs = root.getAsJsonArray("ipcs").deepCopy();
		servers = root.getAsJsonArray("servers");
		io = root.getAsJsonObject("io");
		obd = root.getAsJsonObject("obd");
		x6 = root.getAsJsonObject("x6");
		modules = root.getAsJsonObject("modules");
		JsonObject faults = root.getAsJsonObject("faults");
		currentFaults = faults.getAsJsonArray("current");
		historyFaults = faults.getAsJsonArray("history");
		for (JsonElement e : root.getAsJsonArray("logs")) {
			JsonObject o = e.getAsJsonObject();
			LogEntry l = new LogEntry();
			l.kind = o.get("kind").getAsInt();
			l.time = parseTime(o.get("time").getAsString());
			logs.add(l);
		}
		for (JsonElement e : root.getAsJsonArray("gpsTrack")) {
			JsonObject o = e.getAsJsonObject();
			TrackPoint p = new TrackPoint();
			p.time = parseTime(o.get("time").getAsString());
			p.lat = o.get("lat").getAsDouble();
			p.lon = o.get("lon").getAsDouble();
			p.speed = o.get("speed").getAsInt();
			p.angle = o.get("angle").getAsInt();
			track.add(p);
		}
	}

	static RecorderState load() {
		InputStream in = RecorderState.class.getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IllegalStateException("recorder data file " + DATA_FILE + " is not on the class path");
		}
		try {
			return new RecorderState(JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (java.io.IOException e) {
				// nothing to do
			}
		}
	}

	/** The colour settings as the data file gives them (luminance, contrast, saturation, shape, chroma). */
	int[][] fileColors() {
		JsonArray c = root.getAsJsonArray("colors");
		int[][] result = new int[c.size()][];
		for (int i = 0; i < c.size(); i++) {
			result[i] = ints(c.get(i).getAsJsonArray());
		}
		return result;
	}

	Account account(String user, String password) {
		for (Account a : accounts) {
			if (a.user.equals(user) && a.password.equals(password)) {
				return a;
			}
		}
		return null;
	}

	/** The USB drive when it is present, else null. */
	Storage usb() {
		for (Storage s : storage) {
			if (s.usb && s.status != 0) {
				return s;
			}
		}
		return null;
	}

	private static int[] ints(JsonArray a) {
		int[] result = new int[a.size()];
		for (int i = 0; i < a.size(); i++) {
			result[i] = a.get(i).getAsInt();
		}
		return result;
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		return f;
	}

	/** yyyyMMddHHmmss to seconds; -1 when the text is not such a time. */
	static long parseTime(String text) {
		if (text == null || text.length() != 14) {
			return -1;
		}
		try {
			return format().parse(text).getTime() / 1000;
		} catch (ParseException e) {
			return -1;
		}
	}

	static String formatTime(long seconds) {
		return format().format(new Date(seconds * 1000));
	}
}
