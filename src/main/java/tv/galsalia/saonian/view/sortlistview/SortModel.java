/*
 * An entry the sorted list can show: name, section letters and pinyin for search.
 */
package tv.galsalia.saonian.view.sortlistview;

public interface SortModel {
    String getSortName();

    String getSortLetters();

    String getPinyin();
}
