/*
 * Data holder for a company page that Gson fills from the JSON keys named in the SerializedName
 * annotations; the getters expose the fields read-only, and the class has no logic of its own.
 */
package sakh.com.job.company;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Класс для хранения данных страницы с информацией о компании
 */
public class CompanyDetails {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("logoUrl")
    private String logoUrl;
    @SerializedName("specialties")
    private List<String> specialties;
    /**
     * The JSON key "url" is mapped onto a field named companyUrl, so the field can be renamed
     * safely, but changing the key string breaks parsing.
     */
    @SerializedName("url")
    private String companyUrl;

    public int getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String getDescription(){
        return description;
    }

    public String getLogoUrl(){
        return logoUrl;
    }

    public List<String> getSpecialties(){
        return specialties;
    }

    public String getCompanyUrl(){
        return companyUrl;
    }
}
