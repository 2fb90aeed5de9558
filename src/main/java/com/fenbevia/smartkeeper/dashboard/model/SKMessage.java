package com.fenbevia.smartkeeper.dashboard.model;

/**
 * One dashboard message; date is when it was made.
 */
public class SKMessage {
    public int id;
    public String category = "SK";
    public long date = System.currentTimeMillis();
    public String content = "";
}
