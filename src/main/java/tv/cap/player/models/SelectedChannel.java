package tv.cap.player.models;

/** The live channel chosen for catch-up, passed on through prefs field by field. */
public class SelectedChannel {
    private String stream_id;
    private String logo;
    private String channel_name;
    /**
     * Kept as text, unlike the int num of EPGChannel.
     */
    private String channel_num;

    /**
     * Used when the channel is read back from prefs and filled through the setters.
     */
    public SelectedChannel() {
    }

    /** The last two arguments are not kept: the prefs store only the four fields above. */
    public SelectedChannel(String stream_id, String logo, String channel_name, String channel_num, String epg, String epg_channel_id) {
        this.stream_id = stream_id;
        this.logo = logo;
        this.channel_name = channel_name;
        this.channel_num = channel_num;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(String channel_num) {
        this.channel_num = channel_num;
    }
}
