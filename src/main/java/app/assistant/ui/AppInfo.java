/*
 * Holds one store catalogue entry as nine immutable strings, all set once in the constructor.
 */
package app.assistant.ui;

/**
 * One store catalogue entry.
 */
public final class AppInfo {
    public final String id;
    public final String name;
    public final String category;
    public final String description;
    public final String version;
    public final String size;
    /**
     * Where BackgroundCheckTask downloads the APK from.
     */
    public final String url;
    /**
     * BackgroundCheckTask saves the download as this name plus .apk in the cache directory and
     * binds the install button with it.
     */
    public final String packageName;
    public final String icon;

    public AppInfo(String id, String name, String category, String description, String version, String size, String url, String packageName, String icon) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.description = description;
        this.version = version;
        this.size = size;
        this.url = url;
        this.packageName = packageName;
        this.icon = icon;
    }
}
