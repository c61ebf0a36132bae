/*
 * Keeps a static, insertion-ordered map from original channel to IPCEntity. addIPC resets an
 * entity's slot and drag flag before storing it, queryAll hands out a snapshot, and removeAll
 * empties the registry.
 */
package com.garritix.video.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide registry of the IP cameras the settings page handed over, keyed by original
 * channel in the order they were added. Read on the BaseBiz worker, written on the UI and
 * JavaScript threads, so every access is synchronized.
 */
public class IPCManager {
	/**
	 * LinkedHashMap keeps first-insertion order, so re-adding an existing channel replaces the
	 * entity but keeps its place.
	 */
	private static final Map<Integer, IPCEntity> mIPCMap = Collections
			.synchronizedMap(new LinkedHashMap<Integer, IPCEntity>());

	public static int size() {
		return mIPCMap.size();
	}

	/**
	 * A copy of the entries, so callers can iterate while the registry changes.
	 */
	public static Collection<IPCEntity> queryAll() {
		// Copying iterates the map, so the map's own lock is held, as Collections.synchronizedMap
		// requires.
		synchronized (mIPCMap) {
			return new ArrayList<IPCEntity>(mIPCMap.values());
		}
	}

	/**
	 * @return the camera of that original channel, or null
	 */
	public static IPCEntity queryIPCByChannel(int originalChannel) {
		return mIPCMap.get(originalChannel);
	}

	/**
	 * Adds (or replaces) a camera; it starts in the slot of its own channel.
	 */
	public static void addIPC(IPCEntity ipcEntity) {
		if (ipcEntity == null) {
			return;
		}
		// A re-added camera drops any earlier swap or drag and starts back in its own slot.
		ipcEntity.setCurrentChannel(ipcEntity.getOriginalChannel());
		ipcEntity.setStop(false);
		mIPCMap.put(ipcEntity.getOriginalChannel(), ipcEntity);
	}

	public static void removeAll() {
		mIPCMap.clear();
	}
}
