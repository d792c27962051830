package com.weltazo.constant;

import java.util.ArrayList;
import java.util.Arrays;

/** The analytics SDK's settings (set by Gamer.init) and the names of the events GamerCenter sends. */
public class VariableConfig {
    public static final String SDK_VERSION = "4.4.7";
    /** Past this many rows, sent rows are deleted; past CLEAR_TABLE, all rows (only when not in debug). */
    public static final int CLEAN_DATA = 1000;
    public static final int CLEAR_TABLE = 200000;

    /** Where events are posted; the 4-argument Gamer.init keeps the one given before. */
    public static String serverUrl;
    /** true keeps every row (no cleaning) and writes the journal report at init. */
    public static boolean isDebug;

    /** Every event GamerCenter can send; JournalTool lists those it did not find. */
    public static ArrayList<String> events = new ArrayList<>(Arrays.asList(
            "login", "logout", "exit", "gameBegin", "gameComplete", "gameFail", "buttonClick", "custom"));
}
