/*
 * Stand-in for the app's own backend: the Hessian RService (<dir>/spsservice/rservice) that keeps the band's
 * sport and sleep records and the GPS workouts uploaded, and hands them back to a new phone.
 */
package standin;

import com.cymetro.wankasportwristlet.wankahessian.RService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RServiceStandIn implements RService {

    private static final String[] KINDS = {"sport", "sleep", "gps"};

    private final BackendState state = BackendState.get();
    private long lastUploadTime;

    /** Upload times are ms, strictly rising, so "newer than" is exact. */
    private synchronized long nextUploadTime() {
        lastUploadTime = Math.max(System.currentTimeMillis(), lastUploadTime + 1);
        return lastUploadTime;
    }

    private static long parseTime(String text) throws JSONException {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new JSONException("bad time " + text);
        }
    }

    /** Drops the user's records whose startTime (ms) lies in [from, to]. */
    private void remove(JSONArray list, String username, long from, long to) throws JSONException {
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject r = list.getJSONObject(i);
            long t = r.getLong("startTime");
            if (username.equals(r.getString("username")) && t >= from && t <= to) {
                list.remove(i);
            }
        }
    }

    /**
     * uploadType 0 sport [{type, startTime "yyyy-MM-dd HH:mm:ss", steps, calories, distance, sustain_mins}],
     * 1 sleep {removeTime [{startTime, endTime}], data [{type, startTime}]}, 2 GPS [sections]; the user is
     * the last argument. Replies {"uploadTime"}.
     */
    @Override
    public String addLoadData(int uploadtype, String recordJson, String messageJson, String username) {
        if (username == null || state.users.get(username) == null) {
            return "2";
        }
        if (uploadtype < 0 || uploadtype > 2) {
            return "300";
        }
        try {
            long uploadTime = nextUploadTime();
            synchronized (state) {
                JSONArray list = state.uploads(KINDS[uploadtype]);
                JSONArray records;
                if (uploadtype == 1) {
                    JSONObject in = new JSONObject(recordJson);
                    JSONArray windows = in.getJSONArray("removeTime");
                    for (int i = 0; i < windows.length(); i++) {
                        long a = windows.getJSONObject(i).getLong("startTime");
                        long b = windows.getJSONObject(i).getLong("endTime");
                        remove(list, username, Math.min(a, b), Math.max(a, b));
                    }
                    records = in.getJSONArray("data");
                } else {
                    records = new JSONArray(recordJson);
                }
                for (int i = 0; i < records.length(); i++) {
                    JSONObject r = new JSONObject(records.getJSONObject(i).toString());
                    if (uploadtype == 2) {
                        r.put("startTime", parseTime(r.getString("sportstarttime")));
                    } else {
                        r.put("startTime", parseTime(r.getString("startTime")));
                    }
                    remove(list, username, r.getLong("startTime"), r.getLong("startTime"));
                    r.put("username", username);
                    r.put("uploadTime", uploadTime);
                    list.put(r);
                }
            }
            return new JSONObject().put("uploadTime", uploadTime).toString();
        } catch (JSONException e) {
            return "300";
        }
    }

    private List<JSONObject> records(int uploadType, String username, long from, long to) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (state) {
            JSONArray list = state.uploads(KINDS[uploadType]);
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                long t = r.getLong("startTime");
                if (username.equals(r.getString("username")) && t >= from && t <= to) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** {uploadType, username, startTime, endTime (s), uploadTime, count} -> {uploadType, data}: the newer records, oldest upload first. */
    @Override
    public String getData(String json) {
        try {
            JSONObject in = new JSONObject(json);
            int type = in.getInt("uploadType");
            if (type < 0 || type > 2) {
                return "300";
            }
            final long after = in.optLong("uploadTime");
            List<JSONObject> found = records(type, in.getString("username"),
                    in.getLong("startTime") * 1000, in.getLong("endTime") * 1000);
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(a.optLong("uploadTime"), b.optLong("uploadTime"));
                }
            });
            JSONArray data = new JSONArray();
            int count = in.optInt("count", Integer.MAX_VALUE);
            for (JSONObject r : found) {
                if (r.getLong("uploadTime") > after && data.length() < count) {
                    data.put(r);
                }
            }
            return new JSONObject().put("uploadType", type).put("data", data).toString();
        } catch (JSONException e) {
            return "300";
        }
    }

    /** time: "s0,e0,s1,e1,..." in seconds -> {data: [{startTime, endTime, uploadTime (latest in it, 0 if none)}]}. */
    @Override
    public String getDataMaxUploadTime(int uploadType, String time, String username) {
        if (uploadType < 0 || uploadType > 2 || username == null) {
            return "300";
        }
        try {
            String[] t = time.split(",");
            JSONArray data = new JSONArray();
            for (int i = 0; i + 1 < t.length; i += 2) {
                long start = Long.parseLong(t[i].trim());
                long end = Long.parseLong(t[i + 1].trim());
                long max = 0;
                for (JSONObject r : records(uploadType, username, start * 1000, end * 1000 - 1)) {
                    max = Math.max(max, r.getLong("uploadTime"));
                }
                data.put(new JSONObject().put("startTime", start).put("endTime", end).put("uploadTime", max));
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            return "300";
        } catch (NumberFormatException e) {
            return "300";
        }
    }
}
