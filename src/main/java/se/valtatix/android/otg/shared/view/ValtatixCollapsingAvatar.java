/*
 * Shows an element's avatar in a collapsing app bar, shrinks the avatar as the bar scrolls, and
 * lets the user replace the image in edit mode. The view is built from XML and then needs setUp
 * with an activity and an element; setUp loads the images and installs the scroll-offset listener.
 * In edit mode, a tap checks storage permissions and opens the change dialog. The picked or
 * captured image comes back through onActivityResult to a confirmation dialog, which shows it
 * locally and passes JPEG bytes to saveAvatar. View fields are bound after inflation and released
 * on detach, so callbacks that can run after detach check them for null.
 */
package se.valtatix.android.otg.shared.view;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.RequestManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.observers.DisposableObserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.GlideApp;
import se.valtatix.android.otg.R;
import se.valtatix.android.otg.features.contact.sections.SectionInterface;
import se.valtatix.android.otg.shared.activity.ValtatixActivity;
import se.valtatix.android.otg.shared.dialog.ChangeAvatarDialog;
import se.valtatix.android.otg.shared.utils.CameraUtils;
import se.valtatix.android.otg.shared.utils.ContactHelper;
import se.valtatix.android.otg.shared.utils.GlideHelper;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.api.internal.dto.ContactDTO;
import se.valtatix.api.internal.dto.ExtensionDTO;
import se.valtatix.api.internal.dto.QueueDTO;
import se.valtatix.api.internal.dto.ReferDTO;

public class ValtatixCollapsingAvatar extends CoordinatorLayout implements LifecycleObserver, SectionInterface, ChangeAvatarDialog.CameraInterface {

    /**
     * Only onActivityResult uses this, logging failed image reads at trace level and then dropping
     * them.
     */
    private final Logger LOG = LoggerFactory.getLogger(ValtatixCollapsingAvatar.class);

    @BindView(R.id.backdrop)
    protected FrameLayout backdrop;

    @BindView(R.id.app_bar_layout)
    protected AppBarLayout appBarLayout;

    @BindView(R.id.image_backdrop)
    protected ImageView image_backdrop;

    @BindView(R.id.paralax_view)
    protected View paralaxView;

    @BindView(R.id.contact_avatar)
    protected ImageView contactAvatar;

    @BindView(R.id.contact_avatar_holder)
    protected RelativeLayout avatarHolder;

    @BindView(R.id.contact_avatar_change_backdrop)
    protected ImageView contactAvatarUploadBackdrop;

    @BindView(R.id.contact_avatar_change)
    protected ImageView contactAvatarUpload;

    /**
     * Written only by changeEditState; nothing shown reads it back.
     */
    protected boolean isInEditmode;
    /**
     * The element's runtime type (ReferDTO, QueueDTO, ExtensionDTO or ContactDTO) picks the branch
     * in setImage and whether setChangeListener installs sizing; any other type gets only the
     * backdrop colour filter.
     */
    protected Object mElement;
    /**
     * Null until setUp runs; dialogs, permission requests, the offset listener's runOnUiThread and
     * onActivityResult all depend on it.
     */
    protected Activity mActivity;
    protected Context mContext;

    /**
     * Field initializers run after super(context, set) returns, so getContext() is already valid
     * here.
     */
    protected RequestManager mRequestManager = GlideApp.with(getContext());

    /**
     * init sets this before calling inflate(), which reads it; reversing the two would inflate
     * resource id 0.
     */
    protected int layout;

    /**
     * Holds a value only while views are bound; null means the fields below have been cleared.
     */
    private Unbinder unbinder;

    /**
     * The XML attribute constructor is the only one, so the view is meant to be created from
     * layout inflation.
     */
    public ValtatixCollapsingAvatar(Context context, AttributeSet set) {
        super(context, set);

        init(context);
    }

    /**
     * The context and layout are stored before inflating because inflate() reads both fields.
     */
    protected void init(Context context) {
        mContext = context;

        layout = R.layout.valtatix_collapsing_avatar;

        inflate();
    }

    /**
     * Runs on the lifecycle's ON_STOP event and clears Glide requests on both image views so
     * pending loads stop targeting them; the null checks cover a view that was already unbound by
     * detach.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onDestroy() {
        if(null != contactAvatar) {
            mRequestManager.clear(contactAvatar);
        }
        if(null != image_backdrop) {
            mRequestManager.clear(image_backdrop);
        }
    }

    protected void inflate() {
        // Passing this as the root attaches the layout's views as children of this
        // CoordinatorLayout, which is what ButterKnife later searches.
        inflate(mContext, layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits until here so that the children added by the constructor's inflate are
        // present.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds again when reattached after a detach released the bound views.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unbind throws if called twice, so the unbinder is cleared once used.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * The activity and element are stored first because setImage and setChangeListener both read
     * them; the views must already be bound or setImage dereferences null fields.
     */
    public void setUp(Activity mActivity, Object mElement) {
        this.mActivity = mActivity;
        this.mElement = mElement;

        setImage();

        setChangeListener(mActivity);
    }

    protected void setImage() {
        // Darkens the backdrop with black at alpha 80 of 255; DARKEN keeps the darker value of
        // each channel, so only bright pixels are dimmed.
        image_backdrop.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.DARKEN);

        if (mElement instanceof ReferDTO) {
            // ReferDTO hides the whole header (backdrop, app bar and parallax view) instead of
            // loading an avatar.
            backdrop.setVisibility(GONE);
            appBarLayout.setVisibility(GONE);
            paralaxView.setVisibility(GONE);
        } else if (mElement instanceof QueueDTO) {
            contactAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_people_black_24dp));
        } else if (mElement instanceof ExtensionDTO) {
            // ExtensionDTO is converted to a contact with ContactHelper so it shares the
            // ContactDTO loading path.
            GlideHelper.getOvalAvatar(mContext, mRequestManager, ContactHelper.getContact(mElement), null).into(contactAvatar);

            // The blurred request receives image_backdrop as an argument and is started with
            // submit() rather than into().
            GlideHelper.getBlurredAvatar(mContext, mRequestManager, ContactHelper.getContact(mElement), null, image_backdrop).submit();
        } else if (mElement instanceof ContactDTO) {

            final ContactDTO mContact = (ContactDTO) mElement;

            GlideHelper.getOvalAvatar(mContext, mRequestManager, mContact, null).into(contactAvatar);
            GlideHelper.getBlurredAvatar(mContext, mRequestManager, mContact, null, image_backdrop).submit();
        }
    }

    /**
     * Sizes the avatar holder from dimension resources and resizes it as the app bar collapses;
     * ReferDTO elements skip this entirely, matching their hidden header in setImage.
     */
    protected void setChangeListener(Context context) {
        float avatarBig = context.getResources().getDimensionPixelSize(R.dimen.avatar_back);
        float avatarMedium = context.getResources().getDimensionPixelSize(R.dimen.avatar_medium);
        float avatarSmall = context.getResources().getDimensionPixelSize(R.dimen.avatar_small);

        if (!(mElement instanceof ReferDTO)) {

            ViewGroup.LayoutParams layoutParams = backdrop.getLayoutParams();

            layoutParams.height = (int) avatarBig;
            backdrop.getLayoutParams().height = (int) avatarBig;
            // The holder is square, with side = expanded height minus avatarSmall; with avatarBig
            // 300px and avatarSmall 60px it is 240x240.
            int value = layoutParams.height - (int) avatarSmall;
            ViewGroup.LayoutParams rParams = avatarHolder.getLayoutParams();
            rParams.width = value;
            rParams.height = value;
            avatarHolder.setLayoutParams(rParams);

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
                    // The resize is posted to the activity's UI thread, which runs it immediately
                    // when the callback is already on that thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Detach clears the bound fields, so a runnable that runs afterwards
                            // returns early.
                            if (backdrop == null) {
                                return;
                            }

                            int newval = (int) avatarBig;
                            // verticalOffset is zero or negative as the bar collapses, so the
                            // backdrop shrinks by its absolute value: offset -100 with avatarBig
                            // 300 gives 200.
                            int newvalWithVerticalOffset = newval - Math.abs(verticalOffset);
                            // Skips the work when the backdrop already has this height, so
                            // repeated offsets do not reset layout params.
                            if (backdrop.getHeight() != newvalWithVerticalOffset) {
                                backdrop.getLayoutParams().height = newvalWithVerticalOffset;
                                // The avatar size is clamped at avatarMedium: with avatarMedium
                                // 120 and avatarSmall 60, a backdrop height of 100 still gives a
                                // 60x60 holder, while 200 gives 140x140.
                                newval = newvalWithVerticalOffset <= (int) avatarMedium ? (int) avatarMedium : newvalWithVerticalOffset;
                                ViewGroup.LayoutParams rParams = avatarHolder.getLayoutParams();
                                rParams.height = newval - (int) avatarSmall;
                                rParams.width = newval - (int) avatarSmall;
                                avatarHolder.setLayoutParams(rParams);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks for confirmation and, on OK, passes null to saveAvatar; cancel only closes the dialog.
     */
    protected void setNoAvatarImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(mActivity.getString(R.string.no_avatar_image_dialog_confirmation));

        builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAvatar(null);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void showUpdateAvatarAlternatives() {
        // The dialog reports picker and camera choices back to this view through the
        // CameraInterface methods below.
        final ChangeAvatarDialog dialogue = new ChangeAvatarDialog();
        dialogue.setCameraInterface(this);

        // Requires mActivity to be a FragmentActivity and, when showing the dialog, a
        // ValtatixActivity; otherwise the casts throw.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mActivity);

        // requestEach emits one Permission per name, but only the WRITE_EXTERNAL_STORAGE result
        // can open the dialog; the READ result is ignored. Errors and completion are ignored as
        // well.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new DisposableObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {
                        try {
                            if (permission.name.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                if (permission.granted) {
                                    dialogue.show(((ValtatixActivity) mActivity).getSupportFragmentManager(), "changeAvatarDialog");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (permission.granted) {
                                dialogue.show(((ValtatixActivity) mActivity).getSupportFragmentManager(), "changeAvatarDialog");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Passed to ImageHelperUtils.scaleImage for both URI-based results in onActivityResult.
     */
    protected static final int MAX_IMAGE_DIMENSION = 400;

    /**
     * Its single method has the same signature as this class's saveAvatar.
     */
    public interface AvatarInterface {
        void saveAvatar(byte[] avatar);
    }


    /* CHANGE AVATAR IMPLEMENTATIONS */

    @Override
    public void getImageFromPhotoSelector(int requestCode) {
        // The picker result goes to mActivity; this view handles it only when its onActivityResult
        // is called with the same request code.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        mActivity.startActivityForResult(photoPickerIntent, requestCode);
    }

    @Override
    public void changeEditState(boolean isInEditmode) {
        this.isInEditmode = isInEditmode;

        if (this.isInEditmode) {
            // The click handler is attached as soon as edit mode starts, but it is removed only
            // when the exit fade ends.
            contactAvatarUploadBackdrop.setOnClickListener(v -> showUpdateAvatarAlternatives());

            // Fades over 750 ms. The start callback makes both views visible at alpha 0, so the
            // fade starts from fully transparent even if the views were GONE.
            contactAvatarUpload.animate().alpha(1).setDuration(750).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    contactAvatarUpload.setVisibility(VISIBLE);
                    contactAvatarUploadBackdrop.setVisibility(VISIBLE);

                    contactAvatarUpload.setAlpha(0);
                    contactAvatarUploadBackdrop.setAlpha(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();

            // This animation has no listener of its own; its visibility and starting alpha are set
            // by the other view's start callback.
            contactAvatarUploadBackdrop.animate().alpha(1).setDuration(750).start();

        } else {
            // Calling setListener replaces the fade-in listener. Views are hidden only after the
            // 750 ms fade-out, by which time detach may have cleared them, hence the null checks.
            contactAvatarUpload.animate().alpha(0).setDuration(750).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(null != contactAvatarUpload) {
                        contactAvatarUpload.setVisibility(GONE);
                    }

                    if(null != contactAvatarUploadBackdrop) {
                        contactAvatarUploadBackdrop.setVisibility(GONE);
                        contactAvatarUploadBackdrop.setOnClickListener(null);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();

            contactAvatarUploadBackdrop.animate().alpha(0).setDuration(750).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Decoding and the confirmation dialog both need the activity, so results that arrive
        // before setUp are dropped.
        if (mActivity == null) {
            return;
        }

        // Only these two request codes are handled. A result is taken from a content URI first,
        // then from a "data" thumbnail bitmap, and finally from the camera file valtatix.jpg in the
        // app's DCIM directory.
        if ((requestCode == CameraUtils.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == ChangeAvatarDialog.IMAGE_SELECT_ACTIVITY_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {

            if (intent != null && intent.getData() != null) {
                try {
                    // Scaling failures are logged at trace level, and no avatar update happens.
                    updateAvatarImage(ImageHelperUtils.scaleImage(mActivity, intent.getData(), MAX_IMAGE_DIMENSION, 100));
                } catch (FileNotFoundException e) {
                    LOG.trace("Could not find avatar image", e);
                } catch (IOException e) {
                    LOG.trace("Could not read avatar image", e);
                }
            } else if (intent != null && intent.getExtras() != null) {
                try {
                    if (intent.getExtras().containsKey("data")) {
                        // The "data" extra is cast directly to Bitmap; any failure, including a
                        // wrong type, is caught and logged.
                        updateAvatarImage((Bitmap) intent.getExtras().get("data"));
                    }
                } catch (Exception e) {
                    LOG.trace("onActivityResult error", e);
                }
            } else {
                File imagePath = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "valtatix.jpg");

                if (null != imagePath && imagePath.exists()) {
                    try {
                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider declared by the app.
                        Uri uri = FileProvider.getUriForFile(mActivity,
                                mActivity.getApplicationContext().getPackageName() + ".provider",
                                imagePath);

                        if (null != uri) {
                            updateAvatarImage(ImageHelperUtils.scaleImage(mActivity, uri, MAX_IMAGE_DIMENSION, 100));
                            // This is called only after scaleImage has read the file through the
                            // URI.
                            CameraUtils.removePermissionForCameraActivity(mActivity.getApplicationContext(), uri);
                        }
                    } catch (IOException e) {
                        LOG.trace("Error getting picture from disk", e);
                    }
                }
            }
        }
    }

    /**
     * A null bitmap, for example from a failed scale, shows no dialog.
     */
    protected void updateAvatarImage(final Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Update avatar image");

        View view = mActivity.getLayoutInflater().inflate(R.layout.avatar_image_confirmation_view, null);

        ((ImageView) view.findViewById(R.id.avatar_image_view)).setImageBitmap(bitmap);

        builder.setView(view);

        builder.setMessage(mActivity.getString(R.string.upload_avatar_image_dialog_confirmation));

        builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On OK the new image is shown locally first, then compressed as JPEG at quality
                // 100 and passed to saveAvatar.
                setAvatarImage(bitmap);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteArray = baos.toByteArray();

                if (null != byteArray) {
                    saveAvatar(byteArray);
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clearing both views first cancels earlier requests from setImage, so a slower load cannot
     * overwrite the new bitmap.
     */
    private void setAvatarImage(Bitmap bitmap) {
        if (null != bitmap) {
            if(null != contactAvatar) {
                GlideApp.with(getContext()).clear(contactAvatar);
            }
            if(null != image_backdrop) {
                GlideApp.with(getContext()).clear(image_backdrop);
            }

            GlideApp.with(getContext())
                    .asBitmap()
                    .load(bitmap)
                    .circleCrop()
                    .into(contactAvatar);

            GlideApp.with(getContext())
                    .asBitmap()
                    .load(bitmap)
                    .transform(new BlurTransformation(200, 2))
                    .into(image_backdrop);
        }
    }

    /**
     * Does nothing in this class; it receives JPEG bytes from updateAvatarImage or null from
     * setNoAvatarImage.
     */
    protected void saveAvatar(byte[] imageByteArray) {}

    @Override
    public void update(Object object) {}

}
