/*
 * Holds a channel name and the region it covers, set once in the constructor and read through two
 * getters.
 */
package com.belsalix.watchOnOthersDevices;

/**
 * A channel that streams the matches and the region it serves.
 */
public class WatchOnOthersModel {

    private String channel;
    private String region;

    public WatchOnOthersModel(String channel, String region) {
        this.channel = channel;
        this.region = region;
    }

    public String getChannel() {
        return channel;
    }

    public String getRegion() {
        return region;
    }
}
