package tv.galsalia.saonian.view.sortlistview;

import java.util.Comparator;

/**
 * 排序
 *
 */
public class PinyinComparator implements Comparator<SortModel> {

    /**
     * Orders by sort letters. "↑" always goes before any other value, and "#" always goes after.
     * "☆" comes before the ordinary letters, and the rest follow plain String order. Equal letters
     * compare equal, so a section keeps its order when the list is sorted again.
     */
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("↑") || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("↑")) {
            return 1;
        } else if (o1.getSortLetters().equals("☆") && !o2.getSortLetters().equals("☆")) {
            return -1;
        } else if (o2.getSortLetters().equals("☆") && !o1.getSortLetters().equals("☆")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
