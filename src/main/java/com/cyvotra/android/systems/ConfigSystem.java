/*
 * Loads the app configuration on create. SystemConfig is initialised first and the bundled
 * config.json asset is read; then, unless config.live.enabled is false, a LiveJSONConfigLoader
 * built from that local config's host and build ID replaces it. Destroy clears both configs, so
 * the next create reloads them.
 */
package com.cyvotra.android.systems;

import android.content.Context;

import com.cyvotra.android.config.AppConfig;
import com.cyvotra.android.config.AssetJSONConfigLoader;
import com.cyvotra.android.config.LiveJSONConfigLoader;
import com.cyvotra.android.config.SystemConfig;
import com.cyvotra.android.net.FallbackDownloader;
import com.cyvotra.android.net.HttpClientDownloader;
import com.cyvotra.android.net.URLDownloader;

public class ConfigSystem extends BaseSystem {

    private AppConfig appConfig;
    private FallbackDownloader downloader;
    private SystemConfig sysConfig;

    public ConfigSystem() {
    }

    @Override
    protected synchronized boolean doOnCreate(Context ctx) throws Exception {

        // Skips reloading when both configs are already present.
        if (appConfig == null || sysConfig == null) {

            this.sysConfig = SystemConfig.getInstance();
            this.sysConfig.init(ctx);

            // load local config
            AssetJSONConfigLoader localLoader = new AssetJSONConfigLoader(
                    "config.json");
            this.appConfig = localLoader.loadConfig(ctx);

            // now try to load live configuration
            if (this.sysConfig.getBooleanProperty("config.live.enabled",
                    true)) {

                // The live loader needs the host and build ID from the local config, so the asset
                // must be loaded first.
                String host = this.appConfig.getDspHost();
                String buildID = this.appConfig.getBuildID();

                // now kick off call to load newer config
                LiveJSONConfigLoader loader = new LiveJSONConfigLoader(
                        "config.json", host, buildID);
                loader.init(ctx);

                // Kept in a field so that doOnDestroy can release it.
                this.downloader = new FallbackDownloader(
                        new HttpClientDownloader(ctx), new URLDownloader(ctx));
                this.downloader.init(ctx);

                loader.setDownloader(this.downloader);

                // -1 is passed when config.max.life is absent.
                loader.setMaxLifeMinutes(this.sysConfig.getLongProperty(
                        "config.max.life", -1L));

                // Whatever the live loader returns replaces the local config.
                this.appConfig = loader.loadConfig(ctx);
            }
        }

        return true;
    }

    protected void doOnDestroy(Context ctx) throws Exception {
        this.sysConfig = null;
        this.appConfig = null;

        if (this.downloader != null) {
            this.downloader.destroy(ctx);
        }
    }

    public final AppConfig getAppConfig() {
        return appConfig;
    }

    public final SystemConfig getSysConfig() {
        return sysConfig;
    }

}
