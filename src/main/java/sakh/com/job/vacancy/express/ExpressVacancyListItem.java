/*
 * Wraps the list of vacancies passed to its constructor in a recycler Item and returns the same
 * list reference from its getter.
 */
package sakh.com.job.vacancy.express;

import java.util.ArrayList;

import sakh.com.recyclers.items.Item;

public class ExpressVacancyListItem extends Item {

    private ArrayList<ExpressVacancy> mExpressVacancies;

    public ExpressVacancyListItem(ArrayList<ExpressVacancy> expressVacancies) {
        mExpressVacancies = expressVacancies;
    }

    public ArrayList<ExpressVacancy> getExpressVacancies() {
        return mExpressVacancies;
    }
}
