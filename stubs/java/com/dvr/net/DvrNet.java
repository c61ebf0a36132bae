/* Stand-in for the recorder's SDK (com.dvr.net): one in-process recorder, written from the app's callers. */
package com.dvr.net;

import android.util.Log;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.AudioTrackInterface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mdvr.BlackBox.BlackBoxGpsFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The recorder, in process. Its state (accounts, channels, recordings, storage, versions, IP
 * cameras, servers, IO, OBD, modules, faults, GPS track, colour settings) comes from the data file
 * /recorder.json (see RecorderState); every answer is computed from that state and the call's
 * arguments, and calls that change the recorder change the state. Pushes (frames, task progress,
 * heartbeats, OBD data) run on daemon threads that CloseDeviceHandle and a new GetDeviceHandle stop.
 * Error codes: 0 success, -1 not connected / send failed, 5 bad user or password, 13 no matching
 * results, 18 no right, 28 no such channel, 33 file does not exist, 40 no task, 42 parameter error,
 * 57 same version, 66 device does not exist, 82 no remote device, 85 not enough space, 88 task
 * complete, 96 cancelled.
 */
public class DvrNet {
	private static final String TAG = "DvrNet";
	private static final Gson GSON = new Gson();
	private static final int NOT_MATCH_RESULTS = 13;
	private static final int NO_RIGHT = 18;
	private static final int UNCODED = 28;
	private static final int FILE_IS_NOT_EXIST = 33;
	private static final int NO_TASK = 40;
	private static final int PARAM_ERROR = 42;
	private static final int VISION_IS_SAME = 57;
	private static final int DEV_IS_NOT_EXIST = 66;
	private static final int NO_EXIST_REMOUTE_DEV = 82;
	private static final int NO_ENOUGH_HDD = 85;
	private static final int TASK_COMPLETE = 88;
	private static final int EXPORT_CANCEL = 96;
	/** Live frames per second is 1000 / LIVE_PERIOD_MS. */
	private static final long LIVE_PERIOD_MS = 300;
	/** Live sound of one frame period: 8 kHz mono 16-bit PCM, silent (the stand-in has no microphone). */
	private static final byte[] LIVE_AUDIO = new byte[(int) (8000 * 2 * LIVE_PERIOD_MS / 1000)];
	/** Playback frame interval, in real time. */
	private static final long PLAY_PERIOD_MS = 250;
	/** Recorded sound of one playback frame period, as LIVE_AUDIO. */
	private static final byte[] PLAY_AUDIO = new byte[(int) (8000 * 2 * PLAY_PERIOD_MS / 1000)];
	private static final long TASK_STEP_MS = 150;
	private static final int TASK_STEP = 10;
	private static final long DAY = 86400;
	/** Recording bytes per second: sub (and phone) stream, main stream. */
	private static final long SUB_RATE = 32000;
	private static final long MAIN_RATE = 125000;
	/** Black box bytes per second of track; bytes per log record, per picture, per parameter file. */
	private static final long BLACKBOX_RATE = 64;
	private static final long LOG_SIZE = 4096;
	private static final long IMAGE_SIZE = 300 * 1024;
	private static final long PARAMS_SIZE = 4096;
	private static final double MB = 1024 * 1024;

	private RecorderState mState;
	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private RecorderState.Account mAccount;
	private ScheduledExecutorService mWorker;
	private final Map<Integer, AVStream> mStreams = new HashMap<Integer, AVStream>();
	private final Map<Integer, Live> mLive = new HashMap<Integer, Live>();
	private final Map<Integer, byte[]> mFrameCache = new HashMap<Integer, byte[]>();
	private ScheduledFuture<?> mLiveFuture;
	private MultiplaybackInterface mMultiplayInterface;
	private AudioTrackInterface mPlaybackAudioInterface;
	private Playback mPlayback;
	private final Map<Integer, Task> mTasks = new LinkedHashMap<Integer, Task>();
	private int mNextTaskId = 1;
	private boolean mGpsUpload;
	private boolean mX6Upload;
	private boolean mObdUpload;
	private ScheduledFuture<?> mUploadFuture;
	private ScheduledFuture<?> mBlackBoxFuture;

	public DvrNet() {
	}

	private synchronized RecorderState state() {
		if (mState == null) {
			mState = RecorderState.load();
		}
		return mState;
	}

	private synchronized boolean connected() {
		return mAccount != null;
	}

	private synchronized boolean admin() {
		return mAccount != null && (mAccount.level == 1 || mAccount.level == 2);
	}

	// ------------------------------------------------------------------ listeners

	public void RegisterIOTCListener(IRegisterIOTCListener l) {
		if (l == null || mListeners.contains(l)) {
			return;
		}
		mListeners.add(l);
	}

	public void UnregisterIOTCListener(IRegisterIOTCListener l) {
		mListeners.remove(l);
	}

	private interface Push {
		void to(IRegisterIOTCListener l);
	}

	private void broadcast(Push push) {
		for (IRegisterIOTCListener l : mListeners) {
			try {
				push.to(l);
			} catch (RuntimeException e) {
				Log.w(TAG, "listener " + l + " failed", e);
			}
		}
	}

	/** Runs r on the session's worker after delayMs; null when there is no session. */
	private synchronized ScheduledFuture<?> later(Runnable r, long delayMs) {
		if (mWorker == null) {
			return null;
		}
		return mWorker.schedule(guard(r), delayMs, TimeUnit.MILLISECONDS);
	}

	private synchronized ScheduledFuture<?> every(Runnable r, long delayMs, long periodMs) {
		if (mWorker == null) {
			return null;
		}
		return mWorker.scheduleAtFixedRate(guard(r), delayMs, periodMs, TimeUnit.MILLISECONDS);
	}

	private static Runnable guard(final Runnable r) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (RuntimeException e) {
					Log.w(TAG, "recorder job failed", e);
				}
			}
		};
	}

	private static ScheduledExecutorService newExecutor(final String name, int threads) {
		ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(threads, new ThreadFactory() {
			private int mCount;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + (++mCount));
				t.setDaemon(true);
				return t;
			}
		});
		e.setRemoveOnCancelPolicy(true);
		e.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		return e;
	}

	// ------------------------------------------------------------------ login / logout

	/**
	 * Logs in. The address and port must be the recorder's (else errorcode -1), user and password
	 * one of its accounts (else 5). On success the map holds errorcode 0, channel, devclass, level,
	 * mtype, stype (Integer) and type (the model String), and the recorder pushes its record status
	 * (receiveParameter "SENDRECORDSTATUS").
	 */
	public Map<String, Object> GetDeviceHandle(String ip, int port, String user, String password, String mac) {
		RecorderState s = state();
		closeSession();
		Map<String, Object> result = new HashMap<String, Object>();
		if (ip == null || !ip.equals(s.address) || port != s.port) {
			result.put("errorcode", -1);
			return result;
		}
		RecorderState.Account account = s.account(user, password);
		if (account == null) {
			result.put("errorcode", 5);
			return result;
		}
		synchronized (this) {
			mAccount = account;
			mWorker = newExecutor("recorder", 3);
			result.put("errorcode", 0);
			result.put("channel", s.channels);
			result.put("devclass", s.devclass);
			result.put("level", account.level);
			result.put("type", s.model);
			result.put("mtype", s.mtype);
			result.put("stype", s.stype);
			for (IRegisterIOTCListener l : mListeners) {
				pushRecordStatus(l);
			}
		}
		return result;
	}

	private void pushRecordStatus(final IRegisterIOTCListener l) {
		final String value = state().recordStatus.toString();
		later(new Runnable() {
			@Override
			public void run() {
				if (mListeners.contains(l)) {
					l.receiveParameter("SENDRECORDSTATUS", value);
				}
			}
		}, 50);
	}

	/** Logs out: stops live streams, playback, pushes and running tasks. */
	public int CloseDeviceHandle() {
		closeSession();
		return 0;
	}

	private void closeSession() {
		ScheduledExecutorService worker;
		Playback playback;
		synchronized (this) {
			worker = mWorker;
			mWorker = null;
			playback = mPlayback;
			mPlayback = null;
			mAccount = null;
			mLive.clear();
			mStreams.clear();
			mLiveFuture = null;
			mGpsUpload = mX6Upload = mObdUpload = false;
			mUploadFuture = null;
			mBlackBoxFuture = null;
			for (Task t : mTasks.values()) {
				if (t.running()) {
					t.error = EXPORT_CANCEL;
				}
			}
		}
		if (playback != null) {
			playback.executor.shutdownNow();
		}
		if (worker != null) {
			worker.shutdownNow();
		}
	}

	// ------------------------------------------------------------------ live video

	private static final class Live {
		int streamType;
		boolean paused;
	}

	/** Attaches the decoder of a channel (null detaches it); the channel's frames then reach it. */
	public synchronized int SetAVStream(int channel, AVStream stream) {
		if (stream == null) {
			mStreams.remove(channel);
		} else {
			mStreams.put(channel, stream);
		}
		return 0;
	}

	/** Starts a channel's live stream (0 sub, 1 main, 2 phone) of frames and sound; a channel the recorder lacks gets session info 28. */
	public int StartRealAv(final int channel, int streamType) {
		if (!connected()) {
			return -1;
		}
		if (channel < 0 || channel >= state().channels) {
			later(new Runnable() {
				@Override
				public void run() {
					broadcast(new Push() {
						@Override
						public void to(IRegisterIOTCListener l) {
							l.receiveSessionInfo(channel, UNCODED, "no such channel");
						}
					});
				}
			}, 0);
			return UNCODED;
		}
		synchronized (this) {
			Live live = new Live();
			live.streamType = streamType;
			mLive.put(channel, live);
			if (mLiveFuture == null) {
				mLiveFuture = every(new Runnable() {
					@Override
					public void run() {
						sendLiveFrames();
					}
				}, 0, LIVE_PERIOD_MS);
			}
		}
		return 0;
	}

	public synchronized int StopRealAv(int channel) {
		return mLive.remove(channel) == null ? -1 : 0;
	}

	/** cmd 1 resume, 2 pause, 3 switch to streamType and run. */
	public synchronized int RealPlayControl(int channel, int streamType, int cmd) {
		Live live = mLive.get(channel);
		if (live == null) {
			return -1;
		}
		switch (cmd) {
			case 1:
				live.paused = false;
				return 0;
			case 2:
				live.paused = true;
				return 0;
			case 3:
				live.streamType = streamType;
				live.paused = false;
				return 0;
			default:
				return PARAM_ERROR;
		}
	}

	private void sendLiveFrames() {
		List<Object[]> out = new ArrayList<Object[]>();
		synchronized (this) {
			for (Map.Entry<Integer, Live> e : mLive.entrySet()) {
				AVStream stream = mStreams.get(e.getKey());
				if (e.getValue().paused || stream == null) {
					continue;
				}
				int ch = e.getKey();
				int[] size = frameSize(e.getValue().streamType);
				out.add(new Object[] {stream, ch, frame(ch, size[0], size[1], false), size});
			}
		}
		for (Object[] o : out) {
			int[] size = (int[]) o[3];
			((AVStream) o[0]).RealPlayRGBFrame((Integer) o[1], (byte[]) o[2], size[0], size[1]);
			((AVStream) o[0]).InputAudioData((Integer) o[1], LIVE_AUDIO, LIVE_AUDIO.length);
		}
	}

	private static int[] frameSize(int streamType) {
		return streamType == 1 ? new int[] {352, 288} : new int[] {176, 144};
	}

	/**
	 * A plain RGB565 picture (little-endian, width*height*2 bytes) in the channel's colour, scaled by
	 * its luminance setting (50 = as is); playback pictures are darker.
	 */
	private synchronized byte[] frame(int ch, int width, int height, boolean playback) {
		RecorderState s = state();
		int rgb = s.frameColors[ch % s.frameColors.length];
		double factor = (ch < s.colors.length ? s.colors[ch][0] : 50) / 50.0;
		if (playback) {
			factor *= 0.6;
		}
		int r = Math.min(255, (int) (((rgb >> 16) & 0xff) * factor));
		int g = Math.min(255, (int) (((rgb >> 8) & 0xff) * factor));
		int b = Math.min(255, (int) ((rgb & 0xff) * factor));
		int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
		int key = (pixel << 12) ^ (width << 1) ^ height;
		byte[] data = mFrameCache.get(key);
		if (data == null) {
			data = new byte[width * height * 2];
			for (int i = 0; i < data.length; i += 2) {
				data[i] = (byte) (pixel & 0xff);
				data[i + 1] = (byte) (pixel >> 8);
			}
			mFrameCache.put(key, data);
		}
		return data;
	}

	// ------------------------------------------------------------------ playback

	private final class Playback {
		final ScheduledExecutorService executor = newExecutor("recorder-playback", 1);
		final int channel;
		final int stream;
		long day;
		/** Position in seconds of the day. */
		double position;
		int speed = 1;
		boolean paused;
		boolean first = true;
		boolean ended;

		Playback(int channel, int stream) {
			this.channel = channel;
			this.stream = stream;
		}

		double factor() {
			return speed > 0 ? speed : 1.0 / -speed;
		}
	}

	public synchronized int SetMultiplayInterface(MultiplaybackInterface cb) {
		mMultiplayInterface = cb;
		return 0;
	}

	public synchronized int SetAudioInterface(AudioTrackInterface cb) {
		mPlaybackAudioInterface = cb;
		return 0;
	}

	/**
	 * Plays the lowest channel of channelBitMask from startTime: frames with nParams = second of the
	 * day, only where a recording of that channel and stream covers the time (gaps are skipped; the
	 * end of the day's recordings ends playback). 13 when nothing is recorded from startTime on.
	 */
	public int MultiPlay(int channelBitMask, int streamType, String startTime) {
		if (!connected()) {
			return -1;
		}
		MultiPlayStop();
		long start = RecorderState.parseTime(startTime);
		if (start < 0 || channelBitMask == 0) {
			return PARAM_ERROR;
		}
		int channel = Integer.numberOfTrailingZeros(channelBitMask);
		final Playback p = new Playback(channel, streamType);
		p.day = start - start % DAY;
		p.position = start % DAY;
		synchronized (this) {
			if (!connected() || nextCovered(p, p.position) < 0) {
				p.executor.shutdownNow();
				return connected() ? NOT_MATCH_RESULTS : -1;
			}
			mPlayback = p;
		}
		p.executor.scheduleAtFixedRate(guard(new Runnable() {
			@Override
			public void run() {
				playbackTick(p, false);
			}
		}), 0, PLAY_PERIOD_MS, TimeUnit.MILLISECONDS);
		return 0;
	}

	/** The first second at or after pos (seconds of the day) that a recording of p's channel and stream covers, or -1. */
	private double nextCovered(Playback p, double pos) {
		double best = -1;
		long at = p.day + (long) Math.floor(pos);
		for (RecorderState.Recording r : state().recordings) {
			if (r.ch != p.channel || !r.hasStream(p.stream) || r.end <= at || r.start >= p.day + DAY) {
				continue;
			}
			double candidate = r.start <= at ? pos : r.start - p.day;
			if (best < 0 || candidate < best) {
				best = candidate;
			}
		}
		return best;
	}

	private void playbackTick(Playback p, boolean step) {
		MultiplaybackInterface cb;
		AudioTrackInterface audio;
		int second;
		byte[] data;
		int[] size;
		synchronized (this) {
			if (mPlayback != p || p.ended || (p.paused && !step)) {
				return;
			}
			double pos = p.position;
			if (!p.first) {
				pos += step ? PLAY_PERIOD_MS / 1000.0 : PLAY_PERIOD_MS / 1000.0 * p.factor();
			}
			p.first = false;
			double covered = pos < DAY ? nextCovered(p, pos) : -1;
			if (covered < 0) {
				p.ended = true;
				return;
			}
			p.position = covered;
			second = (int) Math.floor(covered);
			size = frameSize(p.stream);
			data = frame(p.channel, size[0], size[1], true);
			cb = mMultiplayInterface;
			audio = mPlaybackAudioInterface;
		}
		if (cb != null) {
			cb.MultiplayCallback(0, p.channel, 0, data, size[0], size[1], second);
		}
		if (audio != null) {
			audio.InputAudioData(p.channel, PLAY_AUDIO, PLAY_AUDIO.length);
		}
	}

	public int MultiPlayStop() {
		Playback p;
		synchronized (this) {
			p = mPlayback;
			mPlayback = null;
		}
		if (p == null) {
			return -1;
		}
		p.executor.shutdownNow();
		return 0;
	}

	/** speed: 1, 2, 4 fast; -2, -4 slow (1/2, 1/4). */
	public synchronized int MuitiPlaySetSpeed(int speed) {
		if (mPlayback == null) {
			return -1;
		}
		if (speed != 1 && speed != 2 && speed != 4 && speed != -2 && speed != -4) {
			return PARAM_ERROR;
		}
		mPlayback.speed = speed;
		return 0;
	}

	/** Shows the next frame (one frame interval on) and leaves playback paused there (MultiPlayPause(false) plays on). */
	public int MultiPlayNextFrame() {
		final Playback p;
		synchronized (this) {
			p = mPlayback;
			if (p != null) {
				p.paused = true;
			}
		}
		if (p == null) {
			return -1;
		}
		p.executor.execute(guard(new Runnable() {
			@Override
			public void run() {
				playbackTick(p, true);
			}
		}));
		return 0;
	}

	/** Moves playback to time (yyyyMMddHHmmss): 0 when a recording of the playing channel and stream covers it, else 13. */
	public synchronized int MultiPlaySeek(String time) {
		Playback p = mPlayback;
		if (p == null) {
			return -1;
		}
		long t = RecorderState.parseTime(time);
		if (t < 0) {
			return PARAM_ERROR;
		}
		for (RecorderState.Recording r : state().recordings) {
			if (r.ch == p.channel && r.hasStream(p.stream) && r.start <= t && t < r.end) {
				p.day = t - t % DAY;
				p.position = t % DAY;
				p.first = true;
				p.ended = false;
				p.speed = 1;
				return 0;
			}
		}
		return NOT_MATCH_RESULTS;
	}

	public synchronized int MultiPlayPause(boolean pause) {
		if (mPlayback == null) {
			return -1;
		}
		mPlayback.paused = pause;
		return 0;
	}

	// ------------------------------------------------------------------ searches

	private static boolean inMask(int mask, int ch) {
		return mask == -1 || (ch < 32 && ((mask >> ch) & 1) == 1);
	}

	/**
	 * One CalendarData per day of that month with recordings of the types in fileTypeMask; channel -1 =
	 * all. A channel's state holds all type bits of those recordings.
	 */
	public CalendarData[] SearchMonth(int year, int month, int channel, int streamType, int fileTypeMask) {
		if (!connected()) {
			return null;
		}
		RecorderState s = state();
		Map<Integer, CalendarData> days = new java.util.TreeMap<Integer, CalendarData>();
		String prefix = String.format(java.util.Locale.US, "%04d%02d", year, month);
		synchronized (this) {
			for (RecorderState.Recording r : s.recordings) {
				if ((channel != -1 && r.ch != channel) || !r.hasStream(streamType) || (r.bits() & fileTypeMask) == 0
						|| r.ch >= s.channels) {
					continue;
				}
				for (long d = r.start - r.start % DAY; d < r.end; d += DAY) {
					String date = RecorderState.formatTime(d);
					if (!date.startsWith(prefix)) {
						continue;
					}
					int day = Integer.parseInt(date.substring(6, 8));
					CalendarData c = days.get(day);
					if (c == null) {
						c = new CalendarData();
						c.nYear = year;
						c.nMonth = month;
						c.nDay = day;
						c.nChannelState = new int[s.channels];
						days.put(day, c);
					}
					c.nChannelState[r.ch] |= r.bits();
					c.Property |= r.bits() & fileTypeMask;
				}
			}
		}
		return days.values().toArray(new CalendarData[days.size()]);
	}

	/** The recordings overlapping [start, end] of the channels in the mask (-1 all) with a type bit of fileType. */
	public RemoteFileInfo[] SearchVideoFileList(int streamType, int channelBitMask, int fileType, String start, String end) {
		if (!connected()) {
			return null;
		}
		long s = RecorderState.parseTime(start);
		long e = RecorderState.parseTime(end);
		List<RemoteFileInfo> list = new ArrayList<RemoteFileInfo>();
		synchronized (this) {
			for (RecorderState.Recording r : matching(streamType, channelBitMask, fileType, s, e)) {
				RemoteFileInfo f = new RemoteFileInfo();
				f.FileTime = RecorderState.formatTime(r.start) + "-" + RecorderState.formatTime(r.end);
				f.nChannel = r.ch;
				f.nFileType = r.bits();
				f.name = "CH" + (r.ch + 1) + "_" + RecorderState.formatTime(r.start) + ".264";
				f.nFileSize = (r.end - r.start) * rate(streamType);
				f.bLocked = r.lock;
				list.add(f);
			}
		}
		return list.toArray(new RemoteFileInfo[list.size()]);
	}

	private List<RecorderState.Recording> matching(int stream, int mask, int fileType, long s, long e) {
		List<RecorderState.Recording> list = new ArrayList<RecorderState.Recording>();
		if (s < 0 || e < 0) {
			return list;
		}
		for (RecorderState.Recording r : state().recordings) {
			if (inMask(mask, r.ch) && r.ch < state().channels && r.hasStream(stream) && (r.bits() & fileType) != 0
					&& r.start <= e && r.end > s) {
				list.add(r);
			}
		}
		return list;
	}

	private static long overlap(RecorderState.Recording r, long s, long e) {
		return Math.max(0, Math.min(r.end, e + 1) - Math.max(r.start, s));
	}

	private static long rate(int stream) {
		return stream == 1 ? MAIN_RATE : SUB_RATE;
	}

	/**
	 * Size in bytes of the covered part of [start, end]: kind 0 video (seconds x the stream's rate
	 * per recording), kind 1 black box (what SetDownload(30) would export of the GPS track).
	 */
	public int GetFileSizeByTime(int kind, int streamType, int fileType, String start, String end, int channelBitMask, long[] sizeOut) {
		if (!connected()) {
			return -1;
		}
		long s = RecorderState.parseTime(start);
		long e = RecorderState.parseTime(end);
		long size = 0;
		synchronized (this) {
			List<RecorderState.Recording> list = matching(streamType, channelBitMask, fileType, s, e);
			if (kind == 0) {
				for (RecorderState.Recording r : list) {
					size += overlap(r, s, e) * rate(streamType);
				}
			} else {
				size = downloadSize(30, s, e);
			}
		}
		if (sizeOut != null && sizeOut.length > 0) {
			sizeOut[0] = size;
		}
		return size > 0 ? 0 : NOT_MATCH_RESULTS;
	}

	/** lock 0 unlocks, else locks the overlapping recordings: 0, or 13 when no recording changed. */
	public int SetLock(int lock, int b, int channelBitMask, int streamType, String start, String end) {
		if (!connected()) {
			return -1;
		}
		int changed = 0;
		synchronized (this) {
			for (RecorderState.Recording r : matching(streamType, channelBitMask, 0xff,
					RecorderState.parseTime(start), RecorderState.parseTime(end))) {
				if (r.lock != (lock != 0)) {
					r.lock = lock != 0;
					changed++;
				}
			}
		}
		return changed > 0 ? 0 : NOT_MATCH_RESULTS;
	}

	// ------------------------------------------------------------------ tasks

	private final class Task {
		final int id;
		volatile int progress;
		volatile int error;
		ScheduledFuture<?> future;

		Task(int id) {
			this.id = id;
		}

		boolean running() {
			return error == 0 && progress < 100;
		}
	}

	/**
	 * Starts a task: progress pushed through receiveEventStatusInfo in steps of 10 up to 100; at 100
	 * effect runs (before the 100 is pushed). Returns the task id.
	 */
	private synchronized int startTask(final Runnable effect) {
		final Task task = new Task(mNextTaskId++);
		mTasks.put(task.id, task);
		task.future = every(new Runnable() {
			@Override
			public void run() {
				synchronized (DvrNet.this) {
					if (!task.running()) {
						if (task.future != null) {
							task.future.cancel(false);
						}
						return;
					}
					task.progress = Math.min(100, task.progress + TASK_STEP);
					if (task.progress == 100) {
						task.future.cancel(false);
						if (effect != null) {
							effect.run();
						}
					}
				}
				final int progress = task.progress;
				broadcast(new Push() {
					@Override
					public void to(IRegisterIOTCListener l) {
						l.receiveEventStatusInfo(task.id, progress, 0);
					}
				});
			}
		}, TASK_STEP_MS, TASK_STEP_MS);
		return task.id;
	}

	private static int put(int[] out, int id) {
		if (out != null && out.length > 0) {
			out[0] = id;
		}
		return 0;
	}

	/** 0 while the task runs or after it succeeded (progress[0] = 0..100); 13 unknown task; else its error (96 stopped). */
	public synchronized int GetTaskStatus(int taskId, int[] progress) {
		Task t = mTasks.get(taskId);
		if (t == null) {
			return NOT_MATCH_RESULTS;
		}
		if (progress != null && progress.length > 0) {
			progress[0] = t.progress;
		}
		return t.error;
	}

	/** Ends a running task with 96 (pushed); 40 unknown task, 88 already finished. */
	public int StopTask(final int taskId) {
		final Task t;
		synchronized (this) {
			t = mTasks.get(taskId);
			if (t == null) {
				return NO_TASK;
			}
			if (!t.running()) {
				return TASK_COMPLETE;
			}
			t.error = EXPORT_CANCEL;
			if (t.future != null) {
				t.future.cancel(false);
			}
		}
		later(new Runnable() {
			@Override
			public void run() {
				broadcast(new Push() {
					@Override
					public void to(IRegisterIOTCListener l) {
						l.receiveEventStatusInfo(taskId, t.progress, EXPORT_CANCEL);
					}
				});
			}
		}, 0);
		return 0;
	}

	/** Checks an export of size bytes to the USB drive: 0, 66 no drive, 13 nothing, 85 no space. */
	private int checkExport(long size) {
		RecorderState.Storage usb = state().usb();
		if (usb == null) {
			return DEV_IS_NOT_EXIST;
		}
		if (size <= 0) {
			return NOT_MATCH_RESULTS;
		}
		if (size / MB > usb.freeMB) {
			return NO_ENOUGH_HDD;
		}
		return 0;
	}

	/** An export task that writes a file of size bytes to the USB drive when done. */
	private int exportTask(final String name, final long size, final int[][] params, int[] taskIdOut) {
		final RecorderState.Storage usb = state().usb();
		return put(taskIdOut, startTask(new Runnable() {
			@Override
			public void run() {
				usb.freeMB = Math.max(0, usb.freeMB - size / MB);
				usb.files.put(name, String.valueOf(size));
				if (params != null) {
					usb.paramsColors = params;
				}
			}
		}));
	}

	/**
	 * Backs the recordings of the channels in the mask in [start, end] up to the USB drive. stream
	 * is the device's numbering (0 main, 1 sub); format 2 = AVI.
	 */
	public synchronized int SetRecFileBackup(int channelBitMask, int stream, int format, int b, String start, String end, int c, int[] taskIdOut) {
		if (!connected()) {
			return -1;
		}
		int streamType = stream == 0 ? 1 : (stream == 1 ? 0 : stream);
		long s = RecorderState.parseTime(start);
		long e = RecorderState.parseTime(end);
		long size = 0;
		for (RecorderState.Recording r : matching(streamType, channelBitMask, 0xff, s, e)) {
			size += overlap(r, s, e) * rate(streamType);
		}
		int code = checkExport(size);
		if (code != 0) {
			return code;
		}
		return exportTask("backup_" + start + (format == 2 ? ".avi" : ".264"), size, null, taskIdOut);
	}

	/** Bytes of file class fileType in [s, e] (s = e = -1: everything). */
	private long downloadSize(int fileType, long s, long e) {
		RecorderState st = state();
		boolean all = s < 0 && e < 0;
		if (fileType == 32) {
			return PARAMS_SIZE;
		}
		if (fileType == 30 || fileType == 3102) {
			long seconds = 0;
			for (int i = 1; i < st.track.size(); i++) {
				long a = st.track.get(i - 1).time;
				long z = st.track.get(i).time;
				if (z - a > 3600) {
					continue;
				}
				long from = all ? a : Math.max(a, s);
				long to = all ? z : Math.min(z, e);
				seconds += Math.max(0, to - from);
			}
			return seconds * BLACKBOX_RATE;
		}
		long size = 0;
		for (RecorderState.LogEntry l : st.logs) {
			if ((l.kind & fileType) != 0 && (all || (l.time >= s && l.time <= e))) {
				size += l.kind == 512 ? IMAGE_SIZE : LOG_SIZE;
			}
		}
		return size;
	}

	private int download(int fileType, long s, long e, String name, int[] taskIdOut) {
		long size = downloadSize(fileType, s, e);
		int code = checkExport(size);
		if (code != 0) {
			return code;
		}
		int[][] params = null;
		if (fileType == 32) {
			params = new int[state().colors.length][];
			for (int i = 0; i < params.length; i++) {
				params[i] = state().colors[i].clone();
			}
		}
		return exportTask(name, size, params, taskIdOut);
	}

	/**
	 * Exports file class fileType in [start, end] to the USB drive: 4 alarm log, 64 user log, 4096
	 * dial log, 512 pictures, 1024 driving log, 30/3102 black box, 32 parameter file.
	 */
	public synchronized int SetDownload(int fileType, String start, String end, int d, int[] taskIdOut) {
		if (!connected()) {
			return -1;
		}
		long s = RecorderState.parseTime(start);
		long e = RecorderState.parseTime(end);
		if (s < 0 || e < 0) {
			return PARAM_ERROR;
		}
		return download(fileType, s, e, "export_" + fileType + "_" + start, taskIdOut);
	}

	/** SetDownload over everything the recorder holds. */
	public synchronized int OnekeyDownload(int fileType, int d, int[] taskIdOut) {
		if (!connected()) {
			return -1;
		}
		return download(fileType, -1, -1, "export_" + fileType + "_all", taskIdOut);
	}

	/**
	 * From the USB drive: type 4 firmware and MCU upgrade (a task; the recorder then reboots:
	 * heartbeat 3, then 2), 32 CP4 upgrade (a task), 1 parameter import (applied at once, 88).
	 */
	public int SetUpload(int type, String a, String b, int d, int[] taskIdOut) {
		synchronized (this) {
			if (!connected()) {
				return -1;
			}
			if (!admin()) {
				return NO_RIGHT;
			}
			final RecorderState s = state();
			final RecorderState.Storage usb = s.usb();
			if (usb == null) {
				return DEV_IS_NOT_EXIST;
			}
			if (type == 4) {
				final String firmware = usb.files.get("firmware");
				final String mcu = usb.files.get("mcu");
				if (firmware == null && mcu == null) {
					return FILE_IS_NOT_EXIST;
				}
				if ((firmware == null || firmware.equals(s.firmware)) && (mcu == null || mcu.equals(s.mcu))) {
					return VISION_IS_SAME;
				}
				return put(taskIdOut, startTask(new Runnable() {
					@Override
					public void run() {
						if (firmware != null) {
							s.firmware = firmware;
						}
						if (mcu != null) {
							s.mcu = mcu;
						}
						reboot();
					}
				}));
			}
			if (type == 32) {
				final String cp4 = usb.files.get("cp4");
				if (cp4 == null) {
					return FILE_IS_NOT_EXIST;
				}
				if (cp4.equals(s.cp4)) {
					return VISION_IS_SAME;
				}
				return put(taskIdOut, startTask(new Runnable() {
					@Override
					public void run() {
						s.cp4 = cp4;
					}
				}));
			}
			if (type == 1) {
				if (usb.paramsColors == null) {
					return FILE_IS_NOT_EXIST;
				}
				for (int i = 0; i < s.colors.length && i < usb.paramsColors.length; i++) {
					s.colors[i] = usb.paramsColors[i].clone();
				}
				mFrameCache.clear();
				return TASK_COMPLETE;
			}
			return PARAM_ERROR;
		}
	}

	/** The recorder restarts after a firmware upgrade: heartbeat 3 (disconnected), then 2 (reconnected). */
	private void reboot() {
		for (final int beat : new int[] {3, 2}) {
			later(new Runnable() {
				@Override
				public void run() {
					broadcast(new Push() {
						@Override
						public void to(IRegisterIOTCListener l) {
							l.receiveHearbeatInfo(beat);
						}
					});
				}
			}, beat == 3 ? 300 : 1300);
		}
	}

	/** Upgrades IP camera ipcIndex (1-based) from the USB drive's camera file; a task. */
	public synchronized int UpgradeIPCHost(int a, int b, int ipcIndex, int[] taskIdOut) {
		if (!connected()) {
			return -1;
		}
		if (!admin()) {
			return NO_RIGHT;
		}
		RecorderState s = state();
		if (ipcIndex < 1 || ipcIndex > s.ipcs.size()) {
			return NO_EXIST_REMOUTE_DEV;
		}
		final JsonObject ipc = s.ipcs.get(ipcIndex - 1).getAsJsonObject();
		if (ipc.get("EN").getAsInt() != 1 || ipc.get("ID").getAsString().isEmpty()) {
			return NO_EXIST_REMOUTE_DEV;
		}
		RecorderState.Storage usb = s.usb();
		if (usb == null) {
			return DEV_IS_NOT_EXIST;
		}
		final String version = usb.files.get("ipc");
		if (version == null) {
			return FILE_IS_NOT_EXIST;
		}
		if (version.equals(ipc.get("VERSION").getAsString())) {
			return VISION_IS_SAME;
		}
		return put(taskIdOut, startTask(new Runnable() {
			@Override
			public void run() {
				ipc.addProperty("VERSION", version);
			}
		}));
	}

	/**
	 * Formats the storage units whose index bit is set (blocks about a second): they become empty
	 * (recordings on the recording disk, files on the USB drive). 66 when no such unit is present.
	 */
	public int FormatStorage(int storageBitMask, int formatType) {
		if (!connected()) {
			return -1;
		}
		if (!admin()) {
			return NO_RIGHT;
		}
		List<RecorderState.Storage> units = new ArrayList<RecorderState.Storage>();
		synchronized (this) {
			for (RecorderState.Storage u : state().storage) {
				if (u.status != 0 && inMask(storageBitMask, u.index)) {
					units.add(u);
				}
			}
		}
		if (units.isEmpty()) {
			return DEV_IS_NOT_EXIST;
		}
		try {
			Thread.sleep(1200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
		synchronized (this) {
			for (RecorderState.Storage u : units) {
				u.freeMB = u.totalMB;
				u.files.clear();
				u.paramsColors = null;
				if (u.index == state().recordDisk) {
					state().recordings.clear();
				}
			}
		}
		return 0;
	}

	/** Puts the changed settings (colour settings) back to the data file's values; 88. */
	public synchronized int SetRestoreDefault() {
		if (!connected()) {
			return -1;
		}
		if (!admin()) {
			return NO_RIGHT;
		}
		state().colors = state().fileColors();
		mFrameCache.clear();
		return TASK_COMPLETE;
	}

	// ------------------------------------------------------------------ pushes of live data

	public int SetGPSUpload(boolean on) {
		return setUpload(0, on);
	}

	public int SetX6Upload(boolean on) {
		return setUpload(1, on);
	}

	public int SetOBDUpload(boolean on) {
		return setUpload(2, on);
	}

	/** While any upload is on, pushes GPS, 6-axis and OBD data (those switched on) every second. */
	private synchronized int setUpload(int which, boolean on) {
		if (!connected()) {
			return -1;
		}
		if (which == 0) {
			mGpsUpload = on;
		} else if (which == 1) {
			mX6Upload = on;
		} else {
			mObdUpload = on;
		}
		boolean any = mGpsUpload || mX6Upload || mObdUpload;
		if (any && mUploadFuture == null) {
			mUploadFuture = every(new Runnable() {
				@Override
				public void run() {
					pushUploads();
				}
			}, 0, 1000);
		} else if (!any && mUploadFuture != null) {
			mUploadFuture.cancel(false);
			mUploadFuture = null;
		}
		return 0;
	}

	private void pushUploads() {
		final SimpleGPSInfo gps;
		final X6Info x6;
		final OBDInfo obd;
		synchronized (this) {
			RecorderState s = state();
			if (mGpsUpload && !s.track.isEmpty()) {
				RecorderState.TrackPoint p = s.track.get(s.track.size() - 1);
				gps = new SimpleGPSInfo();
				gps.latitude = p.lat;
				gps.longitude = p.lon;
				gps.speed = p.speed;
				gps.angle = p.angle;
			} else {
				gps = null;
			}
			if (mX6Upload) {
				x6 = GSON.fromJson(s.x6, X6Info.class);
			} else {
				x6 = null;
			}
			if (mObdUpload) {
				obd = GSON.fromJson(s.obd, OBDInfo.class);
			} else {
				obd = null;
			}
		}
		broadcast(new Push() {
			@Override
			public void to(IRegisterIOTCListener l) {
				if (gps != null) {
					l.receiveGPSInfo(gps);
				}
				if (x6 != null) {
					l.receiveX6Info(x6);
				}
				if (obd != null) {
					l.receiveOBDInfo(obd);
				}
			}
		});
	}

	/**
	 * Pushes the GPS track between start and end as black box GPS frames (one every 10 seconds along
	 * each leg of the track, legs up to an hour long), in batches. 13 when the range has no track.
	 */
	public synchronized int DownloadBlackBox(final int eventId, String start, String end) {
		if (!connected()) {
			return -1;
		}
		long s = RecorderState.parseTime(start);
		long e = RecorderState.parseTime(end);
		if (s < 0 || e < 0) {
			return PARAM_ERROR;
		}
		final List<BlackBoxGpsFrame> frames = new ArrayList<BlackBoxGpsFrame>();
		List<RecorderState.TrackPoint> track = state().track;
		for (int i = 0; i < track.size(); i++) {
			RecorderState.TrackPoint p = track.get(i);
			RecorderState.TrackPoint next = i + 1 < track.size() ? track.get(i + 1) : null;
			long legEnd = next != null && next.time - p.time <= 3600 ? next.time : p.time + 1;
			for (long t = p.time; t < legEnd; t += 10) {
				if (t < s || t > e) {
					continue;
				}
				double f = next != null && legEnd == next.time ? (t - p.time) / (double) (next.time - p.time) : 0;
				frames.add(gpsFrame(t, p, next, f));
			}
		}
		if (frames.isEmpty()) {
			return NOT_MATCH_RESULTS;
		}
		if (mBlackBoxFuture != null) {
			mBlackBoxFuture.cancel(false);
		}
		final int[] sent = {0};
		mBlackBoxFuture = every(new Runnable() {
			@Override
			public void run() {
				final BlackBoxGpsFrame[] batch;
				synchronized (DvrNet.this) {
					int from = sent[0];
					int to = Math.min(frames.size(), from + 100);
					batch = frames.subList(from, to).toArray(new BlackBoxGpsFrame[to - from]);
					sent[0] = to;
					if (to >= frames.size() && mBlackBoxFuture != null) {
						mBlackBoxFuture.cancel(false);
						mBlackBoxFuture = null;
					}
				}
				broadcast(new Push() {
					@Override
					public void to(IRegisterIOTCListener l) {
						l.receiveBlackBoxGpsFrame(eventId, batch);
					}
				});
			}
		}, 50, 100);
		return 0;
	}

	private static BlackBoxGpsFrame gpsFrame(long t, RecorderState.TrackPoint p, RecorderState.TrackPoint next, double f) {
		double lat = next == null ? p.lat : p.lat + (next.lat - p.lat) * f;
		double lon = next == null ? p.lon : p.lon + (next.lon - p.lon) * f;
		double speed = next == null ? p.speed : p.speed + (next.speed - p.speed) * f;
		BlackBoxGpsFrame frame = new BlackBoxGpsFrame();
		String time = RecorderState.formatTime(t);
		frame.datetime.cYear = (byte) (Integer.parseInt(time.substring(0, 4)) - 2000);
		frame.datetime.cMonth = (byte) Integer.parseInt(time.substring(4, 6));
		frame.datetime.cDay = (byte) Integer.parseInt(time.substring(6, 8));
		frame.datetime.cHour = (byte) Integer.parseInt(time.substring(8, 10));
		frame.datetime.cMinute = (byte) Integer.parseInt(time.substring(10, 12));
		frame.datetime.cSecond = (byte) Integer.parseInt(time.substring(12, 14));
		frame.gpsInfo.cGpsStatus = 0x41;
		frame.gpsInfo.cLatitudeDegree = (byte) (int) lat;
		frame.gpsInfo.cLatitudeCent = (byte) (int) ((lat - (int) lat) * 60);
		frame.gpsInfo.lLatitudeSec = (int) Math.round(((lat - (int) lat) * 3600 % 60) * 1000);
		frame.gpsInfo.cLongitudeDegree = (byte) (int) lon;
		frame.gpsInfo.cLongitudeCent = (byte) (int) ((lon - (int) lon) * 60);
		frame.gpsInfo.lLongitudeSec = (int) Math.round(((lon - (int) lon) * 3600 % 60) * 1000);
		frame.gpsInfo.usSpeed = (short) Math.round(speed);
		frame.gpsInfo.usGpsAngle = (short) p.angle;
		return frame;
	}

	public synchronized int StopDownloadBlackBoxGps() {
		if (mBlackBoxFuture == null) {
			return -1;
		}
		mBlackBoxFuture.cancel(false);
		mBlackBoxFuture = null;
		return 0;
	}

	// ------------------------------------------------------------------ information queries

	/** {"COUNT", "TYPE", "INDEX", "STATUS", "POSITION", "TOTAL", "LAST", "UNIT"}: sizes in GB (unit 3). */
	public synchronized String GetStorageInfo() {
		if (!connected()) {
			return null;
		}
		JsonArray type = new JsonArray();
		JsonArray index = new JsonArray();
		JsonArray status = new JsonArray();
		JsonArray position = new JsonArray();
		JsonArray total = new JsonArray();
		JsonArray last = new JsonArray();
		JsonArray unit = new JsonArray();
		List<RecorderState.Storage> storage = state().storage;
		for (RecorderState.Storage s : storage) {
			type.add(s.type);
			index.add(s.index);
			status.add(s.status);
			position.add(s.position);
			total.add(Math.round(s.totalMB / 1024 * 100) / 100.0);
			last.add(Math.round(s.freeMB / 1024 * 100) / 100.0);
			unit.add(3);
		}
		JsonObject o = new JsonObject();
		o.addProperty("COUNT", storage.size());
		o.add("TYPE", type);
		o.add("INDEX", index);
		o.add("STATUS", status);
		o.add("POSITION", position);
		o.add("TOTAL", total);
		o.add("LAST", last);
		o.add("UNIT", unit);
		return o.toString();
	}

	private static String versionJson(int error, String firmware, String mcu, String cp4) {
		JsonObject o = new JsonObject();
		o.addProperty("ERRORCODE", error);
		if (error == 0) {
			JsonObject v = new JsonObject();
			v.addProperty("MANVERSION", firmware);
			v.addProperty("MCU", mcu);
			v.addProperty("CP4", cp4);
			o.add("VERSION", v);
		}
		return o.toString();
	}

	/** {"ERRORCODE":0,"VERSION":{"MANVERSION","MCU","CP4"}} of the running software. */
	public synchronized String GetDeviceVersion() {
		if (!connected()) {
			return null;
		}
		RecorderState s = state();
		return versionJson(0, s.firmware, s.mcu, s.cp4);
	}

	/** The same for the upgrade files on the USB drive; ERRORCODE 66 without a drive, 33 without a firmware file. */
	public synchronized String GetUpgradeSWVersion() {
		if (!connected()) {
			return null;
		}
		RecorderState.Storage usb = state().usb();
		if (usb == null) {
			return versionJson(DEV_IS_NOT_EXIST, null, null, null);
		}
		if (usb.files.get("firmware") == null) {
			return versionJson(FILE_IS_NOT_EXIST, null, null, null);
		}
		return versionJson(0, usb.files.get("firmware"), usb.files.get("mcu"), usb.files.get("cp4"));
	}

	/** kind 1: module status {"3G","4G","WIFI","GPS","BD"}; kind 0: faults {"FAULT":[...]}, history 0 current, 1 past. */
	public synchronized String GetYunweiInfo(int kind, int history) {
		if (!connected()) {
			return null;
		}
		RecorderState s = state();
		if (kind == 1) {
			return s.modules.toString();
		}
		if (kind == 0) {
			JsonObject o = new JsonObject();
			o.add("FAULT", history == 0 ? s.currentFaults : s.historyFaults);
			return o.toString();
		}
		return null;
	}

	/** out[0] = JSON array of the remote device (IP camera) slots [{"EN","LOCK","ID"}], index = channel. */
	public synchronized int GetRemoteDeviceList(String[] out) {
		if (!connected()) {
			return -1;
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : state().ipcs) {
			JsonObject ipc = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("EN", ipc.get("EN"));
			o.add("LOCK", ipc.get("LOCK"));
			o.add("ID", ipc.get("ID"));
			list.add(o);
		}
		out[0] = list.toString();
		return 0;
	}

	/** out[0] = [{"VERSION"}] of IP camera ipcIndex (0-based); 82 when there is no such camera. */
	public synchronized int GetIPCVers(int ipcIndex, String[] out) {
		if (!connected()) {
			return -1;
		}
		JsonArray ipcs = state().ipcs;
		if (ipcIndex < 0 || ipcIndex >= ipcs.size()
				|| ipcs.get(ipcIndex).getAsJsonObject().get("ID").getAsString().isEmpty()) {
			return NO_EXIST_REMOUTE_DEV;
		}
		JsonArray list = new JsonArray();
		JsonObject o = new JsonObject();
		o.add("VERSION", ipcs.get(ipcIndex).getAsJsonObject().get("VERSION"));
		list.add(o);
		out[0] = list.toString();
		return 0;
	}

	/** which 1: out[0] = the CP4 version of the upgrade file on the USB drive ("" and 33 when there is none). */
	public synchronized int GetVerByUsed(int which, String[] out) {
		if (!connected()) {
			return -1;
		}
		RecorderState.Storage usb = state().usb();
		String version = which == 1 && usb != null ? usb.files.get("cp4") : null;
		out[0] = version == null ? "" : version;
		return version == null ? FILE_IS_NOT_EXIST : 0;
	}

	/** The server slots. */
	public synchronized ServerState[] GetCmsConnectStatus() {
		if (!connected()) {
			return null;
		}
		JsonArray servers = state().servers;
		ServerState[] result = new ServerState[servers.size()];
		for (int i = 0; i < result.length; i++) {
			JsonObject o = servers.get(i).getAsJsonObject();
			ServerState s = new ServerState();
			s.nE = o.get("enabled").getAsInt();
			s.nCS = o.get("connected").getAsInt();
			s.nM = o.get("mode").getAsInt();
			s.nCPT = o.get("protocol").getAsInt();
			s.addr = o.get("addr").getAsString();
			result[i] = s;
		}
		return result;
	}

	/** out[0] = {"IO":[{"S","U","NAME"}],"ACC":{"A"},"FN":{"N"}}. */
	public synchronized int GetUpdateIOStatus(String[] out) {
		if (!connected()) {
			return -1;
		}
		out[0] = state().io.toString();
		return 0;
	}

	public synchronized int GetWebPort() {
		return state().webPort;
	}

	/** values[0..4] = luminance, contrast, saturation, shape (acutance), chroma of the channel. */
	public synchronized int GetVideoColor(int channel, int[] values) {
		if (!connected()) {
			return -1;
		}
		int[][] colors = state().colors;
		if (channel < 0 || channel >= state().channels || channel >= colors.length) {
			return UNCODED;
		}
		if (values == null || values.length < 5) {
			return PARAM_ERROR;
		}
		System.arraycopy(colors[channel], 0, values, 0, 5);
		return 0;
	}

	/** Sets the channel's colour values; -1 leaves a value as it is. */
	public synchronized int SetVideoColor(int channel, int luminance, int contrast, int saturation, int shape, int chroma) {
		if (!connected()) {
			return -1;
		}
		int[][] colors = state().colors;
		if (channel < 0 || channel >= state().channels || channel >= colors.length) {
			return UNCODED;
		}
		int[] values = {luminance, contrast, saturation, shape, chroma};
		for (int i = 0; i < 5; i++) {
			if (values[i] != -1) {
				colors[channel][i] = values[i];
			}
		}
		mFrameCache.clear();
		return 0;
	}
}
