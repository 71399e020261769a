/*
 * Shows a row with an icon and label telling whether the card holds a personal or a shared
 * contact. The row starts hidden after inflation. setUp and update store the element, and setType
 * shows the row only for a ContactDTO that ContactHelper reports as shared or personal.
 * changeEditState hides the row while editing and redraws it otherwise. Bindings are dropped on
 * detach and restored by ensureBound before any view is touched.
 */
package se.valtatix.android.otg.features.contact.sections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixTextView;
import se.valtatix.api.internal.dto.ContactDTO;

public class ContactcardType extends RelativeLayout implements SectionInterface {
    private final Logger LOG = LoggerFactory.getLogger(ContactcardType.class);
    @BindView(R.id.rootview)
    RelativeLayout rootView;
    @BindView(R.id.icon_type)
    ImageView iconType;
    @BindView(R.id.icon_type_name)
    ValtatixTextView iconTypeName;
    private boolean isFav = false;
    private Unbinder unbinder;
    private Object mElement;

    public ContactcardType(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        inflate(context, R.layout.contactcard_type, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        unbinder = ButterKnife.bind(this);
        // Stays hidden until setType finds a shared or personal contact.
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Later calls to setType or changeEditState bind the views again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Binds again lazily after a detach. setType and changeEditState both call this before
     * reaching the views, since the fields are null while unbound.
     */
    private void ensureBound() {
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    public void setUp(Object mElement) {
        this.mElement = mElement;

        setType();
    }

    @Override
    public void update(Object mElement) {
        this.mElement = mElement;
        setType();
    }

    @Override
    public void changeEditState(boolean isEdit) {
        ensureBound();
        //Hides Contact Type when EDIT-mode is Active
        if (!isEdit && (mElement instanceof ContactDTO) && ContactHelper.isSharedOrPersonal((ContactDTO) mElement)) {
            // Shown only outside edit mode and for a shared or personal contact. setType then
            // refreshes the icon and label.
            rootView.setVisibility(View.VISIBLE);
            setType();

        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void setType() {
        ensureBound();

        if ((mElement instanceof ContactDTO) && ContactHelper.isSharedOrPersonal((ContactDTO) mElement)) {
            rootView.setVisibility(View.VISIBLE);

            ContactDTO contact = (ContactDTO) mElement;

            // Only the personal type gets the account icon. Any other type that isSharedOrPersonal
            // accepts gets the cloud icon and the shared label.
            if (contact.getType() == ContactDTO.ContactDTOType.personal) {
                ImageHelperUtils.setImageDrawableWithColor(iconType, R.drawable.ic_account_circle_white_48dp, R.color.apptheme_base_color);
                iconTypeName.setText(R.string.contact_type_personal);
            } else {
                ImageHelperUtils.setImageDrawableWithColor(iconType, R.drawable.ic_cloud_queue_white_24dp, R.color.apptheme_base_color);
                iconTypeName.setText(R.string.contact_type_shared);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }
}
