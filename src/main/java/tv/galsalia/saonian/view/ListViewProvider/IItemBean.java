/*
 * Lets an item name the IViewProvider class tied to it.
 */
package tv.galsalia.saonian.view.ListViewProvider;

public interface IItemBean {
    Class<? extends IViewProvider> getViewProviderClass();
}
