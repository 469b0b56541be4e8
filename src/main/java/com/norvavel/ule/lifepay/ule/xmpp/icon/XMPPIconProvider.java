/*
 * Loads the chat emoticon configuration and keeps the parsed result for callers. init stores the
 * application and calls updateConfig. updateConfig reads the config file from the app's internal
 * files directory, falls back to a copy on mounted external storage, and then falls back to the
 * bundled "emoticons.js" asset. If iconConfig is still null afterwards, it parses the asset once
 * more. getXMPPConfig and mergeImg only read the shared iconConfig, so init must run before them.
 */
package com.norvavel.ule.lifepay.ule.xmpp.icon;

import android.os.Environment;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.config.Config;
import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconConfig;
import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 聊天表情配置获取
 *
 */
public enum XMPPIconProvider {
    INSTANCE;
    /** 表情服务器下发配置文件 */
    public static final String CONFIG_URL = "http://localhost:17080/app/emoticon/emoticons.js";
    public static final String CONFIG_NAME = "chat_icon_config.cfg";

    /**
     * Null until init runs; getInternalConfigFile and updateConfig dereference it.
     */
    private PostLifeApplication app;

    private String internalConfig;
    private String backupConfig;

    private XMPPIconConfig iconConfig;

    public void init(PostLifeApplication app) {
        this.app = app;
        updateConfig();
    }

    public String getInternalConfigFile() {
        if (internalConfig == null) {
            // Built once and cached, so later calls return the same path.
            internalConfig = app.getFilesDir().getAbsolutePath() + "/" + CONFIG_NAME;
        }
        return internalConfig;
    }

    public String getExternalConfigFile() {
        if (backupConfig == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                backupConfig = Environment.getExternalStorageDirectory().getAbsolutePath() + Config.ULE_DOWNLOAD_PATH + "/" + CONFIG_NAME;
            } else {
                // Nothing is cached when storage is not mounted, so the next call checks the
                // storage state again.
                return null;
            }
        }
        return backupConfig;
    }

    /**
     * 读取表情配置文件
     */
    private void updateConfig() {
        // 1. 读取内部配置文件
        InputStream is;
        File configFile = new File(getInternalConfigFile());
        try {
            if (!configFile.exists()) {
                String backUp = getExternalConfigFile();
                // With no external path, configFile stays the missing internal file, so the check
                // below falls through to the asset.
                if (backUp != null) {
                    configFile = new File(backUp);
                }
                if (!configFile.exists()) {
                    is = app.getAssets().open("emoticons.js");// 如果内部及外部文件都不存在，读取assets中的配置文件
                } else {
                    is = new FileInputStream(configFile);
                }
            } else {
                is = new FileInputStream(configFile);
            }
            // If parsing fails, the exception is only printed and iconConfig keeps its old value;
            // on the first load the bundled asset is read instead.
            iconConfig = new XMPPIconConfig(is);// 读取数据
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers a failed parse of either file. If the asset also fails, iconConfig stays null and
        // getXMPPConfig returns null.
        if (iconConfig == null) {
            try {
                iconConfig = new XMPPIconConfig(app.getAssets().open("emoticons.js"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public XMPPIconConfig getXMPPConfig() {
        return iconConfig;
    }

    /**
     * The path is joined to the type with no separator, so path "p/", type "t" and image "a.png"
     * give "p/t/a.png".
     */
    public String mergeImg(XMPPIconItem item) {
        return iconConfig.path + item.type + "/" + item.image;
    }
}
