/*
 * Pairs a key with a display value for a choice list, and returns the value wherever the item is
 * shown.
 */
package sakh.com.addform;

public class FormItemKeyData {
    public String key   = null;
    public String value = null;
    public boolean isHint = false;

    public FormItemKeyData(){

    }

    /**
     * Leaves key null, so this form suits entries that carry only text.
     */
    public FormItemKeyData(boolean isHint, String value) {
        this.isHint = isHint;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    public String getSpinnerText(){
        return value;
    }

    public String getValue(){
        return value;
    }

    public String getKey(){
        return key;
    }
}
