package com.cyvotra.android;

import android.content.Context;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.systems.CacheSystem;
import com.cyvotra.android.systems.ConfigSystem;
import com.cyvotra.android.systems.ConnectionSystem;
import com.cyvotra.android.systems.DeviceSystem;
import com.cyvotra.android.systems.FeedSystem;
import com.cyvotra.android.systems.HistorySystem;
import com.cyvotra.android.systems.IAppSystem;
import com.cyvotra.android.systems.LocationSystem;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.systems.MessageSystem;
import com.cyvotra.android.systems.ORMSystem;
import com.cyvotra.android.systems.StorageSystem;
import com.cyvotra.android.systems.ViewSystem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SystemManager implements IAppSystem {

	/**
	 * Instance (singleton)
	 */
	private static SystemManager instance = new SystemManager();
	
	/**
	 * Get the singleton handler for this class, the first call will cause the SystemManager to initialize itself
	 * @return singleton instance for this class
	 */
	public static SystemManager getInstance() {
		// The check runs on every call, so after onDestroy resets initialized, the next call
		// registers a fresh set of systems.
		if (!instance.initialized) {
			instance.init();
		}
		return instance;
	}

	/**
	 * System IDs, used as keys of the system map
	 */
	public static int LOG_SYSTEM = 10;
	public static int DEVICE_SYSTEM = 20;
	public static int CONFIG_SYSTEM = 30;
	public static int STORAGE_SYSTEM = 40;
	public static int CACHE_SYSTEM = 50;
	public static int MESSAGE_SYSTEM = 60;
	public static int HISTORY_SYSTEM = 70;
	public static int AD_SYSTEM = 80;
	public static int ANALYTICS_SYSTEM = 90;
	public static int VIEW_SYSTEM = 100;
	public static int SESSION_SYSTEM = 110;
	public static int CONNECTION_SYSTEM = 120;
	public static int ORM_SYSTEM = 130;
	public static int FEED_SYSTEM = 140;
	public static int LOCATION_SYSTEM = 150;
	
	/**
	 * Collection of systems mapped by ID
	 */
	private Map<Integer, IAppSystem> systemMap = new TreeMap<Integer, IAppSystem>();
	
	/**
	 * Collection of systems available, in the order they were added
	 */
	private List<IAppSystem> systemSet = Collections.synchronizedList(new LinkedList<IAppSystem>());
	
	/**
	 * Collection of reversed ordered systems
	 */
	private List<IAppSystem> systemSetReversed = Collections.synchronizedList(new LinkedList<IAppSystem>()); 
	
	/**
	 * True if the system is initialized, this is used to avoid duplicate initialization
	 */
	private boolean initialized = false;
	
	/**
	 * Private default constructor - init() is called by getInstance()
	 */
	private SystemManager() {
	}
	
	/**
	 * Indicates that this implementation initializes itself when the getInstance() method is called.
	 * 
	 * @return
	 * flag to indicate if you want system auto. init. or self managed.
	 */
	@Override
	public boolean isAutoInit() {
		return true;
	}
	
	/**
	 * Maps all the system references
	 */
	private void init() {
		instance.addSystem(LOG_SYSTEM, new LogSystem());
		instance.addSystem(DEVICE_SYSTEM, new DeviceSystem());
		instance.addSystem(CONFIG_SYSTEM, new ConfigSystem());
		instance.addSystem(STORAGE_SYSTEM, new StorageSystem());
		instance.addSystem(CACHE_SYSTEM, new CacheSystem());
		// Registration order is creation order: ORM is created before MESSAGE even though its ID
		// is higher.
		instance.addSystem(ORM_SYSTEM, new ORMSystem());
		instance.addSystem(MESSAGE_SYSTEM, new MessageSystem());
		instance.addSystem(HISTORY_SYSTEM, new HistorySystem());
		instance.addSystem(VIEW_SYSTEM, new ViewSystem());
		instance.addSystem(CONNECTION_SYSTEM, new ConnectionSystem());
		instance.addSystem(FEED_SYSTEM, new FeedSystem());
		instance.addSystem(LOCATION_SYSTEM, new LocationSystem());
		initialized = true;
	}
	
	public LogSystem getLogSystem() {
		return (LogSystem) getSystem(LOG_SYSTEM);
	}
	public DeviceSystem getDeviceSystem() {
		return (DeviceSystem) getSystem(DEVICE_SYSTEM);
	}
	public ConfigSystem getConfigSystem() {
		return (ConfigSystem) getSystem(CONFIG_SYSTEM);
	}
	public StorageSystem getStorageSystem() {
		return (StorageSystem) getSystem(STORAGE_SYSTEM);
	}
	public CacheSystem getCacheSystem() {
		return (CacheSystem) getSystem(CACHE_SYSTEM);
	}
	public MessageSystem getMessageSystem() {
		return (MessageSystem) getSystem(MESSAGE_SYSTEM);
	}
	public HistorySystem getHistorySystem() {
		return (HistorySystem) getSystem(HISTORY_SYSTEM);
	}
	public ViewSystem getViewSystem() {
		return (ViewSystem) getSystem(VIEW_SYSTEM);
	}
	public ConnectionSystem getConnectionSystem() {
		return (ConnectionSystem) getSystem(CONNECTION_SYSTEM);
	}
	public ORMSystem getORMSystem() {
		return (ORMSystem) getSystem(ORM_SYSTEM);
	}
	public FeedSystem getFeedSystem() {
		return (FeedSystem) getSystem(FEED_SYSTEM);
	}
	
	/**
	 * A repeated id replaces the map entry, but the list keeps both objects, so the old one still
	 * gets every lifecycle call.
	 */
	private void addSystem(int id, IAppSystem system) {
		this.systemMap.put(id, system); 
		this.systemSet.add(system);
	}
	
	/**
	 * Get a reference to a system by its ID
	 * @param id
	 * system ID
	 * @return
	 * referenced system or null
	 */
	@SuppressWarnings("unchecked")
	public <T extends IAppSystem> T getSystem(int id) {
		// Returns null for an unregistered ID; a wrong T fails with ClassCastException where the
		// caller assigns the result.
		return (T) this.systemMap.get(id);
	}
	
	@Override
	/**
	 * Create all the systems, in order of preference
	 * @param context
	 * current application context
	 */
	public synchronized void onCreate(Context context) {
		// The reversed list is rebuilt from systemSet on each onCreate, so onDestroy tears down in
		// reverse creation order. Without a prior onCreate, it is empty and nothing is destroyed.
		this.systemSetReversed.clear();
		this.systemSetReversed.addAll(this.systemSet);
		Collections.reverse(this.systemSetReversed);
		for (IAppSystem system : this.systemSet) {
			try {
				// Systems that manage their own init are skipped. An exception is passed to
				// ErrorHandler, and the loop continues, so later systems are still created.
				if (system.isAutoInit()) {
					LogSystem.getLogger().info("Creating " + system.getClass().getSimpleName());
					system.onCreate(context);
				}
			} catch (Exception ex) {
				ErrorHandler.handleException(ex);
			}
		}
		LogSystem.getLogger().info("System Manager Created");
	}

	@Override
	/**
	 * Destroy all the systems, in reverse order
	 * @param context
	 * current application context
	 */
	public synchronized void onDestroy(Context context) {
		for (IAppSystem system : this.systemSetReversed) {
			try {
				if (system.isAutoInit()) {
					LogSystem.getLogger().info("Destroying " + system.getClass().getSimpleName());
					system.onDestroy(context);
				}
			} catch (Exception ex) {
				ErrorHandler.handleException(ex);
			}
		}
		// systemSetReversed is not cleared; it keeps the old systems until the next onCreate
		// rebuilds it.
		systemMap.clear();
		systemSet.clear();
		this.initialized = false;
		LogSystem.getLogger().info("System Manager Destroyed");
	}

	@Override
	/**
	 * Start all the systems, in order of preference
	 * @param context
	 * current application context
	 */
	public synchronized void onStart(Context context) {
		for (IAppSystem system : this.systemSet) {
			try {
				if (system.isAutoInit()) {
					system.onStart(context);
				}
			} catch (Exception ex) {
				ErrorHandler.handleException(ex);
			}
		}
	}

	@Override
	/**
	 * Stop all the systems, in the order of the list
	 * @param context
	 * current application context
	 */
	public synchronized void onStop(Context context) {
		// Unlike onDestroy, stopping runs in creation order, not reversed.
		for (IAppSystem system : this.systemSet) {
			try {
				if (system.isAutoInit()) {
					system.onStop(context);
				}
			} catch (Exception ex) {
				ErrorHandler.handleException(ex);
			}
		}
	}

	@Override
	/**
	 * Pause all the systems, in preference order
	 * @param context
	 * current application context
	 */
	public synchronized void onPause(Context context) {
		for (IAppSystem system : this.systemSet) {
			try {
				if (system.isAutoInit()) {
					system.onPause(context);
				}
			} catch (Exception ex) {
				ErrorHandler.handleException(ex);
			}
		}
	}


	@Override
	/**
	 * Resume all the systems, in preference order
	 * @param context
	 * current application context
	 */
	public synchronized void onResume(Context context) {
		for (IAppSystem system : this.systemSet) {
			try {
				if (system.isAutoInit()) {
					system.onResume(context);
				}
			} catch (Exception ex) {
				ErrorHandler.handleException(ex);
			}
		}
	}
	
}
