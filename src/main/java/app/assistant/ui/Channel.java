package app.assistant.ui;

/**
 * One TV channel: display name, stream playlist URL, category label and logo image URL.
 */
public final class Channel {
    public final String name;
    public final String url;
    public final String category;
    public final String logo;

    public Channel(String name, String url, String category, String logo) {
        this.name = name;
        this.url = url;
        this.category = category;
        this.logo = logo;
    }
}
