package com.lordavia.bass.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Writes recorded notes as the JSON text that MainActivity reads back:
 * [{"time":t,"tunes":[id,...]},...], times in 10 ms ticks in ascending order.
 */
public class RecordCodec {

    public static String encode(Map<Long, List<Note>> notes) {
        // The map is unordered, so the keys are sorted first. An empty list (the end marker) is
        // written as an empty "tunes" array.
        List<Long> times = new ArrayList<>(notes.keySet());
        Collections.sort(times);
        JSONArray array = new JSONArray();
        try {
            for (Long time : times) {
                JSONArray tunes = new JSONArray();
                for (Note note : notes.get(time)) {
                    tunes.put(note.getTune());
                }
                JSONObject entry = new JSONObject();
                entry.put("time", time.longValue());
                entry.put("tunes", tunes);
                array.put(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
