/*
 * A collapsing-avatar view for the contact card that shows the element's avatar and blurred
 * backdrop and handles avatar changes. setUp must run before use: it stores the callback, activity
 * and element, loads the image and installs the change listener. Picking an image starts a gallery
 * activity through the fragment, saveAvatar passes the avatar bytes on to the callback, and
 * avatarSaved refreshes the contact cache and reloads both images.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Toast;

import butterknife.BindView;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.ValtatixApplication;
import se.valtatix.android.otg.features.contact.ContactCardContent;
import se.valtatix.android.otg.features.contact.ContactCardFragment;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixCollapsingAvatar;
import se.valtatix.api.internal.dto.ContactDTO;

public class ContactcardAvatar extends ValtatixCollapsingAvatar implements ValtatixCollapsingAvatar.AvatarInterface {


    private ValtatixCollapsingAvatar.AvatarInterface mAvatarInterface;
    private final Logger LOG = LoggerFactory.getLogger(ContactcardAvatar.class);


    /**
     * Filled by ContactcardAvatar_ViewBinding from the contactcard_content id.
     */
    @BindView(R.id.contactcard_content)
    public ContactCardContent contactCardContent;

    public ContactcardAvatar(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    protected void init(Context context){
        mContext = context;
        layout = R.layout.contactcard_avatar;
        inflate();
    }

    @Override
    public void update(Object element) {

    }

    public void setUp(AvatarInterface avatarInterface, Activity activity, Object element) {

        mAvatarInterface = avatarInterface;
        mActivity = activity;
        mElement = element;
        setImage();
        setChangeListener(activity);
    }

    @Override
    public void saveAvatar(byte[] avatarBytes) {
        mAvatarInterface.saveAvatar(avatarBytes);
    }

    @Override
    public void getImageFromPhotoSelector(int requestCode) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        ((ContactCardFragment) mAvatarInterface).startActivityForResult(galleryIntent,
                requestCode);
    }

    /**
     * A non-null result is pushed into the API client's contact cache as a one-item list. Pending
     * Glide loads on the avatar and backdrop are then cleared before the oval avatar is loaded and
     * the blurred backdrop is submitted. A null result only shows a toast.
     */
    public void avatarSaved(ContactDTO result) {

        if (result != null) {
            List<ContactDTO> contactDTOList = new LinkedList<ContactDTO>();
            contactDTOList.add(result);

            ValtatixApplication.getAPIClient().getCache().updateContacts(contactDTOList);
            LOG.error("Result: " + result.getKey() + " result.getLastUpdate(): " + result.getLastUpdate());

            if (ValtatixApplication.getAPIClient() != null) {
                if (contactAvatar != null) {
                    mRequestManager.clear(contactAvatar);
                }
                if (image_backdrop != null) {
                    mRequestManager.clear(backdrop);
                }

                GlideHelper.getOvalAvatar(mContext, mRequestManager, result, null)
                        .into(contactAvatar);

                GlideHelper.getBlurredAvatar(mContext, mRequestManager, result, null, backdrop)
                        .submit();

            } else if (result.getAvatarResource() == null) {
                contactAvatar.setImageDrawable(ImageHelperUtils.getDrawableInColor(mActivity, R.drawable.ic_account_circle_white_48dp, getResources().getColor(R.color.flow_mid_grey_50_custom)));
            }
        } else {
            Toast.makeText(mActivity, R.string.failed_to_update_avatar_image, Toast.LENGTH_SHORT).show();
        }


    }
}
