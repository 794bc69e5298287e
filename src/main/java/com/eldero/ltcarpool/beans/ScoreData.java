/*
 * A reply whose data holds the current score as a string, cur_score.
 */
package com.eldero.ltcarpool.beans;

public class ScoreData {
    public int status;
    public String info;
    public Score data;

    public static class Score {
        public String cur_score;
    }
}
