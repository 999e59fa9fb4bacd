/*
 * Turns a JSON envelope with a "response" object into a JobAllNotificationsResponse. The
 * chronological count and list go into a JobAllNotifications, which is then attached to the
 * response. The top-level "error" and "error_text" values are written by reflection into fields of
 * the response's superclass. Each list entry is sent to a concrete JobNotification subclass
 * according to its "type" string and built through the Gson context, so that context must be able
 * to build all three subclasses.
 */
package sakh.com.deserializers.job;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import sakh.com.job.notifications.JobAllNotifications;
import sakh.com.job.notifications.JobAllNotificationsResponse;
import sakh.com.job.notifications.JobNotification;
import sakh.com.job.notifications.JobNotificationInvitation;
import sakh.com.job.notifications.JobNotificationResponse;
import sakh.com.job.notifications.JobNotificationSubscription;

public class JobAllNotificationsDeserializer implements JsonDeserializer<JobAllNotificationsResponse> {
    @Override
    public JobAllNotificationsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JobAllNotificationsResponse jobAllNotificationsResponse = new JobAllNotificationsResponse();
        JobAllNotifications jobAllNotifications = new JobAllNotifications();
        List<JobNotification> items = new ArrayList<>();
        JsonObject responseObject = json.getAsJsonObject().getAsJsonObject("response");
        int chronologicalCount;
        // A missing or non-numeric count is logged and replaced by 0 so that parsing continues;
        // for example, "chronologicalCount":"abc" ends up as 0.
        try {
             chronologicalCount = responseObject.getAsJsonPrimitive("chronologicalCount").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
            chronologicalCount = 0;
        }
        jobAllNotifications.setChronologicalCount(chronologicalCount);
        // Entries keep their array order. An entry that fails to parse, lacks "type", or has an
        // unrecognised type is logged and left out, so the list can be shorter than both the JSON
        // array and chronologicalCount.
        for (JsonElement it : responseObject.getAsJsonArray("chronologicalList")) {
            try {
                switch (it.getAsJsonObject().get("type").getAsString()) {
                    case "subscription":
                        JobNotificationSubscription subscription = context.deserialize(it, JobNotificationSubscription.class);
                        items.add(subscription);
                        break;
                    case "invitation":
                        JobNotificationInvitation invitation = context.deserialize(it, JobNotificationInvitation.class);
                        items.add(invitation);
                        break;
                    case "response":
                        JobNotificationResponse response = context.deserialize(it, JobNotificationResponse.class);
                        items.add(response);

                        break;
                    default:
                        // Thrown only so that the catch below logs it and drops this one entry.
                        throw new Exception("Unknown notification type: " + it.getAsJsonObject().get("type").getAsString());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            //Base class deserialization
            Field mIsError = JobAllNotificationsResponse.class.getSuperclass().getDeclaredField("mIsError");
            mIsError.setAccessible(true);
            mIsError.setBoolean(jobAllNotificationsResponse, json.getAsJsonObject().get("error").getAsBoolean());
            // "error_text" is optional; when it is absent, mErrorMessage is not touched.
            if (json.getAsJsonObject().has("error_text")) {
                Field mErrorMessage = JobAllNotificationsResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                mErrorMessage.setAccessible(true);
                mErrorMessage.set(jobAllNotificationsResponse, json.getAsJsonObject().get("error_text").getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
        // Reached only if the error fields were set without throwing, so a failed envelope never
        // returns a half-built object.
        jobAllNotifications.setChronologicalList(items);
        jobAllNotificationsResponse.setJobAllNotifications(jobAllNotifications);
        return jobAllNotificationsResponse;
    }
}
