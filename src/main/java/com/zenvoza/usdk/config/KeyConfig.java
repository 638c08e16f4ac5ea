/*
 * Loads usdk_config.properties from the classpath root once, when the class is first used, and
 * serves its entries; a getter returns null for an absent key.
 */
package com.zenvoza.usdk.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Keys, server and channel, read from usdk_config.properties.
 */
public class KeyConfig {

    private static final Properties CONFIG = new Properties();

    static {
        // A missing file gives a null stream, which load rejects; the IllegalStateException then
        // surfaces as ExceptionInInitializerError on first use, and later uses fail with
        // NoClassDefFoundError.
        try (InputStream in = KeyConfig.class.getResourceAsStream("/usdk_config.properties")) {
            CONFIG.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("usdk_config.properties", e);
        }
    }

    public static String getKey() {
        return CONFIG.getProperty("key");
    }

    public static String getSandboxKey() {
        return CONFIG.getProperty("sandbox.key");
    }

    public static String getServerUrl() {
        return CONFIG.getProperty("server.url");
    }

    public static String getChannelId() {
        return CONFIG.getProperty("channel.id");
    }
}
