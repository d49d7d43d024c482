/*
 * Holds one team as Gson reads it from the API, with ranking, pool, captain and past results as
 * text; only the selection flag can be changed after parsing.
 */
package com.belsalix.pickFavTeams;

/**
 * A team as the API sends it (Gson fills the fields from the JSON keys of the same names).
 * selected is "true" for the user's favourites, "false" otherwise.
 */
public class FavTeamsModel {

    private String id;
    private String name;
    private String rank;
    private String pool;
    private String captain;
    private String best_wc;
    private String last_wc;
    private String picture;
    /**
     * Text, not a boolean, so compare it with equals("true") rather than testing it as a flag.
     */
    private String selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getPool() {
        return pool;
    }

    public String getCaptain() {
        return captain;
    }

    public String getBest_wc() {
        return best_wc;
    }

    public String getLast_wc() {
        return last_wc;
    }

    public String getPicture() {
        return picture;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * Lets a team picker flip the flag in place; write "true" or "false" to keep the text form
     * above.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }
}
