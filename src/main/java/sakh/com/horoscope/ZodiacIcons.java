/*
 * Maps a zodiac position index to its icon drawable id, from 0 for Aries through 11 for Pisces,
 * using a static table that is filled once when the class loads and is only read afterwards.
 */
package sakh.com.horoscope;

import com.mivario.app.R;

import java.util.HashMap;

public class ZodiacIcons {
    private static HashMap<Integer, Integer> mZodiacIconsMap = new HashMap<>();

    static {
        mZodiacIconsMap.put(0, R.drawable.horoscope_aries);
        mZodiacIconsMap.put(1, R.drawable.horoscope_taurus);
        mZodiacIconsMap.put(2, R.drawable.horoscope_gemini);
        mZodiacIconsMap.put(3, R.drawable.horoscope_cancer);
        mZodiacIconsMap.put(4, R.drawable.horoscope_leo);
        mZodiacIconsMap.put(5, R.drawable.horoscope_virgo);
        mZodiacIconsMap.put(6, R.drawable.horoscope_libra);
        mZodiacIconsMap.put(7, R.drawable.horoscope_scorpio);
        mZodiacIconsMap.put(8, R.drawable.horoscope_sagittarius);
        mZodiacIconsMap.put(9, R.drawable.horoscope_capricorn);
        mZodiacIconsMap.put(10, R.drawable.horoscope_aquarius);
        mZodiacIconsMap.put(11, R.drawable.horoscope_pisces);
    }

    /**
     * Any position outside 0 to 11 finds no entry, and unboxing the null result throws a
     * NullPointerException.
     */
    public static int getZodiacIcon(int position) {
        return mZodiacIconsMap.get(position);
    }
}
