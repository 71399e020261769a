/*
 * Base holder for list rows that show a phone icon reflecting the logged-in user's extension
 * state. setPhoneIcon looks up the logged-in extension and keeps it once found. It then uses a
 * view tag to remember which state the icon was last drawn for. A row not yet tagged gets the
 * plain dark call icon. Later binds pass both the user's state and this row's extension state to
 * ValtatixListHelper. Subclasses set phoneIcon, and optionally mAlternativeTaggableView and
 * viewHolderExtension, before calling it.
 */
package se.valtatix.android.otg.shared.holders;

import android.view.View;
import android.widget.ImageView;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.utils.ValtatixListHelper;
import se.valtatix.api.internal.dto.ExtensionDTO;

public abstract class LiveCallViewHolder extends LiveViewHolder {

    public ImageView phoneIcon;
    /**
     * When non-null, this view holds the last-drawn state tag in place of phoneIcon, and
     * phoneIcon's own tag is then only read, to decide whether the default icon is drawn.
     */
    public View mAlternativeTaggableView;
    /**
     * Extension shown in this row; its state goes to the list helper, or null when this field is
     * unset.
     */
    public ExtensionDTO viewHolderExtension;
    private ExtensionDTO myExtension;

    public void setPhoneIcon() {
        // Looked up lazily and kept once found, so only its state is re-read on later calls.
        if (myExtension == null) {

            myExtension = ValtatixApplication.getLoggedInExtension();
        }
        // No logged-in extension: draw the default icon and leave every tag unchanged.
        if (myExtension == null) {
            phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(phoneIcon.getContext(), R.drawable.ic_call_black_24dp, phoneIcon.getContext().getResources().getColor(R.color.app_dark_icon)));
        } else {
            ExtensionDTO.ExtensionState extensionState = myExtension.getState();
            if (mAlternativeTaggableView != null) {
                // Holds only while the tag is null, that is, before this view has been tagged with
                // a state.
                if (mAlternativeTaggableView.getTag() == null && (mAlternativeTaggableView.getTag() == null || mAlternativeTaggableView.getTag().equals(extensionState))) {
                    if (phoneIcon.getTag() == null) {
                        phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(phoneIcon.getContext(), R.drawable.ic_call_black_24dp, phoneIcon.getContext().getResources().getColor(R.color.app_dark_icon)));
                    }
                } else {
                    ValtatixListHelper.setPhoneIconByUserExtensionState(phoneIcon, extensionState, viewHolderExtension != null ? viewHolderExtension.getState() : null);
                }
                // Recording the state here makes the next call take the helper branch.
                mAlternativeTaggableView.setTag(extensionState);
            } else if (phoneIcon != null) {
                if (phoneIcon.getTag() == null && (phoneIcon.getTag() == null || phoneIcon.getTag().equals(extensionState))) {
                    if (phoneIcon.getTag() == null) {
                        phoneIcon.setImageDrawable(ImageHelperUtils.getDrawableInColor(phoneIcon.getContext(), R.drawable.ic_call_black_24dp, phoneIcon.getContext().getResources().getColor(R.color.app_dark_icon)));
                    }
                } else {
                    ValtatixListHelper.setPhoneIconByUserExtensionState(phoneIcon, extensionState, viewHolderExtension != null ? viewHolderExtension.getState() : null);
                }
                phoneIcon.setTag(extensionState);
            }
        }
    }

    public LiveCallViewHolder(View root) {
        super(root);
    }

    /**
     * Empty here, so call rows do nothing on a BLF update unless a subclass overrides it.
     */
    @Override
    public void updateBLF() {

    }

}
