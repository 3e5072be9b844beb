package mobile.kit.ads.sdk.ui.popup.view;

/**
 * Stands in for the maker's ad pop-up controller; the frame editor only holds a slot for one.
 */
public class PopupController {
}
