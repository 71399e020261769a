/*
 * Shows a title-less dialog offering two ways to pick a new avatar image: a camera row, shown only
 * when ImageHelperUtils reports a camera, and a gallery row. Each choice first dismisses the
 * dialog. The camera row then hands the host activity to CameraUtils, and the gallery row asks the
 * registered CameraInterface to open a photo selector with IMAGE_SELECT_ACTIVITY_REQUEST_CODE. If
 * setCameraInterface was never called, a gallery tap only closes the dialog.
 */
package se.valtatix.android.otg.shared.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valtatix.android.otg.R;
import se.valtatix.android.otg.shared.utils.CameraUtils;
import se.valtatix.android.otg.shared.utils.ImageHelperUtils;
import se.valtatix.android.otg.shared.view.ValtatixTitleValueView;

public class ChangeAvatarDialog extends DialogFragment
{
    private static final Logger LOG = LoggerFactory.getLogger(ChangeAvatarDialog.class);
    /**
     * Public so other code can match against the value this dialog passes to
     * getImageFromPhotoSelector.
     */
    public static final int IMAGE_SELECT_ACTIVITY_REQUEST_CODE = 201;

    private ValtatixTitleValueView header;
    private ValtatixTitleValueView gallery;
    private ValtatixTitleValueView camera;

    public interface CameraInterface
    {
        void getImageFromPhotoSelector(int reqCode);
    }

    /**
     * Null until setCameraInterface is called; it is read only at tap time, so setting it after
     * the view is built still takes effect.
     */
    private CameraInterface mCameraInterface;
    public void setCameraInterface(CameraInterface interfaceIn)
    {
        mCameraInterface = interfaceIn;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View mainView = inflater.inflate(R.layout.change_avatar_dialog, container);

        header = mainView.findViewById(R.id.headerandicon);
        header.setup(true,true);

        camera = mainView.findViewById(R.id.camera);
        if (ImageHelperUtils.hasCamera()) {
            camera.setup(true,true);
            camera.setOnClickListener((clickedView) -> {
                            dismissByState();
                            CameraUtils.getImageFromCamera(getActivity());
                        });
        }
        else {
            camera.setVisible(false);
        }


        gallery = mainView.findViewById(R.id.gallery);
        gallery.setup(true,true);
        gallery.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissByState();
                if (mCameraInterface != null) {
                    mCameraInterface.getImageFromPhotoSelector(IMAGE_SELECT_ACTIVITY_REQUEST_CODE);
                }
            }
        });


        View cancel_nomanager = mainView.findViewById(R.id.call_dialog_cancel);
        cancel_nomanager.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Ignores taps once the fragment is detached or already being removed, so repeated
                // taps do not dismiss twice.
                if (getActivity() != null && !isRemoving() && isAdded())
                {
                    dismissByState();
                }
            }
        });

        return mainView;
    }

    /**
     * dismiss() commits a fragment transaction, which throws once the state has been saved; in
     * that case the loss-tolerant variant is used instead.
     */
    private void dismissByState()
    {
        if (!isStateSaved()) {
            dismiss();
        }
        else {
            dismissAllowingStateLoss();
        }
    }
}
