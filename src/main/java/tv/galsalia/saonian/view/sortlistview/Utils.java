/*
 * Static helpers that derive pinyin and section letters through CharacterParser and sort SortModel
 * lists in place with PinyinComparator.
 */
package tv.galsalia.saonian.view.sortlistview;

import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Takes the first character of the pinyin, uppercased. An empty pinyin gives "#", a letter A
     * to Z is returned as is, and anything else gives defaultVal.
     */
    public static String getSortLetters(String str, String defaultVal) {

        CharacterParser characterParser = CharacterParser.getInstance();

        String pinyin = characterParser.getSelling(str);
        String sortString;
        try {
            sortString = pinyin.substring(0, 1).toUpperCase();
        } catch (StringIndexOutOfBoundsException s) {
            return "#";
        }


        if (sortString.matches("[A-Z]")) {
            return sortString.toUpperCase();
        } else {
            return defaultVal;
        }
    }

    public static String getPinyin(String name) {
        CharacterParser characterParser = CharacterParser.getInstance();

        return characterParser.getSelling(name);
    }

    /**
     * Sorts in place, so the list must be modifiable.
     */
    public static void sortListByPinyin(List<? extends SortModel> list) {
        PinyinComparator pinyinComparator = new PinyinComparator();

        Collections.sort(list, pinyinComparator);
    }

}
