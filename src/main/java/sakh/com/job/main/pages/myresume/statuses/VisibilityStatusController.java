package sakh.com.job.main.pages.myresume.statuses;

import java.util.HashMap;

import sakh.com.job.resume.invitation.ResumeOkResponse;
import sakh.com.main.BaseController;

/**
 * Holds the status requests in one static instance, so it outlives recreation of the fragment.
 */
public class VisibilityStatusController extends BaseController {
    // Url constants
    private static final String JOB_STATUSES_URL = "/rabota/100/resume/statuses?resumeId=%s";
    private static final String JOB_POST_STATUS_URL = "/rabota/100/resume/status";

    // Controller
    private static VisibilityStatusController visibilityStatusController;

    /**
     * Method to get instance of controller.
     * @param reset - whether a new controller has to be created.
     * @return - instance of controller.
     */
    public static VisibilityStatusController getInstance(boolean reset) {
        // reset always replaces the instance, discarding whatever the old one held.
        if (visibilityStatusController == null || reset) {
            visibilityStatusController = new VisibilityStatusController();
        }

        return visibilityStatusController;
    }

    /**
     * Method to get list of statuses.
     * @param resumeId - id of any resume.
     */
    public void getStatusList(String resumeId) {
        getRequestNewAPI(String.format(JOB_STATUSES_URL, resumeId), VisibilityStatusResponse.class);
    }

    /**
     * Method to post to server selected status.
     * @param resumeId - id of any resume.
     * @param statusValue - status value which user want to set.
     */
    public void postSelectedStatus(String resumeId, String statusValue) {
        // The "status" field carries the value of the chosen VisibilityStatus.
        HashMap<String, String> parametersMap = new HashMap<>();
        parametersMap.put("resumeId", resumeId);
        parametersMap.put("status", statusValue);

        postRequestNewAPI(JOB_POST_STATUS_URL, parametersMap, ResumeOkResponse.class);
    }

    /**
     * Method to clean controller.
     */
    @Override
    public void destroy() {
        // Only clears the shared reference, so the next getInstance builds a new controller.
        visibilityStatusController = null;
    }
}
