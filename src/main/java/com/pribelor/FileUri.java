package com.pribelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A song: its Uri and the name shown for it, "Artist: Title". The name may be an asset file name
 * (Artist__Title.mid, a trailing __hot for a song behind a video), text that is already shown
 * that way, or null, when the Uri's last segment is used.
 */
public class FileUri implements Comparator<FileUri> {

    private static final String ASSET_PREFIX = "/android_asset/";
    private static final String RECENT_PREFS = "climprpiano.recentFiles";
    private static final String RECENT_KEY = "recentFiles";
    private static final int RECENT_MAX = 20;

    private final Uri uri;
    private final String displayName;

    public FileUri(Uri uri, String name) {
        this.uri = uri;
        if (name == null && uri != null) {
            name = uri.getLastPathSegment();
        }
        this.displayName = displayName(name);
    }

    /** Artist__Song_Title.mid gives "Artist: Song Title"; text without underscores stays as it is. */
    static String displayName(String name) {
        if (name == null) {
            return "";
        }
        if (name.endsWith(".mid") || name.endsWith(".MID")) {
            name = name.substring(0, name.length() - 4);
        }
        return name.replace("__", ": ").replace('_', ' ');
    }

    public Uri getUri() {
        return uri;
    }

    /** The file's bytes: an android_asset Uri through the AssetManager, any other through the ContentResolver. Null on failure. */
    public byte[] getData(Context context) {
        try {
            InputStream in;
            String path = uri.getPath();
            if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
                in = context.getAssets().open(path.substring(ASSET_PREFIX.length()));
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return displayName;
    }

    /** Orders songs by the name shown. */
    @Override
    public int compare(FileUri f1, FileUri f2) {
        return f1.toString().compareToIgnoreCase(f2.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileUri && String.valueOf(uri).equals(String.valueOf(((FileUri) o).uri));
    }

    @Override
    public int hashCode() {
        return String.valueOf(uri).hashCode();
    }

    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uri", uri.toString());
            obj.put("name", displayName);
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /** An entry of the recent list; null when it has no Uri or its file is gone. */
    public static FileUri fromJson(JSONObject obj, Context context) {
        String uriText = obj.optString("uri", null);
        if (uriText == null) {
            return null;
        }
        Uri uri = Uri.parse(uriText);
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && path != null && !path.startsWith(ASSET_PREFIX)
                && !new File(path).exists()) {
            return null;
        }
        return new FileUri(uri, obj.optString("name", null));
    }

    /** Puts the song first in the recent list that RecentSongsActivity shows. */
    public static void saveRecent(Context context, FileUri song) {
        SharedPreferences prefs = context.getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE);
        List<JSONObject> entries = new ArrayList<>();
        entries.add(song.toJson());
        try {
            JSONArray old = new JSONArray(prefs.getString(RECENT_KEY, "[]"));
            for (int i = 0; i < old.length() && entries.size() < RECENT_MAX; i++) {
                JSONObject obj = old.getJSONObject(i);
                if (!song.getUri().toString().equals(obj.optString("uri"))) {
                    entries.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().putString(RECENT_KEY, new JSONArray(entries).toString()).apply();
    }
}
