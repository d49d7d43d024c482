/*
 * Holds one fixture as Gson reads it from the API: status, start time, pool, optional title and
 * two nested Team objects that carry each side's name, score and flag.
 */
package com.belsalix.liveMatches.tabs;

/**
 * One fixture as the API sends it (Gson fills the fields from the JSON keys of the same names).
 * status is pending, in_progress or finished; title may be null.
 */
public class LiveMatchesModel {

    private String id;
    private String status;
    private String start_at;
    private String title;
    private String pool;
    /**
     * Both sides are nested objects in the JSON; either is null if its key is missing.
     */
    private Team teama;
    private Team teamb;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getTitle() {
        return title;
    }

    public String getPool() {
        return pool;
    }

    public Team getTeama() {
        return teama;
    }

    public Team getTeamb() {
        return teamb;
    }

    /**
     * One side of a fixture: its name, goals (a number as text) and flag picture file.
     */
    public static class Team {

        private String name;
        private String goals;
        private String picture;

        public String getName() {
            return name;
        }

        public String getGoals() {
            return goals;
        }

        /**
         * The only setter in the model, so a caller can change a score on an existing model
         * without parsing the fixture again.
         */
        public void setGoals(String goals) {
            this.goals = goals;
        }

        public String getPicture() {
            return picture;
        }
    }
}
