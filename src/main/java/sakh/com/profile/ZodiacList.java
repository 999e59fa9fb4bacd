/*
 * Static, ordered table of the twelve zodiac signs, built once when the class loads. It offers
 * index lookup and a list of display strings in the same order. Indices run from 0, the first
 * entry, to 11.
 */
package sakh.com.profile;

import com.mivario.app.R;

import java.util.ArrayList;

public class ZodiacList {
    private static ArrayList<Zodiac> mZodiacList = new ArrayList<>();

    static {
        mZodiacList.add(new Zodiac("Овен", "21 марта - 20 апреля", R.drawable.ic_horo_aries));
        mZodiacList.add(new Zodiac("Телец", "21 апреля - 20 мая", R.drawable.ic_horo_calf));
        mZodiacList.add(new Zodiac("Близнецы", "21 мая - 21 июня", R.drawable.ic_horo_twins));
        mZodiacList.add(new Zodiac("Рак", "22 июня - 22 июля", R.drawable.ic_horo_crayfish));
        mZodiacList.add(new Zodiac("Лев", "23 июля - 23 августа", R.drawable.ic_horo_lion));
        mZodiacList.add(new Zodiac("Дева", "24 августа - 23 сентября", R.drawable.ic_horo_maiden));
        mZodiacList.add(new Zodiac("Весы", "24 сентября - 23 октября", R.drawable.ic_horo_scales));

        mZodiacList.add(new Zodiac("Скорпион", "24 октября - 22 ноября", R.drawable.ic_horo_scorpion));
        mZodiacList.add(new Zodiac("Стрелец", "23 ноября - 21 декабря", R.drawable.ic_horo_sagittarius));
        mZodiacList.add(new Zodiac("Козерог", "22 декабря - 20 января", R.drawable.ic_horo_ibex));
        mZodiacList.add(new Zodiac("Водолей", "21 января - 20 февраля", R.drawable.ic_horo_aquarius));
        mZodiacList.add(new Zodiac("Рыбы", "21 февраля - 20 марта", R.drawable.ic_horo_fish));
    }

    /**
     * Any failing lookup falls back to entry 0, including -1 (Profile's default when no zodiac is
     * sent) and indices of 12 or more. Callers therefore always get a sign and never see an
     * exception.
     */
    public static Zodiac getZodiac(int index) {
        try {
            return mZodiacList.get(index);
        } catch (Exception e) {
            return mZodiacList.get(0);
        }
    }

    /**
     * Returns a new list on each call, in table order, so positions match getZodiac indices. Each
     * entry is "name, c range" with every "-" replaced by "по". For example, the first becomes
     * "Овен, c 21 марта по 20 апреля".
     */
    public static ArrayList<String> toList() {
        ArrayList<String> list = new ArrayList<>();
        for (Zodiac z : mZodiacList) {
            list.add(String.format("%s, c %s", z.getName(), z.getBirthdayRange()).replace("-", "по"));
        }
        return list;
    }
}
