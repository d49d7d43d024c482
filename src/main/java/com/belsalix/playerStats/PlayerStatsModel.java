/*
 * Holds one player's statistics as Gson reads them from the API; every field is text.
 */
package com.belsalix.playerStats;

/**
 * A player as the API sends it (Gson fills the fields from the JSON keys of the same names).
 * points is an integer written as text.
 */
public class PlayerStatsModel {

    private String name;
    private String team;
    /**
     * Anything that ranks or adds points must parse it first, and Integer.parseInt throws on null
     * or non-numeric text.
     */
    private String points;
    private String match_played;
    private String picture;

    public String getName() {
        return name;
    }

    public String getTeam() {
        return team;
    }

    public String getPoints() {
        return points;
    }

    public String getMatch_played() {
        return match_played;
    }

    public String getPicture() {
        return picture;
    }
}
