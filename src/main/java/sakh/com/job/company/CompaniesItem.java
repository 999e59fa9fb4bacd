/*
 * Holds a list of companies as a recycler item that extends the advert-capable item type; the
 * constructor stores the given list and the getter returns that same reference.
 */
package sakh.com.job.company;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;

/**
 * Класс для отображения компаний
 */
public class CompaniesItem extends ItemWithAdvert {

    private ArrayList<Company> mCompanies;

    public CompaniesItem(ArrayList<Company> companies){
        mCompanies = companies;
    }

    public ArrayList<Company> getCompanies(){
        return mCompanies;
    }
}
