/*
 * A response whose content is always the empty string.
 */
package sakh.com.main;

public class EmptyResponse extends BaseResponse {

    @Override
    public String getContent() {
        return "";
    }
}
