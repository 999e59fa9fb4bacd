/*
 * Holds the settings for one form field: its name, value, texts, an optional list of key and value
 * choices, a data kind, an element kind and required and divider flags.
 */
package sakh.com.addform;

import java.util.ArrayList;

public class FormItem {
    public String                name       = null;
    public String                data       = null;
    public int                   maxFiles   = 0;
    public String                value      = null;
    public String                description= null;
    public ArrayList<FormItemKeyData> datasource = null;
    public String                comment    = null;
    /**
     * Defaults to Variable when no data kind is set.
     */
    public DataType dataType   = DataType.Variable;
    /**
     * Has no default, so it stays null until assigned.
     */
    public ElementType type;
    public boolean require = false;
    public boolean noDivider = false;
    public enum DataType
    {
        Int,
        String,
        MultilineString,
        Array,
        Variable,
    }
    public enum ElementType
    {
        Select,
        Input,
        List,
        CheckBox,
        HTML,
        File,
        Calendar,
    }
}
