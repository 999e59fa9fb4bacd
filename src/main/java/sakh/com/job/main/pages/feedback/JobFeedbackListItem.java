/*
 * Groups feedback items into one titled section of the feedback page. The section's kind is taken
 * from the class of its first item, and the heading and show-all label follow from that kind. Each
 * label is cached once it is first computed as non-null.
 */
package sakh.com.job.main.pages.feedback;

import java.util.List;

import sakh.com.job.notifications.JobNotificationSubscription;
import sakh.com.recyclers.items.Item;

public class JobFeedbackListItem {
    private List<Item> items;
    private String title;
    private String showAllText;

    public enum FEEDBACK_TYPE {
        NONE,
        RESPONSE,
        INVITATION,
        SUBSCRIPTION
    }

    /**************************************** Getters ****************************************/

    public List<Item> getItems() {
        return items;
    }

    /**
     * The list passed in is kept and later appended to by addItems, so it must be non-null and
     * modifiable, such as a new ArrayList.
     */
    public JobFeedbackListItem(List<Item> items) {
        this.items = items;
    }

    public void addItems(List<? extends Item> newItems) {
        items.addAll(newItems);
    }

    public String getTitle() {
        // A null title is worked out again on each call, so a section that was empty gets its
        // heading once items are added; once set, the title stays even if items change.
        if (title == null) {
            switch (getListItemType()) {
                case INVITATION:
                    title = "Вас приглашают";
                    break;
                case SUBSCRIPTION:
                    title = "Ваши подписки";
                    break;
                case RESPONSE:
                    title = "Вы откликнулись";
                    break;
                case NONE:
                    title = null;
                    break;
            }
        }

        return title;
    }

    public String getShowAllText() {
        if (showAllText == null) {
            switch (getListItemType()) {
                case INVITATION:
                    showAllText = "Все приглашения";
                    break;
                case SUBSCRIPTION:
                    showAllText = "Все подписки";
                    break;
                case RESPONSE:
                    showAllText = "Все отклики";
                    break;
                case NONE:
                    showAllText = null;
                    break;
            }
        }

        return showAllText;
    }

    public FEEDBACK_TYPE getListItemType() {
        // Only the first element is inspected: a list starting with a CandidateResponseItem counts
        // as RESPONSE whatever follows, and an unrecognised first item yields NONE.
        if (items == null || items.isEmpty()) {
            return FEEDBACK_TYPE.NONE;
        } else {
            if (items.get(0) instanceof CandidateResponseItem) {
                return FEEDBACK_TYPE.RESPONSE;
            } else if (items.get(0) instanceof EmployerInvitationItem) {
                return FEEDBACK_TYPE.INVITATION;
            } else if (items.get(0) instanceof JobNotificationSubscription) {
                return FEEDBACK_TYPE.SUBSCRIPTION;
            }
            return FEEDBACK_TYPE.NONE;
        }
    }
}
