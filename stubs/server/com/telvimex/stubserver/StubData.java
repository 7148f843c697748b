// Part of the stand-in for the app's servers (which can't be had here): the data set read from data/*.txt,
// the buses that move along their lines with the clock, and the bus DB file built from the same data.
package com.telvimex.stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class StubData {

	static final ZoneId ZONE = ZoneId.of("Asia/Seoul");
	static final String LOC_TYPE = "1";

	static final class Stop {
		int idx;
		String id, ars, name, nameE, lat, lng, next;
	}

	static final class Line {
		int ordinal, interval, first, last, turn = -1;
		String id, name, kind;
		final List<Stop> stops = new ArrayList<Stop>();

		String upName() { return stops.get(0).name; }
		String downName() { return stops.get(turn >= 0 ? turn : stops.size() - 1).name; }
	}

	/** One trip of a line: departure k of a service day, at stop pos (frac of the way to pos+1). */
	static final class Bus {
		Line line;
		int k, count, fleet, pos;
		long t0;
		double frac;

		int vehicle() { return k % fleet; }
		String id() { return String.valueOf(7000 + line.ordinal * 100 + vehicle()); }
		String carNo() { return "광주70자" + (1000 + line.ordinal * 100 + vehicle()); }
		String lowBus() { return vehicle() % 2 == 0 ? "1" : "0"; }
		Stop stop() { return line.stops.get(pos); }
		Stop nextStop() { return line.stops.get(pos + 1); }
	}

	final Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
	final List<Line> lines = new ArrayList<Line>();
	final List<String[]> banners, notices, apps, basic;
	private final Properties conf = new Properties();

	StubData() throws IOException {
		for (String[] r : rows("stops.txt")) {
			Stop s = new Stop();
			s.idx = stops.size() + 1;
			s.id = r[0]; s.ars = r[1]; s.name = r[2]; s.nameE = r[3]; s.lat = r[4]; s.lng = r[5];
			stops.put(s.id, s);
		}
		for (String[] r : rows("lines.txt")) {
			Line l = new Line();
			l.ordinal = lines.size() + 1;
			l.id = r[0]; l.name = r[1]; l.kind = r[2];
			l.first = minutes(r[3]); l.last = minutes(r[4]); l.interval = Integer.parseInt(r[5]);
			for (String id : r[6].trim().split("\\s+")) {
				if (id.startsWith("*")) { l.turn = l.stops.size(); id = id.substring(1); }
				Stop s = stops.get(id);
				if (s == null) throw new IOException("lines.txt: unknown stop " + id);
				l.stops.add(s);
			}
			lines.add(l);
		}
		// next_busstop of a stop: the next stop along the first line that goes on from it.
		for (Line l : lines)
			for (int i = 0; i + 1 < l.stops.size(); i++)
				if (l.stops.get(i).next == null) l.stops.get(i).next = l.stops.get(i + 1).name;
		for (Stop s : stops.values()) if (s.next == null) s.next = "종점";
		banners = rows("banners.txt");
		notices = rows("notices.txt");
		apps = rows("apps.txt");
		basic = rows("basic.txt");
		for (String[] r : rows("server.txt")) {
			int eq = r[0].indexOf('=');
			conf.setProperty(r[0].substring(0, eq).trim(), r[0].substring(eq + 1).trim());
		}
	}

	/** A setting of server.txt; the JVM property stub.&lt;key&gt; overrides it. */
	String conf(String key) {
		return System.getProperty("stub." + key, conf.getProperty(key, ""));
	}

	int minutesPerStop() { return Integer.parseInt(conf("minutes_per_stop")); }

	/** Vehicles of a line: enough that one is never on two trips at once. */
	int fleet(Line l) { return (l.stops.size() - 1) * minutesPerStop() / l.interval + 2; }

	Line line(String id) {
		for (Line l : lines) if (l.id.equals(id)) return l;
		return null;
	}

	/** Data files: from -Dstub.data=DIR, else the class path (data/), else the source tree. */
	private static List<String[]> rows(String file) throws IOException {
		String dir = System.getProperty("stub.data");
		InputStream in = dir != null ? new FileInputStream(new File(dir, file)) : StubData.class.getResourceAsStream("data/" + file);
		if (in == null) in = new FileInputStream(new File("stubs/server/com/telvimex/stubserver/data", file));
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String s; (s = r.readLine()) != null; )
				if (!s.trim().isEmpty() && !s.startsWith("#")) rows.add(s.split("\\|", -1));
		}
		return rows;
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.trim().split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	static String hhmm(int minutes) {
		minutes %= 24 * 60;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	static LocalDate today(long now) {
		return Instant.ofEpochMilli(now).atZone(ZONE).toLocalDate();
	}

	/** Departures (minutes after midnight) from the first stop on a day; weekends run half as long again apart. */
	static List<Integer> departures(Line l, LocalDate day) {
		DayOfWeek d = day.getDayOfWeek();
		int interval = (d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY) ? l.interval * 3 / 2 : l.interval;
		List<Integer> out = new ArrayList<Integer>();
		for (int m = l.first; m <= l.last; m += interval) out.add(m);
		return out;
	}

	/** The trips of a line under way at time now (yesterday's late ones too), in order along the line. */
	List<Bus> running(Line l, long now) {
		long perStop = minutesPerStop() * 60000L;
		long trip = (l.stops.size() - 1) * perStop;
		List<Bus> out = new ArrayList<Bus>();
		for (int back = 1; back >= 0; back--) {
			LocalDate day = today(now).minusDays(back);
			long midnight = day.atStartOfDay(ZONE).toInstant().toEpochMilli();
			List<Integer> dep = departures(l, day);
			for (int k = dep.size() - 1; k >= 0; k--) {
				long t0 = midnight + dep.get(k) * 60000L, e = now - t0;
				if (e < 0 || e >= trip) continue;
				Bus b = new Bus();
				b.line = l; b.k = k; b.count = dep.size(); b.t0 = t0;
				b.fleet = fleet(l);
				b.pos = (int) (e / perStop);
				b.frac = (e % perStop) / (double) perStop;
				out.add(b);
			}
		}
		return out;
	}

	/** Writes the bus DB (schema of notes/db-schema.md section 6) with sqlite-jdbc and returns its bytes. */
	byte[] buildDb() throws Exception {
		File f = File.createTempFile("stub_bus_db_", ".db");
		f.delete();
		// The driver is used directly: DriverManager refuses a driver seen through another class loader (Robolectric).
		try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + f.getAbsolutePath(), new Properties());
		     Statement st = c.createStatement()) {
			st.execute("PRAGMA encoding = 'UTF-8'");
			st.execute("PRAGMA user_version = 0");
			st.execute("PRAGMA journal_mode = DELETE");
			st.execute("CREATE TABLE line_info (line_id TEXT NOT NULL, loc_type TEXT NOT NULL, line_name TEXT NOT NULL,"
					+ " dir_up_name TEXT, dir_down_name TEXT, first_run_time TEXT, last_run_time TEXT, run_interval TEXT, line_kind TEXT NOT NULL)");
			st.execute("CREATE TABLE station_info (idx INTEGER, loc_type TEXT NOT NULL, busstop_id TEXT NOT NULL, busstop_name TEXT NOT NULL,"
					+ " name_e TEXT, longitude TEXT NOT NULL, latitude TEXT NOT NULL, ars_id TEXT, next_busstop TEXT)");
			st.execute("CREATE TABLE line_station_info (idx INTEGER NOT NULL, loc_type TEXT, line_id TEXT NOT NULL, line_name TEXT,"
					+ " busstop_id TEXT NOT NULL, busstop_name TEXT, longitude TEXT, latitude TEXT, ars_id TEXT,"
					+ " return_flag TEXT NOT NULL DEFAULT '', next_stop_name TEXT)");
			st.execute("CREATE INDEX ix_line_info_line_id ON line_info(line_id)");
			st.execute("CREATE INDEX ix_station_info_busstop ON station_info(busstop_id)");
			st.execute("CREATE INDEX ix_lsi_line_idx ON line_station_info(line_id, idx)");
			st.execute("CREATE INDEX ix_lsi_busstop ON line_station_info(busstop_id)");
			c.setAutoCommit(false);
			try (PreparedStatement p = c.prepareStatement("INSERT INTO line_info VALUES (?,?,?,?,?,?,?,?,?)")) {
				for (Line l : lines) {
					insert(p, l.id, LOC_TYPE, l.name, l.upName(), l.downName(), hhmm(l.first), hhmm(l.last),
							String.valueOf(l.interval), l.kind);
				}
			}
			try (PreparedStatement p = c.prepareStatement("INSERT INTO station_info VALUES (?,?,?,?,?,?,?,?,?)")) {
				for (Stop s : stops.values()) {
					insert(p, s.idx, LOC_TYPE, s.id, s.name, s.nameE, s.lng, s.lat, s.ars, s.next);
				}
			}
			try (PreparedStatement p = c.prepareStatement("INSERT INTO line_station_info VALUES (?,?,?,?,?,?,?,?,?,?,?)")) {
				for (Line l : lines) {
					for (int i = 0; i < l.stops.size(); i++) {
						Stop s = l.stops.get(i);
						insert(p, i + 1, LOC_TYPE, l.id, l.name, s.id, s.name, s.lng, s.lat, s.ars, i == l.turn ? "3" : "",
								i + 1 < l.stops.size() ? l.stops.get(i + 1).name : "종점");
					}
				}
			}
			c.commit();
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		f.delete();
		return bytes;
	}

	/** Binds the values (Integer stays INTEGER, String stays TEXT) and runs the insert. */
	private static void insert(PreparedStatement p, Object... values) throws Exception {
		for (int i = 0; i < values.length; i++) p.setObject(i + 1, values[i]);
		p.executeUpdate();
	}
}
