package com.renvifen.mediapack.allvideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the task list and stores the ids of type-1 tasks 7, 8, 9 and 11 as a comma list.
 */
class NoticeCallback implements HttpCallback {

    final MainActivity activity;

    NoticeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String response) {
        try {
            if (success) {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.optInt("status");
                if (status == 1) {
                    // Marks the fetch done on any status-1 reply, even with no data.
                    activity.taskSent = true;
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    // With an empty or absent array nothing is saved, so any earlier stored value
                    // stays.
                    if (dataArray != null && dataArray.length() > 0) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = dataArray.getJSONObject(i);
                            int id = object.optInt("id");
                            int type = object.optInt("type");
                            if (type == 1) {
                                switch (id) {
                                    case 7:
                                        buffer.append(id + ",");
                                        // Task 7 also refreshes the login state.
                                        activity.refreshLoginState();
                                        break;
                                    case 8:
                                        buffer.append(id + ",");
                                        break;
                                    case 9:
                                        buffer.append(id + ",");
                                        break;
                                    case 11:
                                        buffer.append(id + ",");
                                        break;
                                }
                            }
                        }

                        if (buffer.length() > 0) {
                            // Drops the trailing comma, e.g. "7,9," becomes "7,9".
                            String taskStr = buffer.deleteCharAt(buffer.length() - 1).toString();

                            AppPrefs
                                    .saveTaskList(activity, activity.user.id, taskStr);
                        } else {
                            // No matching ids saves null for this user.
                            AppPrefs.saveTaskList(activity, activity.user.id, null);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

}
