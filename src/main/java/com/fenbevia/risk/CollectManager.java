package com.fenbevia.risk;

import android.content.Context;

import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.collector.AccessibilityCollector;
import com.fenbevia.risk.collector.ActivityCollector;
import com.fenbevia.risk.collector.AudioCollector;
import com.fenbevia.risk.collector.BatteryCollector;
import com.fenbevia.risk.collector.BluetoothCollector;
import com.fenbevia.risk.collector.ScreenTouchCollector;
import com.fenbevia.risk.common.abstracts.AbstractCollector;
import com.fenbevia.risk.common.abstracts.AbstractManager;

import java.util.LinkedHashMap;

/**
 * Holds the collectors by class name, runs them and hands the cached data to a callback.
 */
public class CollectManager extends AbstractManager {
    /**
     * Created lazily without locking. The first context passed is the one kept.
     */
    private static CollectManager collectManager;
    /**
     * Keyed by class name, so a second collector of the same class replaces the first. Insertion
     * order is the run order.
     */
    private LinkedHashMap<String, AbstractCollector> collectors = new LinkedHashMap<>();

    private CollectManager(Context context) {
        super(context);
        add(new AccessibilityCollector(context));
        add(new ActivityCollector(context));
        add(new AudioCollector(context));
        add(new BatteryCollector(context));
        add(new BluetoothCollector(context));
        // This is the shared singleton, so the same instance is also reachable through
        // ScreenTouchCollector.INSTANCE.
        add(ScreenTouchCollector.INSTANCE(context));
    }

    public static CollectManager INSTANCE(Context context) {
        if (collectManager == null) {
            collectManager = new CollectManager(context);
        }
        return collectManager;
    }

    private void add(AbstractCollector collector) {
        collectors.put(collector.getClass().getName(), collector);
    }

    public AbstractCollector getCollector(String name) {
        return collectors.get(name);
    }

    @Override
    public void initializer() {
        super.initializer();
        for (AbstractCollector collector : collectors.values()) {
            collector.initializer();
        }
    }

    /**
     * Runs every collector, reports the progress, then passes everything cached to the callback.
     */
    public void collect(ICollectCallback callback) {
        try {
            int i = 0;
            for (AbstractCollector collector : collectors.values()) {
                collector.start();
                // Progress is a percentage from integer division. With six collectors it runs 16,
                // 33, 50, 66, 83, 100.
                callback.onProcess(++i * 100 / collectors.size(), collector.getClass());
            }
            callback.onSuccess(CacheManager.INSTANCE(context).getAll());
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}
