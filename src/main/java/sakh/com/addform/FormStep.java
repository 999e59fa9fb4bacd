/*
 * Describes one step of a multi-step form: its number, text, kind and list of fields.
 */
package sakh.com.addform;

import java.util.ArrayList;

public class FormStep {
    public enum StepType
    {
        Step,
        AddForm,
    }
    public int              stepCount   = 0;
    public String           description = null;
    public StepType         type        = null;
    public ArrayList<FormItem> form     = null;

}
