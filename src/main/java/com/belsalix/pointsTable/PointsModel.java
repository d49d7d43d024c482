/*
 * Holds one line of a pool standings table as Gson reads it; all counts stay text.
 */
package com.belsalix.pointsTable;

/**
 * One team's row in a pool table (Gson fills the fields from the JSON keys of the same names).
 * The counts are integers written as text.
 */
public class PointsModel {

    /**
     * The team's name as the API sends it.
     */
    private String team;
    private String played;
    private String win;
    private String draw;
    private String lost;
    /**
     * Text like the counts, so parse it before sorting teams by points.
     */
    private String points;

    public String getTeam() {
        return team;
    }

    public String getPlayed() {
        return played;
    }

    public String getWin() {
        return win;
    }

    public String getDraw() {
        return draw;
    }

    public String getLost() {
        return lost;
    }

    public String getPoints() {
        return points;
    }
}
