/*
 * STAND-IN for the tuner maker's engine library (com.valups.brengine). The real engine drives the
 * DVB-T tuner device over USB/Wi-Fi; neither it nor the device is rebuilt here. This plain
 * replacement lets the app run: it keeps the state the app hands it (channel list, scan data,
 * selected scan, EPG, device settings) in the storage file named at initialize, takes what is on
 * air from a small text file (see stubs/air/default.air; the system property "brengine.air" points
 * it at another), and posts the engine's messages to the registered handlers. Recordings are real
 * files of 188-byte packets, ten a second, whose size gives their length.
 */
package com.valups.brengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.valups.brengine.channellist.DVBTChannelKey;
import com.valups.brengine.channellist.T1ChannelInfo;
import com.valups.brengine.channellist.T1ChannelListRetriever;
import com.valups.brengine.epg.T1EpgListRetriever;
import com.valups.brengine.epg.T1EventInfo;
import com.valups.brengine.multisound.MultiSoundLangInfo;
import com.valups.brengine.scanlist.T1ScanDataInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BREngine {
	public static final String AIR_PROPERTY = "brengine.air";
	public static final String DEFAULT_AIR_FILE = "stubs/air/default.air";

	static final int PACKET_SIZE = 188;
	static final int PACKETS_PER_SECOND = 10;

	private static BREngine instance;

	public int jcfgStandard;

	private int refCount;
	private final List<Handler> handlers = new ArrayList<Handler>();
	private Handler mainHandler;
	private final Handler timer = new Handler(Looper.getMainLooper());

	private Air air = new Air();
	private State state = new State();
	private File storageFile;

	private boolean connected;
	private int streamMode = 1;
	private Service tuned;
	private boolean playing;
	private int soundLang;
	private boolean hwDecoding;
	private int epgSaveTermSeconds = 8 * 24 * 60 * 60;
	private final T1Error lastError = new T1Error();

	private String recordPath;
	private boolean recordAudioOnly;
	private FileOutputStream recording;
	private long recordStartMilli = -1;
	private final Runnable storageLack = new Runnable() {
		public void run() { post(4000, 0, 0); }
	};
	private final Runnable fileTooLarge = new Runnable() {
		public void run() { post(4001, 0, 0); }
	};
	private boolean signalLost;
	private final Runnable loseSignal = new Runnable() {
		public void run() {
			signalLost = true;
			post(tuned.radio ? 1202 : 1204, 0, 0);
		}
	};

	private File playFile;
	private boolean playFileAudioOnly;
	private long playDurationSec;
	private long playBaseSec;
	private long playStartedUptime = -1;
	private final Runnable endOfFile = new Runnable() {
		public void run() {
			playStartedUptime = -1;
			playBaseSec = playDurationSec;
			post(playFileAudioOnly ? 1202 : 1204, 0, 0);
		}
	};

	public static synchronized BREngine getInstance() {
		if (instance == null) {
			instance = new BREngine();
		}
		return instance;
	}

	public void incRefCount() { refCount++; }
	public void decRefCount() { refCount--; }

	/** Reads what is on air. */
	public void create(Context context) {
		air = Air.load(new File(System.getProperty(AIR_PROPERTY, DEFAULT_AIR_FILE)));
	}

	/** Takes "key=value; " entries; storage-filepath names the file that keeps the engine's state. */
	public boolean initialize(String init) {
		String path = parse(init).get("storage-filepath");
		if (path == null) {
			return false;
		}
		storageFile = new File(path);
		state = new State();
		if (storageFile.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(storageFile))) {
				state = (State) in.readObject();
			} catch (Exception e) {
				state = new State();
			}
		}
		// A new start of the app: the handlers of the one before are gone.
		handlers.clear();
		mainHandler = null;
		stopFilePlay();
		recordStartMilli = -1;
		playing = false;
		tuned = null;
		streamMode = 1;
		return true;
	}

	/** Looks for the device; the answer comes as message 1000. */
	public boolean connect(String connectString) {
		connected = "connected".equals(air.device);
		if (connected) {
			post(1000, 2, 0);
		} else {
			post(1000, 1, "inuse".equals(air.device) ? 3 : 2);
		}
		return true;
	}

	public String getEngineNativeVersion() { return "BREngine stand-in 1.0.0"; }
	public String getPlayerVersion() { return "BRPlayer stand-in 1.0.0"; }
	public String getFirmwareVersion() { return connected ? air.firmware : ""; }

	// ---------------------------------------------------------------- handlers

	public void setEventHandler(Handler handler) { mainHandler = handler; }

	public void addEventHandler(Handler handler) {
		if (!handlers.contains(handler)) handlers.add(handler);
	}

	public void removeEventHandler(Handler handler) { handlers.remove(handler); }

	private void post(int what, int arg1, int arg2) {
		List<Handler> targets = new ArrayList<Handler>(handlers);
		if (mainHandler != null) targets.add(0, mainHandler);
		for (Handler h : targets) {
			Message.obtain(h, what, arg1, arg2).sendToTarget();
		}
	}

	// ---------------------------------------------------------------- configuration

	public void setEpgSaveTerm(int seconds) { epgSaveTermSeconds = seconds; }
	public void setAACSupport(boolean b) { }
	public void setH264Support(boolean b) { }
	public void setAC3Support(boolean b) { }
	public void setVideoResolutionLimitConfig(int limit) { }
	public void setEnableSnapShot(boolean b) { }
	public void setDumpTsPath(String path) { }
	public void setVideoView(View view) { }
	public int setPESBufferingTimeConfig(int milli) { return milli >= 0 ? 1 : 0; }
	public void setEnableHWDecoding(boolean enable) { hwDecoding = enable; }
	public boolean getEnableHWDecoding() { return hwDecoding; }

	public void setCharacterSet(String cs) { state.charset = cs; save(); }
	public String getCharacterSet() { return state.charset; }

	// ---------------------------------------------------------------- device

	public int getAutoPowerOff() { return state.autoPowerOff; }
	public void setAutoPowerOff(int minutes) { state.autoPowerOff = minutes; save(); }
	public int getUsbMode() { return state.usbMode; }
	public void setUsbMode(int mode) { state.usbMode = mode; save(); }

	/** Turns the device off: it detaches. */
	public void setRemotePowerOff() {
		connected = false;
		playing = false;
		post(1005, 2, 0);
	}

	public int getBatteryLevel() { return connected ? air.battery : -1; }
	public boolean isBatteryCharging() { return connected && air.charging; }
	public int getSignalStrength() { return connected && tuned != null && !signalLost ? air.signal : 0; }
	public int getInbandPower() { return getSignalStrength() / 2 - 90; }
	public int getSNR() { return getSignalStrength() * 30 / 100; }
	public String getBER() { return String.format("%.1e", Math.pow(10, -1 - getSignalStrength() / 20.0)); }
	public int getBufferedBytes() { return playing ? 100 : 0; }

	/** Seconds since the epoch from the broadcast, once a service is tuned; 0 before. */
	public long getAirTime() {
		return air.airtime && tuned != null ? System.currentTimeMillis() / 1000 : 0;
	}

	// ---------------------------------------------------------------- channel list and scan

	public boolean setChannelList(int type, T1ChannelListRetriever retriever) {
		state.channels.clear();
		for (T1ChannelInfo info : retriever.getChannelList()) {
			state.channels.add(info.copy());
		}
		save();
		return true;
	}

	public boolean getChannelListFirst(T1ChannelListRetriever retriever) {
		for (T1ChannelInfo info : state.channels) {
			retriever.addChannelInfo(info.copy());
		}
		retriever.remain = 0;
		return true;
	}

	public boolean getChannelListNext(T1ChannelListRetriever retriever) { return true; }
	public boolean getChannelListEnd(T1ChannelListRetriever retriever) { return true; }

	/**
	 * Begins a scan of the country langCode. What is stored is kept as a backup until endScan, so
	 * rollbackDataStorage (also after the app died) brings it back. Without append the channels
	 * and earlier scans are dropped.
	 */
	public void startScan(String langCode, boolean append) {
		state.backup = state.copy();
		if (!append || state.scans.isEmpty()) {
			state.channels.clear();
			state.scans.clear();
			T1ScanDataInfo scan = new T1ScanDataInfo();
			scan.mID = ++state.lastScanId;
			scan.mLangCode = langCode.getBytes();
			state.scans.add(scan);
			state.selectedScan = scan.mID;
		}
		save();
	}

	/**
	 * Scans one channel of the plan, centred on frequency; the services found there that the list
	 * lacks are added. Returns how many services were found on it.
	 */
	public int scanFrequency(long frequency, int bandwidth) {
		int found = 0;
		for (Service s : air.services) {
			if (Math.abs(s.frequency - frequency) * 2 >= Math.max(bandwidth, 1) || !"ok".equals(s.tune)) {
				continue;
			}
			found++;
			if (findChannel(s.frequency, s.program) == null) {
				T1ChannelInfo info = new T1ChannelInfo();
				info.key = new DVBTChannelKey(s.frequency, s.program);
				info.name = s.name;
				info.logicalChannelNumber = s.lcn;
				info.signalStrength = air.signal;
				info.isAudioOnly = s.radio;
				state.channels.add(info);
			}
		}
		save();
		return found;
	}

	/** Keeps what the scan stored. */
	public void endScan() {
		state.backup = null;
		save();
	}

	public void rollbackDataStorage() {
		if (state.backup != null) {
			state = state.backup;
			save();
		}
	}

	public int getNumOfScanData() { return state.scans.size(); }
	public List<T1ScanDataInfo> getScanDataList() { return new ArrayList<T1ScanDataInfo>(state.scans); }
	public void selectScan(int id) { state.selectedScan = id; save(); }

	private T1ChannelInfo findChannel(int frequency, int program) {
		for (T1ChannelInfo info : state.channels) {
			if (info.key.frequency == frequency && info.key.programNumber == program) return info;
		}
		return null;
	}

	// ---------------------------------------------------------------- EPG

	public boolean getEpgListFirst(String tuneString, T1EpgListRetriever retriever) {
		Map<String, String> p = parse(tuneString);
		if (!p.containsKey("frequency") || !p.containsKey("program")) {
			return false;
		}
		List<T1EventInfo> events = state.epg.get(p.get("frequency") + ":" + p.get("program"));
		if (events != null) {
			retriever.getEventList().addAll(events);
		}
		retriever.remain = 0;
		return true;
	}

	public boolean getEpgListNext(T1EpgListRetriever retriever) { return true; }
	public boolean getEpgListEnd(T1EpgListRetriever retriever) { return true; }

	/** Drops the events that ended before the given day (GMT; month 1-12). */
	public void clearPastEventInfo(int year, int month, int day) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month - 1, day);
		long limit = cal.getTimeInMillis() / 1000;
		for (List<T1EventInfo> events : state.epg.values()) {
			for (Iterator<T1EventInfo> it = events.iterator(); it.hasNext(); ) {
				T1EventInfo e = it.next();
				if (e.startTime + e.duration < limit) it.remove();
			}
		}
		save();
	}

	/** The services on the tuned frequency send their EIT: it is stored and announced by 2008. */
	private void receiveEit() {
		long limit = System.currentTimeMillis() / 1000 + epgSaveTermSeconds;
		for (Service s : air.services) {
			if (s.frequency != tuned.frequency || s.events.isEmpty()) continue;
			List<T1EventInfo> kept = new ArrayList<T1EventInfo>();
			for (T1EventInfo e : s.events) {
				if (e.startTime < limit) kept.add(e);
			}
			state.epg.put(s.frequency + ":" + s.program, kept);
			post(2008, s.program, 0);
		}
		save();
	}

	// ---------------------------------------------------------------- live play

	public void getStatus(T1Status status) { status.isPlaying = playing || playStartedUptime >= 0; }

	public void switchStreamMode(int mode) { streamMode = mode; }

	/**
	 * Tunes a "frequency=..; program=..; " service; the result comes as message 1001. In file mode
	 * (stream mode 2) the tuner is not in use and nothing is tuned.
	 */
	public void tune(String tuneString) {
		if (streamMode != 1) {
			return;
		}
		Map<String, String> p = parse(tuneString);
		Service s = null;
		try {
			s = air.find(Integer.parseInt(p.get("frequency")), Integer.parseInt(p.get("program")));
		} catch (RuntimeException e) {
			// not a service: tuning fails below
		}
		tuned = null;
		signalLost = false;
		timer.removeCallbacks(loseSignal);
		if (!connected || s == null || "fail".equals(s.tune)) {
			post(1001, 0, -1);
		} else if ("retry".equals(s.tune)) {
			post(1001, 0, -603);
		} else if ("ok".equals(s.tune)) {
			tuned = s;
			soundLang = s.langs.length > 0 ? s.langs[0] : 0;
			post(1001, 1, 0);
		}
		// "silent": the device never answers
	}

	public boolean play() {
		if (tuned == null || streamMode != 1) {
			return false;
		}
		playing = true;
		post(1002, 1, 0);
		if (tuned.radio) {
			post(1201, 0, 0);
		} else {
			post(1200, tuned.hd ? 1920 : 720, tuned.hd ? 1080 : 576);
			post(1205, 0, 0);
			post(1203, 0, 0);
		}
		receiveEit();
		if (tuned.loseAfterSeconds >= 0) {
			timer.postDelayed(loseSignal, tuned.loseAfterSeconds * 1000L);
		}
		return true;
	}

	/** Stops live play; a stop of a playing service is reported as TUNE 0/0. */
	public void stop() {
		if (playing) {
			playing = false;
			timer.removeCallbacks(loseSignal);
			post(1001, 0, 0);
		}
	}

	public MultiSoundLangInfo getMultiSoundLangInfo() {
		if (!playing || tuned.langs.length == 0) {
			return null;
		}
		MultiSoundLangInfo info = new MultiSoundLangInfo();
		info.mNumberOfLang = tuned.langs.length;
		info.mLangCodeList = tuned.langs.clone();
		return info;
	}

	public int getMultiSoundLang() { return soundLang; }

	public boolean setMultiSoundLang(int code) {
		if (tuned == null) return false;
		for (int lang : tuned.langs) {
			if (lang == code) {
				soundLang = code;
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- recording

	/** Takes "file=<path>; [isAudioOnly=1; ]<tune string>". Fails with error 29 when the folder is missing. */
	public boolean prepareRecord(String prepareString) {
		Map<String, String> p = parse(prepareString);
		String path = p.get("file");
		if (path == null || !new File(path).getAbsoluteFile().getParentFile().isDirectory()) {
			lastError.errorCode = 29;
			return false;
		}
		recordPath = path;
		recordAudioOnly = "1".equals(p.get("isAudioOnly"));
		return true;
	}

	public boolean startRecord() {
		if (recordPath == null || !playing) {
			return false;
		}
		stopRecord();
		try {
			recording = new FileOutputStream(recordPath);
			recording.write(packet("service=" + tuned.name + "; isAudioOnly=" + (recordAudioOnly ? 1 : 0) + "; "));
		} catch (IOException e) {
			return false;
		}
		recordStartMilli = System.currentTimeMillis();
		long bytesPerSecond = PACKET_SIZE * PACKETS_PER_SECOND;
		timer.postDelayed(storageLack, Math.min(air.storageFree / bytesPerSecond, Integer.MAX_VALUE) * 1000);
		timer.postDelayed(fileTooLarge, Math.min(air.fileLimit / bytesPerSecond, Integer.MAX_VALUE) * 1000);
		return true;
	}

	/**
	 * Writes the packets of the time recorded through the file held open since startRecord, and
	 * closes it, so a file deleted meanwhile stays deleted.
	 */
	public void stopRecord() {
		timer.removeCallbacks(storageLack);
		timer.removeCallbacks(fileTooLarge);
		if (recordStartMilli < 0) {
			return;
		}
		long packets = (System.currentTimeMillis() - recordStartMilli) * PACKETS_PER_SECOND / 1000;
		recordStartMilli = -1;
		try (FileOutputStream out = recording) {
			byte[] empty = packet("");
			for (long i = 0; i < packets; i++) out.write(empty);
		} catch (IOException e) {
			lastError.errorCode = 4000;
		}
	}

	public boolean deleteRecordingFile(String path, T1Error error) {
		boolean deleted = new File(path).delete();
		error.errorCode = deleted ? 0 : 2;
		return deleted;
	}

	public boolean getLastError(T1Error error) {
		error.errorCode = lastError.errorCode;
		return lastError.errorCode != 0;
	}

	private static byte[] packet(String payload) {
		byte[] p = new byte[PACKET_SIZE];
		p[0] = 0x47;
		byte[] text = payload.getBytes();
		System.arraycopy(text, 0, p, 4, Math.min(text.length, PACKET_SIZE - 4));
		return p;
	}

	// ---------------------------------------------------------------- file play

	/** Takes "file=<path>" of a recording; its length comes from its size. */
	public boolean prepareFilePlay(String prepareString) {
		stopFilePlay();
		String path = parse(prepareString).get("file");
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile() || file.length() < PACKET_SIZE) {
			return false;
		}
		byte[] head = new byte[PACKET_SIZE];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.readFully(head);
		} catch (IOException e) {
			return false;
		}
		playFile = file;
		playFileAudioOnly = "1".equals(parse(new String(head, 4, PACKET_SIZE - 4).trim()).get("isAudioOnly"));
		playDurationSec = (file.length() / PACKET_SIZE - 1) / PACKETS_PER_SECOND;
		playBaseSec = 0;
		return true;
	}

	public boolean startFilePlay() {
		if (playFile == null || streamMode != 2) {
			return false;
		}
		post(1002, 1, 0);
		if (playFileAudioOnly) {
			post(1201, 0, 0);
		} else {
			post(1200, 720, 576);
			post(1205, 0, 0);
			post(1203, 0, 0);
		}
		return resumeFilePlay();
	}

	public boolean pauseFilePlay() {
		if (playStartedUptime < 0) {
			return false;
		}
		playBaseSec = getPositionFilePlay();
		playStartedUptime = -1;
		timer.removeCallbacks(endOfFile);
		return true;
	}

	public boolean resumeFilePlay() {
		if (playFile == null) {
			return false;
		}
		if (playStartedUptime < 0) {
			playStartedUptime = android.os.SystemClock.uptimeMillis();
			timer.postDelayed(endOfFile, Math.max(0, playDurationSec - playBaseSec) * 1000);
		}
		return true;
	}

	public boolean restartFilePlay() {
		pauseFilePlay();
		return resumeFilePlay();
	}

	public boolean setPositionFilePlay(long seconds) {
		if (playFile == null || seconds < 0 || seconds > playDurationSec) {
			return false;
		}
		boolean wasPlaying = playStartedUptime >= 0;
		pauseFilePlay();
		playBaseSec = seconds;
		return !wasPlaying || resumeFilePlay();
	}

	/** Seconds from the start of the file; it moves with the clock while playing. */
	public long getPositionFilePlay() {
		if (playStartedUptime < 0) {
			return playBaseSec;
		}
		long moved = (android.os.SystemClock.uptimeMillis() - playStartedUptime) / 1000;
		return Math.min(playDurationSec, playBaseSec + moved);
	}

	public boolean stopFilePlay() {
		timer.removeCallbacks(endOfFile);
		boolean wasOpen = playFile != null;
		playStartedUptime = -1;
		playFile = null;
		return wasOpen;
	}

	// ---------------------------------------------------------------- helpers

	/** Splits "key=value; key=value; " into its entries. */
	static Map<String, String> parse(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null) return map;
		for (String entry : s.split(";")) {
			int eq = entry.indexOf('=');
			if (eq > 0) map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
		}
		return map;
	}

	private void save() {
		if (storageFile == null) return;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storageFile))) {
			out.writeObject(state);
		} catch (IOException e) {
			lastError.errorCode = 4000;
		}
	}

	/** What the engine keeps in its storage file. */
	static class State implements Serializable {
		List<T1ChannelInfo> channels = new ArrayList<T1ChannelInfo>();
		List<T1ScanDataInfo> scans = new ArrayList<T1ScanDataInfo>();
		int selectedScan;
		int lastScanId;
		Map<String, List<T1EventInfo>> epg = new LinkedHashMap<String, List<T1EventInfo>>();
		String charset = "ISO-8859-1";
		int autoPowerOff;
		int usbMode;
		State backup;

		State copy() {
			State c = new State();
			for (T1ChannelInfo info : channels) c.channels.add(info.copy());
			c.scans.addAll(scans);
			c.selectedScan = selectedScan;
			c.lastScanId = lastScanId;
			for (Map.Entry<String, List<T1EventInfo>> e : epg.entrySet()) {
				c.epg.put(e.getKey(), new ArrayList<T1EventInfo>(e.getValue()));
			}
			c.charset = charset;
			c.autoPowerOff = autoPowerOff;
			c.usbMode = usbMode;
			return c;
		}
	}

	/** One service on air. */
	static class Service {
		int frequency;
		int program;
		int lcn;
		boolean radio;
		boolean hd;
		String tune;
		String name;
		int[] langs = new int[0];
		int loseAfterSeconds = -1;
		final List<T1EventInfo> events = new ArrayList<T1EventInfo>();
	}

	/** What is on air, read from the air file (its format is described in stubs/air/default.air). */
	static class Air {
		String device = "connected";
		int signal = 80;
		int battery = 100;
		boolean charging;
		boolean airtime = true;
		String firmware = "";
		long storageFree = Long.MAX_VALUE;
		long fileLimit = Long.MAX_VALUE;
		final List<Service> services = new ArrayList<Service>();

		Service find(int frequency, int program) {
			for (Service s : services) {
				if (s.frequency == frequency && s.program == program) return s;
			}
			return null;
		}

		static Air load(File file) {
			Air air = new Air();
			long now = System.currentTimeMillis() / 1000;
			try (BufferedReader in = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.replaceAll("#.*", "").trim();
					if (line.isEmpty()) continue;
					String[] w = line.split("\\s+");
					switch (w[0]) {
						case "device": air.device = w[1]; break;
						case "signal": air.signal = Integer.parseInt(w[1]); break;
						case "battery":
							air.battery = Integer.parseInt(w[1]);
							air.charging = w.length > 2 && "charging".equals(w[2]);
							break;
						case "airtime": air.airtime = "on".equals(w[1]); break;
						case "firmware": air.firmware = w[1]; break;
						case "storage":
							air.storageFree = Long.parseLong(w[1]);
							air.fileLimit = w.length > 2 ? Long.parseLong(w[2]) : Long.MAX_VALUE;
							break;
						case "lose":
							air.find(Integer.parseInt(w[1]), Integer.parseInt(w[2])).loseAfterSeconds = Integer.parseInt(w[3]);
							break;
						case "service": {
							String[] f = line.split("\\s+", 8);
							Service s = new Service();
							s.frequency = Integer.parseInt(f[1]);
							s.program = Integer.parseInt(f[2]);
							s.lcn = "-".equals(f[3]) ? 99999 : Integer.parseInt(f[3]);
							s.radio = "radio".equals(f[4]);
							s.hd = "hd".equals(f[5]);
							s.tune = f[6];
							s.name = f[7];
							air.services.add(s);
							break;
						}
						case "audio": {
							Service s = air.find(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
							s.langs = new int[w.length - 3];
							for (int i = 3; i < w.length; i++) {
								s.langs[i - 3] = (w[i].charAt(0) << 16) | (w[i].charAt(1) << 8) | w[i].charAt(2);
							}
							break;
						}
						case "event": {
							String[] f = line.split("\\s+", 6);
							String[] text = f[5].split("\\|", 2);
							T1EventInfo e = new T1EventInfo();
							e.startTime = now + Math.round(Double.parseDouble(f[3]) * 60);
							e.duration = Math.round(Double.parseDouble(f[4]) * 60);
							e.name = text[0].trim();
							e.description = text.length > 1 ? text[1].trim() : "";
							air.find(Integer.parseInt(f[1]), Integer.parseInt(f[2])).events.add(e);
							break;
						}
					}
				}
			} catch (IOException e) {
				// no air file: a device that answers with nothing on air
			}
			return air;
		}
	}
}
